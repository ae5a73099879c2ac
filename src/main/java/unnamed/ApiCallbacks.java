/*
 * Turns OkHttp responses into calls on a two-method result listener, delivered on a chosen Looper.
 * Each of the four factories returns an okhttp3.Callback that reads the body as text on OkHttp's
 * thread. It then posts to a Handler, checks for HTTP 531, parses the text with parseJsonOrString
 * and, for a JSON object, switches on a string status field to call onSuccess, call onFailure with
 * a typed exception, or show a toast or dialog. The factories differ only in that status table,
 * and the session callback answers most codes with modal dialogs that clear the App simulation
 * account and return to MainActivity. Arrays and plain text go straight to onSuccess, and
 * transport IOExceptions go straight to onFailure.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.SimulationAccount;
import com.rentavel.dragonce.network.exception.AccessDeniedException;
import com.rentavel.dragonce.network.exception.AccountNotFoundException;
import com.rentavel.dragonce.network.exception.InvalidParameterException;
import com.rentavel.dragonce.network.exception.InvalidPasswordException;
import com.rentavel.dragonce.network.exception.InvalidPathException;
import com.rentavel.dragonce.network.exception.InvalidResponseException;
import com.rentavel.dragonce.network.exception.MemoryLimitExceedException;
import com.rentavel.dragonce.network.exception.MissingParameterException;
import com.rentavel.dragonce.network.exception.OperationTooFrequentException;
import com.rentavel.dragonce.network.exception.PasswordAttemptExcceedException;
import com.rentavel.dragonce.network.exception.SystemMaintenanceException;
import com.rentavel.dragonce.network.exception.UnknownErrorException;
import com.rentavel.dragonce.network.exception.UnknownStatusException;
import com.rentavel.dragonce.network.exception.VersionOutdatedException;
import com.rentavel.dragonce.network.exception.WrongMobileAppException;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.RBControllerActivity;
import com.rentavel.dragonce.ui.view.activity.RBMobilePageListActivity;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Holder of static factories only. Each returned Callback captures its own arguments, so all
 * per-request state lives in those captures plus the App singleton that the handlers reach into.
 */
public class ApiCallbacks {

    /**
     * Alias for parseJsonOrString used by all four factories. The result is a JSONObject, a
     * JSONArray or the unchanged string, and the factories branch on that runtime type.
     */
    public static Object parseResponse(String jsonString) {
        return parseJsonOrString(jsonString);
    }

