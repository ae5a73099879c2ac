package com.rentavel.dragonce.auth;

import static com.rentavel.dragonce.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.SignedIn;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.Subscriber;
import com.rentavel.dragonce.network.exception.InvalidPasswordException;
import com.rentavel.dragonce.ui.view.activity.AuthChooseSubscriberActivity;
import com.rentavel.dragonce.ui.view.activity.AuthCloudCreateActivity;
import com.rentavel.dragonce.ui.view.activity.AuthCloudSelectActivity;
import com.rentavel.dragonce.ui.view.activity.AuthConfirmPasswordActivity;
import com.rentavel.dragonce.ui.view.activity.AuthLoginActivity;
import com.rentavel.dragonce.ui.view.activity.AuthMultiCloudActivity;
import com.rentavel.dragonce.ui.view.activity.LoginResultCallback;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.SimulationAccountActivity;
import com.rentavel.dragonce.ui.view.activity.SimulationAccountLoginActivity;
import com.rentavel.dragonce.ui.view.activity.SwitchAccountActivity;
import com.rentavel.dragonce.ui.view.activity.ThirdPartyLoginActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;
import unnamed.AppPreferences;
import unnamed.CloudAddFragment;
import unnamed.CredentialDatabase;
import unnamed.LoginWebViewFragment;
import unnamed.PageLoader;
import unnamed.PasscodeUtils;
import unnamed.SettingsItem;
import unnamed.SimulationAccountDbHelper;

