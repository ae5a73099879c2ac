/*
 * Shows the pages of one app, received as a parcelable extra, in a swipe-to-refresh list, and
 * keeps a badge counting that app's actions to do on a toolbar menu item. onCreate wires the
 * views, loads the user's app list from UserRoleRepository and then calls onRefresh. onRefresh
 * fetches the page list, copies it into app, filters it by the user's roles, saves the app and
 * redraws the list. onResume calls loadPageList, which replaces the stored actions to do and
 * updates the badge, while onCreateOptionsMenu seeds the badge from the database. Tapping a page
 * loads it through PageLoader and starts RBControllerActivity with request code 99, whose result
 * can finish this activity too.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBAppActionsTodo;
import com.rentavel.dragonce.data.model.RBAppList;
import com.rentavel.dragonce.data.model.RBMobilePageDisplay;
import com.pluscubed.recyclerfastscroll.RecyclerFastScroller;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionsToDoFragment;
import unnamed.ApiUrls;
import unnamed.AppRepository;
import unnamed.Defaults;
import unnamed.HttpRequests;
import unnamed.Limits;
import unnamed.MobilePageAdapter;
import unnamed.MobilePageListResult;
import unnamed.PageLoader;
import unnamed.PollingTimer;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ApiCallbacks;
import unnamed.StringDecoder;
import unnamed.UserRoleRepository;

/**
 * Acts as the page adapter's click listener, the actions-to-do fragment's listener and the
 * swipe-to-refresh listener.
 */
