package com.rentavel.dragonce.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.activity.AuthLoginActivity;
import com.rentavel.dragonce.ui.view.activity.AuthMultiCloudActivity;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.SwitchAccountActivity;
import com.rentavel.dragonce.data.model.Credential;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import unnamed.CloudAddFragment;
import unnamed.CloudSelectFragment;
import unnamed.CredentialDatabase;
import unnamed.SimulationAccountDbHelper;

/** Jobs 1-9 (start and accounts), from the screens the app opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(0, "");
    }

    /** The stores are singletons: each test starts with the app's fresh data. */
    @Before
    public void freshStores() {
        CredentialDatabase.instance = null;
        SimulationAccountDbHelper.instance = null;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds (HTTP replies come on OkHttp's threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Map<String, List<String>> lastForm() {
        return backend.forms.get(backend.forms.size() - 1);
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
}
