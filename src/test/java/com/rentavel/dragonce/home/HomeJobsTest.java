package com.rentavel.dragonce.home;

import static com.rentavel.dragonce.SignedIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rentavel.dragonce.SignedIn;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.RBControllerActivity;
import com.rentavel.dragonce.ui.view.activity.RBMobilePageListActivity;
import com.rentavel.dragonce.ui.view.activity.RBMobilePagePinListActivity;
import com.rentavel.dragonce.ui.view.activity.SettingAboutClientActivity;
import com.rentavel.dragonce.ui.view.activity.SettingAboutUsActivity;
import com.rentavel.dragonce.ui.view.activity.SettingActivity;
import com.rentavel.dragonce.ui.view.activity.SettingGeneralActivity;
import com.rentavel.dragonce.ui.view.activity.SettingNotificationActivity;
import com.rentavel.dragonce.ui.view.activity.StaffPickerActivity;
import com.rentavel.dragonce.ui.view.activity.StaffProfileActivity;
import com.rentavel.dragonce.ui.view.activity.StaffProfileChangePasswordActivity;
import com.rentavel.dragonce.ui.view.fragment.MainDrawerFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;
import unnamed.AppDialog;
import unnamed.AppRepository;
import unnamed.BundleRegistry;
import unnamed.CredentialDatabase;
import unnamed.PagePinStore;

