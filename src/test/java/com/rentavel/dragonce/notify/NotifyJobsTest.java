package com.rentavel.dragonce.notify;

import static com.rentavel.dragonce.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.SignedIn;
import com.rentavel.dragonce.data.model.BookmarkOrToDoItem;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.NotificationMessage;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBAppList;
import com.rentavel.dragonce.data.model.RBSystemMessage;
import com.rentavel.dragonce.data.model.RBSystemMessageList;
import com.rentavel.dragonce.data.model.Resource;
import com.rentavel.dragonce.network.service.DragonceDownloadSystemDataService;
import com.rentavel.dragonce.network.service.RBDownloadAppDataService;
import com.rentavel.dragonce.network.service.RBFileDownloadService;
import com.rentavel.dragonce.network.service.ResourceDownloadService;
import com.rentavel.dragonce.notification.fcm.FcmMessageService;
import com.rentavel.dragonce.ui.view.activity.RBControllerActivity;
import com.rentavel.dragonce.ui.view.activity.RBSystemMessageListActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import unnamed.AppInitializer;
import unnamed.AppPreferences;
import unnamed.AppRepository;
import unnamed.BookmarkTodoFragment;
import unnamed.CredentialDatabase;
import unnamed.DtNotificationStore;
import unnamed.LocalResourceRepository;
import unnamed.MessageStore;
import unnamed.NotificationHelper;
import unnamed.PathType;
import unnamed.TaskManager;
import unnamed.UserRoleRepository;