public class RBMobilePageListActivity extends BaseActivity implements MobilePageAdapter.PageClickListener, ActionsToDoFragment.Listener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Action view of the actions-to-do menu item; it stays null until onCreateOptionsMenu runs, so
     * showActionsCount does nothing before then.
     */
    public View actionsToDoView;
    public Context context;
    public RecyclerView recyclerView;
    public MobilePageAdapter adapter;
    public RBApp app;
    /**
     * Set in onCreate and read by onRefresh for its userRoleMap; if loading it throws, the first
     * refresh is skipped and swipe is disabled.
     */
    public RBAppList appList;
    public Toolbar toolbar;
    /**
     * Last actions-to-do request; loadPageList will not start another while this one is not done.
     */
    public RequestTask pendingRequest;
    public RelativeLayout environmentNameWrap;
    public TextView environmentNameText;
    public RelativeLayout simulationAccountWrap;
    public TextView simulationAccountNameText;
    public PollingTimer pollingTimer;
    public ViewGroup emptyPlaceholder;
    /**
     * elapsedRealtime of the last accepted page click, used by onPageClick to drop clicks less
     * than 500 ms apart.
     */
    public long lastClickTime = 0;
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rb_mobile_page_list);

        findViewById(R.id.mobile_page_list_root);

        toolbar = setupToolbar(R.id.toolbar, 0);

        // Reads the app passed in by the caller.
        Intent callingIntent = getIntent();
        Bundle extras = callingIntent.getExtras();
        // getExtras returns null for an intent without extras, so this activity must be started
        // with the app parcelable under this key; app is read by nearly every method below.
        app = extras.getParcelable(StringDecoder.decode(new byte[]{}));

        // Create the page list adapter.
        adapter = new MobilePageAdapter(this, this, app);

        toolbar.setTitle(app.name);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // Initializes the recycler view and adapter.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        environmentNameWrap = findViewById(R.id.environment_name_wrap);
        environmentNameText = findViewById(R.id.current_environment_name);

        simulationAccountWrap = findViewById(R.id.simulation_account_wrap);
        simulationAccountNameText = findViewById(R.id.current_simulation_account_name);

        // Needs the four banner views found just above, so it has to run after them.
        refreshEnvironmentBanner();

        RecyclerFastScroller fastScroller = findViewById(R.id.fast_scroller);
        fastScroller.attachRecyclerView(recyclerView);
        // Disables swipe-to-refresh while the fast-scroll handle is pressed or dragged, so pulling
        // the handle down does not start a refresh; any other action such as UP re-enables it.
        fastScroller.setOnHandleTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    swipeRefreshLayout.setEnabled(true);
                }

                // Returning false leaves the touch for the scroller to handle.
                return false;
            }
        });

        pollingTimer = new PollingTimer(this);

        emptyPlaceholder = findViewById(R.id.empty_placeholder);
        ImageView emptyPlaceholderIcon = emptyPlaceholder.findViewById(R.id.empty_placeholder_icon);
        emptyPlaceholderIcon.setImageResource(R.drawable.ic_empty_page);
        TextView emptyPlaceholderText = emptyPlaceholder.findViewById(R.id.empty_placeholder_text);
        emptyPlaceholderText.setText(R.string.rb_mp_list_placeholder);

        // Sets the placeholder from the pages app already holds, before any network result
        // arrives.
        updateEmptyState();

        Credential credential = App.getInstance().loadCredential();
        try {
            // The app list is looked up by user id, sub and the app's environment id.
            appList = UserRoleRepository.getInstance(context).loadAppList(credential.uid, credential.sub, app.envId);

            // Populates the page list.
            onRefresh();

        } catch (Exception e) {
            e.printStackTrace();

            // Disable swipe.
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rb_mobile_page_list, menu);

        // Clicking the action view puts the actions-to-do fragment over the list root under
        // ActionsToDoFragment.TAG, the tag closeActionsToDo later removes it by.
        actionsToDoView = menu.findItem(R.id.menu_actions_to_do).getActionView();
        actionsToDoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View actionsToDoView) {

                App.getInstance().getSession().trackScreen(R.string.ga_screen_actionsToDoView);

                // Shows the actions to do fragment, reusing an existing one.
                ActionsToDoFragment fragment = (ActionsToDoFragment) getSupportFragmentManager().findFragmentByTag(ActionsToDoFragment.TAG);
                if (fragment == null) {
                    fragment = ActionsToDoFragment.newInstance(app);
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.mobile_page_list_root, fragment, ActionsToDoFragment.TAG);
                transaction.commit();
            }
        });

        // Loads actions to do from the local database.
        try {
            Credential credential = App.getInstance().loadCredential();
            List<RBAppActionsTodo> models = AppRepository
                    .getInstance(context)
                    .findAll(credential.uid, credential.sub, app.envId, app.appId);

            // The badge count is the number of stored rows for this user, environment and app.
            showActionsCount(models.size());

        } catch (SQLException e) {
            e.printStackTrace();

            // On a database error the badge is hidden, since a count of 0 hides the label.
            showActionsCount(0);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer is stopped here and in onPause, each time only when it is running.
        if (pollingTimer.isRunning()) {
            pollingTimer.stop();
        }
    }

    /**
     * Hides both banner rows in production; otherwise shows the environment name, a fixed resource
     * string for the developing environment, on the developing colour or else the UAT colour, plus
     * the simulation account name when one is set.
     */
    public final void refreshEnvironmentBanner() {
        Environment environment = App.getInstance().getEnvironment();

        // Checks if the current environment is the default one.
        if (!environment.getId().equalsIgnoreCase(Defaults.PRODUCTION_ENV)) {
            environmentNameWrap.setVisibility(View.VISIBLE);

            String environmentName = environment.getName();
            if (environment.getId().equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                environmentName = App.getInstance().getString(R.string.rb_developing_environment_name);
            }
            if (environment.getId().equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                environmentNameWrap.setBackgroundResource(R.color.rb_developing_color);
            } else {
                environmentNameWrap.setBackgroundResource(R.color.rb_uat_color);
            }
            environmentNameText.setText(environmentName);

            // Check if it is simulation mode.
            if (App.getInstance().getSimulationAccount() != null) {
                simulationAccountWrap.setVisibility(View.VISIBLE);
                simulationAccountNameText.setText(App.getInstance().getSimulationAccount().username);
            } else {
                simulationAccountWrap.setVisibility(View.GONE);
            }
        } else {
            environmentNameWrap.setVisibility(View.GONE);
            simulationAccountWrap.setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder is visible only when app has zero visible pages.
     */
    public void updateEmptyState() {
        int visibility = View.VISIBLE;

        if (app.getVisiblePages().size() != 0) {
            visibility = View.GONE;
        }

        emptyPlaceholder.setVisibility(visibility);
    }

    /**
     * A count of 0 or less hides the label; above 999 the label shows a fixed decoded string
     * instead of the number, so 42 shows "42" but 1000 shows that string.
     */
    public void showActionsCount(int count) {
        if (actionsToDoView == null) return;

        TextView countLabel = actionsToDoView.findViewById(R.id.count);
        int visibility = count > 0 ? View.VISIBLE : View.GONE;
        countLabel.setVisibility(visibility);
        String labelText = count > 999 ? StringDecoder.decode(new byte[]{}) : String.valueOf(count);
        countLabel.setText(labelText);
    }

    @Override
    public void onPageClick(final RBMobilePageDisplay item) {
        // The check uses item.iconUrl; an unsupported item shows a toast and returns before the
        // debounce, so lastClickTime is left unchanged.
        if (!Limits.SUPPORTED_WIDGET_TYPES.contains(item.iconUrl)) {
            Toast.makeText(context, R.string.rb_widget_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        // Ignores clicks that follow the previous one too closely.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        new PageLoader(context, item, new PageLoader.Listener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onFailed(RBMobilePageDisplay item, final Exception error) {

                // Failure and cancellation both call resetState, as onActivityResult does after
                // the controller returns.
                resetState();
            }

            @Override
            public void onLoaded(RBMobilePageDisplay display) {
                // Passes the app and the loaded page id to the controller; SINGLE_TOP reuses the
                // controller if it is already on top, and request code 99 is matched in
                // onActivityResult.
                Intent intent = new Intent(context, RBControllerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable(StringDecoder.decode(new byte[]{}), app);
                bundle.putString(StringDecoder.decode(new byte[]{}), display.pageId);

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.putExtras(bundle);

                startActivityForResult(intent, 99);

            }

            @Override
            public void onCancelled() {

                resetState();
            }
        }).load();
    }

    /**
     * Runs both on the first load from onCreate and on each swipe; every path through the callback
     * ends by stopping the refresh spinner.
     */
    @Override
    public void onRefresh() {

        ApiCallbacks.ResultCallback2 responseCallback = new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();

                updateEmptyState();

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Object response) {

                JSONObject object = (JSONObject) response;

                try {
                    MobilePageListResult model = new MobilePageListResult(object, app.appId, app.sub, app.envId);

                    // Copying, then role filtering, then finishUpdating must come before
                    // updateEmptyState and the adapter notify, which both read the filtered pages.
                    app.copyFrom(1, model.pages);
                    app.filterVisible(appList.userRoleMap.get(app.appId));
                    app.finishUpdating();

                    updateEmptyState();

                    adapter.notifyDataSetChanged();

                    // The app is saved only after the list is redrawn, so a save error still
                    // leaves the new pages shown.
                    AppRepository.getInstance(context).saveApp(app);

                    swipeRefreshLayout.setRefreshing(false);

                } catch (Exception e) {
                    // Any exception from parsing, filtering or saving goes to onFailure, which
                    // updates the placeholder and stops the spinner.
                    onFailure(e);
                }
            }
        };

        HashMap<String, Object> arguments = RequestParams.mobilePageListParams(context, app.envId, app.appId);

        // Picks the request helper by whether a simulation account is set; both send the same URL,
        // arguments and callback.
        if (App.getInstance().getSimulationAccount() != null) {
            HttpRequests.getAsyncParsed(context, ApiUrls.RB_SERVICE, arguments, responseCallback);
        } else {
            HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.RB_SERVICE, arguments, responseCallback);
        }
    }

    /**
     * Loads the actions to do only if there is no pending request.
     */
    public void loadPageList() {

        if (pendingRequest != null && !pendingRequest.isDone()) {
            return;
        }

        pendingRequest = HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.RB_SERVICE, RequestParams.actionsToDoParams(context, app), new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(Object response) {
                // The actions to do are read from an array field of the response under a decoded
                // key.
                JSONArray results = ((JSONObject) response).optJSONArray(StringDecoder.decode(new byte[]{}));
                try {
                    Credential credential = App.getInstance().loadCredential();

                    // Clears the stored actions for this user, environment and app first, so the
                    // table mirrors the latest response instead of growing with each resume.
                    AppRepository.getInstance(context).deleteAll(credential.uid, credential.sub, app.envId, app.appId);

                    ArrayList<RBAppActionsTodo> models = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.optJSONObject(i);

                        RBAppActionsTodo model = new RBAppActionsTodo(app.appId, credential.sub, App.getInstance().getEnvironment().getId(), credential.uid, result);

                        models.add(model);
                    }

                    // All rows are saved in one call after the loop, and the badge then shows how
                    // many were saved.
                    AppRepository.getInstance(context).saveAll(models);

                    showActionsCount(models.size());
                } catch (SQLException e) {
                    // Only SQLException is caught here, and it is only logged, so the badge keeps
                    // its previous value.
                    onFailure(e);
                }
            }
        });
    }

    /**
     * Each return to this screen refetches the actions to do.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the actions to do.
        loadPageList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes 99 and 10 from the controller are passed on to this activity's own caller
        // and this activity finishes; any other result just resets state.
        if (requestCode == 99) {
            if (resultCode == 99 || resultCode == 10) {
                setResult(resultCode);
                finish();
            }
        }

        // Runs for every request code, including results not from the controller.
        resetState();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pollingTimer.isRunning()) {
            pollingTimer.stop();
        }
    }

    /**
     * Returns true only when an actions-to-do fragment was found and removed, which lets
     * onBackPressed consume the back press.
     */
    @Override
    public boolean closeActionsToDo() {
        // Detaches the actions to do fragment if it is currently attached.
        FragmentManager manager = getSupportFragmentManager();

        Fragment fragment = manager.findFragmentByTag(ActionsToDoFragment.TAG);
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }

        return fragment != null;
    }

    @Override
    public void onBackPressed() {
        // Return immediately if events were handled by this activity.
        if (closeActionsToDo()) return;

        super.onBackPressed();
    }
}
