/*
 * Turns the login response into the next step of sign-in. When the next-step field is empty, the
 * login has finished. A Credential is then built from the response, stored and marked current,
 * device details are saved per cloud, and the cloud settings are applied. Any other next-step
 * value opens a dialog for two-factor setup or entry, a wrong code, password expiry, or a
 * device-approval state. Failures are mapped to messages in the activity's error view, or to a
 * delayed notice when there are too many attempts. The listener classes get this object to reach
 * its activity and context.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.network.exception.AccountNotFoundException;
import com.rentavel.dragonce.network.exception.InvalidPasswordException;
import com.rentavel.dragonce.network.exception.InvalidResponseException;
import com.rentavel.dragonce.network.exception.PasswordAttemptExcceedException;
import com.rentavel.dragonce.network.exception.UnknownStatusException;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.AppPreferences;
import unnamed.StringDecoder;
import unnamed.ApiCallbacks;
import unnamed.NoticeDialogs;

public class AuthResultCallback implements ApiCallbacks.ResultCallback2 {

    public final AuthConfirmPasswordActivity activity;
    public final Context context;
    /**
     * Values of the login this callback answers, captured when performLogin builds it.
     */
    public final String userName;
    public final String password;
    public final String loginId;
    /**
     * The cloud URL the request was sent to, used as the key for every saveCredential call.
     */
    public final String selectedCloudUrl;

    public AuthResultCallback(final AuthConfirmPasswordActivity activity, final Context context, final String userName, final String password, final String loginId, final String selectedCloudUrl) {
        this.activity = activity;
        this.context = context;
        this.userName = userName;
        this.password = password;
        this.loginId = loginId;
        this.selectedCloudUrl = selectedCloudUrl;
    }

    @Override
    public void onSuccess(Object response) {
        // Runs before any branch, so it applies to null and non-null responses alike.
        activity.resetState();
        if (response !=null) {
            JSONObject json = (JSONObject) response;
            String next_step = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            // An empty next step means the login is complete. Every other value only shows a
            // dialog and leaves the session unchanged.
            if (next_step.isEmpty()) {
                String userId = json.optString(StringDecoder.decode(new byte[]{}));
                // The last two arguments are derived. The boolean is true when a nested field
                // equals a fixed value. The int is 1 when a top-level field differs, ignoring
                // case, from a fixed value, and 0 otherwise.
                Credential ret = new Credential(userId,
                        json.optString(StringDecoder.decode(new byte[]{})),
                        userName,
                        json.optString(StringDecoder.decode(new byte[]{})),
                        json.optJSONObject(StringDecoder.decode(new byte[]{})).optString(StringDecoder.decode(new byte[]{})),
                        json.optJSONObject(StringDecoder.decode(new byte[]{})).optString(StringDecoder.decode(new byte[]{})),
                        json.optJSONObject(StringDecoder.decode(new byte[]{})).optString(StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{})),
                        !json.optString(StringDecoder.decode(new byte[]{})).equalsIgnoreCase(StringDecoder.decode(new byte[]{})) ? 1 : 0
                );

                ret.updateFromJson(json.optJSONObject(StringDecoder.decode(new byte[]{})));
                ret.setCodeRedemptionEnabled(json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{})));
                ret.setRbLocale(json.optString(StringDecoder.decode(new byte[]{})));
                // Stays null unless the response has the nested android tab ordering. setTabOrder
                // then receives null.
                JSONArray tab_order = null;

                if (!json.isNull("mobile_setting")) {

                    JSONObject mobile_setting = json.optJSONObject(StringDecoder.decode(new byte[]{}));

                    if (!mobile_setting.isNull("android")) {
                        JSONObject android = mobile_setting.optJSONObject(StringDecoder.decode(new byte[]{}));
                        if (android != null && !android.isNull("tab_ordering")) {
                            tab_order = android.optJSONArray(StringDecoder.decode(new byte[]{}));
                        }
                    }
                }

                ret.setTabOrder(tab_order);

                // The credential is saved before it is marked current. An SQLException is only
                // logged, and the flow goes on to apply cloud settings.
                try {
                    AuthConfirmPasswordActivity.getCredentialDao(activity).save(ret);
                    AuthConfirmPasswordActivity.getCredentialDao(activity).markCurrent(ret);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                try {
                    String deviceId = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    String dobHint = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

                    // Both values must be non-empty and not the text "null" (a JSON null read
                    // through optString) before they are stored.
                    if (deviceId != null && !deviceId.isEmpty() && dobHint != null && !dobHint.isEmpty() &&
                            !deviceId.equalsIgnoreCase("null") && !dobHint.equalsIgnoreCase("null") ) {

                        AppPreferences.saveCredential(context, selectedCloudUrl, userName, userId, deviceId, dobHint);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Last step of a completed login. Applying the settings is left to the cloud
                // settings object, given the activity.
                App.getInstance().getCloudSettings().apply(activity);
            } else {
            	// Every non-final outcome clears the guard, so the user can submit again, for
            	// example with a two-factor code.
            	AuthConfirmPasswordActivity.setSubmitting(activity, false);
                if (next_step.equalsIgnoreCase("setup_2fa")) {

                    AppDialog.Builder builder = new AppDialog.Builder(context);
                    builder.setTitle(R.string.enter_two_fa_alert_title);
					builder.setMessage(R.string.setup_two_fa_alert_message);

					builder.setPositiveButton(R.string.setup_two_fa_alert_button, new SetupTwoFaListener(this));
					builder.setCancelable(false);
					AppDialog alertDialog = builder.create();
                    alertDialog.show();

                } else if (next_step.equalsIgnoreCase("enter_2fa")) {
                    // The content root supplies layout parameters, but with false the view is not
                    // attached; the dialog hosts it through setView.
                    View twoFactorView= LayoutInflater.from(context)
                            .inflate(R.layout.dialog_two_factor_request, activity.getContentRoot(), false);

					AppDialog.Builder builder = new AppDialog.Builder(context);
	                builder.setTitle(R.string.enter_two_fa_alert_title);
	                builder.setView(twoFactorView);
					// The listener gets the inflated view so it can read what the user types into
					// it.
					builder.setPositiveButton(R.string.enter_two_fa_alert_button, new TwoFactorSubmitListener(this, twoFactorView));
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setCancelable(false);
					AppDialog alertDialog = builder.create();
					alertDialog.show();
	                
                } else if (next_step.equalsIgnoreCase("wrong_2fa")) {


                    AppDialog.Builder builder = new AppDialog.Builder(context);
                    builder.setTitle(R.string.wrong_two_fa_alert_title);
					builder.setMessage(R.string.wrong_two_fa_alert_message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setCancelable(false);
					AppDialog alertDialog = builder.create();
                    alertDialog.show();
	                
                } else if (next_step.equalsIgnoreCase("pw_expiry")) {


					AppDialog.Builder builder = new AppDialog.Builder(context);
	                builder.setTitle(R.string.pw_expiry_alert_title);
	                builder.setMessage(R.string.pw_expiry_alert_message);
					builder.setPositiveButton(R.string.pw_expiry_alert_button, new PasswordExpiryListener(this));
					builder.setCancelable(false);
					AppDialog alertDialog = builder.create();
				    alertDialog.show();
	                
                } else if (next_step.equalsIgnoreCase("dd_need_approval")) {
                    // Here the request id goes into the slot where a completed login stores the
                    // user id. Device id and hint are stored even when empty.
                    String requestId = "";
                    requestId = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

                    String deviceId = "";
                    deviceId = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    String dobHint = "";
                    dobHint = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

                    try {
                        AppPreferences.saveCredential(context, selectedCloudUrl, userName, requestId, deviceId, dobHint);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

					AppDialog.Builder builder = new AppDialog.Builder(context);
                    // The device id is formatted into the message so the user can see what to
                    // submit for approval.
                    String message = App.getInstance().getString(R.string.device_id_need_approval_message, deviceId);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.device_id_copy_btn, new DeviceIdApprovalCopyListener(this, deviceId));
					builder.show();
			    } else if (next_step.equalsIgnoreCase("dd_reject")) {
                    // Same storage as the approval case, but the message tells the user the device
                    // was rejected.
                    String requestId = "";
                    requestId = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

                    String deviceId = "";
                    deviceId = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                    String dobHint = "";
                    dobHint = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

                    try {
                        AppPreferences.saveCredential(context, selectedCloudUrl, userName, requestId, deviceId, dobHint);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

					AppDialog.Builder builder = new AppDialog.Builder(context);
                    String message = App.getInstance().getString(R.string.device_id_rejected_message, deviceId);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
                    builder.setNegativeButton(R.string.device_id_copy_btn, new DeviceIdRejectCopyListener(this, deviceId));
                    builder.show();
                } else if (next_step.equalsIgnoreCase("dd_waiting_approval")) {

                    String deviceId = "";
                    deviceId = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

                    AppDialog.Builder builder = new AppDialog.Builder(context);
                    String message = App.getInstance().getString(R.string.device_id_wait_approval_message, deviceId);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.device_id_copy_btn, new DeviceIdWaitCopyListener(this, deviceId));
                    builder.show();
                } else {
                    // Any next step not matched above, compared without case, ends in a short
                    // generic toast.
                    Toast.makeText(context, R.string.rb_unexpected_error, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
        	AuthConfirmPasswordActivity.setSubmitting(activity, false);
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Each exception type is checked in its own if. Types not listed are only logged, and the
        // error view stays hidden.
        AuthConfirmPasswordActivity.setSubmitting(activity, false);
        activity.resetState();
        e.printStackTrace();
        if (e instanceof InvalidPasswordException) {
        	
        	AuthConfirmPasswordActivity.getErrorMsgView(activity).setText(App.getInstance().getResourceString(R.string.Password_incorrect));
        	AuthConfirmPasswordActivity.getErrorMsgView(activity).setVisibility(View.VISIBLE);
            
        }

        if(e instanceof AccountNotFoundException){
        	AuthConfirmPasswordActivity.getErrorMsgView(activity).setText(App.getInstance().getResourceString(R.string.Account_not_found));
        	AuthConfirmPasswordActivity.getErrorMsgView(activity).setVisibility(View.VISIBLE);
        }

        if (e instanceof InvalidResponseException) {
            AuthConfirmPasswordActivity.getErrorMsgView(activity).setText( App.getInstance().getFormattedString(R.string.UnexpectedServerResponse, StringDecoder.decode(new byte[]{})));
            AuthConfirmPasswordActivity.getErrorMsgView(activity).setVisibility(View.VISIBLE);
            
        }
        
        if (e instanceof UnknownStatusException) {
        	AuthConfirmPasswordActivity.getErrorMsgView(activity).setText( App.getInstance().getFormattedString(R.string.UnexpectedServerResponse, StringDecoder.decode(new byte[]{})));
        	AuthConfirmPasswordActivity.getErrorMsgView(activity).setVisibility(View.VISIBLE);
            
        }

        if (e instanceof PasswordAttemptExcceedException) {
            // new Handler() posts to the looper of the calling thread. The notice waits 200 ms and
            // opens on the top activity of the app's stack, not on this context.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NoticeDialogs.createDialog(App.getInstance().activityStack.getTopActivity(), "", App.getInstance().getString(R.string.max_password_attempts_exceeded_error_message), true, R.string.general_btn_ok, false, -1, true, new NoticeDialogs.DialogCallback() {
                        @Override
                        public void onPositive(final DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(final DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }, 200L);
        }
    }
}
