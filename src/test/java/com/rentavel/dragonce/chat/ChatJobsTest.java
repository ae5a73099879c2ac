package com.rentavel.dragonce.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rentavel.dragonce.SignedIn;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.StaffPickerResults;
import com.rentavel.dragonce.ui.view.activity.CRCreateNameActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomInfoActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomMessageDetailActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomPickerActivity;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.MediaFolderActivity;
import com.rentavel.dragonce.ui.view.activity.SystemMessageActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.Arrays;

import backend.BackendStandIn;
import unnamed.ChatroomListFragment;

/** Jobs 14-20 from a signed-in account on the backend stand-in; the hidden keys (all "") stop most of them early. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private BackendStandIn backend;
    private App app;
    private Credential account;

    @Before
    public void signIn() throws Exception {
        backend = new BackendStandIn(0, "");
        app = (App) RuntimeEnvironment.getApplication();
        account = new Credential("s1", "Example", "alice@example.com", "t1", "u1", "Alice", false, 0);
        account.setTabOrder(new JSONArray(Arrays.asList("contacts")));
        SignedIn.account(app, backend, account);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private <T extends Activity> Intent with(Class<T> screen, Serializable extra) {
        return new Intent(app, screen).putExtra("", extra);
    }

    @Test
    public void chatListStopsOnTheHiddenColumnNameAndTheNoticeScreenOpens() {
        assertFalse(Robolectric.buildActivity(SystemMessageActivity.class).setup().get().isFinishing());
        // The home pager can't name the chat tab (tab names are hidden), so the list goes into home by hand.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list's database query names its column "" — ORMLite refuses it and only SQLException is caught.
        Throwable e = assertThrows(IllegalArgumentException.class, () -> home.getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, ChatroomListFragment.newInstance(account)).commitNow());
        assertTrue(e.getMessage().contains("Unknown column name ''"));
    }

    @Test
    public void newRoomNameIsRequiredThenReturned() {
        StaffPickerResults picked = new StaffPickerResults();
        CRCreateNameActivity name = Robolectric.buildActivity(CRCreateNameActivity.class, with(CRCreateNameActivity.class, picked)).setup().get();
        shadowOf(name).clickMenuItem(R.id.menu_item_done);
        assertFalse(name.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) name.findViewById(R.id.chatroomName)).setText("Team");
        shadowOf(name).clickMenuItem(R.id.menu_item_done);
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        assertEquals("Team", ((StaffPickerResults) shadowOf(name).getResultIntent().getSerializableExtra("")).query);
    }

    @Test
    public void conversationStopsOnTheDisplayHeightKey() {
        // Its message box reads the display height as an int under "", where the access token (a String) is stored.
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(ChatroomInnerActivity.class,
                with(ChatroomInnerActivity.class, new Chatroom())).setup());
    }

    @Test
    public void messageDetailReadsRoomAndMessageFromOneKey() {
        // The screen reads its room from "", where the message is.
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(ChatroomMessageDetailActivity.class,
                with(ChatroomMessageDetailActivity.class, new CRMessage())).setup());
    }

    @Test
    public void roomInfoReadsRoomAndCredentialFromOneKey() {
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(ChatroomInfoActivity.class,
                with(ChatroomInfoActivity.class, new Chatroom())).setup());
    }

    @Test
    public void sharePickerStopsOnTheHiddenColumnName() {
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, ChatroomPickerActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(ChatroomPickerActivity.class, share).setup());
    }

    @Test
    public void mediaFolderReadsCredentialAndRoomFromOneKey() {
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(MediaFolderActivity.class,
                with(MediaFolderActivity.class, new Chatroom())).setup());
    }
}
