/*
 * Asks the user to re-enter the password for a user name and login id taken from the launching
 * intent, and sends a login request. A link on the screen opens a forgot-password dialog that
 * sends a reset request. The isSubmitting flag stops a second login from starting while one is in
 * flight. AuthResultCallback handles the login response and clears the flag through setSubmitting
 * when the login does not complete. Password resets are limited by pendingRequest instead. The
 * static getters let AuthResultCallback reach the error view and the credential database.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.network.exception.InvalidResponseException;
import com.rentavel.dragonce.network.exception.UnknownStatusException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.ApiUrls;
import unnamed.AppPreferences;
import unnamed.StringDecoder;
import unnamed.CredentialDatabase;
import unnamed.RequestTask;
import unnamed.HttpRequests;
import unnamed.ApiCallbacks;
import unnamed.StreamUtils;
import unnamed.ForgotPasswordDialogs;
import unnamed.RequestParams;

public class AuthConfirmPasswordActivity extends BaseActivity {

    public Button confirmButton;
    public TextView errorMsgView;
    public EditText passwordInput;
	public ImageView backButton;
	public TextView confirmTextView;
    /**
     * userName and loginId are read once in onCreate and used by both the login flow and the reset
     * flow.
     */
    public String userName;
    public String loginId;
    /**
     * Re-entry guard for performLogin: set when a request starts and cleared only through
     * setSubmitting.
     */
    public boolean isSubmitting;

    /**
     * Set at the end of onCreate; AuthResultCallback saves the logged-in Credential here and marks
     * it current.
     */
    public CredentialDatabase credentialDao;

	/**
	 * Last password-reset request; changePassword starts a new one only when this is null or done.
	 */
	public RequestTask pendingRequest;

    /**
     * Forgot-password dialog, kept in a field so its show listener and the reset success callback
     * can reach it.
     */
    public AppDialog dialog;

    public static TextView getErrorMsgView(AuthConfirmPasswordActivity activity) {
        return activity.errorMsgView;
    }

    /**
     * Lets code outside the activity repeat a login with a different two_fa value under the same
     * isSubmitting guard.
     */
    public static void loginWith(AuthConfirmPasswordActivity activity, String username, String password, String loginId, String two_fa) {
        activity.performLogin(username, password, loginId, two_fa);
    }

    public static void setSubmitting(AuthConfirmPasswordActivity activity, boolean submitting) {
        activity.isSubmitting = submitting;
    }

    public static CredentialDatabase getCredentialDao(AuthConfirmPasswordActivity activity) {
        return activity.credentialDao;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_password);
        // Starts unlocked, so a recreated activity does not inherit a stale in-flight state.
        isSubmitting=false;

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and the null is then passed on to
        // both flows.
        userName = intent.getStringExtra(StringDecoder.decode(new byte[]{}));
        loginId = intent.getStringExtra(StringDecoder.decode(new byte[]{}));

        confirmButton = (Button) findViewById(R.id.button1);

        getResources();

        passwordInput = (EditText) findViewById(R.id.editText1);

        confirmTextView = (TextView) findViewById(R.id.textView1);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = ForgotPasswordDialogs.createForgotPasswordDialog(AuthConfirmPasswordActivity.this);

                // The handlers are wired once the dialog is shown; the dialog itself is dismissed
                // only by changePassword's success callback, so a failed reset leaves it open.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        // Pre-fills the name field by looking it up under the view that currently
                        // holds focus in the dialog.
                        EditText editText = (EditText) AuthConfirmPasswordActivity.this.dialog.getCurrentFocus().findViewById(R.id.editText1);
                        editText.setText(userName);

                        AuthConfirmPasswordActivity.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Reads the name as the user left it, so the reset can target an
                                // edited name, while loginId still comes from the intent.
                                EditText editText = (EditText) AuthConfirmPasswordActivity.this.dialog.findViewById(R.id.editText1);
                                String username = editText.getText().toString();
                                changePassword(username, loginId);

                            }

                        });
                    }
                });
                dialog.show();

            }
        });

	    backButton = (ImageView) findViewById(R.id.backButton);
	    backButton.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			    // Result code 0 equals Activity.RESULT_CANCELED, so the caller sees the back arrow
			    // as a cancellation.
			    setResult(0);
			    finish();
		    }
	    });


        errorMsgView = (TextView) findViewById(R.id.errorMsg);
        confirmButton.setOnClickListener(submitListener);

        credentialDao = CredentialDatabase.getInstance(this);
    }

    public View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The decoded value is discarded.
            StringDecoder.decode(new byte[]{});

			errorMsgView.setVisibility(View.GONE);

            // The password is encoded together with the user name, and only the encoded value
            // travels to performLogin and AuthResultCallback.
            String password = StreamUtils.encodePassword(userName, passwordInput.getText().toString());

            performLogin(userName, password, loginId, StringDecoder.decode(new byte[]{}));

        }
    };

    public final void performLogin(String username, String password, String loginId, String two_fa) {

        if (!isSubmitting) {

            isSubmitting = true;

            startOrDefer();

            // The cloud URL is read once and handed to the callback, so credentials saved from the
            // response go under the same cloud the request used.
            String cloudUrl = App.getInstance().getSelectedCloudUrl();

            String credentialstring = StringDecoder.decode(new byte[]{});

            StringDecoder.decode(new byte[]{});

            // Picks the credential string sent with the login. If the stored object for this login
            // serializes to "{}", the cloud-wide object is used. Otherwise, when one field reads
            // "null", a fixed value is used; in every other case it is the cloud-wide object. If a
            // JSONException is thrown, the value from the earlier decode is kept.
            try {
                JSONObject jsonObj = AppPreferences.getCredential(this, cloudUrl, loginId);
                JSONObject defaultObj = AppPreferences.getCredentials(this, cloudUrl);
                credentialstring = jsonObj.toString();
                // fall back to the stored credentials of the cloud when none are saved for this login
                if (credentialstring == null || credentialstring.isEmpty() || credentialstring.equalsIgnoreCase("{}")) {
                    credentialstring = defaultObj.toString();
                } else {
                    if (jsonObj.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equalsIgnoreCase("null"))
                        credentialstring = StringDecoder.decode(new byte[]{});
                    else
                        credentialstring = defaultObj.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String, Object> postParams = RequestParams.buildLoginParams(this, username, password, loginId, two_fa, credentialstring);

            // The activity is passed both as the activity and as the Context, and the response is
            // handled by AuthResultCallback.
            HttpRequests.getAsyncRaw(this, ApiUrls.API_URL, postParams, new AuthResultCallback(this, this, username, password, loginId, cloudUrl));
        }
    }

    /**
     * Sends a forgot-password request for the given name and login id, with at most one such
     * request in flight.
     */
    public final void changePassword(String username, String loginId) {

		if (pendingRequest == null || pendingRequest.isDone()) {
			startOrDefer();

			pendingRequest = HttpRequests.getAsyncOnCurrentLooper(this, ApiUrls.API_URL,
					RequestParams.buildForgotPasswordParams(AuthConfirmPasswordActivity.this, username, loginId),
					new ApiCallbacks.ResultCallback2() {
						@Override
						public void onSuccess(Object response) {
							StringDecoder.decode(new byte[]{});
                            response.toString();
                            // resetState runs before any UI change, and the dialog is closed
                            // whatever the reply says.
                            resetState();
							JSONObject json = (JSONObject) response;
							dialog.dismiss();
							// A missing error_key reads as "", so any reply that does not carry
							// exactly NO_PASSWORD_CHANGE_ERROR shows the success message.
							if (json.optString("error_key", "").equals(ApiUrls.NO_PASSWORD_CHANGE_ERROR)) {
								((TextView) findViewById(R.id.errorMsg)).setText(R.string.error_no_change_pw_message);
								findViewById(R.id.errorMsg).setVisibility(View.VISIBLE);
							} else {
								((TextView) findViewById(R.id.errorMsg)).setText(R.string.forget_pw_success_msg);
								findViewById(R.id.errorMsg).setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onFailure(Exception e) {
							e.printStackTrace();
							resetState();
							if (e instanceof InvalidResponseException) {
								Toast.makeText(AuthConfirmPasswordActivity.this, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
							}

							if (e instanceof UnknownStatusException) {
								((TextView) findViewById(R.id.errorMsg)).setText(R.string.forget_pw_fail_msg);
								findViewById(R.id.errorMsg).setVisibility(View.VISIBLE);
							}
						}
					});
        }
    }

}
