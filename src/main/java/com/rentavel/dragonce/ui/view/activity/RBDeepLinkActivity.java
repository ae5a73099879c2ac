/*
 * Handles an incoming deep link that asks to open a form. onCreate passes the intent extras to
 * handleDeepLink, which, for the "open_form" action, collects subscriber, environment, app, page
 * and form values and hands them to openRequestedApp. That method checks, in order, that the
 * signed-in credential belongs to the same subscriber, that the environment feature is available,
 * that an app list exists for the target environment, that system data is neither downloading nor
 * outdated, and that the named app can be found. Only then does it start a PageLoader for the
 * requested page. Every failed check calls resetState and ends the activity, either after a toast
 * or when a dialog is dismissed. The static ensureEnvironment and fetchEnvironment switch the
 * app-wide environment to the one the link targets, asking the server for the environment list
 * first.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Environment;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBAppList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.ApiUrls;
import unnamed.Callback;
import unnamed.Defaults;
import unnamed.HttpRequests;
import unnamed.PageDownloadCallback;
import unnamed.PageLoader;
import unnamed.PathType;
import unnamed.RequestParams;
import unnamed.ApiCallbacks;
import unnamed.StringDecoder;
import unnamed.UserRoleRepository;

public class RBDeepLinkActivity extends BaseActivity {
    public TextView titleView;

    public static void ensureEnvironment(final Context context, final String targetEnvironment, final Callback<Boolean> callback) {
        // If the current environment id already equals the target, the callback gets true at once
        // with no request. Otherwise the list is fetched. When the target is found it is
        // installed, the simulation account is cleared and true is reported; when it is not found,
        // or the request fails, false is reported. Example: current "A" and target "B" found in
        // the list leads to setEnvironment(B), setSimulationAccount(null) and true.
        if (!App.getInstance().getEnvironment().getId().equals(targetEnvironment)) {
            fetchEnvironment(context, targetEnvironment, new Callback<Environment>() {
                public void accept(Environment environment) {
                    if (environment != null) {
                        App.getInstance().setEnvironment(environment);
                        App.getInstance().setSimulationAccount(null);
                        callback.accept(Boolean.valueOf(true));
                        return;
                    }
                    callback.accept(Boolean.valueOf(false));
                }
            });
        } else {
            callback.accept(Boolean.valueOf(true));
        }
    }

    public static void fetchEnvironment(final Context context, final String targetEnvironment, final Callback<Environment> callback) {
        final Callback<Environment> caseCallback = callback;
        ApiCallbacks.ResultCallback2 listener = new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object response) {
                // The response is read as a JSON array of environment objects, each giving a code
                // and a name.
                JSONArray result = (JSONArray) response;
                Environment targetEnv = null;
                for (int i = 0; i < result.length(); i++) {
                    JSONObject envJSon = result.optJSONObject(i);
                    String envCode = envJSon.optString(StringDecoder.decode(new byte[]{}));
                    String envName = envJSon.optString(StringDecoder.decode(new byte[]{}));
                    // The known development and production codes get localized display names in
                    // place of the server's names. These checks ignore case, but the match against
                    // the target below is case-sensitive.
                    if (envCode.equalsIgnoreCase(Defaults.DEVELOPING_ENV)) {
                        envName = App.getInstance().getString(R.string.rb_developing_environment_name);
                    } else if (envCode.equalsIgnoreCase(Defaults.PRODUCTION_ENV)) {
                        envName = App.getInstance().getString(R.string.rb_production_environment_name);
                    }
                    // The loop does not stop at a match, so if several entries share the target
                    // code the last one wins. With no match, targetEnv stays null.
                    if (envCode.equals(targetEnvironment)) {
                        targetEnv = new Environment(envName, envCode);
                    }
                }
                caseCallback.accept(targetEnv);
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                // On failure a toast is shown and null is passed on, which ensureEnvironment turns
                // into false.
                Toast.makeText(context, StringDecoder.decode(new byte[]{}), 0).show();
                caseCallback.accept(null);
            }
        };
        // The request is asynchronous; fetchEnvironment returns right away, and the callback is
        // only reached through the listener.
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.environments, RequestParams.buildBaseParams(context), listener);
    }

    public final void handleDeepLink(Bundle data) {
        String action = data.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        // The action is matched by hash first and then confirmed with equals. Any other action,
        // including a missing one, reaches the default branch and returns without doing anything,
        // leaving the screen open.
        switch (action.hashCode()) {
            case 1545928089:
                if (action.equals("open_form")) {
                    this.titleView.setText(StringDecoder.decode(new byte[]{}));
                    String subscriberId = data.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    String environmentName = data.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    String appName = data.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    String pageId = data.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    String pageType = data.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    String pageParams = data.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    // The page id and page type are joined by a separator into the single
                    // appPageId. That value is later used as the key in appSearched.getByKey and
                    // passed to PageDownloadCallback.
                    openRequestedApp(subscriberId, environmentName, appName, pageId + StringDecoder.decode(new byte[]{}) + pageType, pageParams, data.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})));
                    return;
                }
            default:
                return;
        }
    }

    public final void openRequestedApp(final String appSubscriber, final String appEnvironment, final String appAppName, final String appPageId, final String pageParams, final String formId) {
        // Every failure path below calls resetState before closing, pairing with this call.
        startOrDefer();
        final Credential userCredential = App.getInstance().loadCredential();
        // The signed-in credential's subscriber must equal the link's subscriber. On a mismatch
        // the OK button has no listener of its own, so closing the dialog in any way finishes the
        // activity through the dismiss listener.
        if (!userCredential.sub.equals(appSubscriber)) {
            resetState();
            AppDialog.Builder builder = new AppDialog.Builder(this);
            builder.setTitle(App.getInstance().getResourceString(R.string.deep_link_incorrect_credential_subscriber_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.deep_link_incorrect_credential_subscriber_message));
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    RBDeepLinkActivity.this.finish();
                }
            });
            builder.show();
            return;
        }
        // Both conditions are required: the environment feature must be enabled, and the tab order
        // must contain a specific entry (indexOf gives -1 when it is absent).
        int pos1 = userCredential.getTabOrder().indexOf(StringDecoder.decode(new byte[]{}));
        if (!userCredential.isEnvEnabled() || pos1 < 0) {
            resetState();
            AppDialog.Builder builder = new AppDialog.Builder(this);
            builder.setTitle(App.getInstance().getResourceString(R.string.deep_link_subscriber_not_supported_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.deep_link_subscriber_not_supported_message));
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    RBDeepLinkActivity.this.finish();
                }
            });
            builder.show();
            return;
        }
        // Everything after this point runs only in the callback, once the environment has been
        // confirmed or switched.
        ensureEnvironment(this, appEnvironment, new Callback<Boolean>() {

            public void accept(Boolean result) {
                try {
                    if (result) {
                        // The app list is loaded for the user id, the subscriber and the link's
                        // environment. A null result is treated as no access.
                        final RBAppList userAppsDao = UserRoleRepository.getInstance(RBDeepLinkActivity.this).loadAppList(userCredential.uid, userCredential.sub, appEnvironment);
                        if (userAppsDao == null) {
                            resetState();
                            Toast.makeText(RBDeepLinkActivity.this, R.string.deep_link_invalid_access_message, Toast.LENGTH_SHORT).show();
                            RBDeepLinkActivity.this.finish();
                            return;
                        }
                        PathType.update(RBDeepLinkActivity.this, PathType.systemData, new Callback<Integer>() {
                            @Override
                            public void accept(Integer integer) {
                                // The Integer passed to this callback is ignored. The download
                                // state is read again after the update, and any value other than 0
                                // is treated as system data not being ready.
                                if (PathType.getDownloadState(RBDeepLinkActivity.this, PathType.systemData) != 0) {
                                    resetState();
                                    AppDialog.Builder builder6 = new AppDialog.Builder(RBDeepLinkActivity.this);
                                    builder6.setTitle(App.getInstance().getResourceString(R.string.rb_sd_downloading_title));
                                    builder6.setMessage(App.getInstance().getResourceString(R.string.deep_link_system_data_downloading_message));
                                    builder6.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
                                    builder6.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            RBDeepLinkActivity.this.finish();
                                        }
                                    });
                                    builder6.show();
                                } else if (((RBApp) userAppsDao.getMap().get("systemApp")).isNewerThanCache() || ((RBApp) userAppsDao.getMap().get("systemApp")).isUpdating()) {
                                    resetState();
                                    AppDialog.Builder builder6 = new AppDialog.Builder(RBDeepLinkActivity.this);
                                    builder6.setTitle(App.getInstance().getResourceString(R.string.rb_cd_new_version_title));
                                    builder6.setMessage(App.getInstance().getResourceString(R.string.deep_link_system_data_downloading_message));
                                    builder6.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
                                    builder6.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            RBDeepLinkActivity.this.finish();
                                        }
                                    });
                                    builder6.show();
                                } else {
                                    // The app is looked up by name only after all the checks above
                                    // have passed. A null result means the app is not available to
                                    // this user in that environment.
                                    PageLoader.findApp(RBDeepLinkActivity.this, appAppName, appEnvironment, new Callback<RBApp>() {
                                        public void accept(RBApp appSearched) {
                                            if (appSearched == null) {
                                                resetState();
                                                Toast.makeText(RBDeepLinkActivity.this, R.string.deep_link_invalid_access_message, Toast.LENGTH_SHORT).show();
                                                RBDeepLinkActivity.this.finish();
                                                return;
                                            }
                                            // The busy state is started again for the page
                                            // download. PageDownloadCallback receives every value
                                            // needed to open the form once the page has loaded.
                                            startOrDefer();
                                            new PageLoader(RBDeepLinkActivity.this, appSearched.getByKey(appPageId), new PageDownloadCallback(RBDeepLinkActivity.this, pageParams, appSearched, appPageId, formId, userCredential, appEnvironment, appAppName)).load();
                                        }

                                    });
                                }
                            }

                        });
                        return;
                    }
                    resetState();
                    Toast.makeText(RBDeepLinkActivity.this, R.string.deep_link_invalid_access_message, Toast.LENGTH_SHORT).show();
                    RBDeepLinkActivity.this.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    resetState();
                    Toast.makeText(RBDeepLinkActivity.this, StringDecoder.decode(new byte[]{}), 0).show();
                    RBDeepLinkActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rbdeep_link);
        super.setupToolbar(R.id.main_toolbar, 0);
        this.titleView = (TextView) findViewById(R.id.deep_link_action_title);
        Bundle arguments = getIntent().getExtras();
        StringDecoder.decode(new byte[]{});
        String logString = StringDecoder.decode(new byte[]{}) + arguments;
        // Without extras there is no link to handle, so the activity closes.
        if (arguments == null) {
            finish();
            return;
        }
        handleDeepLink(arguments);
    }
}