    /**
     * Builds the general-purpose callback. The looper decides which thread runs every listener
     * call, toast and dialog, so it must be a thread allowed to touch UI, normally the main one.
     * params is read only for status "-1", where a value from it is handed to LoadingDialogs.
     */
    public static Callback createRequestCallback(final Context context, final ResultCallback2 callback, final HashMap<String, Object> params, final int flag, Looper looper) {
        // One Handler per Callback. Both onResponse and onFailure post through it, so the listener
        // never runs on OkHttp's worker thread.
        final Handler handler = new Handler(looper);

        return new Callback() {
            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                // The body is read to a string here, on OkHttp's thread, because a response body
                // can be consumed only once and reading it blocks. The lambda captures the string
                // rather than the body. An IOException while reading leaves onResponse before
                // anything is posted.
                final String respBody = resp.body().string();
                // Everything below runs on the looper's thread, in the order the tasks were
                // posted.
                handler.post(() -> {
                    // HTTP status 531: memory limit exceeded
                    if (resp.code() == 531) {
                        // Status 531 is checked before parsing, so its body is never inspected.
                        // The user sees a toast, and the listener gets the raw body inside
                        // MemoryLimitExceedException.
                        NoticeDialogs.showMemoryLimitToast(context);
                        callback.onFailure(new MemoryLimitExceedException(respBody));
                    } else {
                        // Parsed on the looper thread after the 531 check. See parseJsonOrString
                        // for the three possible result types.
                        Object respObj = parseResponse(respBody);

                        // Only JSON objects carry a status. Arrays and plain text skip the table
                        // and reach onSuccess in the else branch.
                        if (respObj instanceof JSONObject) {
                            JSONObject respObjJson = (JSONObject) respObj;
                            try {
                                // A body lacking this key is rejected as InvalidResponseException.
                                // The throw is caught below and delivered through onFailure like
                                // any other error.
                                if (!respObjJson.has("")) {
                                    throw new InvalidResponseException(respBody);
                                }

                                // optString never throws. A missing status becomes an empty string
                                // and falls to the default branch. A numeric 0 in the JSON is
                                // rendered as the text "0", so number and string statuses match
                                // the same cases.
                                String statusCode = respObjJson.optString(StringDecoder.decode(new byte[]{}));
                                // Every case except "-1" calls the listener directly. "-1" hands
                                // the listener to LoadingDialogs instead.
                                switch (statusCode) {
                                    // Only "0" counts as success. The whole JSON object, status
                                    // field included, is passed on.
                                    case "0":
                                        callback.onSuccess(respObjJson);
                                        break;
                                    case "2":
                                        callback.onFailure(new AccessDeniedException(respBody));
                                        break;
                                    case "1":
                                        callback.onFailure(new InvalidParameterException(respBody));
                                        break;
                                    case "-2":
                                        callback.onFailure(new MissingParameterException(respBody));
                                        break;
                                    case "3":
                                        callback.onFailure(new AccountNotFoundException(respBody));
                                        break;
                                    case "-5":
                                        // The toast is queued before the listener runs.
                                        NoticeDialogs.showMaintenanceToast(context);
                                        callback.onFailure(new SystemMaintenanceException(respBody));
                                        break;
                                    case "-4":
                                        // The dialog is given the store link from App, and the
                                        // listener is still told through VersionOutdatedException.
                                        NoticeDialogs.showVersionTooOldDialog(context, App.getInstance().getPlayStoreLink());
                                        callback.onFailure(new VersionOutdatedException(respBody));
                                        break;
                                    case "-3":
                                        callback.onFailure(new OperationTooFrequentException(respBody));
                                        break;
                                    case "-1":
                                        // The value is looked up in the request params by a
                                        // decoded key and cast to String. A missing entry yields
                                        // null, and a non-String value makes the cast throw, which
                                        // the catch below turns into onFailure.
                                        String logoutPath = (String) params.get(StringDecoder.decode(new byte[]{}));
                                        // No exception is raised for this status. Whatever the
                                        // listener receives for it comes through LoadingDialogs.
                                        LoadingDialogs.show(context, logoutPath, true, callback);
                                        break;
                                    case "-6":
                                        callback.onFailure(new InvalidPathException(respBody));
                                        break;
                                    case "4":
                                        // The exception is built first so its parsed response text
                                        // can become the dialog message. When that text is null or
                                        // empty, the App store link is shown instead.
                                        WrongMobileAppException e = new WrongMobileAppException(respBody);
                                        String message = e.getResponseText() != null && !e.getResponseText().isEmpty() ? e.getResponseText() :
                                                App.getInstance().getPlayStoreLink();
                                        NoticeDialogs.showWrongAppDialog(context, message);
                                        callback.onFailure(e);
                                        break;
                                    // Any unlisted status, including the empty string from a
                                    // missing field, becomes UnknownStatusException carrying the
                                    // raw body.
                                    default:
                                        callback.onFailure(new UnknownStatusException(respBody));
                                        break;
                                }
                            } catch (Exception e) {
                                // Catches the InvalidResponseException above, a ClassCastException
                                // from the params lookup and anything thrown by onSuccess itself.
                                // A listener that throws in onSuccess therefore also receives
                                // onFailure.
                                callback.onFailure(e);
                            }
                        } else {
                            // Arrays and non-JSON text are treated as success. The listener gets a
                            // JSONArray or the raw String and has to check the type.
                            try {
                                callback.onSuccess(respObj);
                            } catch (Exception e) {
                                callback.onFailure(e);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors such as timeouts or refused connections are posted unchanged,
                // with no toast or dialog.
                handler.post(() -> callback.onFailure(e));
            }
        };
    }

    /**
     * Same flow as createRequestCallback with a different status table. No params are needed,
     * status "1" may toast first, and "-1", "-6" and "4" behave differently.
     */
    public static Callback createStatusCallback(final Context context, final ResultCallback2 callback, Looper looper) {
        final Handler handler = new Handler(looper);
        return new Callback() {
            @Override
            public void onResponse(Call call, Response resp) throws IOException {

                final String respBody = resp.body().string();
                // Unlike the other factories, parsing happens here on OkHttp's thread before
                // posting, leaving only the checks and the switch for the looper thread.
                final Object respObj = parseResponse(respBody);


                handler.post(() -> {
                    // HTTP status 531: memory limit exceeded
                    if (resp.code() == 531) {
                        NoticeDialogs.showMemoryLimitToast(context);
                        callback.onFailure(new MemoryLimitExceedException(respBody));
                    } else {
                        if (respObj instanceof JSONObject) {
                            JSONObject respObjJson = (JSONObject) respObj;
                            try {
                                if (!respObjJson.has("")) {
                                    throw new InvalidResponseException(respBody);
                                }

                                String statusCode = respObjJson.optString(StringDecoder.decode(new byte[]{}));
                                switch (statusCode) {
                                    case "0":
                                        callback.onSuccess(respObjJson);
                                        break;
                                    case "2":
                                        callback.onFailure(new AccessDeniedException(respBody));
                                        break;
                                    case "1":
                                        // Status "1" has a numeric sub-code read with optInt,
                                        // which gives 0 when the field is absent. Codes 11 and 13
                                        // through 17 add a failure toast; any other value, for
                                        // example 0 or 12, shows none.
                                        switch (respObjJson.optInt(StringDecoder.decode(new byte[]{}))) {
                                            case 11:
                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                            case 17:
                                                Toast.makeText(context, App.getInstance().getResourceString(R.string.failed_to_process), Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                        // Reached for every sub-code, whether or not a toast was
                                        // shown.
                                        callback.onFailure(new InvalidParameterException(respBody));
                                        break;
                                    case "-2":
                                        callback.onFailure(new MissingParameterException(respBody));
                                        break;
                                    case "3":
                                        callback.onFailure(new AccountNotFoundException(respBody));
                                        break;
                                    case "-5":
                                        NoticeDialogs.showMaintenanceToast(context);
                                        callback.onFailure(new SystemMaintenanceException(respBody));
                                        break;
                                    case "-4":
                                        NoticeDialogs.showVersionTooOldDialog(context, App.getInstance().getPlayStoreLink());
                                        callback.onFailure(new VersionOutdatedException(respBody));
                                        break;
                                    case "-3":
                                        callback.onFailure(new OperationTooFrequentException(respBody));
                                        break;
                                    case "-1":
                                        // Passes null where the request callback passes a path
                                        // taken from params.
                                        LoadingDialogs.show(context, null, true, callback);
                                        break;
                                    case "-6":
                                        // With a null click listener, this branch makes no call on
                                        // callback.
                                        NoticeDialogs.showPathUpdateDialog(null);
                                        break;
                                    case "4":
                                        WrongMobileAppException e = new WrongMobileAppException(respBody);
                                        String message = e.getResponseText() != null && !e.getResponseText().isEmpty() ? e.getResponseText() :
                                                App.getInstance().getPlayStoreLink();
                                        // The dialog is attached to the top activity from App's
                                        // activity stack, not to the passed context.
                                        NoticeDialogs.showWrongAppDialog(App.getInstance().activityStack.getTopActivity(), message);
                                        callback.onFailure(e);
                                        break;
                                    default:
                                        callback.onFailure(new UnknownStatusException(respBody));
                                        break;
                                }
                            } catch (Exception e) {
                                callback.onFailure(e);
                            }
                        } else {
                            try {
                                callback.onSuccess(respObj);
                            } catch (Exception e) {
                                callback.onFailure(e);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callback.onFailure(e));
            }
        };
    }

    /**
     * Has its own table. "1" and "2" both map to InvalidPasswordException and "5" maps to
     * PasswordAttemptExcceedException. There are no "-1", "-2", "-3", "-5" or "-6" branches, so
     * those codes end in UnknownStatusException.
     */
    public static Callback createPasswordCallback(final Context context, final ResultCallback2 callback, Looper looper) {
        final Handler handler = new Handler(looper);
        return new Callback() {
            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                final String respBody = resp.body().string();
                handler.post(() -> {
                    // HTTP status 531: memory limit exceeded
                    if (resp.code() == 531) {
                        NoticeDialogs.showMemoryLimitToast(context);
                        callback.onFailure(new MemoryLimitExceedException(respBody));
                    } else {
                        Object respObj = parseResponse(respBody);

                        if (respObj instanceof JSONObject) {
                            JSONObject respObjJson = (JSONObject) respObj;
                            try {
                                if (!respObjJson.has("")) {
                                    throw new InvalidResponseException(respBody);
                                }

                                // The status key is decoded from a fixed byte table; the session
                                // callback uses the same table.
                                String statusCode = respObjJson.optString(StringDecoder.decode(new byte[]{38, 57, -47, -29, -54, -5, -56, -70, 21, -108, 12, 89, 102, -61, 57, -26}));
                                switch (statusCode) {
                                    case "0":
                                        callback.onSuccess(respObjJson);
                                        break;
                                    // Two statuses share one exception, so the listener can tell
                                    // them apart only by the body carried inside it.
                                    case "1":
                                    case "2":
                                        callback.onFailure(new InvalidPasswordException(respBody));
                                        break;
                                    case "3":
                                        callback.onFailure(new AccountNotFoundException(respBody));
                                        break;
                                    case "-4":
                                        NoticeDialogs.showVersionTooOldDialog(context, App.getInstance().getPlayStoreLink());
                                        callback.onFailure(new VersionOutdatedException(respBody));
                                        break;
                                    // In this table "4" means wrong app and "5" means too many
                                    // attempts. In the session table both open version-mismatch
                                    // dialogs, so cases cannot be moved between factories
                                    // unchanged.
                                    case "5":
                                        callback.onFailure(new PasswordAttemptExcceedException(respBody));
                                        break;
                                    case "4":
                                        WrongMobileAppException e = new WrongMobileAppException(respBody);
                                        String message = e.getResponseText() != null && !e.getResponseText().isEmpty() ? e.getResponseText() :
                                                App.getInstance().getPlayStoreLink();
                                        NoticeDialogs.showWrongAppDialog(context, message);
                                        callback.onFailure(e);
                                        break;
                                    default:
                                        callback.onFailure(new UnknownStatusException(respBody));
                                        break;
                                }
                            } catch (Exception e) {
                                callback.onFailure(e);
                            }
                        } else {
                            try {
                                callback.onSuccess(respObj);
                            } catch (Exception e) {
                                callback.onFailure(e);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callback.onFailure(e));
            }
        };
    }

    /**
     * Most codes in this table open non-cancelable dialogs instead of calling the listener. For
     * "2", "3", "4", "5", "8", "9" and "15" the listener is not called, and the dialog button
     * decides what happens next.
     */
    public static Callback createSessionCallback(final Context context, final ResultCallback2 callback, Looper looper) {
        final Handler handler = new Handler(looper);
        return new Callback() {
            @Override
            public void onResponse(Call call, Response resp) throws IOException {
                final String respBody = resp.body().string();
                handler.post(() -> {
                    // HTTP status 531: memory limit exceeded
                    if (resp.code() == 531) {
                        NoticeDialogs.showMemoryLimitToast(context);
                        callback.onFailure(new MemoryLimitExceedException(respBody));
                    } else {
                        Object respObj = parseResponse(respBody);

                        if (respObj instanceof JSONObject) {
                            JSONObject respObjJson = (JSONObject) respObj;
                            try {
                                // Reverses the other factories: when this check fails, the whole
                                // object is passed to onSuccess instead of raising
                                // InvalidResponseException.
                                if (!respObjJson.has("")) {
                                    callback.onSuccess(respObjJson);
                                } else {
                                    // One builder is created before the switch. Only the dialog
                                    // cases configure and show it.
                                    AppDialog.Builder builder = new AppDialog.Builder(context);
                                    String statusCode = respObjJson.optString(StringDecoder.decode(new byte[]{38, 57, -47, -29, -54, -5, -56, -70, 21, -108, 12, 89, 102, -61, 57, -26}));
                                    switch (statusCode) {
                                        case "0":
                                            callback.onSuccess(respObjJson);
                                            break;
                                        case "2":
                                            builder.setTitle(App.getInstance().getResourceString(R.string.rb_token_kick_title));
                                            builder.setMessage(App.getInstance().getResourceString(R.string.rb_token_kick_content));
                                            builder.setCancelable(false);
                                            // Button for the session-kick dialog. It clears the
                                            // simulation account, finishes RBControllerActivity,
                                            // and relaunches MainActivity only if MainActivity is
                                            // then on top.
                                            builder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    App.getInstance().setSimulationAccount(null);
                                                    // Must run before the check below, so that the
                                                    // top-activity test sees the stack after
                                                    // RBControllerActivity is gone.
                                                    App.getInstance().activityStack.finishActivity(RBControllerActivity.class);

                                                    if (App.getInstance().activityStack.getTopActivity() instanceof MainActivity) {
                                                        Intent homeIntent = new Intent(context, MainActivity.class);
                                                        // CLEAR_TOP closes the activities above an existing
                                                        // MainActivity in the task instead of stacking
                                                        // another copy on top.
                                                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        // The extra carries the integer 2 under a decoded
                                                        // key. Every dialog button in this factory sends the
                                                        // same value.
                                                        homeIntent.putExtra(StringDecoder.decode(new byte[]{}), 2);
                                                        context.startActivity(homeIntent);
                                                    }
                                                }
                                            });
                                            builder.show();
                                            break;
                                        case "3":
                                            builder.setTitle(App.getInstance().getResourceString(R.string.rb_user_suspend_title));
                                            builder.setMessage(App.getInstance().getResourceString(R.string.rb_user_suspend_content));
                                            builder.setCancelable(false);
                                            // Suspension dialog. Unlike "2", it relaunches
                                            // MainActivity unconditionally and does not finish
                                            // RBControllerActivity itself, leaving CLEAR_TOP to
                                            // close whatever lies above an existing MainActivity.
                                            builder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    App.getInstance().setSimulationAccount(null);
                                                    Intent homeIntent = new Intent(context, MainActivity.class);
                                                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    homeIntent.putExtra(StringDecoder.decode(new byte[]{}), 2);
                                                    context.startActivity(homeIntent);
                                                }
                                            });
                                            builder.show();
                                            break;
                                        case "4":
                                            builder.setTitle(App.getInstance().getResourceString(R.string.rb_sys_ver_mismatch_title));
                                            builder.setMessage(App.getInstance().getResourceString(R.string.rb_sys_ver_mismatch_content));
                                            builder.setCancelable(false);
                                            // System version mismatch. The download button clears
                                            // the simulation account, opens the store through
                                            // PathType, then returns to MainActivity.
                                            builder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_download), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    App.getInstance().setSimulationAccount(null);
                                                    PathType.openAction(context, PathType.APP_STORE);
                                                    Intent homeIntent = new Intent(context, MainActivity.class);
                                                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    homeIntent.putExtra(StringDecoder.decode(new byte[]{}), 2);
                                                    context.startActivity(homeIntent);
                                                }
                                            });
                                            builder.show();
                                            break;
                                        case "5":
                                            builder.setTitle(App.getInstance().getResourceString(R.string.rb_app_ver_mismatch_title));
                                            builder.setMessage(App.getInstance().getResourceString(R.string.rb_app_ver_mismatch_content));
                                            builder.setCancelable(false);
                                            // The app version mismatch dialog here and the "8"
                                            // maintenance dialog below keep the simulation account
                                            // and only return to MainActivity.
                                            builder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent homeIntent = new Intent(context, MainActivity.class);
                                                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    homeIntent.putExtra(StringDecoder.decode(new byte[]{}), 2);
                                                    context.startActivity(homeIntent);
                                                }
                                            });
                                            builder.show();
                                            break;
                                        case "8":
                                            builder.setTitle(App.getInstance().getResourceString(R.string.rb_app_maintenance_title));
                                            builder.setMessage(App.getInstance().getResourceString(R.string.rb_app_maintenance_content));
                                            builder.setCancelable(false);
                                            builder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent homeIntent = new Intent(context, MainActivity.class);
                                                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    homeIntent.putExtra(StringDecoder.decode(new byte[]{}), 2);
                                                    context.startActivity(homeIntent);
                                                }
                                            });
                                            builder.show();
                                            break;
                                        // In this table maintenance is "6", not "-5", and
                                        // onFailure runs before the toast, the reverse of the
                                        // maintenance branches elsewhere.
                                        case "6":
                                            callback.onFailure(new SystemMaintenanceException(respBody));
                                            NoticeDialogs.showMaintenanceToast(context);
                                            break;
                                        case "1":
                                            // In this table "1" means UnknownErrorException and
                                            // "7" means InvalidParameterException, unlike the
                                            // request callback's table.
                                            callback.onFailure(new UnknownErrorException(respBody));
                                            break;
                                        case "7":
                                            callback.onFailure(new InvalidParameterException(respBody));
                                            break;
                                        case "9":
                                            Toast.makeText(context, R.string.rb_page_not_exist, Toast.LENGTH_SHORT).show();
                                            // Shows a toast and closes RBControllerActivity
                                            // without any listener call.
                                            App.getInstance().activityStack.finishActivity(RBControllerActivity.class);
                                            break;
                                        // Simulation account logged out. The button deletes the
                                        // stored account, then clears it in App and closes both RB
                                        // activities.
                                        case "15":
                                            builder.setTitle(App.getInstance().getResourceString(R.string.rb_simulation_account_logged_out_title));
                                            builder.setMessage(App.getInstance().getResourceString(R.string.rb_simulation_account_logged_out_message));
                                            builder.setCancelable(false);
                                            builder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // The account is read from App before finally clears
                                                        // it. A failure from the database helper is only
                                                        // printed, so the cleanup still runs.
                                                        SimulationAccount account = App.getInstance().getSimulationAccount();
                                                        SimulationAccountDbHelper.getInstance(context).deleteAccount(account);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        // Runs whether or not the delete succeeded, so App
                                                        // never keeps the logged-out account.
                                                        App.getInstance().setSimulationAccount(null);
                                                        App.getInstance().activityStack.finishActivity(RBControllerActivity.class);
                                                        App.getInstance().activityStack.finishActivity(RBMobilePageListActivity.class);

                                                        // Checked after both finishes, so MainActivity is
                                                        // relaunched only when closing them leaves it on
                                                        // top.
                                                        if (App.getInstance().activityStack.getTopActivity() instanceof MainActivity) {
                                                            Intent homeIntent = new Intent(context, MainActivity.class);
                                                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            homeIntent.putExtra(StringDecoder.decode(new byte[]{}), 2);
                                                            context.startActivity(homeIntent);
                                                        }
                                                    }
                                                }
                                            });
                                            builder.show();
                                            break;
                                        case "-6":
                                            // The listener learns of InvalidPathException only
                                            // when the user clicks in the path dialog, not when
                                            // the response arrives.
                                            NoticeDialogs.showPathUpdateDialog(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    callback.onFailure(new InvalidPathException(respBody));
                                                }
                                            });
                                            break;
                                        default:
                                            callback.onFailure(new UnknownStatusException(respBody));
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                                callback.onFailure(e);
                            }
                        } else {
                            // Non-object bodies are handled as in the other factories: passed to
                            // onSuccess, with a throw rerouted to onFailure.
                            try {
                                callback.onSuccess(respObj);
                            } catch (Exception e) {
                                callback.onFailure(e);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Posted like the other factories, with no dialog for transport errors.
                handler.post(() -> callback.onFailure(e));
            }
        };
    }

    /**
     * Tries JSONObject first, then JSONArray, and otherwise returns the input. For example,
     * {"a":1} gives a JSONObject, [1,2] gives a JSONArray, and OK comes back as the same String.
     */
    public static Object parseJsonOrString(String jsonString) {
        // Starts as the input, so when both parses fail the method returns it unchanged.
        Object jsonObject = jsonString;

        try {
            jsonObject = new JSONObject(jsonString);    //jsonString is a JSONObject
        } catch (JSONException e) {
            try {
                // Reached only after the object parse fails, so a body such as [1] is retried as
                // an array.
                jsonObject = new JSONArray(jsonString); //jsonString is a JSONArray
            } catch (JSONException e1) {
                // not JSON, keep the raw string
            }
        }
        // The caller tells the three outcomes apart with instanceof, as the factories do.
        return jsonObject;
    }

    /**
     * Listener used by all four factories. T is unchecked because the factories take the interface
     * raw and pass a JSONObject, JSONArray or String to onSuccess, so implementations should test
     * the runtime type.
     */
    public interface ResultCallback2<T> {
        /**
         * Called on the looper thread with status "0" objects, or with any non-object body. An
         * exception thrown here is caught by the factory and passed on to onFailure.
         */
        void onSuccess(T responseBody);

        /**
         * Receives transport IOExceptions, the typed status exceptions, MemoryLimitExceedException
         * for HTTP 531 and anything thrown from onSuccess, always on the looper thread.
         */
        void onFailure(Exception e);
    }

}