/** Jobs 10-13 and 27-29, from a signed-in account on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private BackendStandIn backend;
    private App app;
    private Credential account;

    @Before
    public void signIn() throws Exception {
        backend = new BackendStandIn(0, "");
        app = (App) RuntimeEnvironment.getApplication();
        account = new Credential("s1", "Example", "alice@example.com", "t1", "u1", "Alice", false, 0);
        // Chat and apps tabs are left out: both stop on hidden keys (the chat database's columns, the apps' update option).
        account.setTabOrder(new JSONArray(Arrays.asList("contacts")));
        SignedIn.account(app, backend, account);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void homeStartsAndItsDrawerOpensSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.main_tabs);
        // The account's "contacts" is stored under its hidden name "", which names no tab.
        assertEquals(0, tabs.getTabCount());

        ListView drawer = home.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, MainDrawerFragment.POSITION_SETTINGS, 0);
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** An update of the subscriber's info while another screen is on top reloads the home once, on return. */
    @Test
    public void homeReloadsOnceAfterAnUpdateWhileAway() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        controller.pause();
        Robolectric.buildActivity(SettingActivity.class).setup();
        // As NotificationHelper sends it: uid, sub and the tab-order flag under the one hidden key, the flag last.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.rentavel.dragonce.SUBSCRIBER_INFO_CHANGED").putExtra("", true));
        ShadowLooper.idleMainLooper();
        controller.resume();
        ShadowLooper.idleMainLooper();
        Fragment reloaded = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotSame(shown, reloaded);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertSame(reloaded, home.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void appListStopsOnTheHiddenUpdateOptionKey() throws Exception {
        account.setTabOrder(new JSONArray(Arrays.asList("apps")));
        CredentialDatabase.getInstance(app).markCurrent(account);
        // The app list reads its auto-update option as a String under the hidden key "", where an Integer is stored.
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(MainActivity.class).setup());
    }

    @Test
    public void eachSettingsScreenOpens() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView options = settings.findViewById(R.id.list_settings);
        shadowOf(options).performItemClick(0);
        assertEquals(SettingNotificationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        for (Class<? extends Activity> screen : Arrays.asList(SettingGeneralActivity.class, SettingAboutClientActivity.class)) {
            assertTrue(!Robolectric.buildActivity(screen).setup().get().isFinishing());
        }
        // Its switch reads a boolean under the hidden key "" that the access token (a String) holds too.
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(SettingNotificationActivity.class).setup());
        SettingAboutUsActivity about = Robolectric.buildActivity(SettingAboutUsActivity.class).setup().get();
        ListView rows = about.findViewById(R.id.listView);
        View last = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(((TextView) last.findViewById(R.id.copyright_wrap)).getText().toString().contains(year));
    }

    @Test
    public void profileAsksTheBackendAndPasswordChangeStopsOnAMismatch() throws Exception {
        StaffProfileActivity profile = Robolectric.buildActivity(StaffProfileActivity.class,
                new Intent(app, StaffProfileActivity.class).putExtra("", "u2")).setup().get();
        waitFor(() -> !backend.forms.isEmpty());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        StaffProfileChangePasswordActivity change = Robolectric.buildActivity(StaffProfileChangePasswordActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.current_password_edittext)).setText("old");
        ((EditText) change.findViewById(R.id.new_password_edittext)).setText("new1");
        ((EditText) change.findViewById(R.id.confirm_new_password_edittext)).setText("new2");
        int sent = backend.forms.size();
        shadowOf(change).clickMenuItem(R.id.menu_item_done);
        TextView error = change.findViewById(R.id.textView);
        assertEquals(change.getString(R.string.passwords_do_not_match), error.getText().toString());
        assertEquals(sent, backend.forms.size());
    }

    @Test
    public void pickerAsksTheBackendForItsList() throws Exception {
        Bundle args = BundleRegistry.bundles.get(BundleRegistry.DEFAULT_KEY);
        args.putSerializable("", new HashSet<String>());
        StaffPickerActivity picker = Robolectric.buildActivity(StaffPickerActivity.class,
                new Intent(app, StaffPickerActivity.class).putExtras(args)).setup().get();
        waitFor(() -> !backend.forms.isEmpty());
        waitFor(() -> picker.findViewById(R.id.retry_network).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pageListShowsTheApp() throws Exception {
        RBApp sales = app("a1", "Sales");
        RBMobilePageListActivity pages = Robolectric.buildActivity(RBMobilePageListActivity.class,
                new Intent(app, RBMobilePageListActivity.class).putExtra("", sales)).setup().get();
        assertEquals("Sales", pages.toolbar.getTitle().toString());
        waitFor(() -> !backend.forms.isEmpty());
        waitFor(() -> pages.findViewById(R.id.empty_placeholder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pinnedPagesAreListedRenamedRemovedAndOpened() throws Exception {
        // A page's id and its entry's label are both read under the hidden key "": pages whose JSON holds
        // nothing there have the id "" and the label "", so the pin finds its page in the stored app.
        RBApp sales = app("a1", "Sales");
        sales.mpInfoJson = "{\"orders\":{}}";
        AppRepository.getInstance(app).saveApp(sales);
        RBApp billing = app("a2", "Billing");
        PagePinStore.getInstance(app).addPin(sales, page(sales), "Orders");
        PagePinStore.getInstance(app).addPin(billing, page(billing), "Invoices");
        RBMobilePagePinListActivity pins = Robolectric.buildActivity(RBMobilePagePinListActivity.class).setup().visible().get();
        RecyclerView list = pins.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Orders", alias(list, 0));
        assertEquals("Invoices", alias(list, 1));

        // A row's long tap offers rename and remove; an empty name is refused.
        EditText name = rowOption(list, 0, 0).findViewById(R.id.pin_name);
        assertEquals("Orders", name.getText().toString());
        name.setText("");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        name = rowOption(list, 0, 0).findViewById(R.id.pin_name);
        assertEquals("Orders", name.getText().toString());
        name.setText("Open orders");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Open orders".equals(alias(list, 0)));

        rowOption(list, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("a1"), new ArrayList<>(PagePinStore.getInstance(app).getPinList().pinSeq));

        // A tap opens the page stack with the app and the page id under one hidden key: the page id is left
        // (RbPagesJobsTest shows the page stack stopping on it). Taps within 500 ms of clock 0 are dropped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.getChildAt(0).performClick();
        Intent started = shadowOf(pins).getNextStartedActivity();
        assertEquals(RBControllerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("orders", started.getExtras().get(""));
    }

    /** Long-taps the row and picks the option of the menu it opens; returns the dialog that the option opens. */
    private static AlertDialog rowOption(RecyclerView list, int row, int option) {
        list.getChildAt(row).performLongClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A page as the page stack reads it from a reply that holds nothing under the hidden keys. */
    private static RBMobilePage page(RBApp owner) throws Exception {
        return new RBMobilePage(new JSONObject(), owner.envId, owner.sub, owner.envId, owner.appId);
    }

    private static String alias(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.pin_alias)).getText().toString();
    }

    private RBApp app(String id, String name) {
        RBApp rb = new RBApp();
        rb.appId = id;
        rb.name = name;
        rb.sub = "s1";
        rb.envId = app.getEnvironment().getId();
        rb.status = "1";
        return rb;
    }
}
