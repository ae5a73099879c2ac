/*
 * Runs the sign-in screen: a valid email is posted through submitLogin, and the returned
 * subscriber list, minus subscribers already in the local CredentialDatabase, is handed to
 * AuthChooseSubscriberActivity. A forgot-password dialog collects an email for startLogin, which
 * sends password reset parameters and, on an AccessDeniedException, asks for a subscriber and
 * resends with its id. When a default cloud list link is set, onCreate fetches the cloud list and
 * saves the chosen cloud as JSON through AppPreferences. Until selectedCloud is set, the login,
 * forgot-password and third-party taps do nothing. Each request path keeps its own RequestTask, so
 * taps while one is pending are ignored.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.AuthCloudSelectCloudItem;
import com.rentavel.dragonce.data.model.Subscriber;
import com.rentavel.dragonce.network.exception.AccessDeniedException;
import com.rentavel.dragonce.network.exception.AccountNotFoundException;
import com.rentavel.dragonce.network.exception.InvalidPasswordException;
import com.rentavel.dragonce.network.exception.InvalidResponseException;
import com.rentavel.dragonce.network.exception.MissingParameterException;
import com.rentavel.dragonce.network.exception.PasswordAttemptExcceedException;
import com.rentavel.dragonce.network.exception.SystemMaintenanceException;
import com.rentavel.dragonce.network.exception.UnknownStatusException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.AppPreferences;
import unnamed.ApiUrls;
import unnamed.CredentialDatabase;
import unnamed.Defaults;
import unnamed.ForgotPasswordDialogs;
import unnamed.HttpRequests;
import unnamed.NoticeDialogs;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ApiCallbacks;
import unnamed.StreamUtils;
import unnamed.StringDecoder;

/**
 * Screen state lives in public fields that the anonymous listeners and request callbacks read and
 * write; startOrDefer is called before each request is sent, and resetState is called near the
 * start of each of its callbacks.
 */
public class AuthLoginActivity extends BaseActivity {

    /**
     * The email the password reset request is sent for.
     */
    public String email = StringDecoder.decode(new byte[]{});

    /**
     * Pending requests; a new one is only started once the previous one is done.
     */
    public RequestTask loginRequest;
    /**
     * submitRequest guards submitLogin and loginRequest guards startLogin, which sends password
     * reset parameters; because the checks are independent, one of each can be pending at the same
     * time.
     */
    public RequestTask submitRequest;

    // UI references.
    public AutoCompleteTextView usernameField;
    public EditText passwordField;

    public Button loginButton;
    /**
     * Holds the forgot-password dialog built by forgotPasswordListener; subscriberConfirmListener
     * reads the email field from it, and startLogin's callbacks dismiss it on success, on
     * maintenance and on unknown-status failures.
     */
    public AppDialog progressDialog;
    public TextView forgotPasswordLink;
    public TextView errorMessageView;
    public TextView thirdPartyLoginView;
    public TextView selectedCloudNameView;
    /**
     * Local account store opened in onCreate; it supplies username suggestions, decides whether
     * the cloud picker is offered, and is queried by username and subscriber id to drop
     * subscribers that already have an entry.
     */
    public CredentialDatabase accountStore;
    /**
     * Raw text from the cloud list request; it stays null until that request succeeds, and is
     * passed unchanged to AuthMultiCloudActivity, so a picker tap before then passes null.
     */
    public String cloudListJson;
    /**
     * Read from the launching intent in onCreate; it only decides whether the toolbar shows the up
     * arrow.
     */
    public boolean launchedFromSwitch = false;
    /**
     * Index into the list shown by showSubscriberChooser; it is reset to 0 to match the
     * preselected first row, so pressing OK without touching the list picks the first subscriber.
     */
    public int selectedSubscriberIndex = 0;

