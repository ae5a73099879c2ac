/*
 * Shows the general settings screen. The activity hosts a preference fragment that binds to
 * AppPreferences.prefsFile, removes entries that the current credential, platform or device cannot
 * support, and reacts to preference edits. When the environment flag and the tab order allow it
 * and the clipboard check passes, the fragment connects a Google sign-in client, tries a silent
 * sign-in, and turns the sync entry into either a sign-out control or a disabled notice. Edits
 * reach onSharedPreferenceChanged only between onResume and onPause. A language change restarts
 * the app, turning notifications off resets the environment and broadcasts it, and turning the
 * biometric switch off needs a successful authentication or the switch is put back on.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

import unnamed.AppDialog;
import unnamed.AppPreferences;
import unnamed.BiometricUnlocker;
import unnamed.Clipboard;
import unnamed.DriveClient;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.NoticeDialogs;
import unnamed.StringDecoder;

/**
 * Hosts GeneralSettingsFragment under a toolbar; all settings logic lives in the fragment, and the
 * activity only sets up the screen and the up arrow.
 */
public class SettingGeneralActivity extends BaseActivity {

    ///////////////////////////////////////////////////////////////////////
    // CONFIGURATION
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    ///////////////////////////////////////////////////////////////////////
    // LIFE CYCLE
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_general);
        setupToolbar(R.id.toolbar, 0).setTitle(R.string.title_activity_setting_general);

        // replace rather than add, so the container holds a single settings fragment; when the
        // activity is recreated, onCreate runs again and a fresh fragment takes the place of the
        // restored one.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new GeneralSettingsFragment()).commit();
    }

    /**
     * Handler the action event
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The toolbar's up arrow just finishes this screen; any other item is left to
        // BaseActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////
    // GENERAL SETTING FRAGMENT
    
    public static class GeneralSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Host activity, cast to BaseActivity in onCreate; used for dialogs, resources and the
         * startOrDefer/resetState pair around a pending sign-in.
         */
        public BaseActivity activity;
        /**
         * Created only in the branch that keeps the sync entry and otherwise stays null, so only
         * code reached from the sync entry may rely on it.
         */
        public GoogleApiClient apiClient;
        /**
         * The sync entry (legacySyncKey), whose summary and click handler follow the sign-in
         * state; it is assigned only in the sign-in branch.
         */
        public Preference signInPreference;
        /**
         * Set by the biometric success handler before it writes false, so that a re-entry into
         * onSharedPreferenceChanged for that write does not start a second prompt; it is cleared
         * after each change to that key.
         */
        public boolean fromBiometricSetting = false;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before addPreferencesFromResource so the inflated preferences read and
            // write AppPreferences.prefsFile and not the default shared-preferences file.
            getPreferenceManager().setSharedPreferencesName(AppPreferences.prefsFile);
            addPreferencesFromResource(R.xml.setting_general_preference);
            // Unchecked cast: this fragment must be hosted by a BaseActivity.
            activity = (BaseActivity)getActivity();
            
            // default language selection
            Preference languagePreference = findPreference(AppPreferences.localeKey);
            // Index from AppPreferences.getLanguageIndex, used only while the locale key has no
            // stored value yet.
            languagePreference.setDefaultValue(AppPreferences.getLanguageIndex(activity));

            // Position of one tab name in the credential's tab order; a negative result (name not
            // found) later removes the notification, auto-update and sync entries.
            int unlockOptIdx = App.getInstance().loadCredential().getTabOrder().indexOf(StringDecoder.decode(new byte[]{}));
            
            // Removes the lock entry whenever the app forces auto-saving of taken images off.
            if (App.getInstance().isForceNoAutoSaveTakenImage()) {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                Preference lockEnabled = findPreference(AppPreferences.lockEnabledKey);
                preferenceScreen.removePreference(lockEnabled);
            }
            
            // The autofill-shared entry stays only when biometric unlock is not already required,
            // the platform is API 23 or newer, and BiometricUnlocker reports that authentication
            // is possible; every other case removes it.
            if (App.getInstance().loadCredential().isNeedBiometricUnlock()) {
            	PreferenceScreen preferenceScreen = getPreferenceScreen();
            	Preference autofillShared = findPreference(AppPreferences.autofillSharedKey);
            	preferenceScreen.removePreference(autofillShared);
            }
            // remove the option for Android 5.1 & below or when authentication is unavailable
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !BiometricUnlocker.canAuthenticate()) {
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                Preference autofillShared = findPreference(AppPreferences.autofillSharedKey);
                preferenceScreen.removePreference(autofillShared);
            }
            
            // Both conditions must hold to keep the notification, auto-update and sync entries.
            // For example, with the environment enabled but the tab missing (index -1), control
            // falls to the else branch and all three entries are removed.
            if (App.getInstance().loadCredential().isEnvEnabled() && unlockOptIdx >= 0) {
                // When the clipboard check fails, only the sync entry is removed; notification and
                // auto-update stay.
                if (!Clipboard.isAvailable(activity)) {
                    PreferenceScreen preferenceScreen = getPreferenceScreen();
                    Preference legacy = findPreference(AppPreferences.legacySyncKey);
                    preferenceScreen.removePreference(legacy);
                } else {
                    signInPreference = findPreference(AppPreferences.legacySyncKey);
                    // Placeholder summary, shown until the silent sign-in reports an account.
                    signInPreference.setSummary(StringDecoder.decode(new byte[]{}));
                    // check current login record
                    apiClient = DriveClient.createSignInClient(activity, null);
                    apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // silentSignIn may have its result ready at once or deliver it later,
                            // and both cases are handled below.
                            OptionalPendingResult<GoogleSignInResult> result = Auth.GoogleSignInApi.silentSignIn(apiClient);
                            // Immediate success: show the account and make a tap on the entry
                            // offer sign-out.
                            if (result.isDone() && result.get().isSuccess()) {
                                GoogleSignInResult signInResult = result.get();
                                if (signInResult.getSignInAccount() != null) {
                                    setAccountSummary(signInResult.getSignInAccount().getEmail());
                                }
                                signInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                    @Override
                                    public boolean onPreferenceClick(Preference preference) {
                                        showSignOutDialog(apiClient);
                                        return true;
                                    }
                                });
                            } else {
                                // Reached when no result is ready yet, and also when a ready
                                // result failed. startOrDefer on the host is paired with
                                // resetState at the start of the callback, so every outcome of the
                                // callback ends that state.
                                activity.startOrDefer();
                                result.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                                    @Override
                                    public void onResult(GoogleSignInResult signInResult) {
                                        activity.resetState();
                                        if (signInResult.isSuccess()) {
                                            if (signInResult.getSignInAccount() != null) {
                                                setAccountSummary(signInResult.getSignInAccount().getEmail());
                                            }
                                            signInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                                @Override
                                                public boolean onPreferenceClick(Preference preference) {
                                                    showSignOutDialog(apiClient);
                                                    return true;
                                                }
                                            });
                                        } else {
                                            // On failure the entry keeps its normal look but
                                            // cannot be tapped: setShouldDisableView(false) stops
                                            // the view from being drawn disabled, while
                                            // setEnabled(false) blocks clicks. The summary then
                                            // reads as signed out.
                                            signInPreference.setShouldDisableView(false);
                                            signInPreference.setEnabled(false);
                                            signInPreference.setSummary(R.string.rb_google_drive_account_sign_out_complete);
                                            // Detaches the client from the activity's lifecycle,
                                            // the same step taken after a manual sign-out.
                                            apiClient.stopAutoManage(activity);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {

                        }

                    });
                }
            }
            else {
                // Environment disabled or tab missing: notification, auto-update and sync entries
                // are all removed, and signInPreference and apiClient stay null.
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                Preference notification = findPreference(AppPreferences.notificationsEnabledKey);
                preferenceScreen.removePreference(notification);
                Preference updatePref = findPreference(AppPreferences.autoUpdateOptionKey);
                preferenceScreen.removePreference(updatePref);
                Preference legacy = findPreference(AppPreferences.legacySyncKey);
                preferenceScreen.removePreference(legacy);
            }
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            // Gives the preference list view a white background.
            view.setBackgroundColor(getResources().getColor(android.R.color.white));
            return view;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Because the listener is active only while the fragment is resumed, edits made while
            // this screen is paused never reach onSharedPreferenceChanged; registration and
            // unregistration must stay paired.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
        
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
            // A locale change reapplies the locale to the application context, then restarts the
            // app so every screen is rebuilt with it.
            if (key.equals(AppPreferences.localeKey)) {
                AppPreferences.wrapWithLocale(App.getInstance());
                restartApp();
            }
            
            if (key.equals(AppPreferences.notificationsEnabledKey)) {
                // Only turning notifications off has an effect: the environment is reset to its
                // default, the simulation account is cleared, and a local broadcast with the extra
                // value ON_OFF_ICON tells listeners that the selected environment changed.
                if (!AppPreferences.isNotificationsEnabled(activity)) {
                    App.getInstance().initDefaultEnvironment();
                    App.getInstance().setSimulationAccount(null);
                    
                    Intent aIntent = new Intent("com.rentavel.dragonceedu.rainbow.UPDATE_SELECTED_ENVIRONMENT");
                    aIntent.putExtra(StringDecoder.decode(new byte[]{}), "ON_OFF_ICON");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(aIntent);
                }
            }
            
            // biometric unlock
            if (key.equals(AppPreferences.autofillSharedKey)) {
                // Prompts only when the new value is false (the switch was turned off) and the
                // write did not come from this handler. For example, turning the switch off
                // prompts; a failed prompt writes true back, which re-enters here with true and
                // skips the prompt.
                if (sharedPreferences.getBoolean(key, false) == false && !fromBiometricSetting) {
                    BiometricUnlocker.authenticate2(activity, new BiometricUnlocker.UnlockListener() {
                        @Override
                        public void onUnavailable(int reason) {
                            // Authentication cannot run. Unlike the other outcomes, this path
                            // writes no value back, so the stored value stays false.
                            String message = App.getInstance().getResourceString(R.string.biometric_unlock_fail_not_supported_message);
                            // Reason 2 selects the no-fingerprint message, 3 the no-permission
                            // message, and any other value keeps the not-supported message.
                            if (reason == 2) {
                                message = App.getInstance().getResourceString(R.string.biometric_unlock_fail_no_fingerprint_message);
                            } else if (reason == 3) {
                                message = App.getInstance().getResourceString(R.string.biometric_unlock_fail_no_permission_message);
                            }
                            // The dialog is built on the activity at the top of the app's activity
                            // stack, not on this fragment's host.
                            Activity currentActivity = App.getInstance().activityStack.getTopActivity();

                            // show alert dialog
                            AppDialog.Builder builder = new AppDialog.Builder(currentActivity);
                            builder.setMessage(message);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.create().show();
                        }

                        @Override
                        public void onSuccess() {
                            StringDecoder.decode(new byte[]{});
                            StringDecoder.decode(new byte[]{});
                            // The flag is set before the write so that a re-entrant change
                            // notification for this key skips the prompt; the stored value and the
                            // switch are then both forced to false.
                            fromBiometricSetting = true;
                            sharedPreferences.edit().putBoolean(key, false).commit();
                            ((SwitchPreference)getPreferenceScreen().findPreference(key)).setChecked(false);

                        }

                        @Override
                        public void onFailed() {
                            StringDecoder.decode(new byte[]{});
                            StringDecoder.decode(new byte[]{});
                            // A failed attempt writes true and re-checks the switch, so the
                            // setting stays on; onError, onNegative and onHelp do the same.
                            sharedPreferences.edit().putBoolean(key, true).commit();
                            ((SwitchPreference)getPreferenceScreen().findPreference(key)).setChecked(true);
                        }

                        @Override
                        public void onError(int errorCode, CharSequence error) {
                            StringDecoder.decode(new byte[]{});
                            String errorMessage = StringDecoder.decode(new byte[]{}) + error;

                            // An error also restores the switch to on, then shows a general
                            // failure message on the host activity.
                            sharedPreferences.edit().putBoolean(key, true).commit();
                            ((SwitchPreference) getPreferenceScreen().findPreference(key)).setChecked(true);
                            
                            // show alert dialog
                            AppDialog.Builder builder = new AppDialog.Builder(activity);
                            builder.setMessage(R.string.biometric_unlock_fail_message);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                        
                        @Override
                        public void onNegative() {
                            StringDecoder.decode(new byte[]{});
                            StringDecoder.decode(new byte[]{});
                            sharedPreferences.edit().putBoolean(key, true).commit();
                            ((SwitchPreference) getPreferenceScreen().findPreference(key)).setChecked(true);
                        }

                        @Override
                        public void onHelp(int helpCode, CharSequence helpString) {
                            StringDecoder.decode(new byte[]{});
                            String helpMessage = StringDecoder.decode(new byte[]{}) + helpString;
                            
                            sharedPreferences.edit().putBoolean(key, true).commit();
                            ((SwitchPreference) getPreferenceScreen().findPreference(key)).setChecked(true);
                        }
                    });
                }

                // Cleared on every change to this key, including passes that skipped the prompt.
                fromBiometricSetting = false;
            }
        }

        //////////////////////////////////////////////////////////
        // helper functions
        public final void showSignOutDialog(final GoogleApiClient apiClient) {

            // Asks for confirmation with OK and Cancel buttons; only the positive button signs
            // out.
            NoticeDialogs.createDialogFromResIds(activity,
                    R.string.rb_google_drive_account_logout_title,
                    R.string.rb_google_drive_account_logout_alert_context,
                    true,
                    R.string.ok,
                    true,
                    R.string.Cancel,
                    true,
                    new NoticeDialogs.DialogCallback() {
                        @Override
                        public void onNegative(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            dialog.dismiss();
                            // After sign-out, the entry's click listener is removed so further
                            // taps do nothing, the summary shows signed out, and the client is
                            // detached from the activity.
                            Auth.GoogleSignInApi.signOut(apiClient);
                            Toast.makeText(activity, activity.getResources().getString(R.string.rb_google_drive_account_sign_out_complete), Toast.LENGTH_SHORT).show();
                            signInPreference.setOnPreferenceClickListener(null);
                            signInPreference.setSummary(R.string.rb_google_drive_account_sign_out_complete);
                            apiClient.stopAutoManage(activity);
                        }
                    }).show();

        }
        
        /**
         * Restarts from the package's launch activity. NEW_TASK together with CLEAR_TASK discards
         * the current task, so no screen built with the old locale survives, and then the host
         * activity finishes.
         */
        public final void restartApp() {
        	Intent intent = getActivity().getBaseContext().getPackageManager().
        			getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	startActivity(intent);
			
			getActivity().finish();
			// Zero transition animations, together with FLAG_ACTIVITY_NO_ANIMATION, make the
			// restart happen without a visible transition.
			getActivity().overridePendingTransition(0, 0);
		}
        
        /**
         * Fills the signed-account summary resource with the email. Both the immediate and the
         * deferred sign-in success paths call it, so signInPreference must already be set.
         */
        public final void setAccountSummary(String email) {
            StringDecoder.decode(new byte[]{});
            StringDecoder.decode(new byte[]{});
            signInPreference.setSummary(activity.getResources()
                .getString(R.string.rb_google_drive_account_signed_account_summary,
                            email));
        }

        
    }
    
}
