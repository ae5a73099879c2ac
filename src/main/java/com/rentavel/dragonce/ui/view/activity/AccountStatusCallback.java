/*
 * Handles the reply to the login-status request sent by
 * SimulationAccountActivity.checkLoginStatus. It decides whether the stored session can be kept,
 * must be rebuilt through a full login, or needs the user's consent before taking it over from
 * another device. Each path calls resetState on the activity first and then ends in one of the two
 * callbacks, either directly or later through the dialog listeners. Those listeners read the
 * activity and both callbacks back from this object's public fields. Any exception while reading
 * the reply is routed to onFailure, so malformed replies also reach the failure callback.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.os.Build;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import org.json.JSONObject;

import unnamed.AppDialog;
import unnamed.Clipboard;
import unnamed.PageLoader;
import unnamed.Callback;
import unnamed.ApiCallbacks;
import unnamed.StringDecoder;

public class AccountStatusCallback implements ApiCallbacks.ResultCallback2 {
    public final SimulationAccountActivity activity;
    public final Callback<Exception> failureCallback;
    public final Callback<Void> successCallback;

    public AccountStatusCallback(SimulationAccountActivity activity, Callback<Exception> failureCallback, Callback<Void> successCallback) {
        this.activity = activity;
        this.failureCallback = failureCallback;
        this.successCallback = successCallback;
    }

    @Override
    public void onFailure(Exception exception) {
        // Reset happens before the callback, in the same order as in onSuccess, so the callback
        // sees the activity after its reset.
        activity.resetState();
        failureCallback.accept(exception);
    }

    @Override
    public void onSuccess(Object result) {
        activity.resetState();

        try {
            // The same object as activity, held under a second name and passed wherever a Context
            // is expected.
            SimulationAccountActivity context = activity;
            JSONObject object = (JSONObject)result;

            // Only a flag equal to "1" takes this branch; any other value, including a missing
            // field for which optString yields an empty string, goes to the else branch and stores
            // the reply as a new session.
            if(object.optString("").equals("1")) {
                // Another device holds the session: ask before taking it over
                if(!object.optString("machine")
                    .equals(Build.MODEL + " " + Clipboard.getDeviceLabel())
                ) {
                    // Non-cancelable, so the user has to pick a button: cancel reports failure,
                    // and OK reruns the full login with the extended device parameters.
                    AppDialog.Builder builder = new AppDialog.Builder(activity)
                        .setTitle(App.getInstance().getResourceString(R.string.rb_confirm_kick_title))
                        .setMessage(App.getInstance().getFormattedString(R.string.rb_confirm_kick_content, object.optString("machine")))
                        .setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel), new KickCancelListener(this))
                        .setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), new ForceLoginConfirmListener(this, context))
                        .setCancelable(false);
                    builder.show();
                }
                else if(PageLoader.getSession(context) != null && !PageLoader.getSession(context).isEmpty()) {
                    // Same device and a non-empty stored session: only the first session value is
                    // refreshed, and null is passed for the second.
                    PageLoader.saveSession(context, object.optString(StringDecoder.decode(new byte[]{})), null);
                    successCallback.accept(null);
                }
                else {
                    // Same device but no stored session, so the full login is needed to obtain
                    // both values.
                    SimulationAccountActivity.relaunchLogin(activity, context, successCallback, failureCallback);
                }
            }
            else {
                // The server did not report an existing session, so both values from the reply are
                // stored before success is reported.
                PageLoader.saveSession(context, object.optString(StringDecoder.decode(new byte[]{}))
                    , object.optString(StringDecoder.decode(new byte[]{})));
                successCallback.accept(null);
            }
        }
        catch (Exception e) {
            // A failed cast or any other error while handling the reply ends here, and onFailure
            // runs resetState a second time before the failure callback.
            onFailure(e);
        }
    }
}
