/*
 * Shows the app list for the stored credential and current environment, with an update banner
 * driven by the map entry under appKey, and starts per-app downloads. onCreate loads the saved
 * list from UserRoleRepository. Each onRefresh, including the one in every onResume, runs
 * loadAppList, which fetches the server list, merges and persists it, then hands it to AppAdapter.
 * Download services report through local broadcasts; the receivers update appListData and the
 * adapter, or hold the intent while the fragment is not added so onResume can replay it. The
 * banner is redrawn by passing computeUpdateState and computeUpdateProgress for the appKey entry
 * into applyUpdateState.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBAppList;
import com.rentavel.dragonce.network.service.DragonceDownloadSystemDataService;
import com.rentavel.dragonce.network.service.RBDownloadAppDataService;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.RBMobilePageListActivity;
import com.rentavel.dragonce.ui.view.activity.RBMobilePagePinListActivity;
import com.rentavel.dragonce.ui.view.activity.SimulationAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Serves as AppAdapter's row listener, the SwipeRefreshLayout refresh listener and the click
 * listener of the banner's update button.
 */
public class AppListFragment extends BaseFragment implements AppAdapter.Listener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public AppAdapter appAdapter;
    /**
     * Current list for the active environment. Receivers, callbacks and lifecycle methods all read
     * it, and it is replaced or merged in place by loadAppList, onActivityResult and
     * resetDownloadingApps. It stays null only if the repository load in onCreate throws.
     */
    public RBAppList appListData;
    public UserRoleRepository appRepository;
    public AppRepository appStorage;
    public BroadcastReceiver coreDataReceiver;
    public Credential credential;
    public ViewGroup emptyPlaceholder;
    public BroadcastReceiver envChangeReceiver;
    public EnvironmentAdapter environmentAdapter;
    public TextView environmentName;
    public RelativeLayout environmentWrap;
    /**
     * Last download broadcast received while the fragment was not added. Only the newest one is
     * kept, and onResume replays it through downloadReceiver, which then clears it.
     */
    public Intent pendingDownloadIntent;
    /**
     * Last core-data broadcast received while the fragment was not added. Only the newest one is
     * kept, and onResume replays it through coreDataReceiver.
     */
    public Intent pendingEnvIntent;
    public ProfileStore profileStore;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public View rootView;
    public TextView simulationAccountName;
    public RelativeLayout simulationAccountWrap;
    public SwipeRefreshLayout swipeRefresh;
    public ImageView updateIcon;
    public TextView updateButton;
    public ProgressBar updateProgress;
    public RelativeLayout updateWrap;
    public BroadcastReceiver downloadReceiver;
    public LocalBroadcastManager localBroadcastManager;
    public Context context;
    /**
     * Time of the last accepted row tap, from SystemClock.elapsedRealtime. onAppClick uses it to
     * drop taps that come within 500 ms of each other.
     */
    public long lastClickTime = 0;
    /**
     * Set while a list request is in flight so loadAppList ignores overlapping calls. The success
     * and failure paths both clear it.
     */
    public boolean loading = false;
    /**
     * Key of the map entry treated as core data. Its state drives the update banner, and while it
     * is newer than its cache or updating, other apps cannot be opened.
     */
    public static final String appKey = StringDecoder.decode(new byte[]{});

    /**
     * Static accessors let the anonymous callbacks and receivers below read and write this
     * fragment's fields. Each setter returns the value it stored.
     */
    public static Intent setPendingDownloadIntent(AppListFragment fragment, Intent intent) {
        fragment.pendingDownloadIntent = intent;
        return intent;
    }

    public static RBAppList getAppListData(AppListFragment fragment) {
        return fragment.appListData;
    }

    public static boolean setLoading(AppListFragment fragment, boolean loading) {
        fragment.loading = loading;
        return loading;
    }

    public static RBAppList setAppListData(AppListFragment fragment, RBAppList appList) {
        fragment.appListData = appList;
        return appList;
    }

    public static SwipeRefreshLayout getSwipeRefresh(AppListFragment fragment) {
        return fragment.swipeRefresh;
    }

    public static ViewGroup getEmptyPlaceholder(AppListFragment fragment) {
        return fragment.emptyPlaceholder;
    }

    public static ProgressBar getProgressBar(AppListFragment fragment) {
        return fragment.progressBar;
    }

    public static Credential getCredential(AppListFragment fragment) {
        return fragment.credential;
    }

    public static UserRoleRepository getAppRepository(AppListFragment fragment) {
        return fragment.appRepository;
    }

    public static AppRepository getAppStorage(AppListFragment fragment) {
        return fragment.appStorage;
    }

    public static EnvironmentAdapter getEnvironmentAdapter(AppListFragment fragment) {
        return fragment.environmentAdapter;
    }

    public static AppAdapter getAppAdapter(AppListFragment fragment) {
        return fragment.appAdapter;
    }

    /**
     * Forwarders to the banner and download methods, used from inside anonymous classes.
     */
    public static int computeUpdateStateOf(AppListFragment fragment, RBApp app) {
        return fragment.computeUpdateState(app);
    }

    public static int computeUpdateProgressOf(AppListFragment fragment, RBApp app) {
        return fragment.computeUpdateProgress(app);
    }

    public static void applyUpdateStateOf(AppListFragment fragment, int state, int progress) {
        fragment.applyUpdateState(state, progress);
    }

    public static Intent setPendingEnvIntent(AppListFragment fragment, Intent intent) {
        fragment.pendingEnvIntent = intent;
        return intent;
    }

    public static void startCoreDataUpdateOf(AppListFragment fragment) {
        fragment.startCoreDataUpdate();
    }

    public static void startAppDownloadOf(AppListFragment fragment, RBApp app, int index) {
        fragment.startAppDownload(app, index);
    }

    public static Context getContextOf(AppListFragment fragment) {
        return fragment.context;
    }

    public static AppListFragment newInstance() {
        return new AppListFragment();
    }

    /**
     * Decides what a row tap does. It checks, in order: no network, a repeat tap within 500 ms, a
     * pending core-data update, a suspended app, a download in progress, and a newer version. Only
     * when none of these applies does it open the app's page list.
     */
    @Override
    public void onAppClick(RBApp app, int position) {
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            PermissionDialogs.create(this.context).show();
            return;
        }
        // elapsedRealtime is monotonic, so changes to the wall clock cannot defeat or extend the
        // 500 ms debounce.
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - this.lastClickTime < 500) {
            return;
        }
        this.lastClickTime = currentTime;
        App.getInstance().getSession().trackEvent(R.string.ga_category_apps, R.string.ga_action_useApp);
        // While the core-data entry has a newer version or is downloading, any other app is
        // blocked with an information dialog. Tapping the core-data entry itself skips this block.
        RBApp coreData = this.appListData.getMap().get(appKey);
        if (!app.appId.equals(appKey) && coreData != null && (coreData.isNewerThanCache() || coreData.isUpdating())) {
            AppDialog.Builder builder = new AppDialog.Builder(this.context);
            AppDialog.Builder positiveButton = builder.setTitle(App.getInstance().getResourceString(R.string.rb_cd_new_version_title)).setMessage(App.getInstance().getResourceString(R.string.rb_cd_new_version_content)).setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
            positiveButton.show();
            return;
        }
        // isStatusEmpty is treated as suspended. A dialog is shown and nothing opens.
        if (app.isStatusEmpty()) {
            AppDialog.Builder builder2 = new AppDialog.Builder(this.context);
            AppDialog.Builder positiveButton2 = builder2.setTitle(App.getInstance().getResourceString(R.string.rb_app_suspend_title)).setMessage(App.getInstance().getResourceString(R.string.ab_app_suspend_content)).setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
            positiveButton2.show();
            return;
        }
        // A tap on an app that is already downloading is ignored silently; its progress is shown
        // in the row.
        if (app.isUpdating()) {
            return;
        }
        // A newer version asks for confirmation first. OK starts the download for this row
        // position and Cancel does nothing.
        if (app.isNewerThanCache()) {
            AppDialog.Builder builder3 = new AppDialog.Builder(this.context);
            AppDialog.Builder positiveButton3 = builder3.setTitle(App.getInstance().getResourceString(R.string.rb_app_new_version_title)).setMessage(App.getInstance().getResourceString(R.string.ab_app_new_version_content)).setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel), null).setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppListFragment.startAppDownloadOf(AppListFragment.this, app, position);
                }
            });
            positiveButton3.show();
            return;
        }
        // Opens the page list with the app object, its id and its name as extras.
        Intent intent = new Intent(this.context, (Class<?>) RBMobilePageListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(StringDecoder.decode(new byte[]{}), app);
        bundle.putString(StringDecoder.decode(new byte[]{}), app.appId);
        bundle.putString(StringDecoder.decode(new byte[]{}), app.name);
        intent.putExtras(bundle);
        // Request code 98. The result is handled in onActivityResult by its result code.
        startActivityForResult(intent, 98);
    }

    /**
     * Fetches the app list for the current environment and merges it with the saved list. The work
     * after the response runs on the io scheduler, then the UI is updated on the main thread. In
     * parallel it asks PathType for a core-data update check, whose success only redraws the
     * banner.
     */
    public void loadAppList() {
        boolean isLoading = this.loading;
        // Drops the call while a previous request has not yet finished, so repeated refreshes do
        // not stack requests.
        if (isLoading) {
            return;
        }
        this.loading = true;
        // The environment id is captured once. The response is therefore compared and stored
        // against the environment that was active when the request was sent, even if it changes
        // before the reply arrives.
        final String envId = App.getInstance().getEnvironment().getId();
        HashMap<String, Object> params = RequestParams.buildParamsWithVersionString(this.context, envId);
        ApiCallbacks.ResultCallback2 cb = new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception e) {
                AppListFragment.setLoading(AppListFragment.this, false);
                AppListFragment.getSwipeRefresh(AppListFragment.this).setRefreshing(false);
                e.printStackTrace();
            }

            @Override
            public void onSuccess(final Object obj) {
                // Parsing, merging and both repository writes happen off the main thread. Any
                // exception goes to observer.onError and from there to onFailure, which clears the
                // loading state.
                Observable.create(observer -> {
                    JSONObject json = (JSONObject) obj;
                    try {
                        AppListResponse appListResponse = new AppListResponse(json, AppListFragment.getCredential(AppListFragment.this), envId);
                        // If the list in memory belongs to the same environment (compared
                        // case-insensitively), the response is merged into it. Otherwise the saved
                        // list for this uid, sub and environment is loaded and used as the base.
                        if (AppListFragment.getAppListData(AppListFragment.this) != null && AppListFragment.getAppListData(AppListFragment.this).envId != null && AppListFragment.getAppListData(AppListFragment.this).envId.equalsIgnoreCase(appListResponse.appList.envId)) {
                            AppListFragment.getAppListData(AppListFragment.this).mergeFrom(appListResponse.appList);
                            AppListFragment.getAppRepository(AppListFragment.this).saveApps(AppListFragment.getAppListData(AppListFragment.this));
                            // Clears each sequenced app's flag. In the developing environment it
                            // also copies the l* version times into the c* fields, so the stored
                            // version matches the latest one.
                            for (int i = 0; i < AppListFragment.getAppListData(AppListFragment.this).getSequence().size(); i++) {
                                String appId = (String) AppListFragment.getAppListData(AppListFragment.this).getSequence().get(i);
                                RBApp app = (RBApp) AppListFragment.getAppListData(AppListFragment.this).getMap().get(appId);
                                if (app != null) {
                                    app.setFlag(false);
                                    if (envId.equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                                        app.cVerTimeS = app.lVerTimeS;
                                        app.cVerTimeUs = app.lVerTimeUs;
                                    }
                                }
                            }
                            // The appKey entry gets the same treatment after the loop, whether or
                            // not its id is in the sequence.
                            RBApp appCoreData = AppListFragment.getAppListData(AppListFragment.this).getMap().get(AppListFragment.appKey);
                            if (appCoreData != null) {
                                appCoreData.setFlag(false);
                                if (envId.equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                                    appCoreData.cVerTimeS = appCoreData.lVerTimeS;
                                    appCoreData.cVerTimeUs = appCoreData.lVerTimeUs;
                                }
                            }
                            // A second store keeps the app map per credential sub.
                            // resetDownloadingApps reads it back from there.
                            AppListFragment.getAppStorage(AppListFragment.this).saveApps(AppListFragment.getCredential(AppListFragment.this).sub, AppListFragment.getAppListData(AppListFragment.this).getMap());
                            observer.onNext(true);
                        } else {
                            // The saved list is the base here; if none exists, the response list
                            // is used as it is. This branch also runs when appListData is null,
                            // for example after onCreate failed to load it.
                            AppListFragment.setAppListData(AppListFragment.this, AppListFragment.getAppRepository(AppListFragment.this).loadAppList(AppListFragment.getCredential(AppListFragment.this).uid, AppListFragment.getCredential(AppListFragment.this).sub, envId));
                            if (AppListFragment.getAppListData(AppListFragment.this) != null) {
                                AppListFragment.getAppListData(AppListFragment.this).mergeFrom(appListResponse.appList);
                            } else {
                                AppListFragment.setAppListData(AppListFragment.this, appListResponse.appList);
                            }
                            AppListFragment.getAppRepository(AppListFragment.this).saveApps(AppListFragment.getAppListData(AppListFragment.this));
                            for (int i2 = 0; i2 < AppListFragment.getAppListData(AppListFragment.this).getSequence().size(); i2++) {
                                String appId2 = (String) AppListFragment.getAppListData(AppListFragment.this).getSequence().get(i2);
                                RBApp app2 = (RBApp) AppListFragment.getAppListData(AppListFragment.this).getMap().get(appId2);
                                if (app2 != null) {
                                    app2.setFlag(false);
                                    if (envId.equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                                        app2.cVerTimeS = app2.lVerTimeS;
                                        app2.cVerTimeUs = app2.lVerTimeUs;
                                    }
                                }
                            }
                            RBApp appCoreData2 = AppListFragment.getAppListData(AppListFragment.this).getMap().get(AppListFragment.appKey);
                            if (appCoreData2 != null) {
                                appCoreData2.setFlag(false);
                                if (envId.equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                                    appCoreData2.cVerTimeS = appCoreData2.lVerTimeS;
                                    appCoreData2.cVerTimeUs = appCoreData2.lVerTimeUs;
                                }
                            }
                            AppListFragment.getAppStorage(AppListFragment.this).saveApps(AppListFragment.getCredential(AppListFragment.this).sub, AppListFragment.getAppListData(AppListFragment.this).getMap());
                            observer.onNext(true);
                        }
                    } catch (Exception e) {
                        observer.onError(e);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                    // Runs on the main thread after a successful merge. It stops the spinner and
                    // the loading state, then shows the placeholder only for an empty list (0 is
                    // View.VISIBLE, 8 is View.GONE).
                    AppListFragment.setLoading(AppListFragment.this, false);
                    AppListFragment.getSwipeRefresh(AppListFragment.this).setRefreshing(false);
                    AppListFragment.getEmptyPlaceholder(AppListFragment.this).setVisibility(AppListFragment.getAppListData(AppListFragment.this).size() == 0 ? 0 : 8);
                    AppListFragment.getProgressBar(AppListFragment.this).setVisibility(8);
                    AppListFragment.getAppAdapter(AppListFragment.this).setData(AppListFragment.getAppListData(AppListFragment.this));
                    AppListFragment.getAppAdapter(AppListFragment.this).notifyDataSetChanged();
                    // The merged list may change the core-data entry, so the banner is recomputed
                    // from it.
                    RBApp deltaApp = AppListFragment.getAppListData(AppListFragment.this).getMap().get(AppListFragment.appKey);
                    AppListFragment appListFragment = AppListFragment.this;
                    AppListFragment.applyUpdateStateOf(appListFragment, AppListFragment.computeUpdateStateOf(appListFragment, deltaApp), AppListFragment.computeUpdateProgressOf(AppListFragment.this, deltaApp));
                }, e -> onFailure((Exception) e));
            }
        };
        // With a simulation account active, the list is requested through getAsyncParsed.
        // Otherwise it goes through getAsyncOnCurrentLooper. Both use the same callback.
        if (App.getInstance().getSimulationAccount() != null) {
            HttpRequests.getAsyncParsed(this.context, ApiUrls.APP_LIST, params, cb);
        } else {
            HttpRequests.getAsyncOnCurrentLooper(this.context, ApiUrls.APP_LIST, params, cb);
        }
        // Failures of this check are ignored. The banner keeps its last state until another event
        // redraws it.
        PathType.requestCoreDataUpdate(this.context, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object obj) {
                RBApp appCoreData = AppListFragment.getAppListData(AppListFragment.this).getMap().get(AppListFragment.appKey);
                AppListFragment appListFragment = AppListFragment.this;
                AppListFragment.applyUpdateStateOf(appListFragment, AppListFragment.computeUpdateStateOf(appListFragment, appCoreData), AppListFragment.computeUpdateProgressOf(AppListFragment.this, appCoreData));
            }

            @Override
            public void onFailure(Exception error) {
            }
        }, PathType.coreDataKey);
    }

    // 0: update available, 1: updating, 2: up to date; -1 when the core data app is missing
    public final int computeUpdateState(RBApp deltaApp) {
        int state;
        int appState = 1;
        int coreDataStatus = PathType.getUpdateStatus(this.context, PathType.coreDataKey);
        // Maps the stored core-data status to a banner state: -1 or 2 gives 0, 0 gives 2, and any
        // other value gives 1.
        if (coreDataStatus == -1 || coreDataStatus == 2) {
            state = 0;
        } else if (coreDataStatus == 0) {
            state = 2;
        } else {
            state = 1;
        }
        // The app's own state: updating gives 1, newer than cache gives 0, otherwise 2. A missing
        // entry gives -1.
        if (deltaApp != null) {
            if (!deltaApp.isUpdating()) {
                appState = deltaApp.isNewerThanCache() ? 0 : 2;
            }
        } else {
            appState = -1;
        }
        // The app state only matters when the stored status says up to date. For example, stored 0
        // with the entry newer than cache returns 0. Stored 1 returns 1 whatever the entry says.
        // Stored 0 with no entry returns 2.
        if (state == 2 && appState != -1) {
            return appState;
        }
        return state;
    }

    /**
     * Banner progress is the entry's own download progress plus the progress stored for the
     * core-data key. For example, 40 and 0 give 40, and a null entry contributes 0. The result is
     * passed to a bar whose maximum is 100.
     */
    public final int computeUpdateProgress(RBApp deltaApp) {
        int updateProgress = 0;
        if (deltaApp != null) {
            updateProgress = 0 + deltaApp.getUpdateProgress();
        }
        return updateProgress + PathType.getStoredProgress(this.context, PathType.coreDataKey);
    }

    /**
     * Shows the environment strip only outside production. The developing environment gets its
     * localized name and its own colour; any other environment shows its server name on the UAT
     * colour. The simulation-account row can appear only inside this non-production branch.
     */
    public final void refreshEnvironmentBar() {
        Environment environment = App.getInstance().getEnvironment();
        if (!environment.getId().equalsIgnoreCase(Defaults.PRODUCTION_ENV)) {
            this.environmentWrap.setVisibility(0);
            String environmentName = environment.getName();
            if (environment.getId().equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                environmentName = App.getInstance().getString(R.string.rb_developing_environment_name);
            }
            if (environment.getId().equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                this.environmentWrap.setBackgroundResource(R.color.rb_developing_color);
            } else {
                this.environmentWrap.setBackgroundResource(R.color.rb_uat_color);
            }
            this.environmentName.setText(environmentName);
            if (App.getInstance().getSimulationAccount() != null) {
                this.simulationAccountWrap.setVisibility(0);
                this.simulationAccountName.setText(App.getInstance().getSimulationAccount().username);
            } else {
                this.simulationAccountWrap.setVisibility(8);
            }
        } else {
            this.environmentWrap.setVisibility(8);
            this.simulationAccountWrap.setVisibility(8);
        }
    }

    /**
     * Reloads the credential and redraws the banner. If no list is loaded yet, it tries once more
     * after 3 seconds. At that point a still-missing list is passed as a null entry, which
     * computeUpdateState maps to the stored status alone.
     */
    public void restoreAppListState() {
        this.credential = App.getInstance().loadCredential();
        RBAppList appList = this.appListData;
        if (appList != null) {
            RBApp deltaApp = appList.getMap().get(appKey);
            applyUpdateState(computeUpdateState(deltaApp), computeUpdateProgress(deltaApp));
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    RBAppList appList2 = AppListFragment.getAppListData(AppListFragment.this);
                    RBApp deltaApp2 = appList2 != null ? appList2.getMap().get(AppListFragment.appKey) : null;
                    AppListFragment appListFragment = AppListFragment.this;
                    AppListFragment.applyUpdateStateOf(appListFragment, AppListFragment.computeUpdateStateOf(appListFragment, deltaApp2), AppListFragment.computeUpdateProgressOf(AppListFragment.this, deltaApp2));
                }
            }, 3000L);
        }
    }

    /**
     * Applies a state from computeUpdateState to the banner. State 1 spins the icon, shows the
     * progress bar and disables the button. State 2 hides the banner. State 0 offers the update
     * and may start it automatically. Any other value, such as -1, leaves the views as they are.
     */
    public final void applyUpdateState(int state, int progress) {
        if (state != 0) {
            if (state == 1) {
                // The spin is only started when no animation is attached, so repeated progress
                // updates do not restart it.
                if (this.updateIcon.getAnimation() == null) {
                    Animation anim = ViewAnimations.createSpinAnimation(0.0f, -360.0f, 1, 0.5f, 1, 0.5f, 1000, -1);
                    this.updateIcon.startAnimation(anim);
                }
                TextView textView = (TextView) this.updateWrap.findViewById(R.id.app_list_data_update_title);
                textView.setText(App.getInstance().getResourceString(R.string.rb_app_list_core_data_updating));
                this.updateButton.setEnabled(false);
                this.updateWrap.setVisibility(0);
                this.updateProgress.setVisibility(0);
                this.updateProgress.setProgress(progress);
                return;
            } else if (state == 2) {
                this.updateIcon.clearAnimation();
                this.updateWrap.setVisibility(8);
                this.updateProgress.setVisibility(8);
                return;
            } else {
                return;
            }
        }
        // State 0: an update is available. The button is enabled and the progress bar is hidden
        // until a download starts.
        this.updateIcon.clearAnimation();
        TextView title = (TextView) this.updateWrap.findViewById(R.id.app_list_data_update_title);
        title.setText(App.getInstance().getResourceString(R.string.rb_app_list_core_data_update));
        this.updateButton.setEnabled(true);
        this.updateWrap.setVisibility(0);
        this.updateProgress.setVisibility(8);
        // Auto-update option 0 starts the update at once. Option 1 starts it only on Wi-Fi. Any
        // other option waits for the button.
        int autoUpdateOption = AppPreferences.getAutoUpdateOption(this.context);
        if (autoUpdateOption != 0) {
            boolean autoUpdateAllowed = 1 == autoUpdateOption && NetworkUtil.isWifiConnected(this.context);
            if (autoUpdateAllowed) {
                startCoreDataUpdate();
                return;
            }
            return;
        }
        startCoreDataUpdate();
    }

    /**
     * When the download service is not running, every stored app still marked as updating is
     * cancelled and saved back. This prevents rows from staying in a downloading state that no
     * service will finish. The new map also replaces the one in memory.
     */
    public final void resetDownloadingApps() {
        if (!Clipboard.isServiceRunning(this.context, RBDownloadAppDataService.class)) {
            try {
                // Reads the per-sub store for the current environment. Any failure, including a
                // missing credential, is only logged.
                HashMap<String, RBApp> rbApps = this.appStorage.loadApps(this.credential.sub, App.getInstance().getEnvironment().getId());
                for (String key : rbApps.keySet()) {
                    RBApp app = rbApps.get(key);
                    if (app.isUpdating()) {
                        app.cancelUpdating();
                    }
                }
                this.appStorage.saveApps(this.credential.sub, rbApps);
                if (this.appListData != null) {
                    this.appListData.setMap(rbApps);
                    this.appAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and shows the environment dialog. The adapter is emptied first, so the dialog opens
     * blank until setEnvironments fills it from the request made in onOptionsItemSelected.
     * Choosing an entry or cancelling can switch the environment and broadcast the change, which
     * envChangeReceiver turns into onRefresh.
     */
    public AppDialog showEnvironmentPicker() {
        this.environmentAdapter.getItems().clear();
        AppDialog.Builder builder = new AppDialog.Builder(this.context);
        builder.setAdapter(this.environmentAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The size check guards against the item list being replaced between display and
                // tap.
                if (AppListFragment.getEnvironmentAdapter(AppListFragment.this).getItems().size() > which) {
                    Environment selectedOne = AppListFragment.getEnvironmentAdapter(AppListFragment.this).getItems().get(which);
                    App.getInstance().setEnvironment(selectedOne);
                    // Any simulation account is cleared on every environment switch, so no account
                    // is carried into another environment.
                    App.getInstance().setSimulationAccount(null);
                    Intent i = new Intent("com.rentavel.dragonceedu.rainbow.UPDATE_SELECTED_ENVIRONMENT");
                    i.putExtra(StringDecoder.decode(new byte[]{}), "CHANGE_ENV");
                    LocalBroadcastManager.getInstance(AppListFragment.getContextOf(AppListFragment.this)).sendBroadcast(i);
                }
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling keeps the current environment unless it no longer appears among the
                // loaded environments.
                final Environment environment = App.getInstance().getEnvironment();
                ArrayList<Environment> environments = App.getInstance().getEnvironments();
                // Fall back to the default environment when the current one is no longer offered
                if (environments == null || !LazyStream.of(environments).anyMatch(environment2 -> environment2.getId().equalsIgnoreCase(environment.getId()))) {
                    App.getInstance().initDefaultEnvironment();
                    App.getInstance().setSimulationAccount(null);
                    Intent i = new Intent("com.rentavel.dragonceedu.rainbow.UPDATE_SELECTED_ENVIRONMENT");
                    i.putExtra(StringDecoder.decode(new byte[]{}), "CHANGE_ENV");
                    LocalBroadcastManager.getInstance(AppListFragment.getContextOf(AppListFragment.this)).sendBroadcast(i);
                }
            }
        });
        AppDialog dialog = builder.create();
        // Uses the theme's android.R.attr.listDivider drawable as the dialog's list divider, and
        // recycles the TypedArray immediately after reading it.
        int[] attrs = {android.R.attr.listDivider};
        TypedArray ta = this.context.obtainStyledAttributes(attrs);
        Drawable divider = ta.getDrawable(0);
        ta.recycle();
        dialog.getListView().setDivider(divider);
        dialog.show();
        return dialog;
    }

    /**
     * Replaces the picker's items in place. The dialog already shown by showEnvironmentPicker
     * shares this adapter and refreshes with it.
     */
    public void setEnvironments(ArrayList<Environment> environments) {
        this.environmentAdapter.getItems().clear();
        this.environmentAdapter.getItems().addAll(environments);
        this.environmentAdapter.notifyDataSetChanged();
    }

    /**
     * Called from the banner button, from auto-update and after each successful core-data
     * broadcast. If the stored status is not 0, it resets the stored status to 1 and the progress
     * to 0, clears the state and redraws the banner. If the status is 0 and the appKey entry is
     * newer, it downloads that entry.
     */
    public final void startCoreDataUpdate() {
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            PermissionDialogs.create(this.context).show();
            return;
        }
        RBApp app = this.appListData.getMap().get(appKey);
        int updateStatus = PathType.getUpdateStatus(this.context, PathType.coreDataKey);
        if (updateStatus != 0) {
            PathType.setUpdateStatus(this.context, 1, PathType.coreDataKey);
            PathType.setUpdateProgress(this.context, 0, PathType.coreDataKey);
            PathType.clearUpdateState(this.context, PathType.coreDataKey);
            applyUpdateState(computeUpdateState(app), computeUpdateProgress(app));
        } else if (app.isNewerThanCache()) {
            // Index -1 is not a row, so when the download broadcast arrives, the receiver
            // refreshes the whole list instead of one row.
            startAppDownload(app, -1);
        }
    }

    /**
     * Marks the app as updating and starts RBDownloadAppDataService with it. The isUpdating guard
     * keeps a second tap or broadcast from starting a duplicate download.
     */
    public final void startAppDownload(RBApp app, int index) {
        if (!app.isUpdating()) {
            app.startUpdating();
            this.appAdapter.notifyItemChanged(index);
            Bundle bundle = new Bundle();
            bundle.putParcelable(RBDownloadAppDataService.extraApp, app);
            // The row index travels as the request id and comes back in each broadcast, so
            // downloadReceiver can refresh just that row.
            bundle.putInt(RBDownloadAppDataService.extraRequestId, index);
            Intent downloadIntent = new Intent(this.context, RBDownloadAppDataService.class);
            downloadIntent.putExtras(bundle);
            this.context.startService(downloadIntent);
        }
    }

    /**
     * Pull-to-refresh handler, also called from onResume, envChangeReceiver and onActivityResult.
     * It redraws the environment strip, reloads the list and, when MainActivity is on top, reloads
     * its notifications.
     */
    @Override
    public void onRefresh() {
        try {
            this.swipeRefresh.setRefreshing(true);
            refreshEnvironmentBar();
            loadAppList();
            if (App.getInstance().activityStack.getTopActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) App.getInstance().activityStack.getTopActivity();
                activity.loadNotifications("0");
            }
        } catch (Exception e) {
            // If anything throws before the request starts, the spinner is stopped here, since no
            // callback will stop it.
            this.swipeRefresh.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Results from the page list started with request code 98.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 99 only redraws the banner from the list in memory.
        if (resultCode == 99) {
            RBApp deltaApp = this.appListData.getMap().get(appKey);
            applyUpdateState(computeUpdateState(deltaApp), computeUpdateProgress(deltaApp));
        }
        // Result code 10 reloads the saved list for the current environment and then refreshes.
        // Because of the finally block, the refresh runs even if the reload throws.
        if (resultCode == 10) {
            try {
                this.appListData = this.appRepository.loadAppList(this.credential.uid, this.credential.sub, App.getInstance().getEnvironment().getId());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                onRefresh();
            }
        }
    }

    /**
     * Only the banner's update button is wired to this listener.
     */
    @Override
    public void onClick(View v) {
        if (R.id.app_list_data_update_btn == v.getId()) {
            startCoreDataUpdate();
        }
    }

    /**
     * Creates the repositories, the adapters and the three local receivers, then loads the saved
     * list. Receivers are registered here and removed in onDestroy, so they outlive the view. That
     * is why each one checks isAdded before touching the UI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.context = getContext();
        this.appRepository = UserRoleRepository.getInstance(this.context);
        this.appStorage = AppRepository.getInstance(this.context);
        this.profileStore = ProfileStore.create(this.context);
        this.appAdapter = new AppAdapter(getActivity(), this);
        this.credential = App.getInstance().loadCredential();
        this.environmentAdapter = new EnvironmentAdapter();
        // Handles RBDownloadAppDataService broadcasts. Progress events update the row's progress.
        // Final events store the returned app and either refresh the list or log the error and
        // show a toast.
        this.downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // While detached, the intent is kept for onResume instead of updating views that
                // may not exist.
                if (!AppListFragment.this.isAdded()) {
                    AppListFragment.setPendingDownloadIntent(AppListFragment.this, intent);
                    return;
                }
                AppListFragment.setPendingDownloadIntent(AppListFragment.this, null);
                Bundle bundle = intent.getExtras();
                RBApp app = (RBApp) bundle.getParcelable(RBDownloadAppDataService.extraApp);
                boolean isPartialUpdateEvent = bundle.getBoolean(RBDownloadAppDataService.extraIsProgress);
                int downloadUrlIndex = bundle.getInt(RBDownloadAppDataService.extraRequestId);
                // A progress event replaces the map entry with the broadcast copy, carrying the
                // new progress. A null app is skipped.
                if (isPartialUpdateEvent) {
                    if (app != null) {
                        int progress = bundle.getInt(RBDownloadAppDataService.extraProgress);
                        app.setUpdateProgress(progress);
                        AppListFragment.getAppListData(AppListFragment.this).getMap().put(app.appId, app);
                        AppListFragment.getAppAdapter(AppListFragment.this).setData(AppListFragment.getAppListData(AppListFragment.this));
                    }
                } else {
                    // A final event stores the returned app even on failure, so its updating state
                    // comes from the service's copy.
                    boolean isSuccess = bundle.getBoolean(RBDownloadAppDataService.extraSuccess);
                    if (app != null) {
                        AppListFragment.getAppListData(AppListFragment.this).getMap().put(app.appId, app);
                    }
                    if (isSuccess) {
                        AppListFragment.getAppAdapter(AppListFragment.this).setData(AppListFragment.getAppListData(AppListFragment.this));
                    } else {
                        Exception e = (Exception) bundle.getSerializable(RBDownloadAppDataService.extraException);
                        if (e != null) {
                            e.printStackTrace();
                            App.getInstance().getDataStore().logError(e);
                        }
                        Toast.makeText(context, App.getInstance().getResourceString(R.string.rb_app_download_failed), 0).show();
                    }
                }
                // When the download was the core-data entry, the banner is recomputed from the
                // broadcast copy.
                if (app != null && app.appId.equals(AppListFragment.appKey)) {
                    AppListFragment appListFragment = AppListFragment.this;
                    AppListFragment.applyUpdateStateOf(appListFragment, AppListFragment.computeUpdateStateOf(appListFragment, app), AppListFragment.computeUpdateProgressOf(AppListFragment.this, app));
                }
                // A request id outside the adapter's range, such as the -1 used by
                // startCoreDataUpdate, refreshes every row. Otherwise only that row is refreshed.
                if (downloadUrlIndex < 0 || downloadUrlIndex >= AppListFragment.getAppAdapter(AppListFragment.this).getItemCount()) {
                    AppListFragment.getAppAdapter(AppListFragment.this).notifyDataSetChanged();
                } else {
                    AppListFragment.getAppAdapter(AppListFragment.this).notifyItemChanged(downloadUrlIndex);
                }
            }
        };
        // Handles DragonceDownloadSystemDataService broadcasts for core data. It stores progress
        // under the core-data key, re-runs startCoreDataUpdate on success and then redraws the
        // banner.
        this.coreDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // While detached, the intent is kept for onResume, as in downloadReceiver.
                if (!AppListFragment.this.isAdded()) {
                    AppListFragment.setPendingEnvIntent(AppListFragment.this, intent);
                    return;
                }
                AppListFragment.setPendingEnvIntent(AppListFragment.this, null);
                boolean partial = bundle.getBoolean(RBDownloadAppDataService.extraIsProgress, false);
                if (partial) {
                    int progress = bundle.getInt(RBDownloadAppDataService.extraProgress, 0);
                    PathType.setUpdateProgress(context, progress, PathType.coreDataKey);
                }
                // After a successful core-data step, startCoreDataUpdate runs again. Depending on
                // the stored status, it either resets for another step or downloads the appKey
                // entry.
                if (bundle.getBoolean(RBDownloadAppDataService.extraSuccess)) {
                    AppListFragment.startCoreDataUpdateOf(AppListFragment.this);
                }
                RBApp deltaApp = AppListFragment.getAppListData(AppListFragment.this).getMap().get(AppListFragment.appKey);
                AppListFragment appListFragment = AppListFragment.this;
                AppListFragment.applyUpdateStateOf(appListFragment, AppListFragment.computeUpdateStateOf(appListFragment, deltaApp), AppListFragment.computeUpdateProgressOf(AppListFragment.this, deltaApp));
            }
        };
        // Fired when the environment picker or another sender broadcasts an environment change. It
        // simply refreshes.
        this.envChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppListFragment.this.onRefresh();
            }
        };
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this.context);
        this.localBroadcastManager.registerReceiver(this.downloadReceiver, new IntentFilter(RBDownloadAppDataService.broadcastAction));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.coreDataReceiver, new IntentFilter(DragonceDownloadSystemDataService.action));
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.envChangeReceiver, new IntentFilter("com.rentavel.dragonceedu.rainbow.UPDATE_SELECTED_ENVIRONMENT"));
        // A missing saved list becomes an empty RBAppList. If loading throws, the list stays null
        // and onViewCreated shows the progress bar.
        try {
            this.appListData = this.appRepository.loadAppList(this.credential.uid, this.credential.sub, App.getInstance().getEnvironment().getId());
            if (this.appListData == null) {
                this.appListData = new RBAppList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the list layout and binds all views used by the banner and the environment strip.
     * The banner itself is drawn later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_app_list, container, false);
        this.rootView = inflate;
        this.swipeRefresh = (SwipeRefreshLayout) inflate.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefresh.setOnRefreshListener(this);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(getResources()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.appAdapter);
        // Item animations are disabled, so the frequent notifyItemChanged calls during downloads
        // do not animate the rows.
        this.recyclerView.setItemAnimator(null);
        this.emptyPlaceholder = (ViewGroup) this.rootView.findViewById(R.id.empty_placeholder);
        ImageView emptyIcon = (ImageView) this.emptyPlaceholder.findViewById(R.id.empty_placeholder_icon);
        emptyIcon.setImageResource(R.drawable.ic_empty_apps);
        TextView emptyText = (TextView) this.emptyPlaceholder.findViewById(R.id.empty_placeholder_text);
        emptyText.setText(App.getInstance().getResourceString(R.string.app_list_empty_text));
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progress_bar);
        this.updateWrap = (RelativeLayout) this.rootView.findViewById(R.id.app_list_data_update_wrap);
        this.updateIcon = (ImageView) this.rootView.findViewById(R.id.app_list_data_update_icon);
        this.updateProgress = (ProgressBar) this.rootView.findViewById(R.id.app_list_data_update_progress_indicator);
        // Matches the scale of the progress values, which applyUpdateState passes straight to this
        // bar.
        this.updateProgress.setMax(100);
        this.updateButton = (TextView) this.rootView.findViewById(R.id.app_list_data_update_btn);
        this.updateButton.setOnClickListener(this);
        this.environmentWrap = (RelativeLayout) this.rootView.findViewById(R.id.environment_name_wrap);
        this.environmentName = (TextView) this.rootView.findViewById(R.id.current_environment_name);
        this.simulationAccountWrap = (RelativeLayout) this.rootView.findViewById(R.id.simulation_account_wrap);
        this.simulationAccountName = (TextView) this.rootView.findViewById(R.id.current_simulation_account_name);
        refreshEnvironmentBar();
        return this.rootView;
    }

    /**
     * Unregisters the three receivers registered in onCreate, keeping registration tied to the
     * fragment's lifetime.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.localBroadcastManager.unregisterReceiver(this.downloadReceiver);
        this.localBroadcastManager.unregisterReceiver(this.coreDataReceiver);
        this.localBroadcastManager.unregisterReceiver(this.envChangeReceiver);
    }

    /**
     * Handles the pin list, environment change and simulation account menu items. Any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.actionbar_rb_pin) {
            Intent pinIntent = new Intent(this.context, RBMobilePagePinListActivity.class);
            startActivity(pinIntent);
            return true;
        } else if (itemId == R.id.actionbar_rb_environment_change) {
            App.getInstance().getEnvironments();
            // The dialog is shown before the request returns. Its items are filled in by
            // setEnvironments on success, and it is dismissed on failure.
            final AppDialog dialog = showEnvironmentPicker();
            HashMap<String, Object> params = RequestParams.buildBaseParams(this.context);
            HttpRequests.getAsyncOnCurrentLooper(this.context, ApiUrls.environments, params, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onSuccess(Object obj) {
                    JSONArray jsonArray = (JSONArray) obj;
                    ArrayList<Environment> lists = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String id = jsonObject.optString(StringDecoder.decode(new byte[]{}));
                        String name = jsonObject.optString(StringDecoder.decode(new byte[]{}));
                        // The developing and production ids get localized names instead of the
                        // server's names.
                        if (id.equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                            name = App.getInstance().getString(R.string.rb_developing_environment_name);
                        } else if (id.equalsIgnoreCase(Defaults.PRODUCTION_ENV)) {
                            name = App.getInstance().getString(R.string.rb_production_environment_name);
                        }
                        lists.add(new Environment(name, id));
                    }
                    // The new list is stored on App, where the picker's cancel check reads it, and
                    // is also put into the dialog's adapter.
                    App.getInstance().setEnvironments(lists);
                    AppListFragment.this.setEnvironments(lists);
                }

                @Override
                public void onFailure(Exception error) {
                    error.printStackTrace();
                    // Closes the empty picker and shows a short toast (duration 0 is
                    // Toast.LENGTH_SHORT).
                    dialog.dismiss();
                    Toast.makeText(AppListFragment.getContextOf(AppListFragment.this), StringDecoder.decode(new byte[]{}), 0).show();
                }
            });
            return true;
        } else if (itemId != R.id.actionbar_rb_simulation_account) {
            return super.onOptionsItemSelected(item);
        } else {
            // Opens the simulation account screen and then still returns the superclass result for
            // this item.
            Intent intent = new Intent(this.context, SimulationAccountActivity.class);
            startActivity(intent);
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refreshes on every resume, then replays any broadcasts held while the fragment was not
     * added.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
        // Replaying through onReceive clears each held intent, because the fragment is now added.
        Intent intent = this.pendingDownloadIntent;
        if (intent != null) {
            this.downloadReceiver.onReceive(this.context, intent);
        }
        Intent pendingCoreIntent = this.pendingEnvIntent;
        if (pendingCoreIntent != null) {
            this.coreDataReceiver.onReceive(this.context, pendingCoreIntent);
        }
    }

    /**
     * Clears stale download markers before the list is shown. It then shows the progress bar, the
     * list or the empty placeholder, and draws the banner.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetDownloadingApps();
        RBAppList appList = this.appListData;
        // A null list means the load in onCreate failed. The progress bar stays visible until
        // loadAppList delivers data.
        if (appList == null) {
            this.progressBar.setVisibility(0);
            this.emptyPlaceholder.setVisibility(8);
            return;
        }
        if (appList.size() > 0) {
            this.emptyPlaceholder.setVisibility(8);
            this.progressBar.setVisibility(8);
            this.appAdapter.setData(this.appListData);
            this.appAdapter.notifyDataSetChanged();
        } else {
            this.emptyPlaceholder.setVisibility(0);
            this.progressBar.setVisibility(8);
        }
        // Reads the core-data entry through getByKey, where the other paths use getMap().get.
        RBApp deltaApp = this.appListData.getByKey(appKey);
        applyUpdateState(computeUpdateState(deltaApp), computeUpdateProgress(deltaApp));
    }

    /**
     * Long press offers a redownload. It returns true in every case, so the long press is always
     * consumed, even when no menu is shown.
     */
    @Override
    public boolean onAppLongClick(final RBApp app, final int position) {
        // Apps that are downloading or already have a newer version get no menu; those cases are
        // handled by a normal tap.
        if (app.isUpdating() || app.isNewerThanCache()) {
            return true;
        }
        AppDialog.Builder builder = new AppDialog.Builder(this.context);
        builder.setItems(new String[]{App.getInstance().getResourceString(R.string.rb_app_list_redownload)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The menu has a single item, so index 0 is the redownload. It repeats the network
                // check that onAppClick makes.
                if (which == 0) {
                    if (!NetworkUtil.isNetworkAvailable(AppListFragment.getContextOf(AppListFragment.this))) {
                        PermissionDialogs.create(AppListFragment.getContextOf(AppListFragment.this)).show();
                        return;
                    }
                    AppListFragment.startAppDownloadOf(AppListFragment.this, app, position);
                }
            }
        });
        builder.show();
        return true;
    }
}
