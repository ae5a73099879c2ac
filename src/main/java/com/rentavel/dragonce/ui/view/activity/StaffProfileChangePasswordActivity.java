/*
 * Lets a staff member change their password. onCreate reads the staff id and account name from the
 * launching intent, makes typing in the two new-password fields hide the shared message label, and
 * asks the staff service for localized password rules to show in a WebView. The done menu item
 * checks connectivity and validates the three fields. It then encrypts the old and new passwords
 * with the staff id and calls verifyAndChangePassword, which fetches a value from the auth service
 * and only then sends the change request. A separate forgot-password dialog calls changePassword,
 * and every outcome is reported in the same R.id.textView label.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.function.Consumer;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppDialog;
import unnamed.AppPreferences;
import unnamed.ChangePasswordCallback;
import unnamed.ForgotPasswordDialogs;
import unnamed.HttpRequests;
import unnamed.NetworkUtil;
import unnamed.PermissionDialogs;
import unnamed.RequestParams;
import unnamed.ApiCallbacks;
import unnamed.StreamUtils;
import unnamed.StringDecoder;

public class StaffProfileChangePasswordActivity extends BaseActivity {
    public Toolbar toolbar;
    /**
     * Passed to StreamUtils.encrypt for both passwords in onOptionsItemSelected; it is null if the
     * launching intent did not carry the extra.
     */
    public String staffId;
    /**
     * Read back through getAccountName when the forgot-password dialog is confirmed.
     */
    public String accountName;
    /**
     * Attached to the new and confirm fields so a key press hides any message in R.id.textView;
     * returning false leaves the event unconsumed, so the key is still handled normally by the
     * field.
     */
    public View.OnKeyListener hideErrorListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            ((TextView)findViewById(R.id.textView)).setVisibility(View.GONE);
            return false;
        }
    } ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_profile_change_password);

        toolbar = setupToolbar(R.id.changepw_toolbar, 0);
        toolbar.setTitle(R.string.title_activity_staff_profile_change_password);

        Intent intent = getIntent();
        // Both values come from string extras looked up by decoded keys, so either is null when
        // the caller omitted it.
        staffId = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
        accountName = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
        intent.getStringExtra(StringDecoder.decode(new byte[]{}));

        findViewById(R.id.new_password_edittext).setOnKeyListener(hideErrorListener);
        findViewById(R.id.confirm_new_password_edittext).setOnKeyListener(hideErrorListener);

        final WebView view = (WebView)findViewById(R.id.password_rules);
        // A fully transparent background lets the rules text sit on the activity's own background.
        view.setBackgroundColor(0x00000000);
        // Runs when the rules request completes; a null result, from a missing data object or a
        // failed request, leaves the WebView blank.
        fetchPasswordRules(this, result -> {
            if(result != null) {
                // The rules text is wrapped between two decoded fragments, then Base64 encoded
                // without padding so loadData receives it in encoded form, with the mime type and
                // encoding also given as decoded strings.
                byte[] asBytes = (StringDecoder.decode(new byte[]{}) + result + StringDecoder.decode(new byte[]{})).getBytes();
                String encoded = Base64.encodeToString(asBytes, Base64.NO_PADDING);
                view.loadData(encoded, StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            }
        });
    }

    /**
     * Sends the forgot-password request for the given email and account to the auth service. A
     * JSON reply whose error_key equals ApiUrls.ERROR_NO_CHANGE_PASSWORD shows the no-change
     * message. Any other successful reply, JSON or not, shows the success message, and a failure
     * logs the exception and shows the failure message.
     */
    public final void changePassword(final Context context, String email, String accountName) {
        HttpRequests.getAsyncOnCurrentLooper(
                context,
                ApiUrls.AUTH_SERVICE,
                RequestParams.forgotPassword(context, email, accountName),
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result instanceof JSONObject) {
                            JSONObject responseObj = (JSONObject) result;
                            // optString with a default never returns null here, so the equals
                            // check cannot throw when the key is missing.
                            String errorMsgKey = responseObj.optString("error_key", "");

                            if(errorMsgKey.equals(ApiUrls.ERROR_NO_CHANGE_PASSWORD)){
                                TextView error = (TextView) findViewById(R.id.textView);
                                error.setText(R.string.error_no_change_pw_message);
                                findViewById(R.id.textView).setVisibility(View.VISIBLE);


                                // Returning here keeps showForgetPwSuccess from overwriting the
                                // error just shown.
                                return;
                            }

                        }
                        showForgetPwSuccess();
                    }
                    @Override
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();
                        showForgetPwFailure();
                    }
                }

        );
    }
    /**
     * Chains two requests after calling startOrDefer. It first fetches a value from the auth
     * service, then passes that value, with the plaintext new password and both encrypted
     * passwords, to the staff service's change request. ChangePasswordCallback handles that reply.
     */
    public final void verifyAndChangePassword(Context context, String newPassword, String newPwEncrypted, String oldPwEncrypted) {

        startOrDefer();
        fetchCurrentPassword(context, result -> {
            // Null arrives only when the auth request failed, because optString returns an empty
            // string rather than null for a missing key; the failure is shown as a wrong current
            // password after resetState.
            if(result == null){
                resetState();

                TextView notmatch = (TextView) findViewById(R.id.textView);
                notmatch.setText(R.string.wrong_password);

                findViewById(R.id.textView).setVisibility(View.VISIBLE);
                return;
            }
            HttpRequests.getAsyncOnCurrentLooper(
                    context,
                    ApiUrls.STAFF_SERVICE,
                    RequestParams.changePassword(context, newPassword, newPwEncrypted, oldPwEncrypted, result),
                    new ChangePasswordCallback(this, context));
        });

    }

    /**
     * Asks the auth service for RequestParams.currentPassword and hands the consumer the string
     * stored under a decoded key, or null on failure. The success path casts the result straight
     * to JSONObject.
     */
    public final void fetchCurrentPassword(final Context context, final Consumer<String> consumer) {
        HttpRequests.getAsyncOnCurrentLooper(
                context,
                ApiUrls.AUTH_SERVICE,
                RequestParams.currentPassword(context),
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onSuccess(Object result) {
                        String passwordRules = ((JSONObject)result).optString(
                                StringDecoder.decode(new byte[]{})
                        );
                        consumer.accept(passwordRules);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        consumer.accept(null);
                    }
                });
    }

    /**
     * Requests the password rules from the staff service and picks one localized string from the
     * reply's nested data object. The consumer gets null when that object is absent or the request
     * fails. Otherwise it gets the chosen string, or the decoded fallback that optString returns
     * when the key is missing.
     */
    public final void fetchPasswordRules(final Context context, final Consumer<String> consumer) {
        HttpRequests.getAsyncOnCurrentLooper(
                context,
                ApiUrls.STAFF_SERVICE,
                RequestParams.passwordRules(context),
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject json = (JSONObject)result;
                        JSONObject dataJson = json.optJSONObject(StringDecoder.decode(new byte[]{}));
                        if(dataJson != null){
                            Locale locale = AppPreferences.getLocale(context);
                            String passwordRules;
                            // The checks use ==, so they match only when AppPreferences.getLocale
                            // returns these same Locale constant instances. Simplified Chinese
                            // reads one key; Chinese, traditional Chinese or a locale whose
                            // toString is empty read a second key; every other locale reads a
                            // third.
                            if(locale == Locale.SIMPLIFIED_CHINESE) {
                                passwordRules = dataJson.optString(
                                        StringDecoder.decode(new byte[]{}),
                                        StringDecoder.decode(new byte[]{})
                                );
                            }else if(locale == Locale.CHINESE || locale == Locale.TRADITIONAL_CHINESE || locale.toString().equals("")) {
                                passwordRules = dataJson.optString(
                                        StringDecoder.decode(new byte[]{}),
                                        StringDecoder.decode(new byte[]{})
                                );

                            }else{
                                passwordRules = dataJson.optString(
                                        StringDecoder.decode(new byte[]{}),
                                        StringDecoder.decode(new byte[]{})
                                );

                            }

                            consumer.accept(passwordRules);
                        }
                        else{
                            consumer.accept(null);
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        consumer.accept(null);
                    }
                });
    }
    /**
     * Both helpers write to the single R.id.textView label, so whichever message is set last is
     * the one the user sees.
     */
    public void showForgetPwFailure(){
        TextView notmatch = (TextView) findViewById(R.id.textView);
        notmatch.setText(R.string.forget_pw_fail_msg);
        findViewById(R.id.textView).setVisibility(View.VISIBLE);
    }
    public void showForgetPwSuccess(){
        TextView notmatch = (TextView) findViewById(R.id.textView);
        notmatch.setText(R.string.forget_pw_success_msg);
        findViewById(R.id.textView).setVisibility(View.VISIBLE);
    }
    /**
     * Only a click on R.id.textView13 does anything. It opens the forgot-password dialog, whose OK
     * button reads the email from the dialog's editText1 field and submits it with this activity's
     * accountName.
     */
    public void forgetPwListener(View v) {
        switch (v.getId()) {
            case R.id.textView13:
                AppDialog dialog = ForgotPasswordDialogs.createForgotPasswordDialogWithOk(this, null);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, App.getInstance().getResourceString(R.string.ok), (dlg, btn) -> {submitChange(this, this, ((EditText) dialog.findViewById(R.id.editText1)).getText().toString(),getAccountName(this));});
                dialog.show();
                break;
        }
    }
    /**
     * Static relay to changePassword on the given activity; getAccountName below likewise only
     * reads that activity's accountName field.
     */
    public static void submitChange(StaffProfileChangePasswordActivity init, Context context, String email, String accountName) {

        init.changePassword(context, email, accountName);
    }
    public static String getAccountName(StaffProfileChangePasswordActivity init) {
        String account = init.accountName;
        return account;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_staff_profile_change_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Without a connection the done item shows the PermissionDialogs dialog instead of
        // validating or sending anything.
        if (id == R.id.menu_item_done) {

            if (NetworkUtil.isConnected(this)) {

                EditText newPwEdit = (EditText) findViewById(R.id.new_password_edittext);
                EditText confirmNewPwEdit = (EditText) findViewById(R.id.confirm_new_password_edittext);
                EditText OldPwEdit = (EditText) findViewById(R.id.current_password_edittext);

                String newPassword = newPwEdit.getText().toString();
                String confirmNewPassword = confirmNewPwEdit.getText().toString();
                String OldPassword = OldPwEdit.getText().toString();

                // Any empty field, then a mismatch between new and confirm, stops the flow with a
                // message; in both cases the event still goes to the superclass.
                if(newPassword.isEmpty() || confirmNewPassword.isEmpty() || OldPassword.isEmpty()) {
                    TextView notmatch = (TextView) findViewById(R.id.textView);
                    notmatch.setText(R.string.passwords_cannot_be_empty);
                    findViewById(R.id.textView).setVisibility(View.VISIBLE);
                    return super.onOptionsItemSelected(item);
                }
                if(!newPassword.equals(confirmNewPassword)) {
                    TextView notmatch = (TextView) findViewById(R.id.textView);
                    notmatch.setText(R.string.passwords_do_not_match);

                    findViewById(R.id.textView).setVisibility(View.VISIBLE);
                    return super.onOptionsItemSelected(item);

                }else{
                    // Both passwords go through StreamUtils.encrypt with staffId.
                    // verifyAndChangePassword also receives the plaintext new password alongside
                    // the two encrypted values.
                    String newPwEncrypted = StreamUtils.encrypt(staffId, newPassword);

                    String oldPwEncrypted = StreamUtils.encrypt(staffId, OldPassword);

                    verifyAndChangePassword(this, newPassword, newPwEncrypted, oldPwEncrypted);

                }

            } else {
                PermissionDialogs.create(this).show();
            }

        }
        // Reached for every item other than home, including done after the change flow has
        // started, so the superclass always sees those selections.
        return super.onOptionsItemSelected(item);
    }
}