    /**
     * Wired to the forgot-password dialog's positive button. An empty or malformed entry only
     * opens an error dialog on top and does not dismiss the forgot-password dialog; a valid entry
     * is lowercased, stored in email and sent by startLogin with no subscriber id.
     */
    public View.OnClickListener subscriberConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isValidEmail(((EditText) progressDialog.findViewById(R.id.editText1)).getText().toString())) {
                AppDialog.Builder dialogBuilder = new AppDialog.Builder(AuthLoginActivity.this);
                dialogBuilder.setMessage(R.string.email_format_incorrect);
                dialogBuilder.setPositiveButton(R.string.OK,
                        null);

                dialogBuilder.show();

            } else {
                // Lowercasing matches the login path, which also lowercases the username before
                // sending it.
                email = ((EditText) progressDialog.findViewById(R.id.editText1)).getText().toString().toLowerCase();
                startLogin(email, null);
            }
        }
    };

    /**
     * TextUtils.isEmpty treats both null and an empty sequence as empty, so either returns false
     * before the pattern runs; otherwise the whole input must match Patterns.EMAIL_ADDRESS, so for
     * example text with no '@' fails. Only the format is checked, not whether an account exists.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * With a cloud list link configured, the tap is ignored until a cloud is selected. Otherwise a
     * new dialog is built on every tap and assigned to progressDialog, replacing any earlier
     * reference.
     */
    public View.OnClickListener forgotPasswordListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (!App.getInstance().getDefaultCloudListLink().isEmpty()) {
                if (selectedCloud == null){
                    return ;
                }
            }

            progressDialog = ForgotPasswordDialogs.createForgotPasswordDialogWithOk(AuthLoginActivity.this, null);
            // The positive button is looked up in onShow, once the dialog is showing, and its
            // click is routed to subscriberConfirmListener.
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(subscriberConfirmListener);
                }

            });
            progressDialog.show();
        }
    };

    /**
     * credentialToken is built from the lowercased username and the raw password before
     * validation, so it changes even when the email is rejected. For a valid email, an empty
     * dedicated_mobile_app_id resource sends the token, while a non-empty one sends the app id in
     * its place; both go through submitLogin.
     */
    public View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            if (!App.getInstance().getDefaultCloudListLink().isEmpty()) {
                if (selectedCloud == null){
                    return ;
                }
            }
            credentialToken = StreamUtils.buildCredentialToken(usernameField.getText()
                    .toString().toLowerCase(), passwordField.getText().toString());

            if (!isValidEmail(usernameField.getText().toString())) {
                errorMessageView.setText(App.getInstance().getResourceString(R.string.Email_invalid));
                errorMessageView.setVisibility(View.VISIBLE);
            } else {
                errorMessageView.setVisibility(View.GONE);
                String mobile_app_id = App.getInstance().getString(R.string.dedicated_mobile_app_id);
                if (mobile_app_id.isEmpty()) {
                    HashMap<String, Object> param = RequestParams.buildLoginParams(
                            AuthLoginActivity.this, usernameField.getText().toString().toLowerCase(), credentialToken);

                    submitLogin(param);
                } else {
                    HashMap<String, Object> param = RequestParams.buildAppIdLoginParams(
                            AuthLoginActivity.this, usernameField.getText().toString().toLowerCase(), mobile_app_id);

                    submitLogin(param);
                }
            }

        }
    };

    /**
     * Calls made while an earlier submitRequest is pending are dropped. Failures map to inline
     * messages: an unknown status gets the unexpected-response text, while missing parameter,
     * invalid password and account-not-found all share the incorrect-password text. Apart from the
     * attempts-exceeded dialog, other exception types show nothing.
     */
    public void submitLogin(HashMap<String, Object> param) {

        if (submitRequest == null || submitRequest.isDone()) {
            startOrDefer();

            submitRequest = HttpRequests.getAsyncRaw(AuthLoginActivity.this, ApiUrls.BASE_URL, param,
                    new ApiCallbacks.ResultCallback2() {

                        @Override
                        public void onFailure(Exception e) {
                            resetState();
                            e.printStackTrace();
                            if (e instanceof UnknownStatusException) {
                                TextView errorMsg = ((TextView) findViewById(R.id.errorMsg));
                                errorMsg.setText(App
                                        .getInstance()
                                        .getFormattedString(
                                        R.string.UnexpectedServerResponse,
                                        StringDecoder.decode(new byte[]{})));
                                errorMsg.setVisibility(View.VISIBLE);
                            } else if (e instanceof MissingParameterException
                                    || e instanceof InvalidPasswordException
                                    || e instanceof AccountNotFoundException) {
                                TextView errorMsg = ((TextView) findViewById(R.id.errorMsg));

                                errorMsg.setText(App
                                        .getInstance()
                                        .getResourceString(R.string.Password_incorrect));
                                errorMsg.setVisibility(View.VISIBLE);
                            }

                            if (e instanceof PasswordAttemptExcceedException) {
                                // The attempts-exceeded notice is posted 200 ms later and built on
                                // whichever activity is on top of App's activity stack at that
                                // moment, not necessarily this one; both of its buttons only
                                // dismiss it.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppDialog dialog = NoticeDialogs.createDialog(App.getInstance().activityStack.getTopActivity(),
                                                "",

                                                App.getInstance().getString(R.string.max_password_attempts_exceeded_error_message),
                                                true, R.string.general_btn_ok, false, -1,
                                                true, new NoticeDialogs.DialogCallback() {
                                                    @Override
                                                    public void onPositive(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onNegative(DialogInterface dialog) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        dialog.show();
                                    }
                                }, 200);
                            }

                        }

                        // Expects a JSONObject holding a subscriber array. Worked case: the server
                        // returns three subscribers and two are already stored for this username,
                        // so one remains and AuthChooseSubscriberActivity opens. If all three are
                        // stored, the all-signed-in dialog appears instead. An empty array shows
                        // the invalid-email message, and any parse or cast error is only printed.
                        @Override
                        public void onSuccess(Object msg) {
                            resetState();

                            if (msg != null) {
                                try {
                                    JSONObject jsonResult = (JSONObject) msg;
                                    ArrayList<Subscriber> subscribers = new ArrayList<Subscriber>();
                                    JSONArray subList = jsonResult
                                            .getJSONArray(StringDecoder.decode(new byte[]{}));
                                    if (subList.length() > 0) {

                                        for (int i = 0; i < subList.length(); i++) {
                                            JSONObject entry = subList.getJSONObject(i);
                                            Subscriber mSubscriber = new Subscriber();
                                            mSubscriber.id = entry
                                                    .getString(StringDecoder.decode(new byte[]{}));
                                            mSubscriber.name = entry
                                                    .getString(StringDecoder.decode(new byte[]{}));

                                            subscribers.add(mSubscriber);

                                            // Skip subscribers this account is already signed in to
                                            if (accountStore.listByUidAndSub(usernameField.getText()
                                                    .toString().toLowerCase(), mSubscriber.id).size() > 0) {
                                                subscribers.remove(mSubscriber);
                                            }
                                        }

                                        if (subscribers.size() > 0) {
                                            // The remaining subscribers, the username and
                                            // credentialToken are passed under request code 1,
                                            // which onActivityResult checks.
                                            Intent intent = new Intent(
                                                    AuthLoginActivity.this,
                                                    AuthChooseSubscriberActivity.class);

                                            intent.putExtra(
                                                    StringDecoder.decode(new byte[]{}),
                                                    subscribers);
                                            intent.putExtra(
                                                    StringDecoder.decode(new byte[]{}),
                                                    usernameField.getText()
                                                            .toString().toLowerCase());
                                            intent.putExtra(
                                                    StringDecoder.decode(new byte[]{}),
                                                    credentialToken);

                                            startActivityForResult(intent, 1);
                                        } else {
                                            AppDialog.Builder builder = new AppDialog.Builder(AuthLoginActivity.this);
                                            builder.setTitle(R.string.all_sub_signed_in_title);
                                            builder.setMessage(R.string.all_sub_signed_in_content);
                                            builder.setPositiveButton(R.string.general_btn_ok, null);
                                            builder.show();
                                        }
                                    } else {

                                        errorMessageView.setText(App.getInstance().getResourceString(R.string.Email_invalid));
                                        errorMessageView.setVisibility(View.VISIBLE);

                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else {

                                // A null result is treated as a network problem and shown inline.
                                errorMessageView.setText(App.getInstance().getResourceString(R.string.please_check_network_status));
                                errorMessageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Sends password reset parameters for the email, with subid null on the first attempt and the
     * chosen subscriber's id when showSubscriberChooser resends. Calls made while loginRequest is
     * still pending are dropped.
     */
    public final void startLogin(final String email, final String subid) {

        if (loginRequest == null || loginRequest.isDone()) {
            startOrDefer();

            HashMap<String, Object> params = RequestParams.buildPasswordResetParams(AuthLoginActivity.this, email, subid);

            loginRequest = HttpRequests.getAsync(AuthLoginActivity.this, ApiUrls.BASE_URL, params,
                    new ApiCallbacks.ResultCallback2() {

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            resetState();
                            TextView msgView;
                            // An invalid response shows the same maintenance toast as
                            // SystemMaintenanceException but does not dismiss the dialog.
                            if (e instanceof InvalidResponseException) {
                                NoticeDialogs.showMaintenanceToast(AuthLoginActivity.this);
                            }

                            // An access-denied reply carries a subscriber array. Entries are read
                            // with optString, so a missing key yields an empty string instead of
                            // an exception, and the user is then asked to pick a subscriber. The
                            // forgot-password dialog stays open on this path.
                            if (e instanceof AccessDeniedException) {
                                AccessDeniedException ae = ((AccessDeniedException) e);
                                try {
                                    JSONArray subList = ae.getResponseArray();

                                    ArrayList<Subscriber> subscribers = new ArrayList<Subscriber>();

                                    for (int i = 0; i < subList.length(); i++) {
                                        JSONObject entry = subList.optJSONObject(i);
                                        Subscriber mSubscriber = new Subscriber();
                                        mSubscriber.id = entry
                                                .optString(StringDecoder.decode(new byte[]{}));
                                        mSubscriber.name = entry
                                                .optString(StringDecoder.decode(new byte[]{}));

                                        subscribers.add(mSubscriber);

                                    }

                                    showSubscriberChooser(subscribers);

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }

                            if (e instanceof SystemMaintenanceException) {

                                progressDialog.dismiss();
                                NoticeDialogs.showMaintenanceToast(AuthLoginActivity.this);
                            }
                            // An unknown status closes the dialog and shows the failure text in
                            // the inline error view.
                            if (e instanceof UnknownStatusException) {
                                progressDialog.dismiss();
                                msgView = ((TextView) findViewById(R.id.errorMsg));

                                msgView.setText(R.string.forget_pw_fail_msg);
                                findViewById(R.id.errorMsg).setVisibility(View.VISIBLE);
                            }
                        }

                        // Any non-null result closes the dialog. Only an error_key equal to
                        // ApiUrls.ERROR_NO_CHANGE_PASSWORD gets its own message; every other body,
                        // including one with a different error_key or none at all, shows the
                        // success text.
                        @Override
                        public void onSuccess(Object msg) {
                            StringDecoder.decode(new byte[]{});
                            resetState();

                            if (msg != null) {
                                JSONObject jo = (JSONObject) msg;
                                progressDialog.dismiss();

                                if (jo.optString("error_key", "").equals(ApiUrls.ERROR_NO_CHANGE_PASSWORD)) {
                                    ((TextView) findViewById(R.id.errorMsg)).setText(R.string.error_no_change_pw_message);
                                    findViewById(R.id.errorMsg).setVisibility(View.VISIBLE);
                                } else {
                                    ((TextView) findViewById(R.id.errorMsg)).setText(R.string.forget_pw_success_msg);
                                    findViewById(R.id.errorMsg).setVisibility(View.VISIBLE);
                                }
                            } else {

                                // Unlike submitLogin, a null result here is reported with a toast,
                                // not inline.
                                Toast.makeText(AuthLoginActivity.this,
                                        R.string.please_check_network_status,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Set on each login tap and read by submitLogin's success callback, so it reflects the fields
     * at the last tap, while the username sent alongside it is re-read from the field when the
     * response arrives.
     */
    public String credentialToken;

    /**
     * Lists subscriber names in a single-choice dialog with the first row preselected. OK resends
     * the reset request for the stored email with the chosen subscriber's id, and Cancel only
     * closes the dialog.
     */
    public final void showSubscriberChooser(final ArrayList<Subscriber> subscribers) {
        selectedSubscriberIndex = 0;
        AppDialog.Builder builder = new AppDialog.Builder(AuthLoginActivity.this);
        builder.setTitle(App.getInstance().getResourceString(R.string.choose_subscriber));

        String[] sub_names = new String[subscribers.size()];

        for (int i = 0; i < subscribers.size(); i++) {
            sub_names[i] = subscribers.get(i).name;
        }

        builder.setSingleChoiceItems(new ArrayAdapter<String>(AuthLoginActivity.this,
                        android.R.layout.select_dialog_singlechoice, sub_names),
                0,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        selectedSubscriberIndex = which;
                    }
                });

        builder.setPositiveButton(App.getInstance().getResourceString(R.string.OK),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startLogin(email, subscribers.get(selectedSubscriberIndex).id);

                        dialog.dismiss();

                    }
                }
        );
        builder.setNegativeButton(App.getInstance().getResourceString(R.string.Cancel), null);
        builder.show();
    }

    /**
     * Stays null until a cloud is read from AppPreferences or picked from the fetched list. While
     * a cloud list link is configured, null blocks the login, forgot-password, third-party and
     * cloud-picker taps.
     */
    public AuthCloudSelectCloudItem selectedCloud = null;

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Request code 2 comes from the cloud picker: the saved cloud is re-read from
        // AppPreferences whatever the result code, and an empty saved value leaves selectedCloud
        // unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    data.getBooleanExtra(
                            "loginSuccess", false);
                }
                break;
            case 2:
                //check the result of selecting cloud
                try {
                    String cloudSelected = AppPreferences.getAccessToken(AuthLoginActivity.this);
                    if (!cloudSelected.isEmpty()) {
                        selectedCloud = new AuthCloudSelectCloudItem(new JSONObject(cloudSelected));
                        selectedCloudNameView.setText(selectedCloud.getLabel());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * accountStore is opened before the username adapter, the cloud backfill and the picker check,
     * because all three query it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getResources();

        usernameField = (AutoCompleteTextView) findViewById(R.id.username_editText);
        passwordField = (EditText) findViewById(R.id.password_editText);

        errorMessageView = (TextView) findViewById(R.id.errorMsg);

        forgotPasswordLink = (TextView) findViewById(R.id.textView2);
        loginButton = (Button) findViewById(R.id.loginBtn);
        thirdPartyLoginView = (TextView) findViewById(R.id.login_with_ad);
        forgotPasswordLink.setOnClickListener(forgotPasswordListener);
        loginButton.setOnClickListener(loginClickListener);
        // launchedFromSwitch is read from the intent before the toolbar is set up, since it
        // decides whether the up arrow is shown.
        launchedFromSwitch = getIntent().getBooleanExtra(StringDecoder.decode(new byte[]{}), false);

        super.setupToolbar(R.id.toolbar, android.R.color.transparent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(launchedFromSwitch);

        TextView tp = ((TextView) findViewById(R.id.terms_and_privacy));
        tp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens WebViewHandlerActivity without extras.
                Intent intent = new Intent(AuthLoginActivity.this, WebViewHandlerActivity.class);

                startActivity(intent);

            }
        });

        accountStore = CredentialDatabase.getInstance(this);

        try {

            // Username suggestions are the names kept in accountStore; if listing them throws, the
            // catch below skips setAdapter and the field has no suggestions.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this,
                    R.layout.comp_listitem_login_dropdown,
                    accountStore.listNames());

            usernameField.setAdapter(adapter);

            //Upgrade code here to detect the default cloud when the account exists
            //if there is no cloud has been selected before

            if (accountStore.count() > 0) {
                // When accounts exist but no cloud is saved, a cloud object built from
                // Defaults.DEFAULT_SERVER is saved here. The later read then finds a value, and
                // the cloud list callback, which picks a default only when nothing is saved,
                // leaves it alone.
                String cloudSelected = AppPreferences.getAccessToken(AuthLoginActivity.this);
                if (cloudSelected.isEmpty()) {
                    JSONObject object = new JSONObject();
                    object.put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    object.put(StringDecoder.decode(new byte[]{}), Defaults.DEFAULT_SERVER);
                    object.put(StringDecoder.decode(new byte[]{}), Defaults.DEFAULT_SERVER);

                    AppPreferences.saveAccessToken(AuthLoginActivity.this, object.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cloudListJson = null;

        ViewGroup cloudListArea = (ViewGroup) findViewById(R.id.cloud_list_area);
        // A non-empty default cloud list link turns on the cloud picker area; otherwise the area
        // is hidden and the selectedCloud gates never block.
        if (!App.getInstance().getDefaultCloudListLink().isEmpty()) {
            ImageView cloudListIcon = (ImageView) findViewById(R.id.cloud_list_right_icon);
            selectedCloudNameView = (TextView) findViewById(R.id.selected_cloud_name);

            // A failed cloud list request saves and selects the bundled default_cloud_object,
            // replacing any cloud saved earlier.
            HttpRequests.getAuthenticated(new ApiCallbacks.ResultCallback2() {

                @Override
                public void onFailure(Exception e) {
                    // Fall back to the bundled default cloud
                    try {
                        String defaultCloud = App.getInstance().getResourceString(R.string.default_cloud_object);
                        AppPreferences.saveAccessToken(App.getInstance(), defaultCloud);
                        selectedCloud = new AuthCloudSelectCloudItem(new JSONObject(defaultCloud));
                        selectedCloudNameView.setText(selectedCloud.getLabel());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Object msg) {
                    // A cloud is picked only when nothing is saved yet. Every entry with default
                    // true is saved in turn, so with two such entries the later one ends up saved
                    // and selected; with none, the bundled default_cloud_object is used. A result
                    // that is not a String is ignored.
                    if (msg instanceof String) {
                        cloudListJson = (String) msg;
                        try {
                            JSONArray clouds = new JSONArray((String) msg);
                            if (AppPreferences.getAccessToken(AuthLoginActivity.this).isEmpty()) {
                                for (int i = 0; i < clouds.length(); i++) {
                                    JSONObject cloud = clouds.optJSONObject(i);
                                    if (cloud.optBoolean("default", false)) {
                                        AppPreferences.saveAccessToken(AuthLoginActivity.this, cloud.toString());
                                        selectedCloud = new AuthCloudSelectCloudItem(cloud);
                                        selectedCloudNameView.setText(selectedCloud.getLabel());
                                    }
                                }
                                if (selectedCloud == null) {
                                    String defaultCloud = App.getInstance().getResourceString(R.string.default_cloud_object);
                                    AppPreferences.saveAccessToken(App.getInstance(), defaultCloud);
                                    selectedCloud = new AuthCloudSelectCloudItem(new JSONObject(defaultCloud));
                                    selectedCloudNameView.setText(selectedCloud.getLabel());
                                }
                            }
                            StringDecoder.decode(new byte[]{});
                            String cloudListLog = StringDecoder.decode(new byte[]{}) + msg;
                            StringDecoder.decode(new byte[]{});
                            String selectedCloudLog = StringDecoder.decode(new byte[]{})
                                    + AppPreferences.getAccessToken(AuthLoginActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            try {
                // Reads whatever cloud is saved at this point; if none is saved yet, the label
                // shows the loading text until a cloud list callback sets selectedCloud.
                String cloudSelected = AppPreferences.getAccessToken(this);
                if (!cloudSelected.isEmpty()) {
                    selectedCloud = new AuthCloudSelectCloudItem(new JSONObject(cloudSelected));
                    selectedCloudNameView.setText(selectedCloud.getLabel());
                } else {
                    selectedCloudNameView.setText(App.getInstance().getResourceString(R.string.auth_login_loading));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // With stored accounts the picker icon is hidden and no click listener is set, so
                // the cloud cannot be changed here. Otherwise tapping the area, once selectedCloud
                // is set, opens AuthMultiCloudActivity with the fetched list under request code 2.
                if (accountStore.count() > 0) {
                    cloudListIcon.setVisibility(View.GONE);
                } else {
                    cloudListArea.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (selectedCloud == null) {
                                return;
                            }
                            Intent intent = new Intent(AuthLoginActivity.this, AuthMultiCloudActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("DEFAULT_CLOUD_LIST", cloudListJson);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 2);
                        }
                    });
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            cloudListArea.setVisibility(View.GONE);
        }

        // Shown only when the has_third_party_login flag is set; the tap uses the same
        // selectedCloud gate before opening ThirdPartyLoginActivity in third-party mode.
        if (App.getInstance().getResources().getBoolean(R.bool.has_third_party_login)) {
            thirdPartyLoginView.setVisibility(View.VISIBLE);
            thirdPartyLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!App.getInstance().getDefaultCloudListLink().isEmpty()) {
                        if (selectedCloud == null){
                            return ;
                        }

                    }
                    Intent intent = new Intent(AuthLoginActivity.this, ThirdPartyLoginActivity.class);
                    intent.putExtra(ThirdPartyLoginActivity.EXTRA_LOGIN_TYPE, ThirdPartyLoginActivity.LOGIN_TYPE_THIRD_PARTY);
                    startActivity(intent);
                }
            });
        } else {
            thirdPartyLoginView.setVisibility(View.GONE);
        }
    }
}
