/*
 * Receives the result of a form request made for one SettingsItem and reacts according to the
 * item's label. It shows toasts and dialogs on the fragment, updates the fragment's page value,
 * and sends an AuthRequest back through fragment.sendResponse. onSuccess checks the body, switches
 * on the label, and then acknowledges with a request built from the response JSON, unless a
 * warning dialog or applyJsonUpdate has taken over. Any exception thrown along the way is routed
 * to onFailure, which switches on the same label. Both entry points first call resetState on the
 * activity.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBPageValue;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RbRequestCallback implements ApiCallbacks.ResultCallback2 {

    /**
     * Fragment that supplies the views, the listener and sendResponse used by both callbacks.
     */
    public final FileUploadFragment fragment;
    /**
     * Request item. Its label selects the branch in both callbacks, and it is passed back in each
     * AuthRequest built here.
     */
    public final SettingsItem item;
    /**
     * Action name given to fetchPdfFor when a dialog resubmits the same request: the formRSC retry
     * and the save or workflow warnings.
     */
    public final String actionName;

    public RbRequestCallback(FileUploadFragment fragment, SettingsItem item, String actionName) {
        this.fragment = fragment;
        this.item = item;
        this.actionName = actionName;
    }

    /**
     * Handles a failed request, or an exception raised inside onSuccess, by label. The save,
     * delete and discard branches only show a toast and send no response. The stack trace is
     * printed at the end, except when the formRSC branch returns early.
     */
    @Override
    public void onFailure(Exception error) {
        fragment.activity.resetState();

        String tag = StringDecoder.decode(new byte[]{});
        String logMessage = tag + StringDecoder.decode(new byte[]{}) + item.label;

        switch (item.label) {
            case "getPageValue":
                // The page view is hidden whether or not the network is up. The connectivity check
                // only picks the message, shown long when offline and short otherwise, and the
                // form is then closed through onFormSaved.
                fragment.getPageView().setVisibility(View.GONE);
                if (!NetworkUtil.isConnected(fragment.activity)) {
                    Toast.makeText(fragment.activity,
                            App.getInstance().getResourceString(R.string.rb_failed_to_refresh_no_network),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(fragment.activity,
                            App.getInstance().getResourceString(R.string.rb_init_failed),
                            Toast.LENGTH_SHORT).show();
                }
                fragment.getListener().onFormSaved(fragment, true);
                break;

            case "formWorkflowAction":
                Toast.makeText(fragment.activity,
                        App.getInstance().getFormattedString(R.string.rb_workflow_action_failed, item.getText()),
                        Toast.LENGTH_SHORT).show();
                // Sends an AuthRequest with code 2 and an empty JSON body. The default branch and
                // the formRSC leave button make the same call.
                fragment.sendResponse(new AuthRequest(item, 2, new JSONObject(), AuthRequest.TYPE_DEFAULT));
                break;

            case "refreshFormData":
                tag = FileUploadFragment.getLogTag();
                logMessage = StringDecoder.decode(new byte[]{}) + error.toString();
                break;

            case "formSave":
                Toast.makeText(fragment.activity, R.string.rb_record_saved_failed, Toast.LENGTH_SHORT).show();
                break;

            case "formDelete":
            case "formMDelete":
                Toast.makeText(fragment.activity, R.string.rb_delete_failed, Toast.LENGTH_SHORT).show();
                break;

            case "formDiscard":
                Toast.makeText(fragment.activity, R.string.rb_discard_failed, Toast.LENGTH_SHORT).show();
                break;

            case "formRSC":
                // The error dialog is stored in the progress-dialog slot, so a failure that
                // arrives while one is showing returns here instead of opening a second dialog.
                // This return also skips printStackTrace.
                if (fragment.getProgressDialog() != null && fragment.getProgressDialog().isShowing()) {
                    return;
                }
                AppDialog.Builder errorDialog = new AppDialog.Builder(fragment.activity);
                errorDialog.setTitle(R.string.rb_unexpected_error);
                errorDialog.setMessage(R.string.rb_unexpected_network_error_message);
                errorDialog.setPositiveButton(
                        App.getInstance().getResourceString(R.string.err_retry),
                        (dialog, which) -> {
                            // Retry resubmits the same item and action name, then clears the slot
                            // so a later failure can show a new dialog.
                            fragment.fetchPdfFor(item, actionName);
                            fragment.setProgressDialog(null);
                        });
                errorDialog.setNegativeButton(
                        App.getInstance().getResourceString(R.string.rb_unexpected_network_error_leave),
                        (dialog, which) -> {
                            // Leave sends the code 2 request, closes the form through onFormSaved,
                            // and clears the slot.
                            fragment.sendResponse(new AuthRequest(item, 2, new JSONObject(), AuthRequest.TYPE_DEFAULT));
                            fragment.getListener().onFormSaved(fragment, true);
                            fragment.setProgressDialog(null);
                        });
                // Because the dialog is not cancelable, it can only close through one of the two
                // buttons, and each of them clears the slot.
                errorDialog.setCancelable(false);
                fragment.setProgressDialog(errorDialog.create());
                fragment.getProgressDialog().show();
                break;

            default:
                tag = FileUploadFragment.getLogTag();
                logMessage = item.label + StringDecoder.decode(new byte[]{}) + item.label;
                // Labels not listed above, widgetFileUploader among them, send the code 2 request
                // with an empty body.
                fragment.sendResponse(new AuthRequest(item, 2, new JSONObject(), AuthRequest.TYPE_DEFAULT));
                break;
        }
        error.printStackTrace();
    }

    /**
     * Returns true when the field it reads is null or missing, or when that field's string form is
     * "0". For example, a value of 0 gives optString "0" and returns true, while 5 gives "5" and
     * returns false. The discard, delegate, return-delegate, undo-decision, undo and withdraw
     * branches treat true as success.
     */
    public final boolean isEmptyResponse(JSONObject json) {
        return json.isNull("") || json.optString("").equals("0");
    }

    /**
     * Processes a successful response. Early returns in the getPageValue, workflow and formUndo
     * branches close or leave the form and skip the acknowledgement at the end.
     */
    @Override
    public void onSuccess(Object body) {
        fragment.activity.resetState();
        try {
            // A body that is not a JSONObject, null included, fails at once unless the label is
            // widgetFileUploader. For that label the cast below still runs, so a body of another
            // type throws there and reaches onFailure through the catch.
            if (!item.label.equals("widgetFileUploader") && !(body instanceof JSONObject)) {
                onFailure(new Exception());
                return;
            }
            JSONObject json = (JSONObject) body;
            // set when a warning dialog or a JSON update takes over the acknowledgement
            boolean handled = false;

            switch (item.label) {
                case "getPageValue":
                    // The page value is stored before the permission check, so it is kept even
                    // when access is denied.
                    fragment.setPageValue(new RBPageValue(json));
                    // Outside the lpage type, a locked widget meta or a status code of 1 leads to
                    // the permission toast and onFormSaved, and the return skips the
                    // acknowledgement.
                    if (!fragment.mobilePage.type.equals("lpage")
                            && (fragment.getWidgetMeta().locked
                            || fragment.getWidgetMeta().getStatusCode() == 1)) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_permission_denied),
                                Toast.LENGTH_SHORT).show();
                        fragment.getListener().onFormSaved(fragment, true);
                        return;
                    } else {
                        // Binds the stored value, fills the progress bar and rebuilds the toolbar.
                        // It also keeps the raw response text as the page name, which the formRSC
                        // branch later parses back into JSON to merge updates into.
                        fragment.bindPageValue(fragment.getPageValue());
                        fragment.triggerShowLastComment();
                        fragment.getProgressBar().setProgress(fragment.getProgressBar().getMax());
                        fragment.setupToolbarMenu();
                        fragment.updateToolbarMenu();
                        fragment.setPageName(json.toString());
                        fragment.getPageView().setVisibility(View.GONE);
                    }
                    break;

                case "formSave": {
                    // checkSave returns a code, and each code from 0 to 5 has a branch below. Any
                    // other code does nothing in this switch and goes straight to the
                    // acknowledgement.
                    FormSaveCheck saveCheck = new FormSaveCheck(json);
                    int saveResult = saveCheck.checkSave(fragment.mobilePage, fragment.getPageUrl());
                    // Code 0 clears the picked URIs, marks the fragment as refreshing and stores
                    // the item hint as the page key. A record-based chatroom is then closed
                    // through onFormSaved; otherwise only the toolbar is refreshed. The
                    // acknowledgement is still sent afterwards.
                    if (saveResult == 0) {
                        fragment.getPickedUris().clear();
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_record_saved_success),
                                Toast.LENGTH_SHORT).show();
                        fragment.setRefreshing(true);
                        fragment.setPageKey(item.getHint());
                        if (fragment.isRecordBasedChatroom()) {
                            fragment.getListener().onFormSaved(fragment, true);
                        } else {
                            fragment.updateToolbarMenu();
                        }
                    } else if (saveResult == 2) {
                        // Code 2 sets handled, so the reply waits for the user's choice. The count
                        // from countWarnings fills the dialog title; for example, 3 is formatted
                        // in as "3".
                        int warningCount = saveCheck.countWarnings(fragment.mobilePage.getWidgets().size());
                        String warningMessage = saveCheck.buildWarningMessage(fragment.mobilePage, fragment.isPinned(), fragment.getPageUrl());

                        AppDialog.Builder warningDialog = new AppDialog.Builder(fragment.activity);
                        warningDialog.setTitle(App.getInstance().getFormattedString(R.string.rb_warning_message_title, String.valueOf(warningCount)));
                        warningDialog.setMessage(warningMessage);
                        warningDialog.setPositiveButton(
                                App.getInstance().getResourceString(R.string.rb_save),
                                (dialog, which) -> {
                                    // Save sets the item flag to whether the check's value equals
                                    // FormSaveCheck.EXPECTED_VALUE, then resubmits the same
                                    // action.
                                    item.setFlag(saveCheck.getValue().equals(FormSaveCheck.EXPECTED_VALUE));
                                    fragment.fetchPdfFor(item, actionName);
                                });
                        warningDialog.setNegativeButton(
                                App.getInstance().getResourceString(R.string.rb_dialog_btn_cancel),
                                (dialog, which) -> {
                                    try {
                                        // Cancel sends the acknowledgement that was held back,
                                        // built from the captured response text and "0". If that
                                        // text does not parse, the exception goes to onFailure
                                        // with this item's label.
                                        fragment.sendResponse(new AuthRequest(item,
                                                new JSONObject(StringDecoder.decode(new byte[]{}) + json.toString() + StringDecoder.decode(new byte[]{}) + "0" + StringDecoder.decode(new byte[]{})),
                                                AuthRequest.TYPE_DEFAULT));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        onFailure(e);
                                    }
                                });
                        warningDialog.show();
                        handled = true;
                    } else if (saveResult == 1) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_validation_error),
                                Toast.LENGTH_SHORT).show();
                    } else if (saveResult == 5) {
                        // Code 5 offers refresh or cancel, and both buttons send a code 2 request;
                        // refresh also marks the fragment loaded and closes it. Because handled
                        // stays false, the acknowledgement at the end is sent as soon as the
                        // dialog opens, before either button is pressed.
                        AppDialog.Builder refreshDialog = new AppDialog.Builder(fragment.activity);
                        refreshDialog.setTitle(R.string.rb_record_modified_failed_title);
                        refreshDialog.setMessage(R.string.rb_record_modified_failed_message);
                        refreshDialog.setPositiveButton(
                                R.string.rb_refresh,
                                (dialog, which) -> {
                                    fragment.sendResponse(new AuthRequest(item, 2, new JSONObject(), AuthRequest.TYPE_DEFAULT));
                                    fragment.setLoaded(true);
                                    fragment.onClose();
                                });
                        refreshDialog.setNegativeButton(
                                R.string.rb_dialog_btn_cancel,
                                (dialog, which) -> {
                                    fragment.sendResponse(new AuthRequest(item, 2, new JSONObject(), AuthRequest.TYPE_DEFAULT));
                                    dialog.dismiss();
                                });
                        refreshDialog.show();
                    } else if (saveResult == 4) {
                        // Code 4 resets the fragment state and is then acknowledged.
                        fragment.resetState();
                    } else if (saveResult == 3) {
                        // Code 3 passes the item and the response to applyJsonUpdate.
                        fragment.applyJsonUpdate(item, json);
                        handled = true;
                    }
                    break;
                }

                case "formWorkflowAction":
                case "formDecision": {
                    // Workflow and decision responses use checkWorkflow. Codes 1, 3, 4 and 5 are
                    // handled as in formSave, while codes 0 and 2 differ as noted below.
                    FormSaveCheck workflowCheck = new FormSaveCheck(json);
                    int workflowResult = workflowCheck.checkWorkflow(fragment.mobilePage);
                    if (workflowResult == 0) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getFormattedString(R.string.rb_workflow_action_success, item.getText()),
                                Toast.LENGTH_SHORT).show();
                        // Cascade entries are forwarded to the listener only when there are any.
                        // An active item then closes the form and returns before the
                        // acknowledgement. Otherwise the page key and toolbar are updated, and the
                        // acknowledgement follows.
                        if (workflowCheck.getEntries().size() > 0) {
                            fragment.getListener().addCascadents(workflowCheck.getEntries());
                        }
                        fragment.setRefreshing(true);
                        if (item.isActive()) {
                            fragment.getListener().onFormSaved(fragment, true);
                            return;
                        }
                        fragment.setPageKey(item.getHint());
                        fragment.updateToolbarMenu();
                    } else if (workflowResult == 2) {
                        int warningCount = workflowCheck.countWarnings(fragment.mobilePage.getWidgets().size());
                        String warningMessage = workflowCheck.buildWarningMessage(fragment.mobilePage, fragment.isPinned(), fragment.getPageUrl());

                        AppDialog.Builder warningDialog = new AppDialog.Builder(fragment.activity);
                        warningDialog.setTitle(App.getInstance().getFormattedString(R.string.rb_warning_message_title, String.valueOf(warningCount)));
                        warningDialog.setMessage(warningMessage);
                        // The positive button is labelled with the item text and goes to
                        // WarningSaveListener. The negative button goes to
                        // ResubmitOnCancelListener, which sends the acknowledgement that was held
                        // back for this response.
                        warningDialog.setPositiveButton(item.getText(), new WarningSaveListener(this, workflowCheck));
                        warningDialog.setNegativeButton(
                                App.getInstance().getResourceString(R.string.rb_dialog_btn_cancel),
                                new ResubmitOnCancelListener(this, json));
                        warningDialog.show();
                        handled = true;
                    } else if (workflowResult == 1) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_validation_error),
                                Toast.LENGTH_SHORT).show();
                    } else if (workflowResult == 5) {
                        AppDialog.Builder refreshDialog = new AppDialog.Builder(fragment.activity);
                        refreshDialog.setTitle(R.string.rb_record_modified_failed_title);
                        refreshDialog.setMessage(R.string.rb_record_modified_failed_message);
                        refreshDialog.setPositiveButton(
                                R.string.rb_refresh,
                                (dialog, which) -> {
                                    fragment.sendResponse(new AuthRequest(item, 2, new JSONObject(), AuthRequest.TYPE_DEFAULT));
                                    fragment.setLoaded(true);
                                    fragment.onClose();
                                });
                        refreshDialog.setNegativeButton(
                                R.string.rb_dialog_btn_cancel,
                                (dialog, which) -> {
                                    fragment.sendResponse(new AuthRequest(item, 2, new JSONObject(), AuthRequest.TYPE_DEFAULT));
                                    dialog.dismiss();
                                });
                        refreshDialog.show();
                    } else if (workflowResult == 4) {
                        fragment.resetState();
                    } else if (workflowResult == 3) {
                        fragment.applyJsonUpdate(item, json);
                        handled = true;
                    }
                    break;
                }

                case "refreshFormData":
                    String tag = StringDecoder.decode(new byte[]{});
                    String logMessage = StringDecoder.decode(new byte[]{}) + json.toString();
                    // Merges the refreshed widgets into the stored page value's map: entries with
                    // the same key are replaced and the others are kept. This relies on a page
                    // value that was already stored, as the getPageValue branch does.
                    RBPageValue updatedValue = new RBPageValue(json);
                    fragment.getPageValue().getWidgets().putAll(updatedValue.getWidgets());
                    fragment.updateToolbarMenu();
                    StringDecoder.decode(new byte[]{});
                    StringDecoder.decode(new byte[]{});
                    break;

                case "formMDelete":
                    // A null or missing field meets both conditions and reports failure. On
                    // success the form is also closed through onFormSaved, and the acknowledgement
                    // is sent either way.
                    if ((json.isNull("") || json.optString("").isEmpty())
                            && (json.isNull("") || json.optString("").equals("0"))) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_delete_failed),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_delete_success),
                                Toast.LENGTH_SHORT).show();
                        fragment.getListener().onFormSaved(fragment, true);
                    }
                    break;

                case "formDelete":
                    // A single delete fails when the field is null, missing or an empty string. A
                    // value of "0" counts as success here, unlike in isEmptyResponse.
                    if (json.isNull("") || json.optString("").isEmpty()) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_delete_failed),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_delete_success),
                                Toast.LENGTH_SHORT).show();
                        fragment.getListener().onFormSaved(fragment, true);
                    }
                    break;

                case "formDiscard":
                    if (isEmptyResponse(json)) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_discard_success),
                                Toast.LENGTH_SHORT).show();
                        // Discard passes the fragment's refreshing flag rather than a fixed true;
                        // the save and workflow success branches set that flag to true.
                        fragment.getListener().onFormSaved(fragment, fragment.isRefreshing());
                    } else {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_discard_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "formDelegate":
                    if (isEmptyResponse(json)) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_delegate_success),
                                Toast.LENGTH_SHORT).show();
                        fragment.getListener().onFormSaved(fragment, true);
                    } else {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_delegate_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "formReturnDelegate":
                    if (isEmptyResponse(json)) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_return_delegate_success),
                                Toast.LENGTH_SHORT).show();
                        fragment.getListener().onFormSaved(fragment, true);
                    } else {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_return_delegate_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "formUndoDecision":
                    if (isEmptyResponse(json)) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_undo_success),
                                Toast.LENGTH_SHORT).show();
                        fragment.setPageKey(item.getHint());
                        fragment.updateToolbarMenu();
                    } else {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_undo_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "formUndo":
                    // The RError check runs first. A previous-state error closes the form and
                    // returns without the acknowledgement, while the other two outcomes fall
                    // through to it.
                    if (!json.isNull("RError") && json.optString("RError").equals(ActionCodes.PREVIOUS_STATE)) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_undo_failed_previous_state),
                                Toast.LENGTH_SHORT).show();
                        fragment.getListener().onFormSaved(fragment, true);
                        return;
                    } else if (isEmptyResponse(json)) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_undo_success),
                                Toast.LENGTH_SHORT).show();
                        fragment.getListener().onFormSaved(fragment, true);
                    } else {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_undo_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "formWithdraw":
                    if (isEmptyResponse(json)) {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_withdraw_success),
                                Toast.LENGTH_SHORT).show();
                        fragment.getListener().onFormSaved(fragment, true);
                    } else {
                        Toast.makeText(fragment.activity,
                                App.getInstance().getResourceString(R.string.rb_withdraw_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "formRSC":
                    // Merges the response into the JSON snapshot that the getPageValue branch
                    // stored as the page name. For each key in the parsed widget map, values are
                    // read from the raw response under the same key. A page name that is not valid
                    // JSON throws here and reaches onFailure.
                    RBPageValue rscValue = new RBPageValue(json);
                    JSONObject currentValues = new JSONObject(fragment.getPageName());
                    LazyStream.of(rscValue.getWidgets().keySet()).forEach(key -> {
                        try {
                            // When the snapshot has the key, each inner key of the response object
                            // is copied into the existing object. For example, a snapshot
                            // {"a":{"x":{}}} and a response {"a":{"y":{}}} give
                            // {"a":{"x":{},"y":{}}}. A key missing from the snapshot is added as
                            // the response's string value.
                            if (currentValues.has(key)) {
                                JSONObject existing = currentValues.optJSONObject(key);
                                JSONObject updated = json.optJSONObject(key);
                                Iterator<String> iter = updated.keys();
                                while (iter.hasNext()) {
                                    String innerKey = iter.next();
                                    // optJSONObject returns null for inner values that are not
                                    // objects, and put with a null value removes that inner key
                                    // from the snapshot.
                                    existing.put(innerKey, updated.optJSONObject(innerKey));
                                }
                                currentValues.put(key, existing);
                            } else {
                                currentValues.put(key, json.optString(key));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            StringDecoder.decode(new byte[]{});
                            StringDecoder.decode(new byte[]{});
                        }
                    });
                    // The merged snapshot replaces the stored page name, while only the new
                    // response values are bound to the views.
                    fragment.setPageName(currentValues.toString());
                    fragment.bindPageValue(rscValue);
                    break;

                default:
                    break;
            }

            // The acknowledgement sends a new JSON object built from the response text and "0"
            // back for this item. A parse failure here is caught below and reported through
            // onFailure.
            if (!handled) {
                String logMessage = StringDecoder.decode(new byte[]{});
                logMessage = StringDecoder.decode(new byte[]{}) + json.toString();
                fragment.sendResponse(new AuthRequest(item,
                        new JSONObject(StringDecoder.decode(new byte[]{}) + json.toString() + StringDecoder.decode(new byte[]{}) + "0" + StringDecoder.decode(new byte[]{})),
                        AuthRequest.TYPE_DEFAULT));
            }
        } catch (Exception e) {
            // Any exception in the switch, including those from fragment calls and JSON parsing,
            // is reported with the same item, so the matching label branch of onFailure runs for
            // it.
            onFailure(e);
        }
    }
}
