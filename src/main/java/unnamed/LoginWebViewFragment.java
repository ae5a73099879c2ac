/*
 * Hosts a web-based login page and turns its reply into either a stored login or a dialog that
 * closes the host screen. onCreate must run first: it reads the URL and token arguments and sets
 * the host activity and credential store that later steps use. onViewCreated builds a form body
 * from device details and any saved uid and name, clears cookies and cache, and posts it to the
 * URL. The web view then calls onCommand, which handles an "initBridge" reply. Error codes, a
 * duplicate user or a failure end the screen; otherwise a new Credential is saved and marked
 * current, and cloud settings are applied.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.ThirdPartyLoginActivity;
import com.rentavel.dragonce.ui.view.webview.DragonceWebView;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the web view's ActionCallback, so the DragonceWebView set up in onViewCreated
 * delivers page-loaded, command and console-error events to this fragment.
 */
public class LoginWebViewFragment extends BaseFragment implements DragonceWebView.ActionCallback {
    /**
     * The tag is taken from the login activity's class name, not from this fragment's.
     */
    public static final String TAG = ThirdPartyLoginActivity.class.getSimpleName();

    /**
     * ARG_URL and ARG_TOKEN are the Bundle keys written by newInstance and read back in onCreate.
     * DEVICE_PARAM is added to the URL in onViewCreated before the device id.
     */
    public static final String ARG_URL = StringDecoder.decode(new byte[]{});
    public static final String DEVICE_PARAM = StringDecoder.decode(new byte[]{});
    public static final String ARG_TOKEN = StringDecoder.decode(new byte[]{});

    /**
     * Set through setListener and read through getListener when the toolbar's navigation button is
     * pressed; it stays null until setListener is called.
     */
    public LoginListener listener;
    /**
     * Assigned in onCreate from getActivity, so it is null before then; the dialogs, callbacks and
     * cookie clearing all depend on it.
     */
    public BaseActivity activity;
    /**
     * Comes from the arguments, then onViewCreated replaces it with a copy that carries the
     * encoded device id.
     */
    public String url;
    /**
     * Used only as the lookup key, together with the selected cloud host, for the credential saved
     * in preferences.
     */
    public String token;
    public CredentialDatabase credentialStore;