/** Jobs 21, 33, 34, 40-42 (push, token, inbox, system data, downloads) with a signed-in account on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {

    static BackendStandIn backend;
    App app;
    Credential account;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(0, "");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Singletons outlive the test's App: each test starts with its own, as a new process would. */
    @Before
    public void signIn() throws Exception {
        app = App.getInstance();
        DtNotificationStore.instance = null;
        LocalResourceRepository.instance = null;
        TaskManager.instance = null;
        MessageStore.instance = null;
        AppRepository.instance = null;
        UserRoleRepository.instance = null;
        // A device has an id; the app sends it with its requests.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SignedIn.appStarted();
        account = save("u1", "s1");
        CredentialDatabase.getInstance(app).markCurrent(account);
        AppPreferences.saveAccessToken(app, "{\"\":\"" + backend.url() + "\"}");
        account = app.loadCredential();
    }

    static Credential save(String uid, String sub) throws Exception {
        Credential credential = new Credential(sub, "Org " + sub, uid + "@example.com", "token-" + uid, uid, "User " + uid, false, 0);
        CredentialDatabase.getInstance(App.getInstance()).save(credential);
        return credential;
    }

    static List<Intent> listen(String action) {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Job 41: a chat push is delivered as Firebase does; it reaches the app, where its hidden keys stop it. */
    @Test
    public void chatPushReachesTheChatScreens() throws Exception {
        List<Intent> listUpdates = listen("com.rentavel.dragonce.old.chatroom.UPDATE_MSGLIST");
        Map<String, String> data = new HashMap<>();
        data.put("", "7");
        data.put("rUids", "[\"u1\"]");
        FcmMessageService service = Robolectric.setupService(FcmMessageService.class);
        service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com").setData(data).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listUpdates.size());
        // The push's type and its "content only" flag are one hidden key: a typed push counts as content only.
        assertTrue(DtNotificationStore.getInstance(app).listMessages("u1", "s1").isEmpty());
        assertTrue(notifications().isEmpty());
    }

    static NotificationMessage chat(String uid, String sub, String cid, String sender, String text) {
        NotificationMessage message = new NotificationMessage();
        message.uid = uid;
        message.sub = sub;
        message.cid = cid;
        message.cname = "Room " + cid;
        message.s_uname = sender;
        message.msgType = "0";
        message.text = text;
        return message;
    }

    /** Job 41's grouping: an account's messages of one room make one notification; another account's stay apart. */
    @Test
    public void chatMessagesGroupPerAccountAndRoom() throws Exception {
        save("u2", "s2");
        DtNotificationStore store = DtNotificationStore.getInstance(app);
        store.save(chat("u1", "s1", "c1", "Ann", "hello"));
        store.save(chat("u1", "s1", "c1", "Bob", "again"));
        store.save(chat("u2", "s2", "c9", "Cy", "elsewhere"));
        NotificationMessage.Presenter presenter = new NotificationMessage.Presenter(app, "s1", "u1");
        assertEquals(2, presenter.getMessageCount());
        assertEquals(1, presenter.mode);
        assertEquals("c1", presenter.groupCid);
        assertEquals(app.getResources().getQuantityString(R.plurals.noti_new_messages, 2, "2"), presenter.summary);
        // Shown again (the presenter saves what it shows): each message stays once.
        new NotificationMessage.Presenter(app, "s1", "u1");
        assertEquals(2, store.listMessages("u1", "s1").size());
        store.save(chat("u1", "s1", "c2", "Dee", "other room"));
        assertEquals(3, new NotificationMessage.Presenter(app, "s1", "u1").mode);
    }

    /**
     * Job 42: a push token is registered for the account at the stand-in. The reply's handling stops at the account
     * data (the hidden key "" holds the status "0", not an object), so no SUBSCRIBER_INFO_CHANGED goes out. Through
     * onNewToken it stops earlier: the stored token's version (an int under "") replaces the chosen cloud.
     */
    @Test
    public void tokenRegistration() throws Exception {
        List<Intent> changes = listen("com.rentavel.dragonce.SUBSCRIBER_INFO_CHANGED");
        int requests = backend.forms.size();
        NotificationHelper.sendNotification(app, account, "push-token-1");
        waitFor(() -> backend.forms.size() == requests + 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changes.isEmpty());
        try {
            Robolectric.setupService(FcmMessageService.class).onNewToken("push-token-2");
            fail();
        } catch (ClassCastException expected) {
            assertEquals(requests + 1, backend.forms.size());
        }
    }

    /**
     * Job 34: the system-data download, started from its download state, asks the stand-in and tells the app list
     * how it ended. It ends failed: the data's hidden file name is "", so the file store writes to its folder.
     * The ended run stops the service.
     */
    @Test
    public void systemDataDownload() throws Exception {
        List<Intent> results = listen(DragonceDownloadSystemDataService.action);
        PathType.startDownload(app, PathType.DEFAULT_TAG);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DragonceDownloadSystemDataService.class.getName(), start.getComponent().getClassName());
        int requests = backend.forms.size();
        DragonceDownloadSystemDataService service = Robolectric.buildService(DragonceDownloadSystemDataService.class, start).create().startCommand(0, 1).get();
        assertEquals(1, PathType.getDownloadState(app, PathType.DEFAULT_TAG));
        waitFor(() -> !results.isEmpty());
        assertEquals(requests + 1, backend.forms.size());
        assertEquals(2, PathType.getDownloadState(app, PathType.DEFAULT_TAG));
        assertTrue(results.get(0).getSerializableExtra(RBDownloadAppDataService.extraException) != null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Job 40: the file download service, started again as the app does after an unfinished download, ends its worker. */
    @Test
    public void fileDownloadWorkerEndsOnceItsStartIsHandled() throws Exception {
        AppInitializer.initialize(app);
        Intent start = shadowOf(app).getNextStartedService();
        RBFileDownloadService service = Robolectric.buildService(RBFileDownloadService.class, start).create().startCommand(0, 1).get();
        service.handlerThread.join(5000);
        assertFalse(service.handlerThread.isAlive());
    }

    /**
     * Job 40: a company document's download. It stops before the download: the alerts switch and the chosen cloud
     * are one hidden preference, so reading the switch meets the cloud's text (ClassCastException on the worker).
     */
    @Test
    public void documentDownloadEndsInItsFile() throws Exception {
        byte[] content = "quarterly report".getBytes(StandardCharsets.UTF_8);
        RequestBody upload = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "rsc-1", RequestBody.create(MediaType.parse("application/pdf"), content)).build();
        new OkHttpClient().newCall(new Request.Builder().url(backend.url()).post(upload).build()).execute().close();
        Resource document = new Resource();
        document.rscId = "rsc-1";
        document.uid = "u1";
        document.subId = "s1";
        document.filename = "report.pdf";
        document.filesize = content.length;
        document.mime = "application/pdf";
        document.updateType();
        LocalResourceRepository.getInstance(app).replaceResources(new ArrayList<>(List.of(document)), "u1", "s1");

        List<Intent> results = listen(ResourceDownloadService.BROADCAST_ACTION);
        Intent start = new Intent(app, ResourceDownloadService.class).putExtra(ResourceDownloadService.EXTRA_RESOURCE_ID, "rsc-1");
        Robolectric.buildService(ResourceDownloadService.class, start).create().startCommand(0, 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertEquals(0, LocalResourceRepository.getInstance(app).findResource("u1", "s1", "rsc-1").downloadState);
        assertTrue(notifications().isEmpty());
    }

    static RBApp rbApp(String appId, String envId, String pages) {
        RBApp app = new RBApp();
        app.appId = appId;
        app.sub = "s1";
        app.envId = envId;
        app.name = appId;
        app.status = "1";
        app.mpInfoJson = pages;
        return app;
    }

    /** Job 33: the RB inbox lists the account's messages and a tap opens the message's page. */
    @Test
    public void inboxListsMessagesAndOpensOne() throws Exception {
        String envId = app.getEnvironment().getId();
        AppRepository.getInstance(app).saveApp(rbApp("systemApp", envId, null));
        // A page's label and its flags are one hidden key: the page entry holds neither, its label is "".
        AppRepository.getInstance(app).saveApp(rbApp("a1", envId, "{\"p1\": {}}"));
        RBAppList apps = new RBAppList();
        apps.uid = "u1";
        apps.sub = "s1";
        apps.envId = envId;
        UserRoleRepository.getInstance(app).saveApps(apps);
        PathType.setUpdateStatus(app, 0, PathType.DEFAULT_TAG);

        RBSystemMessageList stored = new RBSystemMessageList(account, "0", envId);
        for (String id : new String[]{"m1", "m2"}) {
            RBSystemMessage message = new RBSystemMessage();
            message.msgId = id;
            message.type = "0";
            message.appId = "a1";
            message.mpId = "";
            message.envId = envId;
            message.message = "Leave request " + id;
            message.formName = "Leave";
            message.comments = "";
            stored.append(message, id);
        }
        MessageStore.getInstance(app).saveMessageList(stored);

        int requests = backend.forms.size();
        RBSystemMessageListActivity inbox = Robolectric.buildActivity(RBSystemMessageListActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.rb_system_message_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor(() -> backend.forms.size() > requests && !inbox.swipeRefreshLayout.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(inbox).getNextStartedActivityForResult().intent;
        assertEquals(RBControllerActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(opened.getExtras());
    }

    /** Job 21: a bookmark is removed through its menu and the stand-in, and leaves the list. */
    @Test
    public void bookmarkIsRemoved() throws Exception {
        RBSystemMessageListActivity host = Robolectric.buildActivity(RBSystemMessageListActivity.class).setup().get();
        BookmarkTodoFragment bookmarks = BookmarkTodoFragment.newInstance(null, null, null, BookmarkTodoFragment.TYPE_BOOKMARK, "u1");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bookmarks).commitNow();
        waitFor(() -> !bookmarks.isLoading.get());
        Chatroom room = new Chatroom();
        room.cid = "c1";
        room.title = "Room";
        bookmarks.chatrooms.put("c1", room);
        BookmarkOrToDoItem item = new BookmarkOrToDoItem();
        item.title = "b1";
        item.position = 12;
        item.priority = 1;
        item.message = new CRMessage();
        item.message.extraC = "c1";
        item.message.mid = "m1";
        item.message.type = "0";
        item.message.text = "keep this";
        item.message.senderUid = "u2";
        bookmarks.items.put("b1", item);
        bookmarks.allIds.add("b1");

        bookmarks.onItemLongClick(null, null, 0, 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        int requests = backend.forms.size();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> bookmarks.allIds.isEmpty());
        assertEquals(requests + 1, backend.forms.size());
        assertTrue(bookmarks.items.isEmpty());
    }
}
