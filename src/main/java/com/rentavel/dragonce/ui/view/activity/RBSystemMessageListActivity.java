/*
 * Shows the signed-in user's system messages as a pageable list, in one of two kinds picked by an
 * intent extra: type "0" covers message types "0" and "2", and type "1" covers circular messages.
 * onCreate shows any cached list from MessageStore, then calls loadMessages. On success,
 * loadMessages refills the shared rbSystemMessageList and the adapter's rows, and saves each
 * message. Pull-to-refresh, scrolling to the last row and the local update broadcast (registered
 * in onResume, removed in onPause) all call loadMessages, which ignores calls while an earlier
 * request is unfinished. Tapping a row runs either the app-page path (handleMessageClick,
 * fetchApp, checkAppState, optionally downloadApp, then PageLoader) or the circular path
 * (openCircularMessage's two chained detail requests, then CirControllerActivity).
 */
package com.rentavel.dragonce.ui.view.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBSystemMessage;
import com.rentavel.dragonce.data.model.RBSystemMessageList;
import com.rentavel.dragonce.data.model.SequenceMap;
import com.rentavel.dragonce.network.service.RBDownloadAppDataService;
import com.rentavel.dragonce.notification.NotificationPublisher;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.SystemMessageDbHelper;
import unnamed.MessageStore;
import unnamed.PageLoader;
import unnamed.Defaults;
import unnamed.SystemMessageOpener;
import unnamed.AppDialog;
import unnamed.RecyclerDecorations;
import unnamed.DateFormatter;
import unnamed.ApiUrls;
import unnamed.PathType;
import unnamed.Callback;
import unnamed.CircularDao;
import unnamed.StringDecoder;
import unnamed.CredentialDatabase;
import unnamed.RequestTask;
import unnamed.HttpRequests;
import unnamed.ApiCallbacks;
import unnamed.RequestParams;
import unnamed.AppRepository;
import unnamed.ApiClient2;
import unnamed.UserRoleRepository;