/** Jobs 1-9 (start and accounts), from the screens the app opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(0, "");
    }

    /** Singletons outlive the test's App: each test starts with its own, as a new process would. */
    @Before
    public void freshSingletons() {
        SimulationAccountDbHelper.instance = null;
        // A device has an id; the app sends it with every sign-in request.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job 1: App start with no account opens the login screen; the start-up gates ran. */
    @Test
    public void startWithoutAccountOpensLogin() throws Exception {
        App app = App.getInstance();
        assertNotNull(app.activityStack);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(notifications.getNotificationChannels().size() > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AuthLoginActivity login = next(main, AuthLoginActivity.class);
        assertTrue(main.isFinishing());
        // No Play services here: the SafetyNet attestation can't be had, so the device is flagged and warned.
        waitFor(() -> App.isSafetyNetFailed(app));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.safety_net_check_error_message),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginBtn).getVisibility());
    }

    /** Job 2: add a cloud (http/https only) in the chooser and choose it. */
    @Test
    public void addCloudAndChooseIt() throws Exception {
        AuthLoginActivity login = Robolectric.buildActivity(AuthLoginActivity.class).setup().get();
        // The cloud list link is not served here: the bundled default cloud is chosen.
        waitFor(() -> login.selectedCloud != null);
        login.findViewById(R.id.cloud_list_area).performClick();
        Intent chooserIntent = shadowOf(login).peekNextStartedActivity();
        AuthMultiCloudActivity chooser = next(login, AuthMultiCloudActivity.class);

        chooser.findViewById(R.id.cloud_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment add = chooser.getSupportFragmentManager().findFragmentByTag(CloudAddFragment.class.getName());
        View form = add.requireView();
        ((EditText) form.findViewById(R.id.cloud_name_input)).setText("Stand-in");
        ((EditText) form.findViewById(R.id.cloud_url_input)).setText("ftp://127.0.0.1");
        shadowOf(chooser).clickMenuItem(R.id.action_ok);
        assertEquals(chooser.getString(R.string.cloud_add_warning),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(!chooser.isFinishing());

        ((EditText) form.findViewById(R.id.cloud_url_input)).setText(backend.url());
        shadowOf(chooser).clickMenuItem(R.id.action_ok);
        assertTrue(chooser.isFinishing());

        shadowOf(login).receiveResult(chooserIntent, Activity.RESULT_CANCELED, null);
        assertEquals(backend.url(), App.getInstance().getSelectedCloudUrl());
        assertEquals(backend.url(), text(login, R.id.selected_cloud_name));

        // The older picker: its create screen saves the cloud and hands it back, and the picker chooses it.
        AuthCloudSelectActivity picker = Robolectric.buildActivity(AuthCloudSelectActivity.class).setup().get();
        picker.findViewById(R.id.cloud_add_button).performClick();
        Intent createIntent = shadowOf(picker).peekNextStartedActivity();
        AuthCloudCreateActivity create = next(picker, AuthCloudCreateActivity.class);
        ((EditText) create.findViewById(R.id.cloud_name_input)).setText("Other");
        ((EditText) create.findViewById(R.id.cloud_url_input)).setText("https://127.0.0.1:9");
        shadowOf(create).clickMenuItem(R.id.action_ok);
        assertTrue(create.isFinishing());
        shadowOf(picker).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals("https://127.0.0.1:9", App.getInstance().getSelectedCloudUrl());
    }

    static Credential account(String uid, String sub, String email) throws Exception {
        Credential credential = new Credential(sub, "Org " + sub, email, "token-" + uid, uid, "User " + uid, false, 0);
        CredentialDatabase.getInstance(App.getInstance()).save(credential);
        return credential;
    }

    /** Job 7: stored accounts and none current: the launcher opens the account list; a tap makes that one current. */
    @Test
    public void switchAccount() throws Exception {
        account("u1", "s1", "one@example.com");
        account("u2", "s2", "two@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchAccountActivity switcher = next(main, SwitchAccountActivity.class);
        ListView list = switcher.findViewById(R.id.switch_account);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("u2", App.getInstance().loadCredential().uid);
        assertEquals(MainActivity.class.getName(), shadowOf(switcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** The login screen once the stand-in's cloud is chosen (the chooser stores it, request 2 reads it back). */
    static AuthLoginActivity loginOnStandIn() throws Exception {
        AuthLoginActivity login = Robolectric.buildActivity(AuthLoginActivity.class).setup().get();
        waitFor(() -> login.selectedCloud != null);
        AppPreferences.saveAccessToken(login, "{\"\":\"" + backend.url() + "\"}");
        login.onActivityResult(2, Activity.RESULT_CANCELED, null);
        return login;
    }


    static AuthChooseSubscriberActivity chooser(String... subscriberIds) {
        ArrayList<Subscriber> subscribers = new ArrayList<>();
        for (String id : subscriberIds) {
            Subscriber subscriber = new Subscriber();
            subscriber.id = id;
            subscriber.name = "Org " + id;
            subscribers.add(subscriber);
        }
        AppPreferences.saveAccessToken(App.getInstance(), "{\"\":\"" + backend.url() + "\"}");
        Intent intent = new Intent(App.getInstance(), AuthChooseSubscriberActivity.class).putExtra("", subscribers);
        return Robolectric.buildActivity(AuthChooseSubscriberActivity.class, intent).setup().get();
    }

    /** Job 3: e-mail check, then e-mail and password to the stand-in; subscriber choice signs in there. */
    @Test
    public void loginWithEmailAndPassword() throws Exception {
        AuthLoginActivity login = loginOnStandIn();
        ((EditText) login.findViewById(R.id.username_editText)).setText("someone@");
        ((EditText) login.findViewById(R.id.password_editText)).setText("secret");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(login.getString(R.string.Email_invalid), text(login, R.id.errorMsg));
        assertNull(login.submitRequest);

        int requests = backend.forms.size();
        ((EditText) login.findViewById(R.id.username_editText)).setText("Someone@Example.com");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> login.submitRequest.isDone());
        assertEquals(requests + 1, backend.forms.size());
        // The stand-in's reply lists no subscriber: the login screen stays.
        assertNull(shadowOf(login).getNextStartedActivity());

        AuthChooseSubscriberActivity choose = chooser("sub-1", "sub-2");
        ListView list = choose.findViewById(R.id.listView1);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        choose.findViewById(R.id.button1).performClick();
        waitFor(() -> !choose.isRequesting);
        assertEquals(requests + 2, backend.forms.size());
        // Its reply carries no account: it is read as an unknown next step.
        assertEquals(choose.getString(R.string.rb_unexpected_error), ShadowToast.getTextOfLatestToast());
    }

    /** Job 4: a wrong password asks for it again; that screen signs in again or sends a forgotten-password request. */
    @Test
    public void reenterAndForgotPassword() throws Exception {
        AuthChooseSubscriberActivity choose = chooser("sub-1", "sub-2");
        new LoginResultCallback(choose, choose, "someone@example.com", "token", backend.url())
                .onFailure(new InvalidPasswordException(""));
        Intent intent = shadowOf(choose).peekNextStartedActivityForResult().intent;
        assertEquals(222, shadowOf(choose).peekNextStartedActivityForResult().requestCode);
        AuthConfirmPasswordActivity confirm = next(choose, AuthConfirmPasswordActivity.class);

        int requests = backend.forms.size();
        ((EditText) confirm.findViewById(R.id.editText1)).setText("secret");
        confirm.findViewById(R.id.button1).performClick();
        waitFor(() -> !confirm.isSubmitting);
        assertEquals(requests + 1, backend.forms.size());

        confirm.findViewById(R.id.textView1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> confirm.pendingRequest.isDone());
        assertEquals(requests + 2, backend.forms.size());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.errorMsg).getVisibility());
    }

    /** Job 5: the two-factor prompt sends the code; the device-approval prompt copies the device id. */
    @Test
    public void twoFactorAndDeviceApproval() throws Exception {
        AuthChooseSubscriberActivity choose = chooser("sub-1", "sub-2");
        LoginResultCallback callback = new LoginResultCallback(choose, choose, "someone@example.com", "token", backend.url());
        callback.onSuccess(new JSONObject().put("", "enter_2fa"));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.two_factor_code)).setText("123456");
        int requests = backend.forms.size();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.forms.size() > requests && !choose.isRequesting);

        callback.onSuccess(new JSONObject().put("", "dd_need_approval"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) choose.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("dd_need_approval", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Job 6: third-party sign-on from the login screen; the sign-in page's bridge reply stores the account. */
    @Test
    public void thirdPartySignOn() throws Exception {
        AuthLoginActivity login = loginOnStandIn();
        login.findViewById(R.id.login_with_ad).performClick();
        ThirdPartyLoginActivity sso = next(login, ThirdPartyLoginActivity.class);
        int requests = backend.forms.size();
        sso.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> backend.forms.size() > requests);

        LoginWebViewFragment page = LoginWebViewFragment.newInstance(backend.url(), "sub-1");
        sso.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitNow();
        SettingsItem bridge = new SettingsItem();
        bridge.label = "initBridge";
        bridge.jsonData = "{\"\": {\"\": {\"\": \"u9\"}}}";
        page.onCommand(bridge);
        assertEquals("u9", App.getInstance().loadCredential().uid);
        assertEquals(MainActivity.class.getName(), shadowOf(sso).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 8: test-user accounts: the session check goes to the stand-in; adding one signs it in there. */
    @Test
    public void simulationAccounts() throws Exception {
        SignedIn.appStarted();
        Credential credential = account("u1", "s1", "one@example.com");
        CredentialDatabase.getInstance(App.getInstance()).markCurrent(credential);
        AppPreferences.saveAccessToken(App.getInstance(), "{\"\":\"" + backend.url() + "\"}");
        App.getInstance().setEnvironment(new Environment("UAT", "uat"));
        SimulationAccountActivity screen = Robolectric.buildActivity(SimulationAccountActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.environment_name_wrap).getVisibility());
        waitFor(() -> PageLoader.getSession(screen) != null);
        assertTrue(!screen.isFinishing());

        shadowOf(screen).clickMenuItem(R.id.menu_item_add);
        SimulationAccountLoginActivity add = next(screen, SimulationAccountLoginActivity.class);
        ((EditText) add.findViewById(R.id.username_editText)).setText("tester@example.com");
        ((EditText) add.findViewById(R.id.password_editText)).setText("secret");
        int requests = backend.forms.size();
        add.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> add.loginCall.isDone());
        assertEquals(requests + 1, backend.forms.size());
    }

    /**
     * Job 9: an account that needs the unlock comes back to the app after 15 minutes away. App's foreground
     * listener first reads the "shared" flag as a boolean under the hidden preference key "", where the chosen
     * cloud (a String) is stored: it stops there, before the unlock is asked for.
     */
    @Test
    public void biometricUnlockStopsOnTheHiddenPreferenceKey() throws Exception {
        ActivityController<MainActivity> launcher = SignedIn.appStarted();
        Credential credential = account("u1", "s1", "one@example.com");
        credential.needBiometricUnlock = true;
        CredentialDatabase.getInstance(App.getInstance()).markCurrent(credential);
        AppPreferences.saveAccessToken(App.getInstance(), "{\"\":\"" + backend.url() + "\"}");
        ActivityController<SwitchAccountActivity> screen = Robolectric.buildActivity(SwitchAccountActivity.class).setup();

        launcher.pause().stop();
        screen.pause().stop();
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        ClassCastException stop = assertThrows(ClassCastException.class, screen::start);
        assertTrue(stop.getMessage().contains("java.lang.String cannot be cast to class java.lang.Boolean"));
        assertTrue(!App.getInstance().isUnlockPending());
    }

    /** Job 9, passcode rule: an account that requires a screen lock on a device without one is signed out and told. */
    @Test
    public void passcodeEnforcement() throws Exception {
        SignedIn.appStarted();
        Credential credential = account("u1", "s1", "one@example.com");
        credential.devicePasscodeEnforce = true;
        CredentialDatabase.getInstance(App.getInstance()).markCurrent(credential);
        AppPreferences.saveAccessToken(App.getInstance(), "{\"\":\"" + backend.url() + "\"}");
        SwitchAccountActivity screen = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        boolean[] allowed = {false};
        PasscodeUtils.verifyCredentialAndRun(screen, App.getInstance().loadCredential(), o -> allowed[0] = true);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.device_passcode_enforce_alert_message),
                ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        int requests = backend.forms.size();
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.forms.size() > requests);
        assertTrue(!allowed[0]);
        assertNull(App.getInstance().loadCredential());
    }
}
