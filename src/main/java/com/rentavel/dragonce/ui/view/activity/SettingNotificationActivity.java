/*
 * Shows notification settings, where the alerts switch controls whether the sync and backup
 * switches can be used. The fragment binds to AppPreferences.featurePrefsFile. onCreate disables
 * the two dependent switches when alerts are stored as off, and onPreferenceChange keeps their
 * enabled state in step as the user toggles alerts, accepting each change so it is saved.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.rentavel.dragonce.R;

import unnamed.AppPreferences;

/**
 * Hosts NotificationSettingsFragment under a toolbar; the up arrow finishes the screen.
 */
public class SettingNotificationActivity extends BaseActivity {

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
        setContentView(R.layout.activity_setting_notification);
        setupToolbar(R.id.toolbar, 0).setTitle(R.string.title_activity_setting_notification);
        
        // replace keeps a single settings fragment in the container.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new NotificationSettingsFragment()).commit();
    }

    /**
     * Handler the action event
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////
    // NOTIFICATION SETTINGS FRAGMENT
    
    public static class NotificationSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        /**
         * Alerts switch; the only preference this fragment registers a change listener on.
         */
        public SwitchPreference toggleSwitch;
        /**
         * Can be used only while the alerts switch is on, as can tertiarySwitch.
         */
        public SwitchPreference secondarySwitch;
        public SwitchPreference tertiarySwitch;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs before inflation so these preferences are bound to featurePrefsFile, not the
            // prefsFile used by the general settings.
            this.getPreferenceManager().setSharedPreferencesName(AppPreferences.featurePrefsFile);
            addPreferencesFromResource(R.xml.setting_notification_preference);
            
            toggleSwitch = (SwitchPreference) findPreference(AppPreferences.alertsEnabledKey);
            toggleSwitch.setOnPreferenceChangeListener(this);
            
            secondarySwitch = (SwitchPreference) findPreference(AppPreferences.syncEnabledKey);
            tertiarySwitch = (SwitchPreference) findPreference(AppPreferences.backupEnabledKey);
            
        	// The starting state comes from the stored alerts value; after that,
        	// onPreferenceChange keeps it current.
        	if(!AppPreferences.isAlertsEnabled(getActivity())) {
        		secondarySwitch.setEnabled(false);
        		tertiarySwitch.setEnabled(false);
        	}
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            view.setBackgroundColor(getResources().getColor(android.R.color.white));
            return view;
        }
        
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
        	// Returning true lets the new alerts value be saved. The false return is reached only
        	// for other keys, and in this fragment no other preference gets this listener.
        	if(preference.getKey().equals(AppPreferences.alertsEnabledKey)) {
        		// For a SwitchPreference, newValue is a Boolean; for example, switching alerts off
        		// passes false and disables both dependent switches at once.
        		Boolean isEnabled = (Boolean) newValue;
        		secondarySwitch.setEnabled(isEnabled);
        		tertiarySwitch.setEnabled(isEnabled);
        		return true;
        	}
        	
        	return false;
        }

    }
    
}
