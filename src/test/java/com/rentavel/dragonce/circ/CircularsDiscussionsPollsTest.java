package com.rentavel.dragonce.circ;

import static com.rentavel.dragonce.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.SignedIn;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.ui.view.activity.CirControllerActivity;
import com.rentavel.dragonce.ui.view.activity.CirManagementActivity;
import com.rentavel.dragonce.ui.view.activity.DTCreateActivity;
import com.rentavel.dragonce.ui.view.activity.DTListActivity;
import com.rentavel.dragonce.ui.view.activity.PollDetailActivity;
import com.rentavel.dragonce.ui.view.activity.PollListActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import backend.BackendStandIn;
import unnamed.AppDialog;
import unnamed.CircularDao;
import unnamed.CircularListFragment;
import unnamed.DTListFragment;
import unnamed.PollDao;
import unnamed.StringDecoder;

/** Jobs 22-26 (circulars, discussions, polls) from the screens the app opens them from, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CircularsDiscussionsPollsTest {

    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(0, "");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** A signed-in account on the stand-in's cloud; singletons start fresh, as in a new process. */
    @Before
    public void signedIn() throws Exception {
        CircularDao.instance = null;
        PollDao.instance = null;
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Credential credential = new Credential("s1", "Org", "one@example.com", "token-u1", "u1", "User one", false, 0);
        credential.circularEnabled = true;
        credential.discussionEnabled = true;
        SignedIn.account(App.getInstance(), backend, credential);
    }

    static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    /** Job 22: the circular management screen lists the sent circulars of the stand-in (it has none). */
    @Test
    public void circularManagementList() throws Exception {
        int sent = backend.forms.size();
        CirManagementActivity screen = Robolectric.buildActivity(CirManagementActivity.class).setup().get();
        CircularListFragment list = (CircularListFragment) screen.getSupportFragmentManager().findFragmentByTag(CircularListFragment.TAG);
        assertNotNull(list);
        assertEquals(1, list.getMode());
        waitFor(() -> backend.forms.size() > sent);
        // The reply lacks the list's hidden key, so the list stays empty: its spinner stops and the empty view shows.
        waitFor(() -> list.emptyPlaceholder.getVisibility() == View.VISIBLE);
        assertEquals(0, list.adapter.getData().size());
        assertFalse(list.swipeRefreshLayout.isRefreshing());
    }

    /** Job 25: creating a discussion from a chat room: an empty question is refused, a written one is sent. */
    @Test
    public void createDiscussion() throws Exception {
        Intent intent = new Intent(App.getInstance(), DTCreateActivity.class).putExtra(StringDecoder.decode(new byte[]{}), "room-1");
        DTCreateActivity screen = Robolectric.buildActivity(DTCreateActivity.class, intent).setup().get();
        shadowOf(screen).clickMenuItem(R.id.menu_item_send);
        assertEquals(screen.getString(R.string.dt_empty_question), dialogTitle());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.edittext_question)).setText("Where do we meet?");
        int sent = backend.forms.size();
        shadowOf(screen).clickMenuItem(R.id.menu_item_send);
        waitFor(screen::isFinishing);
        assertTrue(backend.forms.size() > sent);
    }

    /** Job 25: the list screen, recreated (as on rotation) on its last tab, refreshes the tab it shows, and its lists on an update for this user. */
    @Test
    public void discussionListRefreshesAfterRecreation() throws Exception {
        Intent intent = new Intent(App.getInstance(), DTListActivity.class).putExtra(StringDecoder.decode(new byte[]{}), "room-1");
        ActivityController<DTListActivity> controller = Robolectric.buildActivity(DTListActivity.class, intent).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(2);
        controller.recreate();
        // a list asks again only once its last request is answered
        List<Fragment> lists = controller.get().getSupportFragmentManager().getFragments();
        waitFor(() -> lists.stream().allMatch(f -> ((DTListFragment) f).pendingRequest.isDone()));
        int sent = backend.forms.size();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_item_refresh);
        waitFor(() -> backend.forms.size() > sent);

        waitFor(() -> lists.stream().allMatch(f -> ((DTListFragment) f).pendingRequest.isDone()));
        int refreshed = backend.forms.size();
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent("com.rentavel.dragonce.old.chatroom.UPDATE_DT_LIST")
                .putExtra(StringDecoder.decode(new byte[]{}), new ArrayList<>(Collections.singletonList("u1"))));
        waitFor(() -> backend.forms.size() >= refreshed + lists.size());
    }

    /** Job 26: the poll list, recreated (as on rotation), asks the stand-in for its polls again. */
    @Test
    public void pollListRecreated() throws Exception {
        Intent intent = new Intent(App.getInstance(), PollListActivity.class).putExtra(StringDecoder.decode(new byte[]{}), "room-1");
        ActivityController<PollListActivity> controller = Robolectric.buildActivity(PollListActivity.class, intent).setup();
        int sent = backend.forms.size();
        controller.recreate();
        waitFor(() -> backend.forms.size() > sent);
    }

    /** A poll opened as its chat message opens it, once its detail has loaded from the stand-in. */
    static PollDetailActivity pollOpened() throws Exception {
        Intent intent = new Intent(App.getInstance(), PollDetailActivity.class).putExtra(StringDecoder.decode(new byte[]{}), "poll-1");
        PollDetailActivity screen = Robolectric.buildActivity(PollDetailActivity.class, intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.poll_detail_root_view).isShown());
        return screen;
    }

    /** Job 26: a poll opened from its chat message loads its detail from the stand-in. */
    @Test
    public void pollDetail() throws Exception {
        PollDetailActivity screen = pollOpened();
        // Every key of the reply is "": the question is the status the stand-in sends there.
        assertEquals("0", ((TextView) screen.findViewById(R.id.poll_detail_question)).getText().toString());
        assertNotNull(screen.pollCache.findPoll("s1", "u1", screen.poll.cid, screen.poll.poid));
    }

    /** Job 26: closing a poll with "notify users" on and "release the result" off closes it unreleased. */
    @Test
    public void pollClosedWithoutReleaseIsReportedClosedOnly() throws Exception {
        PollDetailActivity screen = pollOpened();
        shadowOf(screen).clickMenuItem(R.id.menu_item_close_poll);
        AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.poll_dialog_checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.poll_detail_close_successful), ShadowToast.getTextOfLatestToast());
    }

    /** A circular opened the way the list opens it (mode 1 first puts 200, then the circular, both under ""). */
    static Intent openedFromList(boolean management) {
        Circular circular = new Circular();
        circular.sub = "s1";
        circular.cirId = "c1";
        Bundle data = new Bundle();
        if (management) data.putInt(StringDecoder.decode(new byte[]{}), 200);
        data.putParcelable(StringDecoder.decode(new byte[]{}), circular);
        return new Intent(App.getInstance(), CirControllerActivity.class).putExtras(data);
    }

    /** Job 23: the web form gets its options under the one key "" as well, so it has no circular and fails as it opens. */
    @Test
    public void circularWebFormGetsNoCircular() {
        try {
            Robolectric.buildActivity(CirControllerActivity.class, openedFromList(false)).setup();
            throw new AssertionError("the web form opened");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("\"this.circular\" is null"));
            // CircularFragment.newWithOptions puts circular, readOnly, uid, uname all under "": the last (uname) wins.
        }
    }

    /** Job 24: the management list's 200 is overwritten by the circular, so the controller opens the web form, not the statistics. */
    @Test
    public void statisticsNeverOpen() {
        try {
            Robolectric.buildActivity(CirControllerActivity.class, openedFromList(true)).setup();
            throw new AssertionError("the controller opened");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("\"this.circular\" is null"));
            // requestCode reads 0 -> loadCircular -> CircularWebViewFragment with no circular (as in job 23).
        }
    }

}
