/*
 * Receives the result of the login request sent by AuthChooseSubscriberActivity.login and drives
 * what happens next. onFailure clears the activity's pending flag and reacts to a few exception
 * types, opening the confirm-password screen or a delayed notice. onSuccess branches on the
 * response's error code: each known code opens a dialog whose listener resubmits, opens the web
 * portal, copies an id or finishes the activity. An empty code means the login succeeded, so a
 * Credential is built from the response, saved and marked current, and the cloud settings are
 * applied.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.network.exception.InvalidPasswordException;
import com.rentavel.dragonce.network.exception.PasswordAttemptExcceedException;
import com.rentavel.dragonce.network.exception.UnknownStatusException;
import com.rentavel.dragonce.network.exception.WrongMobileAppException;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.AppPreferences;
import unnamed.NoticeDialogs;
import unnamed.ApiCallbacks;

public class LoginResultCallback
        implements ApiCallbacks.ResultCallback2
{
    /**
     * The activity that sent the request; the dialog listeners go through this field to resubmit,
     * finish or check the subscriber count.
     */
    public final AuthChooseSubscriberActivity activity;
    /**
     * The same activity passed as Context, used to build dialogs and toasts and cast back to the
     * activity when a listener finishes it.
     */
    public final Context context;
    public final String accountName;
    public final String organization;
    /**
     * The endpoint the request went to; device data is saved under this URL.
     */
    public final String cloudUrl;

    public LoginResultCallback(AuthChooseSubscriberActivity authChooseSubscriberActivity, Context context, String accountName, String organization, String cloudUrl)
    {
        this.activity = authChooseSubscriberActivity;
        this.context = context;
        this.accountName = accountName;
        this.organization = organization;
        this.cloudUrl = cloudUrl;
    }

    @Override
    public void onFailure(Exception e)
    {
        // Clearing the flag first lets login send a new request, which the confirm-password and
        // two-factor paths rely on.
        AuthChooseSubscriberActivity.setRequesting(this.activity, false);
        this.activity.resetState();
        e.printStackTrace();
        // The checks are separate ifs rather than an else chain; an exception matching none of
        // them is only logged.
        if ((e instanceof UnknownStatusException)) {
            Toast.makeText(this.activity, App.getInstance().getFormattedString(R.string.UnexpectedServerResponse, unnamed.StringDecoder.decode(new byte[0])), 1).show();
        }
        if ((e instanceof InvalidPasswordException))
        {
            // Asks the user to confirm the password on a separate screen, passing the account name
            // and the selected subscriber id; its result comes back to onActivityResult under
            // request code 222.
            Intent intent = new Intent(this.activity, AuthConfirmPasswordActivity.class);
            intent.putExtra(unnamed.StringDecoder.decode(new byte[0]), this.accountName);
            intent.putExtra(unnamed.StringDecoder.decode(new byte[0]), AuthChooseSubscriberActivity.getSelectedSubscriberId(this.activity));
            this.activity.startActivityForResult(intent, 222);
            // With a single subscriber the choose screen was never shown, so it is finished
            // instead of staying behind.
            if (AuthChooseSubscriberActivity.getSubscribers(this.activity).size() == 1) {
                this.activity.finish();
            }
        }
        if ((e instanceof WrongMobileAppException)) {
            Toast.makeText(this.activity, App.getInstance().getFormattedString(R.string.UnexpectedServerResponse, unnamed.StringDecoder.decode(new byte[0])), 1).show();
        }
        if ((e instanceof PasswordAttemptExcceedException))
        {
            if (AuthChooseSubscriberActivity.getSubscribers(this.activity).size() == 1) {
                this.activity.finish();
            }
            // new Handler() binds to the calling thread's Looper, so onFailure must run on a
            // thread that has one. After the 200 ms delay the notice is shown on whatever activity
            // is then on top of activityStack, which after the finish above may no longer be this
            // one.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Both buttons only dismiss the notice.
                    NoticeDialogs.createDialog(App.getInstance().activityStack.getTopActivity(), "", App.getInstance().getString(R.string.max_password_attempts_exceeded_error_message), true, R.string.general_btn_ok, false, -1, true, new NoticeDialogs.DialogCallback()
                    {
                        @Override
                        public void onNegative(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }, 200L);
        }
    }

    @Override
    public void onSuccess(Object responseData)
    {
        // State is reset before the response is examined, on the success path and every error path
        // alike.
        this.activity.resetState();
        unnamed.StringDecoder.decode(new byte[0]);
        String.valueOf(responseData == null);
        // A null response falls through to the network-status toast at the end.
        if (responseData != null)
        {
            JSONObject response = (JSONObject)responseData;
            // An empty error code marks a successful login; any other code is handled below and
            // the method returns without saving a credential.
            String error = response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0]));
            String login_uuid;
            String passwordExpiryTitle;
            String passwordExpiryMessage;
            String message;
            if (!error.isEmpty())
            {
                // Cleared here so the resubmission from the two-factor dialog is not blocked by
                // login's guard; the success path leaves the flag as it is.
                AuthChooseSubscriberActivity.setRequesting(this.activity, false);
                // Codes are matched ignoring case; an unknown code only shows a short toast.
                if (error.equalsIgnoreCase("setup_2fa"))
                {
                    // Two-factor must be set up first: the only button opens the web portal, and
                    // the dialog cannot be cancelled.
                    AppDialog.Builder builder = new AppDialog.Builder(this.context);
                    builder.setTitle(R.string.enter_two_fa_alert_title);
                    builder.setMessage(R.string.setup_two_fa_alert_message);
                    builder.setPositiveButton(R.string.setup_two_fa_alert_button, new OpenUrlFinishListener(this));
                    builder.setCancelable(false);
                    builder.create().show();
                }
                else if (error.equalsIgnoreCase("enter_2fa"))
                {
                    // Inflated against the content root with attachToRoot false, so the view gets
                    // that parent's layout params but is added only by the dialog.
                    View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_two_factor_request, this.activity.getContentRoot(), false);
                    AppDialog.Builder builder = new AppDialog.Builder(this.context);
                    builder.setTitle(R.string.enter_two_fa_alert_title);
                    builder.setView(view);
                    // Submit reads the typed code and calls login again with the selected
                    // subscriber; cancel dismisses and, for a single subscriber, finishes the
                    // activity.
                    builder.setPositiveButton(R.string.enter_two_fa_alert_button, new TwoFactorSubmitListener(this, view));
                    builder.setNegativeButton(R.string.cancel, new CancelListener(this));
                    builder.setCancelable(false);
                    builder.create().show();
                }
                else if (error.equalsIgnoreCase("wrong_2fa"))
                {
                    // After a wrong code the user can only acknowledge; with several subscribers
                    // the list stays open so they can submit again.
                    AppDialog.Builder builder = new AppDialog.Builder(this.context);
                    builder.setTitle(R.string.wrong_two_fa_alert_title);
                    builder.setMessage(R.string.wrong_two_fa_alert_message);
                    builder.setPositiveButton(R.string.ok, new WrongTwoFactorOkListener(this));
                    builder.setCancelable(false);
                    builder.create().show();
                }
                else if (error.equalsIgnoreCase("pw_expiry"))
                {
                    // Password has expired; the only button opens the web portal and the dialog
                    // cannot be cancelled.
                    AppDialog.Builder builder = new AppDialog.Builder(this.context);
                    builder.setTitle(R.string.pw_expiry_alert_title);
                    builder.setMessage(R.string.pw_expiry_alert_message);
                    builder.setPositiveButton(R.string.pw_expiry_alert_button, new OpenPasswordUrlListener(this));
                    builder.setCancelable(false);
                    builder.create().show();
                }
                else if (error.equalsIgnoreCase("dd_need_approval"))
                {
                    // Login id, device id and salt from the response are saved for this cloud URL
                    // and account before the dialog is built; a JSONException is logged and the
                    // dialog still appears.
                    login_uuid = response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0]));
                    String dd_device_id = response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0]));
                    String dd_device_id_salt = response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0]));
                    try
                    {
                        AppPreferences.saveCredential(this.context, this.cloudUrl, this.accountName, login_uuid, dd_device_id, dd_device_id_salt);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // The message embeds the device id, and the negative button copies that same
                    // id to the clipboard.
                    passwordExpiryTitle = App.getInstance().getFormattedString(R.string.device_id_need_approval_message, dd_device_id);
                    AppDialog.Builder builder = new AppDialog.Builder(this.context);
                    builder.setMessage(passwordExpiryTitle);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.device_id_copy_btn, new CopyApprovalIdListener(this, dd_device_id));
                    builder.show();
                }
                else if (error.equalsIgnoreCase("dd_reject"))
                {
                    // A rejected device is recorded the same way as one needing approval, only
                    // with a different message and copy listener.
                    login_uuid = response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0]));
                    String dd_device_id = response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0]));
                    String dd_device_id_salt = response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0]));
                    try
                    {
                        AppPreferences.saveCredential(this.context, this.cloudUrl, this.accountName, login_uuid, dd_device_id, dd_device_id_salt);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    passwordExpiryTitle = App.getInstance().getFormattedString(R.string.device_id_rejected_message, dd_device_id);
                    AppDialog.Builder builder = new AppDialog.Builder(this.context);
                    builder.setMessage(passwordExpiryTitle);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.device_id_copy_btn, new CopyRejectIdListener(this, dd_device_id));
                    builder.show();
                }
                else if (error.equalsIgnoreCase("dd_waiting_approval"))
                {
                    // Only the login id is read here and nothing is saved; both the message and
                    // the copy button use that login id.
                    login_uuid = response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0]));
                    String content = App.getInstance().getFormattedString(R.string.device_id_wait_approval_message, login_uuid);
                    AppDialog.Builder builder = new AppDialog.Builder(this.context);
                    builder.setMessage(content);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.device_id_copy_btn, new CopyWaitingIdListener(this, login_uuid));
                    builder.show();
                }
                else
                {
                    // Toast duration 0 is LENGTH_SHORT.
                    Toast.makeText(this.context, R.string.rb_unexpected_error, 0).show();
                }
                return;
            }
            // Reached only with an empty error code; these values feed the Credential constructor
            // in this order.
            login_uuid = response.optString(unnamed.StringDecoder.decode(new byte[0]));
            passwordExpiryTitle = response.optString(unnamed.StringDecoder.decode(new byte[0]));
            passwordExpiryMessage = response.optString(unnamed.StringDecoder.decode(new byte[0]));
            JSONObject userJson = response.optJSONObject(unnamed.StringDecoder.decode(new byte[0]));
            message = userJson.optString(unnamed.StringDecoder.decode(new byte[0]));
            String orgAdmin = userJson.optString(unnamed.StringDecoder.decode(new byte[0]));
            // isOrgAdmin is true only when the field equals a fixed value exactly, case included.
            boolean isOrgAdmin = userJson.optString(unnamed.StringDecoder.decode(new byte[0])).equals(unnamed.StringDecoder.decode(new byte[0]));
            String cloudSecurityServer = response.optString(unnamed.StringDecoder.decode(new byte[0]));
            // isSelfHost is 1 when the server field differs from a fixed value, ignoring case, and
            // 0 when it matches.
            int isSelfHost = !cloudSecurityServer.equalsIgnoreCase(unnamed.StringDecoder.decode(new byte[0])) ? 1 : 0;
            Credential credential = new Credential(login_uuid, passwordExpiryTitle, this.accountName, passwordExpiryMessage, message, orgAdmin, Boolean.valueOf(isOrgAdmin), isSelfHost);
            credential.updateFromJson(response.optJSONObject(unnamed.StringDecoder.decode(new byte[0])));
            // Code redemption is on only when the field, or its default when missing, equals a
            // fixed value.
            credential.setCodeRedemptionEnabled(response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0])).equals(unnamed.StringDecoder.decode(new byte[0])));
            String rbLocale = response.optString(unnamed.StringDecoder.decode(new byte[0]));
            credential.setRbLocale(rbLocale);
            JSONArray tabOrder = null;
            // The tab order is taken only when mobile_setting is present and its android object
            // has tab_ordering; a missing level leaves it null, and setTabOrder still receives
            // that null.
            if (!response.isNull("mobile_setting")) {
                JSONObject mobileAppObj = response.optJSONObject(unnamed.StringDecoder.decode(new byte[0]));
                if (!mobileAppObj.isNull("android"))
                {
                    JSONObject androidDetails = mobileAppObj.optJSONObject(unnamed.StringDecoder.decode(new byte[0]));
                    if ((androidDetails != null) && (!androidDetails.isNull("tab_ordering"))) {
                        tabOrder = androidDetails.optJSONArray(unnamed.StringDecoder.decode(new byte[0]));
                    }
                }
            }
            credential.setTabOrder(tabOrder);
            try
            {
                // Saves the credential and then marks it current, in that order; a SQLException is
                // logged and the flow still goes on to store device data and apply settings.
                AuthChooseSubscriberActivity.getCredentialStore(this.activity).save(credential);
                AuthChooseSubscriberActivity.getCredentialStore(this.activity).markCurrent(credential);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
            try
            {
                String dd_device_id = response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0]));
                String dd_device_id_salt = response.optString(unnamed.StringDecoder.decode(new byte[0]), unnamed.StringDecoder.decode(new byte[0]));
                // Device data is stored only when both id and salt are non-empty and neither is
                // the literal text "null".
                if ((dd_device_id != null) && (!dd_device_id.isEmpty()) && (dd_device_id_salt != null) && (!dd_device_id_salt.isEmpty()) && (!dd_device_id.equalsIgnoreCase("null")) && (!dd_device_id_salt.equalsIgnoreCase("null"))) {
                    AppPreferences.saveCredential(this.context, this.cloudUrl, this.accountName, login_uuid, dd_device_id, dd_device_id_salt);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Last step of a successful login, the same call onActivityResult makes after a
            // confirmed password.
            App.getInstance().getCloudSettings().apply(this.activity);
            return;
        }
        // Reached only when the response is null.
        Toast.makeText(this.activity, R.string.please_check_network_status, 1).show();
    }
}
