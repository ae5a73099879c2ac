package com.rentavel.dragonce.ui.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.StaffPickerResults;
import com.rentavel.dragonce.network.exception.InvalidParameterException;
import com.rentavel.dragonce.network.exception.SystemMaintenanceException;
import com.rentavel.dragonce.network.exception.UnknownStatusException;
import com.rentavel.dragonce.notification.NotificationPublisher;
import com.rentavel.dragonce.ui.view.fragment.MainDrawerFragment;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import unnamed.AppDialog;
import unnamed.PermissionDialogs;
import unnamed.MainPagerFragment;
import unnamed.ApiUrls;
import unnamed.MobileUtil;
import unnamed.LazyStream;
import unnamed.AppPreferences;
import unnamed.SiteRequest;
import unnamed.Callback;
import unnamed.PhotoViewerFragment;
import unnamed.BiometricUnlocker;
import unnamed.StringDecoder;
import unnamed.CredentialDatabase;
import unnamed.RequestTask;
import unnamed.ChatroomListFragment;
import unnamed.NetworkUtil;
import unnamed.HttpRequests;
import unnamed.NotificationHelper;
import unnamed.ApiCallbacks;
import unnamed.BundleRegistry;
import unnamed.ImageLoader;
import unnamed.RequestParams;
import unnamed.NoticeDialogs;