    /**
     * Stores both values in the fragment's arguments, not in fields, so Android hands them back
     * when it recreates the fragment and onCreate can read them again.
     */
    public static LoginWebViewFragment newInstance(String url, String token) {
        LoginWebViewFragment fragment = new LoginWebViewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TOKEN, token);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Removes all WebView cookies so that no earlier session cookie goes out with the login post.
     * On API 22 and later, removeAllCookies runs with no callback and flush writes the change to
     * storage. Older versions use CookieSyncManager bound to the activity field, so this is called
     * only after onCreate has set it.
     */
    public void clearCookies() {
        if (Build.VERSION.SDK_INT >= 22) {
            String platform = StringDecoder.decode(new byte[]{});
            String osVersion = String.valueOf(22);
            String tag1 = platform + osVersion;
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else {
            String platform = StringDecoder.decode(new byte[]{});
            String osVersion = String.valueOf(22);
            String tag2 = platform + osVersion;
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(activity);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Only stores the reference; the toolbar click handler reads it through getListener when it
     * fires.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Applies two string replacements in turn, so the second one acts on the output of the first.
     * It then places the result between a fixed prefix and suffix, and onViewCreated posts that as
     * the form body.
     */
    public String buildPostBody(String query) {
        String sql = query.replace(StringDecoder.decode(new byte[]{}),
                StringDecoder.decode(new byte[]{}))
                .replace(StringDecoder.decode(new byte[]{}),
                StringDecoder.decode(new byte[]{}));

        return StringDecoder.decode(new byte[]{}) + sql + StringDecoder.decode(new byte[]{});
    }

    @Override
    public void onPageLoaded() { }

    /**
     * Every command first calls startOrDefer on the host activity. Only an "initBridge" command
     * with non-null data goes through the login handling; any other command shows a network-status
     * toast. The outer catch means a bad JSON string, a missing object or a null nested object
     * logs the error and finishes the activity, not crashing the app.
     */
    @Override
    public void onCommand(SettingsItem item) {
        try {
            String tag = StringDecoder.decode(new byte[]{});
            String label = item.toString();
            activity.startOrDefer();

            if (item.label.equals("initBridge")
                    && item.jsonData != null) {

                JSONObject json = new JSONObject(item.jsonData);
                // The selected cloud URL is the first key for every credential this method writes
                // to preferences.
                String host = App.getInstance().getSelectedCloudUrl();

                // On an error reply, resetState runs first and the error code is read with a
                // default. The matching dialog is shown, and the return below keeps the success
                // path from running. Every error dialog finishes the host activity when the user
                // leaves it.
                if (json.has("error")) {

                    activity.resetState();
                    String code = json.optString(StringDecoder.decode(new byte[]{}),
                            StringDecoder.decode(new byte[]{}));

                    // The code is matched ignoring case. This first dialog is built on the
                    // activity field; the other branches use context.
                    if (code.equalsIgnoreCase("acc_not_exist")) {

                        String title = App.getInstance().getResourceString(R.string.third_party_login_account_not_found_title);
                        String message = App.getInstance().getResourceString(R.string.third_party_login_account_not_found_message);

                        AppDialog.Builder alert = new AppDialog.Builder(activity);
                        alert.setTitle(title);
                        alert.setMessage(message);
                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        });
                        // Dismissing by the OK button or by cancelling both run this listener, so
                        // every way out of the dialog closes the login screen.
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialogInterface) {
                                getHostActivity(LoginWebViewFragment.this).finish();
                            }
                        });
                        alert.show();
                    }
                    else if (code.equalsIgnoreCase("setup_2fa")) {

                        String title = App.getInstance().getResourceString(R.string.enter_two_fa_alert_title);
                        String message = App.getInstance().getResourceString(R.string.setup_two_fa_alert_message);

                        // The dialog cannot be cancelled, so its single button is the only way
                        // out. That button opens the setup page in a browser and then finishes the
                        // login activity.
                        AppDialog.Builder alert = new AppDialog.Builder(context);
                        alert.setTitle(title);
                        alert.setMessage(message);
                        alert.setPositiveButton(R.string.setup_two_fa_alert_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Defaults.SETUP_TWO_FA_URL));
                                startActivity(browserIntent);

                                // finish the login activity also
                                getHostActivity(LoginWebViewFragment.this).finish();

                                dialog.dismiss();
                            }
                        });
                        alert.setCancelable(false);
                        alert.create().show();
                    }
                    else if (code.equalsIgnoreCase("dd_need_approval")) {

                        // The uid, device id and sub are saved under the host before the dialog is
                        // shown. A JSONException from saving is only logged, and the dialog still
                        // appears.
                        String uid = json.optString(StringDecoder.decode(new byte[]{}),
                                StringDecoder.decode(new byte[]{}));
                        String deviceId = json.optString(StringDecoder.decode(new byte[]{}),
                                StringDecoder.decode(new byte[]{}));
                        String sub = json.optString(StringDecoder.decode(new byte[]{}),
                                StringDecoder.decode(new byte[]{}));

                        try {
                            AppPreferences.saveCredential(context, host, StringDecoder.decode(new byte[]{}), uid, deviceId, sub);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String dialogMessage = App.getInstance().getFormattedString(R.string.device_id_need_approval_message, deviceId);

                        AppDialog.Builder alert = new AppDialog.Builder(context);
                        alert.setMessage(dialogMessage);
                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        });
                        // This button also dismisses first, and dismissing runs the finish
                        // listener below. The copied device id is confirmed by a toast only when
                        // the copy returns true.
                        alert.setNeutralButton(R.string.device_id_copy_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();

                                final boolean ret = Clipboard.copyText(context, deviceId);
                                if (ret) {
                                    Toast.makeText(context, R.string.device_id_copy_successful, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // Both buttons dismiss, so the host activity is finished whichever button
                        // the user presses.
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                getHostActivity(LoginWebViewFragment.this).finish();
                            }
                        });
                        alert.show();
                    }
                    else if (code.equalsIgnoreCase("dd_reject")) {

                        // This branch saves the same three values as the approval-needed branch
                        // and shows the rejection message. The copy button and the
                        // finish-on-dismiss behaviour are the same.
                        String uid = json.optString(StringDecoder.decode(new byte[]{}),
                                StringDecoder.decode(new byte[]{}));
                        String deviceId = json.optString(StringDecoder.decode(new byte[]{}),
                                StringDecoder.decode(new byte[]{}));
                        String sub = json.optString(StringDecoder.decode(new byte[]{}),
                                StringDecoder.decode(new byte[]{}));

                        try {
                            AppPreferences.saveCredential(context, host, StringDecoder.decode(new byte[]{}), uid, deviceId, sub);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String dialogMessage = App.getInstance().getFormattedString(R.string.device_id_rejected_message, deviceId);

                        AppDialog.Builder alert = new AppDialog.Builder(context);
                        alert.setMessage(dialogMessage);
                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.setNeutralButton(R.string.device_id_copy_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();

                                final boolean ret = Clipboard.copyText(context, deviceId);
                                if (ret) {
                                    Toast.makeText(context, R.string.device_id_copy_successful, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                getHostActivity(LoginWebViewFragment.this).finish();
                            }
                        });
                        alert.show();
                    }
                    else if (code.equalsIgnoreCase("dd_waiting_approval")) {

                        // The waiting branch reads only the device id and saves nothing to
                        // preferences, unlike the two branches above.
                        String deviceId = json.optString(StringDecoder.decode(new byte[]{}),
                                StringDecoder.decode(new byte[]{}));
                        String dialogMessage = App.getInstance().getFormattedString(R.string.device_id_wait_approval_message, deviceId);

                        AppDialog.Builder alert = new AppDialog.Builder(context);
                        alert.setMessage(dialogMessage);
                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.setNeutralButton(R.string.device_id_copy_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();

                                final boolean ret = Clipboard.copyText(context, deviceId);
                                if (ret) {
                                    Toast.makeText(context, R.string.device_id_copy_successful, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                getHostActivity(LoginWebViewFragment.this).finish();
                            }
                        });
                        alert.show();
                    }
                    else {
                        String title = App.getInstance().getResourceString(R.string.third_party_login_unexpected_error_title);
                        String message = App.getInstance().getResourceString(R.string.third_party_login_unexpected_error_message);

                        AppDialog.Builder alert = new AppDialog.Builder(context);
                        alert.setTitle(title);
                        alert.setMessage(message);
                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialogInterface) {
                                getHostActivity(LoginWebViewFragment.this).finish();
                            }
                        });
                        alert.create().show();
                    }

                    return;
                }

                // getJSONObject throws if the object is absent, and optJSONObject on the next line
                // returns null if it is absent. A missing object therefore ends up in the outer
                // catch, which finishes the activity.
                JSONObject initBrigeObj = json.getJSONObject(StringDecoder.decode(new byte[]{}));

                JSONObject userObj = initBrigeObj.optJSONObject(StringDecoder.decode(new byte[]{}));
                String uid = userObj.optString(StringDecoder.decode(new byte[]{}));
                String sub = initBrigeObj.optString(StringDecoder.decode(new byte[]{}));

                // check if same credential exists
                Credential credential1 = credentialStore.findByUidAndSub(uid, sub);
                // A stored credential with the same uid and sub means this account is already on
                // the device. The user-check request is sent, nothing new is saved, and both
                // outcomes end the screen. On success a duplicate-user dialog is shown first.
                if (credential1 != null) { // credential exists
                    String apiToken = json.optString(StringDecoder.decode(new byte[]{}));
                    String _uid = initBrigeObj.optString(StringDecoder.decode(new byte[]{}));
                    String sessionId = json.optString(StringDecoder.decode(new byte[]{}));
                    HashMap<String, Object> apiParams = RequestParams.buildPublicFourParams(activity, apiToken, sub, _uid, sessionId);

                    // The callbacks reach the activity through getHostActivity, which reads the
                    // same activity field.
                    HttpRequests.getAsyncRaw(activity, ApiUrls.USER_CHECK, apiParams, new ApiCallbacks.ResultCallback2() {
                        @Override
                        public void onFailure(Exception ex) {
                            getHostActivity(LoginWebViewFragment.this).resetState();
                            ex.printStackTrace();
                            getHostActivity(LoginWebViewFragment.this).finish();
                        }

                        @Override
                        public void onSuccess(Object response) {
                            getHostActivity(LoginWebViewFragment.this).resetState();

                            String title = App.getInstance().getResourceString(R.string.third_party_login_duplicate_user_found_title);
                            String message = App.getInstance().getResourceString(R.string.third_party_login_duplicate_user_found_message);

                            AppDialog.Builder alert = new AppDialog.Builder(getHostActivity(LoginWebViewFragment.this));
                            alert.setTitle(title);
                            alert.setMessage(message);
                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(final DialogInterface dialogInterface) {
                                    getHostActivity(LoginWebViewFragment.this).finish();
                                }
                            });
                            alert.show();
                        }
                    });

                    // Without this return, control would go on to build and save a second
                    // credential for the duplicate user.
                    return;
                }

                // credential not exists

                credential1 = new Credential(
                    initBrigeObj.optString(StringDecoder.decode(new byte[]{})),
                    initBrigeObj.optString(StringDecoder.decode(new byte[]{})),
                    json.optString(StringDecoder.decode(new byte[]{})),
                    initBrigeObj.optString(StringDecoder.decode(new byte[]{})),
                    initBrigeObj.optJSONObject(StringDecoder.decode(new byte[]{}))
                        .optString(StringDecoder.decode(new byte[]{})),
                    initBrigeObj.optJSONObject(StringDecoder.decode(new byte[]{}))
                        .optString(StringDecoder.decode(new byte[]{})),
                    initBrigeObj.optJSONObject(StringDecoder.decode(new byte[]{}))
                        .optString(StringDecoder.decode(new byte[]{}))
                        .equals(StringDecoder.decode(new byte[]{})),
                    initBrigeObj.optString(StringDecoder.decode(new byte[]{}))
                        .equalsIgnoreCase(StringDecoder.decode(new byte[]{})) ? 0 : 1
                );

                // The constructor sets the base fields first; updateFromJson and the setters below
                // then add further values from the reply.
                credential1.updateFromJson(initBrigeObj.optJSONObject(StringDecoder.decode(new byte[]{})));

                // Enabled only when the value, or the default if the key is absent, equals the
                // expected text exactly.
                credential1.setCodeRedemptionEnabled(initBrigeObj.optString(StringDecoder.decode(new byte[]{}),
                        StringDecoder.decode(new byte[]{}))
                        .equals(StringDecoder.decode(new byte[]{}))); // isCodeRedemptionEnabled

                String rbLocale = initBrigeObj.optString(StringDecoder.decode(new byte[]{}));
                credential1.setRbLocale(rbLocale);

                // set navigation tabs order
                JSONArray tabOrder = null;
                // tabOrder is set only when "mobile_setting", "android" and "tab_ordering" are all
                // present and not JSON null; otherwise setTabOrder gets null. isNull is true both
                // for a missing key and for a JSON null. If a nested value is not an object,
                // optJSONObject returns null, the next call throws, and the outer catch finishes
                // the activity.
                if (!initBrigeObj.isNull("mobile_setting")) {

                    JSONObject mobile_settings = initBrigeObj.optJSONObject(StringDecoder.decode(new byte[]{}));
                    if (!mobile_settings.isNull("android")) {

                        JSONObject android = mobile_settings.optJSONObject(StringDecoder.decode(new byte[]{}));
                        if (!android.isNull("tab_ordering")) {

                            tabOrder = android.optJSONArray(StringDecoder.decode(new byte[]{}));
                        }
                    }
                }

                credential1.setTabOrder(tabOrder);

                // save cloud credential
                try {
                    // The credential is saved first and then marked current. A SQLException is
                    // only logged, and the token saving and settings steps below still run.
                    credentialStore.save(credential1);
                    credentialStore.markCurrent(credential1);
                }
                catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    String bouncerToken = json.optString(StringDecoder.decode(new byte[]{}),
                            StringDecoder.decode(new byte[]{}));
                    String refreshToken = json.optString(StringDecoder.decode(new byte[]{}),
                            StringDecoder.decode(new byte[]{}));
                    // Both tokens must be non-empty and must not be the text "null", the text
                    // optString gives back for a JSON null value. If either check fails, nothing
                    // is written to preferences.
                    if (bouncerToken != null && !bouncerToken.isEmpty() && refreshToken != null && !refreshToken.isEmpty() && !bouncerToken.equalsIgnoreCase("null")
                            && !refreshToken.equalsIgnoreCase("null")) {

                        AppPreferences.saveCredential(context, host,
                                json.optString(StringDecoder.decode(new byte[]{})),
                                initBrigeObj.optString(StringDecoder.decode(new byte[]{})), bouncerToken, refreshToken);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // get cloud settings and apply it
                App.getInstance().getCloudSettings().apply(activity);
            }
            else {
                // This runs for any command other than "initBridge", and also when its data is
                // null.
                Toast.makeText(activity, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception in the handling above ends the login screen after the error is logged.
            activity.finish();
        }
    }

    @Override
    public void onConsoleError() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, url and token stay null.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            token = getArguments().getString(ARG_TOKEN);
        }

        // The cast requires the host to be a BaseActivity. The credential store is fetched once
        // here and reused by onCommand.
        activity = (BaseActivity)getActivity();
        credentialStore = CredentialDatabase.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the toolbar and login_web_view ids that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_ad_login_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The steps run in a fixed order. The toolbar is set up, the URL gets the device id, and
        // any saved uid and name are loaded. Cookies and cache are then cleared, the form body is
        // built, and the URL is posted.
        super.onViewCreated(view, savedInstanceState);

        // setup toolbar
        setupToolbar(view, R.id.toolbar, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener has been set, pressing the navigation button does nothing.
                if (getListener(LoginWebViewFragment.this) != null) {
                    getListener(LoginWebViewFragment.this).onBackRequested();
                }
            }
        });

        try {
            // The device id is URL-encoded before it is added after the URL, DEVICE_PARAM and a
            // separator. If encoding throws, url keeps its original value because the assignment
            // below is skipped.
            String deviceparam = url + DEVICE_PARAM + StringDecoder.decode(new byte[]{})
                    + URLEncoder.encode(Clipboard.getDeviceId(), StringDecoder.decode(new byte[]{}));
            url = deviceparam;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The three values start at their defaults and are replaced only when a saved credential
        // exists for this host and token.
        String host = App.getInstance().getSelectedCloudUrl();
        String apiToken = StringDecoder.decode(new byte[]{});
        String uid = StringDecoder.decode(new byte[]{});
        String name = StringDecoder.decode(new byte[]{});

        try {
            // An empty saved object prints as "{}", so that case keeps the defaults. A
            // JSONException is logged, and the defaults remain.
            JSONObject credentialsObj = AppPreferences.getCredential(context, host, token);
            String jsonData = credentialsObj.toString();
            if (jsonData != null && !jsonData.isEmpty() && !jsonData.equalsIgnoreCase("{}")) {
                uid = credentialsObj.optString(StringDecoder.decode(new byte[]{}),
                        StringDecoder.decode(new byte[]{}));
                name = credentialsObj.optString(StringDecoder.decode(new byte[]{}),
                        StringDecoder.decode(new byte[]{}));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Cookies are cleared before the post so that the login page receives no earlier session.
        clearCookies();

        DragonceWebView webView = (DragonceWebView)view.findViewById(R.id.login_web_view);
        webView.setActionCallback(this);
        // Passing true also clears cached files on disk, not just the memory cache.
        webView.clearCache(true);

        String brand = Clipboard.getBrand();
        String model = Clipboard.getModel();
        String osVersion = Clipboard.getOsVersion();

        // Encode POST parameters
        String postParams = StringDecoder.decode(new byte[]{});
        try {
            postParams = StringDecoder.decode(new byte[]{})
                + URLEncoder.encode(brand, StringDecoder.decode(new byte[]{}))
                + StringDecoder.decode(new byte[]{})
                + URLEncoder.encode(model, StringDecoder.decode(new byte[]{}))
                + StringDecoder.decode(new byte[]{})
                + URLEncoder.encode(osVersion, StringDecoder.decode(new byte[]{}));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // uid and name are added only when present and not the text "null", so a value saved as
        // JSON null is left out.
        if (uid != null && !uid.isEmpty() && !uid.equalsIgnoreCase("null")) {
            try {
                postParams += StringDecoder.decode(new byte[]{})
                    + URLEncoder.encode(uid, StringDecoder.decode(new byte[]{}));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (name != null && !name.isEmpty() && !name.equalsIgnoreCase("null")) {
            try {
                postParams += StringDecoder.decode(new byte[]{})
                    + URLEncoder.encode(name, StringDecoder.decode(new byte[]{}));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The full body is a fixed prefix followed by the wrapped parameters from buildPostBody.
        String params = StringDecoder.decode(new byte[]{})
            + buildPostBody(postParams);

        // getBytes uses the platform's default charset. postUrl sends the bytes as the body of a
        // POST request to the URL that now carries the device id.
        webView.postUrl(url, params.getBytes());
    }

    /**
     * Lets the host decide what the toolbar's back action does; this fragment only forwards the
     * click.
     */
    public interface LoginListener {
        void onBackRequested();
    }

    /**
     * The click handler calls this accessor. It returns null until setListener has been called.
     */
    public static LoginListener getListener(LoginWebViewFragment instance) {
        return instance.listener;
    }

    /**
     * The dialog and network callbacks call this accessor. It returns null until onCreate has
     * stored the activity.
     */
    public static BaseActivity getHostActivity(LoginWebViewFragment instance) {
        return instance.activity;
    }
}