public class RBSystemMessageListActivity extends BaseActivity {
    public Toolbar toolbar;
    public LinearLayout placeholder;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RelativeLayout environmentNameWrap;
    public TextView environmentNameText;
    public RelativeLayout simulationAccountWrap;
    public TextView simulationAccountNameText;
    /**
     * Holds the rows on screen. Each successful loadMessages clears its list and rebuilds it from
     * rbSystemMessageList, so the two stay in the same order.
     */
    public SystemMessageAdapter rbSystemMessageAdapter;
    public MessageStore messageStore;
    public Credential credential;
    /**
     * Last task returned by HttpRequests. loadMessages starts a new request only when this is null
     * or finished, so overlapping refresh, paging and broadcast triggers start at most one request
     * at a time.
     */
    public RequestTask request;
    /**
     * Shared message model for this screen. Its envId is sent with every list and app lookup, its
     * hasMore flag gates paging, and a refresh clears it before the request is sent.
     */
    public RBSystemMessageList rbSystemMessageList;
    public BroadcastReceiver updateReceiver;
    /**
     * List kind, "0" or "1". It chooses the title, whether the environment banner shows, which
     * environment id is used and which message types are requested.
     */
    public String type = "0";
    /**
     * Receiver for the download service's broadcasts. downloadApp assigns it, and it unregisters
     * itself once a non-progress broadcast arrives.
     */
    public BroadcastReceiver downloadReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rb_system_message);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing extra falls back to "0", the same as the field's default.
            this.type = getIntent().getExtras().getString(StringDecoder.decode(new byte[]{}), "0");
        }

        toolbar = setupToolbar(R.id.toolbar, 0);
        // Any type other than "0" or "1" leaves the toolbar title as setupToolbar set it.
        switch (this.type) {
            case "0":
                toolbar.setTitle(App.getInstance().getResourceString(R.string.rb_system_message_title));
                break;
            case "1":
                toolbar.setTitle(App.getInstance().getResourceString(R.string.cir_system_message_title));
                break;
        }

        placeholder = findViewById(R.id.rb_system_message_placeholder);
        recyclerView = findViewById(R.id.rb_system_message_recycler_view);

        swipeRefreshLayout = findViewById(R.id.rb_system_message_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for as many messages as are shown now, so a user who has paged to
                // 250 rows gets 250 back. With an empty list the amount passed is 0.
                loadMessages(RBSystemMessageListActivity.this, true, rbSystemMessageAdapter.getMessages().size());
            }
        });

        // Item animations are turned off, so notifyDataSetChanged after a full list rebuild
        // redraws the rows without item animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerDecorations.DividerBuilder builder = new RecyclerDecorations.DividerBuilder(this);
        builder.setOrientation(RecyclerView.VERTICAL);
        builder.showLast();
        // The divider has zero height, so it adds no visible space between rows.
        builder.setHeightPx(0);
        recyclerView.addItemDecoration(builder.build());

        rbSystemMessageAdapter = new SystemMessageAdapter(this, new SystemMessageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, RBSystemMessage message) {
                // Message types "0" and "2" open an app page, and "1" opens a circular. Any other
                // type does nothing when tapped.
                switch (message.type) {
                    case "0":
                    case "2": {
                        handleMessageClick(message);
                        break;
                    }
                    case "1": {
                        openCircularMessage(message);
                        break;
                    }
                }
            }
        });

        recyclerView.setAdapter(rbSystemMessageAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Callbacks that arrive while the scroll state is idle return early, so paging is
                // only triggered during an active drag or fling.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {// idle
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Paging starts only when the last adapter row is visible, no pull-to-refresh is
                // running, and the last response reported more messages.
                if (lastVisibleItem == rbSystemMessageAdapter.getItemCount() - 1 && !swipeRefreshLayout.isRefreshing() && rbSystemMessageList.hasMore) {
                    // Scrolls to the index where the progress row appears once loadMessages sets
                    // loadingMore and the count grows by one.
                    recyclerView.scrollToPosition(rbSystemMessageAdapter.getItemCount());
                    // Paging requests up to 100 messages older than the last row shown.
                    loadMessages(RBSystemMessageListActivity.this, false, 100);
                }
            }
        });

        /*init broadcast receiver handle*/
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The amount is at least 100, or the current row count if that is larger. For
                // example, 40 rows shown gives 100, and 250 rows gives 250, so a pushed update
                // does not shrink what the user has already loaded.
                int amount = 100;
                if (rbSystemMessageAdapter != null) {
                    if (rbSystemMessageAdapter.getMessages().size() > amount) {
                        amount = rbSystemMessageAdapter.getMessages().size();
                    }
                }
                loadMessages(RBSystemMessageListActivity.this, true, amount);
            }
        };

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // A launch with fromType 100 carries a uid and a sub. The screen then switches to that
            // credential, with the default environment and no simulation account, before anything
            // is loaded.
            int fromType = intent.getExtras().getInt(StringDecoder.decode(new byte[]{}), 0);
            if (fromType == 100) {
                String sub = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
                String uid = intent.getStringExtra(StringDecoder.decode(new byte[]{}));

                App.getInstance().initDefaultEnvironment();
                App.getInstance().setSimulationAccount(null);
                try {
                    // The matching stored credential is marked current first, so the
                    // loadCredential call that follows returns it. The notification publisher is
                    // then reset and republished for it.
                    CredentialDatabase.getInstance(this).markCurrentByUidAndSub(uid, sub);
                    credential = App.getInstance().loadCredential();
                    NotificationPublisher.reset(this);
                    NotificationPublisher.publish(this);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        environmentNameWrap = findViewById(R.id.environment_name_wrap);
        environmentNameText = findViewById(R.id.current_environment_name);
        simulationAccountWrap = findViewById(R.id.simulation_account_wrap);
        simulationAccountNameText = findViewById(R.id.current_simulation_account_name);


        // The environment banner is only maintained for the type "0" list.
        if (this.type.equals("0"))
            updateEnvironmentBanner();

        // The credential is reloaded here whichever way the screen was started, so a switch made
        // in the fromType 100 branch is picked up.
        credential = App.getInstance().loadCredential();
        messageStore = MessageStore.getInstance(this);

        try {
            // Circular lists always use the product environment id. Type "0" lists use the current
            // environment's id.
            String envId = Defaults.PRODUCT_ENV_UID;
            if (this.type.equals("0"))
                envId = App.getInstance().getEnvironment().getId();
            rbSystemMessageList = messageStore.loadMessageList(credential.uid, credential.sub, envId, this.type);

            // Cached messages are shown only when no simulation account is active. If there is no
            // cache, or a simulation account is active, an empty list is built for this
            // credential, type and environment instead.
            if (rbSystemMessageList != null && App.getInstance().getSimulationAccount() == null) {
                for (int i = 0; i < rbSystemMessageList.size(); i++) {
                    rbSystemMessageAdapter.getMessages().add(rbSystemMessageList.getByIndex(i));
                }
            } else
                rbSystemMessageList = new RBSystemMessageList(credential, this.type, envId);

            // A refresh of 100 messages always follows the cached display, so the cache is shown
            // until the response replaces it.
            loadMessages(RBSystemMessageListActivity.this, true, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs before the network reply arrives, so the placeholder reflects only the cached rows
        // at this point.
        updateEmptyView();
    }

    /**
     * The product environment hides both banners. The develop environment shows a localized name
     * on the develop color. Any other environment shows its own name on the UAT color. The
     * simulation-account row is shown only inside a non-product banner, and only when a simulation
     * account is set.
     */
    public final void updateEnvironmentBanner() {
        Environment environment = App.getInstance().getEnvironment();
        if (!environment.getId().equalsIgnoreCase(Defaults.PRODUCT_ENV_UID)) {
            environmentNameWrap.setVisibility(View.VISIBLE);
            String envName = environment.getName();
            if (environment.getId().equalsIgnoreCase(Defaults.DEVELOP_ENV_UID))
                envName = App.getInstance().getString(R.string.rb_developing_environment_name);
            if (environment.getId().equalsIgnoreCase(Defaults.DEVELOP_ENV_UID)) {
                environmentNameWrap.setBackgroundResource(R.color.rb_developing_color);
            } else {
                environmentNameWrap.setBackgroundResource(R.color.rb_uat_color);
            }
            environmentNameText.setText(envName);

            if (App.getInstance().getSimulationAccount() != null) {
                simulationAccountWrap.setVisibility(View.VISIBLE);
                simulationAccountNameText.setText(App.getInstance().getSimulationAccount().username);
            } else
                simulationAccountWrap.setVisibility(View.GONE);

        } else {
            environmentNameWrap.setVisibility(View.GONE);
            simulationAccountWrap.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in a fixed order. A non-zero SD card download state shows a downloading dialog. A
     * "systemApp" entry that is newer than its cache or still updating shows a new-version dialog.
     * An active session returns silently. Only then does startOrDefer run and the target app get
     * fetched. If the app map has no "systemApp" entry, the cast value is null and the resulting
     * exception reaches the catch, which calls resetState.
     */
    public final void handleMessageClick(RBSystemMessage message) {
        try {
            SequenceMap rbAppSequenceMap;
            // Loads the app list for this credential and the list's environment, so the system
            // app's cache state can be checked.
            rbAppSequenceMap = UserRoleRepository.getInstance(this).loadAppList(credential.uid, credential.sub, rbSystemMessageList.envId);

            if (PathType.getDownloadState(this, PathType.SD_CARD) != 0) {
                AppDialog.Builder builder = new AppDialog.Builder(this);
                builder.setTitle(App.getInstance().getResourceString(R.string.rb_sd_downloading_title));
                builder.setMessage(App.getInstance().getResourceString(R.string.rb_sd_downloading_content));
                builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
                builder.show();
                return;
            } else if (((RBApp) rbAppSequenceMap.getMap().get("systemApp")).isNewerThanCache() || ((RBApp) rbAppSequenceMap.getMap().get("systemApp")).isUpdating()) {
                AppDialog.Builder builder = new AppDialog.Builder(this);
                builder.setTitle(App.getInstance().getResourceString(R.string.rb_cd_new_version_title));
                builder.setMessage(App.getInstance().getResourceString(R.string.rb_cd_new_version_content));
                builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
                builder.show();
                return;
            } else if (isSessionActive()) {
                return;
            } else {
                startOrDefer();

                // This callback runs only after checkAppState clears the app, which may be after a
                // download finishes. It then finds the page with message.mpId and loads it through
                // PageLoader, with a SystemMessageOpener for this message.
                fetchApp(message.appId, new Callback<RBApp>() {
                    @Override
                    public void accept(RBApp app) {
                        new PageLoader(RBSystemMessageListActivity.this, app.findPageById(message.mpId), new SystemMessageOpener(RBSystemMessageListActivity.this, message)).start();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            resetState();
        }
    }

    public final void updateEmptyView() {
        if (rbSystemMessageAdapter.getMessages().size() == 0) {
            placeholder.setVisibility(View.VISIBLE);
        } else {
            placeholder.setVisibility(View.GONE);
        }
    }


    /**
     * Refresh and paging both go through here. A refresh sends loadBy 1 and clears the model
     * first, so fillFromJson starts from empty. Paging sends loadBy 0, shows the progress row and
     * passes the last row's timeSec and timeUs as the cursor. If the previous request is still
     * running, the call does nothing and its amount is dropped.
     */
    public final void loadMessages(final Context context, boolean refresh, int amount) {
        if (request == null || request.isFinished()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            int loadBy = 1;
            if (refresh) {
                loadBy = 1;
                rbSystemMessageList.clear2();
                swipeRefreshLayout.setRefreshing(true);
            } else {
                loadBy = 0;
                rbSystemMessageAdapter.setLoadingMore(true);
                // The cursor is the last row of the adapter's list, which holds the oldest message
                // loaded so far.
                Object obj = rbSystemMessageAdapter.getMessages().get(rbSystemMessageAdapter.getMessages().size() - 1);
                RBSystemMessage message = (RBSystemMessage) obj;
                // A null last row ends the call without sending a request.
                if (message == null) {
                    return;
                }
                params.put(StringDecoder.decode(new byte[]{}), String.valueOf(message.timeSec));
                params.put(StringDecoder.decode(new byte[]{}), String.valueOf(message.timeUs));
            }

            // List type "0" requests message types "0" and "2", and "1" requests only "1". Any
            // other value sends an empty type array.
            String[] types = new String[0];
            if (this.type.equals("0")) {
                types = new String[]{"0", "2"};
            } else if (this.type.equals("1")) {
                types = new String[]{"1"};
            }

            // Merges the cursor params with loadBy, amount, the type array and the list's
            // environment id into one request map.
            HashMap<String, Object> urlParams = RequestParams.buildBatchParams(context, params, loadBy, amount, types, rbSystemMessageList.envId);

            ApiCallbacks.ResultCallback2 resultCallback = new ApiCallbacks.ResultCallback2() {
                @Override
                public void onSuccess(Object obj) {

                    if (obj instanceof JSONObject) {
                        JSONObject t = (JSONObject) obj;
                        try {
                            // fillFromJson adds the response to the model. The adapter's list is
                            // then rebuilt from the whole model, and each message is saved to
                            // SystemMessageDbHelper as it is added.
                            rbSystemMessageList.fillFromJson(t);
                            rbSystemMessageAdapter.getMessages().clear();
                            for (int i = 0; i < rbSystemMessageList.size(); i++) {
                                RBSystemMessage message = rbSystemMessageList.getByIndex(i);
                                SystemMessageDbHelper.getInstance(context).saveMessage(message);

                                rbSystemMessageAdapter.getMessages().add(message);
                            }

                           /*don't save simulation message */
                            if (App.getInstance().getSimulationAccount() == null)
                                messageStore.saveMessageList(rbSystemMessageList);

                            updateEmptyView();

                            swipeRefreshLayout.setRefreshing(false);
                            rbSystemMessageAdapter.setLoadingMore(false);

                            // A success resets one counter kept on App, chosen by list kind:
                            // retryCount for "0" and errorCount for "1".
                            switch (type) {
                                case "0": {
                                    App.getInstance().retryCount = 0;
                                    break;
                                }
                                case "1": {
                                    App.getInstance().errorCount = 0;
                                    break;
                                }
                            }

                            rbSystemMessageAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // Any exception while parsing, saving or updating views goes to
                            // onFailure, which stops both the refresh spinner and the progress
                            // row.
                            onFailure(e);
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    rbSystemMessageAdapter.setLoadingMore(false);
                    rbSystemMessageAdapter.notifyDataSetChanged();
                }
            };

            // Simulation accounts use getAsyncParsed, and everyone else uses
            // getAsyncOnCurrentLooper. Either task is stored in request for the guard above.
            if (App.getInstance().getSimulationAccount() != null) {
                request = HttpRequests.getAsyncParsed(context, ApiUrls.systemMessages, urlParams, resultCallback);
            } else {
                request = HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.systemMessages, urlParams, resultCallback);
            }


        }
    }


    /**
     * A circular-data state of 0 allows opening. The local circular is used, or a stub with
     * cVerTimeS 0 if none is stored. A detail request fetches it, and status "5" is treated as
     * failure. Its fields are copied in, and a second request fetches the version, writes the form
     * file when an "html" object is present, and starts CirControllerActivity. Any non-zero state
     * shows a data-downloading dialog instead.
     */
    public final void openCircularMessage(RBSystemMessage message) {
        int isLocked = PathType.getDownloadState(this, PathType.CIRCULAR_DATA);

        if (isLocked == 0) {
            final Circular circular;
            Circular c = null;
            try {
                // A database error is only printed, which leaves c null so the stub below is used.
                c = CircularDao.getInstance(this).findCircular(credential.sub, message.cirId);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (c == null) {
                c = new Circular();
                c.sub = credential.sub;
                c.cirId = message.cirId;
                // A stub starts with version time 0, so the version request has no earlier local
                // version to refer to.
                c.cVerTimeS = 0;
            }
            circular = c;

            startOrDefer();

            final Context context = this;

            HttpRequests.getAsyncOnCurrentLooper(this, ApiUrls.circularDetail, RequestParams.circularParams2(this, circular), new ApiCallbacks.ResultCallback2() {

                @Override
                public void onSuccess(Object obj) {

                    try {
                        JSONObject t = (JSONObject) obj;

                        // The response is parsed into a fresh Circular, keyed by the current sub
                        // and the same cirId, before any field reaches the shared circular.
                        Circular resultCircular = new Circular(credential.sub, circular.cirId, t);
                        if (resultCircular.getStatus().equals("5")) {
                            onFailure(new Exception());
                            return;
                        }
                        // The fetched fields are merged into the circular that the next request's
                        // params are built from, so the order of these two requests matters.
                        circular.copyFields(1, resultCircular);

                        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.circularDetail, RequestParams.circularVersionParams(context, circular), new ApiCallbacks.ResultCallback2() {

                            @Override
                            public void onSuccess(Object obj) {
                                try {
                                    JSONObject t = (JSONObject) obj;

                                    String formTemplate = "";

                                    StringDecoder.decode(new byte[]{});
                                    String unityTemplate = StringDecoder.decode(new byte[]{}) + t.toString();

                                    if (!t.isNull("html")) {
                                        JSONObject html = t.optJSONObject(StringDecoder.decode(new byte[]{}));
                                        // When the response has an "html" object, its two
                                        // version-time fields replace the circular's stored ones
                                        // before the form template is written to file through
                                        // ApiClient2.
                                        circular.cVerTimeS = html.optInt(StringDecoder.decode(new byte[]{}));
                                        circular.cVerTimeUS = html.optInt(StringDecoder.decode(new byte[]{}));
                                        formTemplate = t.optString(StringDecoder.decode(new byte[]{}));
                                        ApiClient2.getInstance(context).writeFormFileRaw(circular.sub, circular.cirId, formTemplate);
                                    }

                                    if (!t.isNull("") && t.optJSONObject("") != null) {
                                        Intent intent = new Intent(context, CirControllerActivity.class);

                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable(StringDecoder.decode(new byte[]{}), circular);

                                        intent.putExtras(bundle);

                                        // Request code 100 matches the check in onActivityResult,
                                        // so a result of 10 from the circular screen also closes
                                        // this list.
                                        startActivityForResult(intent, 100);
                                    } else {
                                        resetState();
                                        Toast toast = Toast.makeText(context, R.string.rb_permission_denied, Toast.LENGTH_SHORT);
                                        toast.show();
                                        onFailure(new Exception(getResources().getString(R.string.rb_permission_denied)));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                                resetState();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    // Reached on network failure and on status "5". Both show the
                    // permission-denied toast and then reset state.
                    Toast itemNotFound = Toast.makeText(context, App.getInstance().getResourceString(R.string.rb_permission_denied), Toast.LENGTH_SHORT);
                    itemNotFound.show();
                    resetState();
                    e.printStackTrace();
                }
            });
        } else {
            AppDialog.Builder builder = new AppDialog.Builder(this);
            builder.setTitle(App.getInstance().getResourceString(R.string.cir_system_data_downloading_alert_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.cir_system_data_downloading_alert_content));
            builder.setPositiveButton(R.string.general_btn_ok, null);
            builder.show();
        }
    }


    /**
     * Registered in onResume and removed in onPause, so pushed updates reload the list only while
     * the screen is in the foreground.
     */
    public final void registerUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.rentavel.dragonceedu.rainbow.UPDATE_NOTI_LIST"));
    }

    public final void unregisterUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    /**
     * Does nothing for an app already updating. Otherwise it marks the app as updating, listens
     * for the download service's broadcasts and starts the service with the app as a parcelable
     * extra. Progress broadcasts are ignored. The first final broadcast unregisters the receiver
     * and resets state, and the callback runs only if that broadcast reports success, so a failed
     * download ends without it.
     */
    public final void downloadApp(final RBApp rbApp, final Callback<Void> callback) {

        if (!rbApp.isUpdating()) {
            startOrDefer();
            rbApp.startUpdating();
            downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean isProgressBar = intent.getExtras().getBoolean(RBDownloadAppDataService.extraIsProgress);
                    if (!isProgressBar) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        resetState();
                        boolean success = intent.getExtras().getBoolean(RBDownloadAppDataService.extraSuccess);
                        if (success) {
                            callback.accept(null);
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(RBDownloadAppDataService.broadcastAction));

            Bundle bundle = new Bundle();
            bundle.putParcelable(RBDownloadAppDataService.extraApp, rbApp);
            Intent intent = new Intent(this, RBDownloadAppDataService.class);
            intent.putExtras(bundle);
            startService(intent);
        }
    }

    /**
     * Backs the list with messages. While loadingMore is true, one extra progress row follows the
     * last message.
     */
    public static class SystemMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<RBSystemMessage> messages;
        public boolean loadingMore;
        public SystemMessageAdapter.ItemClickListener itemListener;

        public SystemMessageAdapter(Context context) {
            App.getInstance().loadCredential();
            this.messages = new ArrayList<RBSystemMessage>();
            this.loadingMore = false;
        }

        public ArrayList<RBSystemMessage> getMessages() {
            return messages;
        }

        public void setLoadingMore(boolean loadingMore) {
            this.loadingMore = loadingMore;
        }

        @Override
        public int getItemCount() {
            // With 10 messages and loadingMore true, the count is 11, and index 10 is the progress
            // row.
            if (loadingMore) {
                return messages.size() + 1;
            } else {
                return messages.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the index equal to the message count, which exists only while loading more,
            // gets view type 1. Every other row is type 0.
            return (position == messages.size()) ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Progress rows use ProgressViewHolder and have nothing to bind.
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder rbSystemMessageViewHolder = (MessageViewHolder) holder;

                final RBSystemMessage message = this.messages.get(position);
                if (message == null) {
                    return;
                }

                // The comments block is hidden for an empty comment and shown with HTML-rendered
                // text otherwise.
                if (message.comments.isEmpty()) {
                    rbSystemMessageViewHolder.commentsWrap.setVisibility(View.GONE);
                } else {
                    rbSystemMessageViewHolder.commentsWrap.setVisibility(View.VISIBLE);
                    rbSystemMessageViewHolder.commentsText.setText(Html.fromHtml(message.comments) + StringDecoder.decode(new byte[]{}));
                }
                long time = message.timeSec;

                // Only the whole seconds are formatted, narrowed to int. The microsecond part is
                // used only as a paging cursor.
                rbSystemMessageViewHolder.timeText.setText(DateFormatter.format((int) time, false));

                rbSystemMessageViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks go to the listener from the two-argument constructor, which this
                        // activity uses.
                        itemListener.onItemClick(v, message);
                    }
                });

                String typeText = "";
                // Circular rows ("1") show the circular name and a label chosen by cirType.
                // Comment rows ("2") format the sender name and HTML message into a notification
                // string. Plain rows ("0") show the HTML message. Rows of types "0" and "2" show
                // the form name.
                switch (message.type) {
                    case "1": {
                        rbSystemMessageViewHolder.formText.setText(message.cirName);

                        typeText = StringDecoder.decode(new byte[]{});
                        switch (message.cirType) {
                            case "0": {
                                typeText = App.getInstance().getResourceString(R.string.cir_sys_msg_return_to_recipient);
                                break;
                            }
                            case "1": {
                                typeText = App.getInstance().getResourceString(R.string.cir_sys_msg_approve);
                                break;
                            }
                            case "2": {
                                typeText = App.getInstance().getResourceString(R.string.cir_sys_msg_reject);
                                break;
                            }
                            case "3": {
                                typeText = App.getInstance().getResourceString(R.string.cir_sys_msg_submit_to_approve);
                                break;
                            }
                            case "4": {
                                // The new-circular label uses the plural resource with a count of
                                // 1.
                                typeText = App.getInstance().getPluralString(R.plurals.cir_sys_msg_new_circular, 1, 1);
                                break;
                            }
                            case "5": {
                                typeText = App.getInstance().getResourceString(R.string.cir_sys_msg_remind);
                                break;
                            }
                        }
                        rbSystemMessageViewHolder.messageText.setText(typeText);

                        break;
                    }
                    case "2":
                        String notification = App.getInstance().getString(R.string.rb_record_comment_notification_message, message.senderName, Html.fromHtml(message.message));
                        rbSystemMessageViewHolder.messageText.setText(notification);
                        rbSystemMessageViewHolder.formText.setText(message.formName);
                        break;
                    case "0":
                        rbSystemMessageViewHolder.messageText.setText(Html.fromHtml(message.message));
                        rbSystemMessageViewHolder.formText.setText(message.formName);
                        break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder viewHolder = null;

            // View type 1 inflates the progress-bar layout. Every other type inflates the message
            // row.
            if (viewType != 1) {
                View view = layoutInflater.inflate(R.layout.comp_listitem_rb_system_message, parent, false);
                viewHolder = new SystemMessageAdapter.MessageViewHolder(view);
            } else {
                View view = layoutInflater.inflate(R.layout.comp_listitem_progressbar, parent, false);
                viewHolder = new SystemMessageAdapter.ProgressViewHolder(view);
            }
            return viewHolder;
        }

        public SystemMessageAdapter(Context context, SystemMessageAdapter.ItemClickListener itemListener) {
            this(context);
            this.itemListener = itemListener;
        }

        public static class MessageViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView messageText;
            public TextView commentsText;
            public LinearLayout commentsWrap;
            public TextView timeText;
            public TextView formText;

            public MessageViewHolder(View view) {
                super(view);
                this.rootView = view;
                this.messageText = view.findViewById(R.id.rb_system_message_message);
                this.commentsText = rootView.findViewById(R.id.rb_system_message_comments);
                this.commentsWrap = rootView.findViewById(R.id.rb_system_message_comments_wrap);
                ImageView iconView = rootView.findViewById(R.id.rb_system_message_icon);
                this.timeText = rootView.findViewById(R.id.rb_system_message_time);
                this.formText = rootView.findViewById(R.id.rb_system_message_form);
            }
        }

        public static class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressViewHolder(View view) {
                super(view);
            }
        }

        public interface ItemClickListener {
            void onItemClick(View view, RBSystemMessage rbSystemMessage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending app state is cleared, and the update receiver is removed while the screen is
        // paused.
        App.getInstance().clearPendingState();
        unregisterUpdateReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called with the current credential's sub and uid just before the update receiver is
        // registered again.
        App.getInstance().noOpUpdate(credential.sub, credential.uid);
        registerUpdateReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // State is reset on every result. Result code 10 for request code 100 or 98 also closes
        // this list.
        resetState();
        if (requestCode == 100 && resultCode == 10) {
            finish();
        }

        if (requestCode == 98 && resultCode == 10) {
            finish();
        }
    }

    /**
     * Looks up the app, lets checkAppState vet it, then looks it up again inside the callback. The
     * callback therefore gets the stored state after any download, not the object read before it.
     * Any exception resets state.
     */
    public final void fetchApp(String appId, final Callback<RBApp> callback) {

        try {
            RBApp rbApp = AppRepository.getInstance(this).findApp(credential.sub, rbSystemMessageList.envId, appId);

            checkAppState(rbApp, new Callback<Void>() {
                @Override
                public void accept(Void p1) {
                    try {
                        RBApp app = AppRepository.getInstance(RBSystemMessageListActivity.this).findApp(credential.sub, rbSystemMessageList.envId, appId);
                        callback.accept(app);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetState();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resetState();
        }
    }

    /**
     * A suspended app (empty status) and an app still updating each show an information dialog. An
     * app newer than its cache asks to download, and OK calls downloadApp with the same callback.
     * Otherwise the callback runs at once. Each dialog runs resetState when it is dismissed.
     */
    public final void checkAppState(final RBApp app, final Callback<Void> callback) {
        if (app.isStatusEmpty()) {
            AppDialog.Builder builder = new AppDialog.Builder(this);
            builder.setTitle(App.getInstance().getResourceString(R.string.rb_app_suspend_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.ab_app_suspend_content));
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface p1) {
                    resetState();
                }
            });
            builder.show();
        } else if (app.isUpdating()) {
            AppDialog.Builder builder = new AppDialog.Builder(this);
            builder.setTitle(App.getInstance().getResourceString(R.string.rb_app_downloading_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.rb_app_downloading_context));
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface p1) {
                    resetState();
                }
            });
            builder.show();
        } else if (app.isNewerThanCache()) {
            AppDialog.Builder builder = new AppDialog.Builder(this);
            builder.setTitle(App.getInstance().getResourceString(R.string.rb_cross_app_download_app_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.rb_cross_app_download_app_context));
            builder.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel), null);
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadApp(app, callback);
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface p1) {
                    resetState();
                }
            });
            builder.show();
        } else
            callback.accept(null);
    }

    //when back button pressed.
    @Override
    public void onBackPressed() {
        // When this is the only activity on the stack, back opens MainActivity and finishes this
        // screen, so the user lands in the app instead of leaving it.
        if (App.getInstance().activityStack.getActivityCount() == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();
    }
}