public class MainActivity extends BaseActivity
        implements ChatroomListFragment.ChatroomListListener {

    public static final String contentFragmentTag = StringDecoder.decode(new byte[]{}); //$NON-NLS-1$

    public Context context;
    public Toolbar toolbar;
    public MainDrawerFragment drawerFragment;
    public MainPagerFragment contentFragment;
    public Menu optionsMenu;
    public Credential credential;
    public CredentialDatabase accountStore;

    public RequestTask pendingRequest;

    public boolean reloadPending = false;

    public ArrayList<Integer> menuItemIds;

    public BroadcastReceiver unreadIconReceiver;
    public BroadcastReceiver notiListReceiver;
    public BroadcastReceiver companyLogoReceiver;
    public BroadcastReceiver subscriberInfoReceiver;
    public BroadcastReceiver environmentReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        context = this;

        if (null == App.getInstance()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finishAffinity();
            }
            return;
        }

        unreadIconReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int unreadChatMsgCnt = 0;
                if (intent != null && intent.getExtras() != null) {
                    unreadChatMsgCnt = intent.getIntExtra(StringDecoder.decode(new byte[]{}), 0);
                }

                Fragment fragment = getSupportFragmentManager().findFragmentByTag(contentFragmentTag);
                if (fragment != null && fragment instanceof MainPagerFragment) {
                    ((MainPagerFragment) fragment).updateChatBadge(unreadChatMsgCnt);
                }
            }
        };

        notiListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msgType = "0"; //$NON-NLS-1$
                if (intent != null && intent.getExtras() != null) {
                    Bundle extras = intent.getExtras();
                    msgType = extras.getString(StringDecoder.decode(new byte[]{}), "0"); //$NON-NLS-1$
                }
                loadNotifications(msgType);
            }
        };

        companyLogoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadCredential();
                updateToolbarLogo();
            }
        };

        subscriberInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String uid = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
                String sub = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
                boolean updated = intent.getBooleanExtra(StringDecoder.decode(new byte[]{}), false);

                if (credential.sub.equals(sub) && credential.uid.equals(uid)) {
                    reloadCredential();
                }

                if (updated) {
                    requestReload();
                }
            }
        };

        environmentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // reset menu - rb badge
                loadNotifications("0");

            }
        };

        accountStore = CredentialDatabase.getInstance(this);
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt(StringDecoder.decode(new byte[]{})) == 100) {
            String selectedUid = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}));
            String selectedSub = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}));

            try {
                accountStore.markCurrentByUidAndSub(selectedUid, selectedSub);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (App.getInstance().loadCredential() == null) {
            try {
                if (accountStore.listAll().size() > 0) {
                    Intent switchIntent = new Intent(this, SwitchAccountActivity.class);
                    startActivity(switchIntent);
                    this.finish();
                } else {
                    Intent loginIntent;

                    if (App.getInstance().isUseOauthLogin()) {
                        loginIntent = new Intent(this, ThirdPartyLoginActivity.class);
                        Bundle loginBundle = new Bundle();
                        String loginUrl = App.getInstance().getResourceString(R.string.oauth_login_path);
                        try {
                            String encodedParam = URLEncoder.encode(MobileUtil.getLoginParameter(), StringDecoder.decode(new byte[]{}));
                            loginUrl = loginUrl + StringDecoder.decode(new byte[]{}) + encodedParam;

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            loginBundle.putString(StringDecoder.decode(new byte[]{}), loginUrl);
                        }
                        loginIntent.putExtras(loginBundle);
                    } else {
                        loginIntent = new Intent(this, AuthLoginActivity.class);
                    }


                    startActivity(loginIntent);
                    this.finish();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.initSession();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Observable.just(this)
                .subscribeOn(Schedulers.io())
                .subscribe(context -> {
                    NotificationPublisher.cancelRbNotifications(context);
                    NotificationPublisher.cancelSystemNotifications(context);
                    NotificationPublisher.cancelMainNotifications(context);
                    NotificationPublisher.cancelDtNotifications(context);
                }, Throwable::printStackTrace);

        if (credential != null) {
            MobileUtil.checkState(this);
            if (credential.isEnvEnabled()) {
                setUnreadCount(App.getInstance().retryCount, "0"); //$NON-NLS-1$
            }

            if (credential.isCircularEnabled()) {
                setUnreadCount(App.getInstance().errorCount, "1"); //$NON-NLS-2$
            }
        }

        Credential c = App.getInstance().loadCredential();
        if (c != null) {
            if (!(c.sub.equals(credential.sub)
                    && c.uid.equals(credential.uid))) {
                credential = c;
                onCredentialChanged(c);
            }
        }

        if (reloadPending && App.getInstance().activityStack.getTopActivity() == this) {
            reloadPending = false;
            refreshDrawer();
            replaceContentFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        this.handleDeepLink(intent.getData());
    }

    public final void initSession() {
        registerReceivers();

        Credential credential = App.getInstance().loadCredential();
        this.credential = credential;
        App.getInstance().getDataStore().setCredential(credential);

        App.getInstance().getCloudSettings().register(this);

        this.handleDeepLink(this.getIntent().getData());

        if (!App.getInstance().getCloudSettings().isInitialized()) {
            App.getInstance().getCloudSettings().initialize(this);
        }

        this.setupContentView();
    }

    public final void handleDeepLink(final Uri deepLinkUri) {
        if (deepLinkUri == null || deepLinkUri.getScheme() == null) {
            return;
        }
        if (deepLinkUri.getScheme().equals(App.getInstance().getResourceString(R.string.url_scheme))) {
            Bundle bundle = new Bundle();
            bundle.putString(StringDecoder.decode(new byte[]{}), deepLinkUri.getHost());

            final Iterable<String> paramNames = deepLinkUri.getQueryParameterNames();
            LazyStream.of(paramNames).forEach(name -> {
                bundle.putString(name, deepLinkUri.getQueryParameter(name));
            });
            String deeplinkTag = StringDecoder.decode(new byte[]{});
            String deeplinkTagMessage = StringDecoder.decode(new byte[]{});
            deeplinkTagMessage += bundle.toString();

            Intent intent = new Intent(context, RBDeepLinkActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    public final void setupContentView() {
        setContentView(R.layout.activity_main);

        toolbar = super.setupToolbar(R.id.main_toolbar, 0);
        // limit the toolbar logo width to the screen width minus 108dp
        Point dimen = MobileUtil.getScreenSize(this);

        final int maxWidth = dimen.x - MobileUtil.dpToPx(this, 108);
        ((ImageView) toolbar.findViewById(R.id.toolbar_logo)).setMaxWidth(maxWidth);

        updateToolbarLogo();

        DrawerLayout drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        drawerFragment = (MainDrawerFragment) this.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

        drawerLayout.closeDrawers();

        contentFragment = MainPagerFragment.newInstance(getIntent().getIntExtra(StringDecoder.decode(new byte[]{}), 0));

        getSupportFragmentManager().popBackStack(null, 1);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, contentFragment, contentFragmentTag);
        ft.commit();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                if (manager.getBackStackEntryCount() == 0) {
                    updateToolbarLogo();
                    drawerFragment.selectItem(0);
                } else {
                    String title = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
                    setTitle(title);

                    List<String> titles = drawerFragment.getMenuTitles();
                    drawerFragment.selectItem(titles.indexOf(title));
                }

                MainActivity.this.invalidateOptionsMenu();
            }
        });

        showSignInToast();
    }

    public final void showSignInToast() {
        if (App.getInstance().getAccountCount() > 1) {
            Toast.makeText(context,
                    App.getInstance().getFormattedString(R.string.sign_in_toast, credential.uname, credential.email, credential.subName),
                    Toast.LENGTH_LONG).show();
        }
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    public boolean isDrawerActive() {
        return drawerFragment == null ? false : drawerFragment.isDrawerOpen();
    }

    public boolean isCurrentFragment(Fragment f) {
        return contentFragment.isCurrentPage(f);
    }

    public void setUnreadCount(int count, String type) {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(contentFragmentTag);

        switch (type) {
            case "0":
                App.getInstance().retryCount = count;
                updateRbBadge();

                break;

            case "1":
                App.getInstance().errorCount = count;
                updateCirBadge();

                break;
        }

        if (fragment != null && fragment instanceof MainPagerFragment) {
            final MainPagerFragment mainPagerFragment = (MainPagerFragment) fragment;
            mainPagerFragment.refreshBadges();
        }

        this.invalidateOptionsMenu();
    }

    public void updateCirBadge() {
        try {
            MenuItem circular = toolbar.getMenu().findItem(R.id.actionbar_cir_sm);
            if (circular == null || circular.getActionView() == null) {
                return;
            }
            TextView badge = (TextView) circular.getActionView().findViewById(R.id.count);
            badge.setVisibility(App.getInstance().errorCount > 0 ? View.VISIBLE : View.GONE);
            badge.setText(App.getInstance().errorCount > 999 ? StringDecoder.decode(new byte[]{}) : String.valueOf(App.getInstance().errorCount));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRbBadge() {
        try {
            MenuItem rb = toolbar.getMenu().findItem(R.id.actionbar_rb_sm);
            if (rb == null || rb.getActionView() == null) {
                return;
            }
            TextView badge = (TextView) rb.getActionView().findViewById(R.id.count);
            badge.setVisibility(App.getInstance().retryCount > 0 ? View.VISIBLE : View.GONE);
            badge.setText(App.getInstance().retryCount > 999 ? StringDecoder.decode(new byte[]{}) : String.valueOf(App.getInstance().retryCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadCredential() {
        this.credential = App.getInstance().loadCredential();
    }

    public void updateToolbarLogo() {
        ImageView logo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);

        if (credential.getCompanyLogo().isEmpty() || credential.getCompanyLogo().equals("companyLogo")) {
            logo.setImageDrawable(null);

            this.setTitle(credential.subName);
        } else {
            ImageLoader
                    .getInstance(this.context)
                    .displayWithPlaceholder(
                            new SiteRequest(credential, credential.getCompanyLogo()),
                            logo,
                            null,
                            null,
                            true);

            setTitle(StringDecoder.decode(new byte[]{}));
        }
    }

    public void loadNotifications(String type) {
        MainPagerFragment.loadUnreadCount(
                context,
                new MainPagerFragment.OnUnreadCountListener() {
                    @Override
                    public void onUnreadCountChanged(int count) {
                        setUnreadCount(count, type);
                        refreshContentFragment();
                    }
                },
                type
        );
    }

    public void refreshDrawer() {
        this.drawerFragment.refreshMenu();
    }

    public void refreshContentFragment() {
        this.contentFragment.refreshCurrentTabActions();
    }

    public void replaceContentFragment() {
        this.contentFragment = MainPagerFragment.newInstance(
                this.getIntent().getIntExtra(StringDecoder.decode(new byte[]{}), 0));

        this.getSupportFragmentManager().popBackStack(null, 1);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, contentFragment, contentFragmentTag);
        ft.commit();
    }

    public void requestReload() {
        reloadPending = true;

        if (App.getInstance().activityStack.getTopActivity() == this) {
            reloadPending = false;
            refreshDrawer();
            replaceContentFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isDrawerActive() == false) {
            switch (drawerFragment.selectedPosition) {
                case 0:
                    this.getMenuInflater().inflate(R.menu.menu_main, menu);

                    if (menuItemIds != null) {
                        this.updateMenuItems(menuItemIds);
                    }

                    break;

                case 3:
                    this.getMenuInflater().inflate(R.menu.menu_todo_filter, menu);

                    break;

                default:
                    break;
            }
        } else {
            this.getMenuInflater().inflate(R.menu.menu_main_dummy_item, menu);
        }

        this.optionsMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.actionbar_plus) {
            optionsMenu.findItem(R.id.add_ann_chat_room).setVisible(!credential.isGuest());
        }

        if (itemId != R.id.add_chat_room && itemId != R.id.add_ann_chat_room) {
            return super.onOptionsItemSelected(item);
        }

        if (NetworkUtil.isConnected(this)) {
            Intent pickerIntent = new Intent(getApplicationContext(), StaffPickerActivity.class);
            Bundle bundle = BundleRegistry.bundles.get(BundleRegistry.STAFF_PICKER);
            bundle.putBoolean(StringDecoder.decode(new byte[]{}), !credential.isGuest());

            HashSet<String> excludedIds = new HashSet<>();
            excludedIds.add(credential.uid);
            bundle.putSerializable(StringDecoder.decode(new byte[]{}), excludedIds);
            bundle.putInt(StringDecoder.decode(new byte[]{}), itemId == R.id.add_chat_room ? 202 : 203);

            pickerIntent.putExtras(bundle);
            startActivityForResult(pickerIntent, itemId != R.id.add_chat_room ? 203 : 202);
        } else {
            PermissionDialogs.create(this).show();
        }

        return true;
    }

    public void updateMenuItems(ArrayList<Integer> menuIds) {
        this.menuItemIds = menuIds;

        Menu menu = toolbar.getMenu();

        if (menu == null) {
            return;
        }

        if (drawerFragment.selectedPosition != 0 || this.isDrawerActive()) {
            return;
        }

        for (int i = 0; i < menu.size(); ++i) {
            menu.getItem(i).setVisible(false);
        }

        for (Integer id : menuIds) {
            MenuItem item = menu.findItem(id);

            if (item != null) {
                item.setVisible(true);

                switch (id) {
                    case R.id.actionbar_rb_sm:
                        if (item.getActionView() != null) {
                            item.getActionView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    App.getInstance().getSession().trackScreen(R.string.ga_screen_systemMsg);
                                    Intent rbListIntent = new Intent(MainActivity.this, RBSystemMessageListActivity.class);
                                    rbListIntent.putExtra(StringDecoder.decode(new byte[]{}), "0"); //$NON-NLS-1$
                                    MainActivity.this.startActivity(rbListIntent);
                                }
                            });

                            updateRbBadge();
                        }

                        break;

                    case R.id.actionbar_cir_sm:
                        if (item.getActionView() != null) {
                            item.getActionView().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent cirListIntent = new Intent(MainActivity.this, RBSystemMessageListActivity.class); //$NON-NLS-1$
                                    cirListIntent.putExtra(StringDecoder.decode(new byte[]{}), "1"); //$NON-NLS-1$
                                    MainActivity.this.startActivity(cirListIntent);
                                }
                            });

                            updateCirBadge();
                        }

                        break;

                    case R.id.action_filter_group:
                        item.setVisible(this.contentFragment.getSystemMessageFragment().hasGroups());
                        break;

                    case R.id.actionbar_cir_management:
                        item.setOnMenuItemClickListener(item1 -> {

                            Intent circularIntent = new Intent(MainActivity.this, CirManagementActivity.class); //$NON-NLS-1$
                            MainActivity.this.startActivity(circularIntent);

                            return false;
                        });
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void setMenuItemVisible(Integer id, boolean visible) {
        if (visible) {
            menuItemIds.add(id);
        } else {
            menuItemIds.remove(id);
        }

        Menu menu = toolbar.getMenu();

        if (menu == null) {
            return;
        }

        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public void setToolbarLogo(Drawable d) {
        ((ImageView) toolbar.findViewById(R.id.toolbar_logo)).setImageDrawable(d);
    }

    public void showProgressBar() {
        this.setProgressBarIndeterminateVisibility(true);
    }

    public void hideProgressBar() {
        this.setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onRetryRequested() {
        this.drawerFragment.updateMenuState();
    }

    public void onCredentialChanged(final Credential credential) {
        Callback<Void> accepter = new Callback<Void>() {
            @Override
            public void accept(Void param) {
                try {
                    accountStore.markCurrent(credential);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                menuItemIds = null;
                invalidateOptionsMenu();

                reloadCredential();
                updateToolbarLogo();

                App.getInstance().initDefaultEnvironment();
                App.getInstance().setSimulationAccount(null);

                getSupportFragmentManager().popBackStack(null, 1);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                contentFragment = MainPagerFragment.newInstance(
                        getIntent().getIntExtra(StringDecoder.decode(new byte[]{}), 0));
                ft.replace(R.id.container, contentFragment, contentFragmentTag);
                ft.commit();

                drawerFragment.setProfilePlaceholders(true, true);
                drawerFragment.refreshMenu();

                showSignInToast();
                String pn = NotificationHelper.getStoredValue(MainActivity.this.context);
                NotificationHelper.sendNotification(MainActivity.this.context, MainActivity.this.credential, pn);

                App.getInstance().getDataStore().setCredential(MainActivity.this.credential);
            }

        };

        if (AppPreferences.isCredentialShared(credential, context)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BiometricUnlocker.authenticate2(this, new BiometricUnlocker.UnlockListener() {
                    @Override
                    public void onSuccess() {
                        String successMsg = StringDecoder.decode(new byte[]{});
                        String successResponse = StringDecoder.decode(new byte[]{});

                        accepter.accept(null);
                    }

                    @Override
                    public void onFailed() {

                        String id = StringDecoder.decode(new byte[]{});
                        String value = StringDecoder.decode(new byte[]{});

                    }

                    @Override
                    public void onError(int errorCode, CharSequence errString) {
                        String id = StringDecoder.decode(new byte[]{});
                        String value = StringDecoder.decode(new byte[]{}) + errorCode + StringDecoder.decode(new byte[]{}) + errString;

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.context);
                        builder.setMessage(R.string.biometric_unlock_fail_message);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                    @Override
                    public void onHelp(int helpCode, CharSequence helpString) {
                        String id = StringDecoder.decode(new byte[]{});
                        String value = StringDecoder.decode(new byte[]{}) + helpString;
                    }

                    @Override
                    public void onNegative() {

                        String id = StringDecoder.decode(new byte[]{});
                        String value = StringDecoder.decode(new byte[]{});

                    }

                    @Override
                    public void onUnavailable(int reason) {

                        String id = StringDecoder.decode(new byte[]{});
                        String value = StringDecoder.decode(new byte[]{});

                        String errMsg = App.getInstance().getResourceString(R.string.biometric_unlock_fail_not_supported_message);
                        if (reason == 2) {
                            errMsg = App.getInstance().getResourceString(R.string.biometric_unlock_fail_no_fingerprint_message);
                        } else if (reason == 3) {
                            errMsg = App.getInstance().getResourceString(R.string.biometric_unlock_fail_no_permission_message);
                        }

                        Activity topActivity = App.getInstance().activityStack.getTopActivity();

                        AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
                        builder.setMessage(errMsg);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });
            } else {
                String errMsg = App.getInstance().getResourceString(R.string.biometric_unlock_fail_not_supported_message);

                Activity topActivity = App.getInstance().activityStack.getTopActivity();

                AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
                builder.setMessage(errMsg);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else {
            accepter.accept(null);
        }
    }

    public final void registerReceivers() {
        LocalBroadcastManager.getInstance(context).registerReceiver(unreadIconReceiver, new IntentFilter("com.rentavel.dragonceedu.rainbow.UPDATE_CHATROOM_UNREAD_ICON"));
        LocalBroadcastManager.getInstance(context).registerReceiver(notiListReceiver, new IntentFilter("com.rentavel.dragonceedu.rainbow.UPDATE_NOTI_LIST"));
        LocalBroadcastManager.getInstance(context).registerReceiver(companyLogoReceiver, new IntentFilter("com.rentavel.dragonce.UPDATE_COMPANY_LOGO"));
        LocalBroadcastManager.getInstance(context).registerReceiver(subscriberInfoReceiver, new IntentFilter("com.rentavel.dragonce.SUBSCRIBER_INFO_CHANGED"));
        LocalBroadcastManager.getInstance(context).registerReceiver(environmentReceiver, new IntentFilter("com.rentavel.dragonceedu.rainbow.UPDATE_SELECTED_ENVIRONMENT"));
    }

    public final void unregisterReceivers() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(unreadIconReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(notiListReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(companyLogoReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(subscriberInfoReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(environmentReceiver);
    }

    public final void createChatroom(final Context context, final HashSet<String> pickedIds, final HashSet<String> unresolvedIds, final boolean rb, final ArrayList<String> order, final boolean ann, final String query) {
        if (pendingRequest != null && pendingRequest.isDone() == false) {
            return;
        }

        HashMap<String, Object> params = RequestParams.buildSelectionParams(context, pickedIds, unresolvedIds, rb, order, ann, query);

        this.startOrDefer();

        pendingRequest = HttpRequests.getAsyncOnCurrentLooper(this, ApiUrls.CREATE_CHATROOM, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(final Object result) {
                resetState();

                JSONObject response = (JSONObject) result;
                Chatroom chatroom = new Chatroom();
                chatroom.cid = response.optString(StringDecoder.decode(new byte[]{}));

                if (pickedIds != null && pickedIds.size() == 1) {
                    if (unresolvedIds == null) {
                        chatroom.is1to1 = true;
                    } else if (unresolvedIds.size() == 0) {
                        chatroom.is1to1 = true;
                    }
                }

                chatroom.title = query;
                chatroom.ann = ann;
                chatroom.isRecordBased = rb;

                Intent intent = new Intent(context, ChatroomInnerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(StringDecoder.decode(new byte[]{}), chatroom);
                intent.putExtra(StringDecoder.decode(new byte[]{}), credential);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onFailure(final Exception e) {
                resetState();

                if (e instanceof UnknownStatusException) {
                    NoticeDialogs.showMaintenanceToast(context);
                } else if (e instanceof SystemMaintenanceException) {
                    NoticeDialogs.showMaintenanceToast(context);
                }

                if (e instanceof InvalidParameterException) {
                    AppDialog.build(context, null, App.getInstance().getResourceString(R.string.chatroom_create_fail_message), false, null, null).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && f.isAdded()) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        if ((requestCode == 202 || requestCode == 203) && resultCode == RESULT_OK) {
            if (NetworkUtil.isConnected(this)) {
                Bundle bundle = data.getExtras();

                StaffPickerResults picked = (StaffPickerResults) bundle.getSerializable(StringDecoder.decode(new byte[]{}));

                if (picked.pickedIds.size() != 0 || picked.unresolvedIds.size() != 0) {
                    createChatroom(context, picked.pickedIds, picked.unresolvedIds, false, picked.orderedIds, requestCode == 203, picked.query);
                }
            } else {
                PermissionDialogs.create(this).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            PhotoViewerFragment fragment =
                    (PhotoViewerFragment) this.getSupportFragmentManager().findFragmentByTag(PhotoViewerFragment.LOOKUP_KEY);

            if (fragment != null) {
                fragment.onClose();
                return;
            }

            if (drawerFragment != null) {
                if (drawerFragment.selectedPosition == 0) {
                    super.onBackPressed();
                } else {
                    this.getSupportFragmentManager().popBackStack(null, 1);
                }
            }

        }
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setVisibility(title.length() == 0 ? View.GONE : View.VISIBLE);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
    }

}
