package com.rentavel.dragonce.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.SignedIn;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.SwitchAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import unnamed.AppDialog;
import unnamed.AppPreferences;
import unnamed.CredentialDatabase;
import unnamed.NoticeDialogs;

@RunWith(RobolectricTestRunner.class)
public class BaseCoreTest {

    static Credential account(String uid, String sub) {
        Credential c = new Credential();
        c.uid = uid;
        c.sub = sub;
        c.email = uid + "@example.com";
        c.token = "t-" + uid;
        return c;
    }

    /** Two stored accounts; picking the second on the switch-account screen makes it the app's current account. */
    @Test
    public void accountPickedOnSwitchScreenBecomesCurrent() throws Exception {
        SignedIn.appStarted();
        CredentialDatabase db = CredentialDatabase.getInstance(App.getInstance());
        db.save(account("u1", "s1"));
        db.save(account("u2", "s2"));
        db.markCurrentByUidAndSub("u1", "s1");
        SwitchAccountActivity activity = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        assertEquals(activity.getString(R.string.activity_switch_account),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        ListView list = activity.findViewById(R.id.switch_account);
        list.performItemClick(null, 1, 1);
        assertEquals("u2", App.getInstance().loadCredential().uid);
        assertEquals(1, db.listByUidAndSub("u2@example.com", "s2").size());
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        db.save(account("u2", "s2"));
        assertEquals(2, db.count());
    }

    /** The cloud chosen in the cloud chooser is the URL that the next screens send to. */
    @Test
    public void chosenCloudIsTheSelectedCloudUrl() {
        AppPreferences.saveAccessToken(App.getInstance(),
                "{\"\":\"http://127.0.0.1:8089\"}");
        assertEquals("http://127.0.0.1:8089", App.getInstance().getSelectedCloudUrl());
    }

    /** A notice dialog's two buttons reach the caller's callback. */
    @Test
    public void noticeDialogButtonsReachTheirCallback() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ArrayList<String> calls = new ArrayList<>();
        NoticeDialogs.DialogCallback callback = new NoticeDialogs.DialogCallback() {
            public void onNegative(DialogInterface dialog) { calls.add("negative"); }
            public void onPositive(DialogInterface dialog) { calls.add("positive"); }
        };
        AppDialog dialog = NoticeDialogs.createDialog(activity, "Title", "Text", true, R.string.general_btn_ok,
                true, R.string.general_btn_cancel, false, callback);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[positive]", calls.toString());
        assertTrue(!dialog.isShowing());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[positive, negative]", calls.toString());
    }
}
