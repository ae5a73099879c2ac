/*
 * Drives a paged record list that is filled by asynchronous server requests. onStart calls
 * initData, which builds the page value locally for detail and subform pages or fetches it with a
 * LOAD request, and then starts loadList. loadList fetches the list widget's metadata, including a
 * total. loadPageAt then fetches the records and merges them into the shared records list. The
 * inherited fields value, records, pageNumber and loadingFlags[0] are shared across these
 * callbacks, and loadingFlags[0] stops next-page loads from overlapping. Delete and restore send
 * UPDATE requests and reload from the first page when they succeed.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBBaseTableRecordList;
import com.rentavel.dragonce.data.model.RBGeneralTableRecordList;
import com.rentavel.dragonce.data.model.RBPageValue;
import com.rentavel.dragonce.data.model.RBWidgetRuntimeMeta;
import com.rentavel.dragonce.network.exception.InvalidResponseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData and loadList branch on whether this instance is a DetailFragment or a
 * SubformListFragment, so the request building changes with the concrete type.
 */
public abstract class RecordListFragment extends RecordTableFragment {
    public boolean loaded;
    /**
     * JSON text of extra request parameters. initData rewrites it with server values. loadList and
     * loadPageAt merge it into their parameters only when it is non-empty and is not "{}" or "[]".
     */
    public String extraParams;

    @Override
    public void onStart() {
        super.onStart();
        // initData runs on every onStart, so each return to the fragment rebuilds the page value
        // and reloads the first page.
        initData();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Falls back to the default when the argument key is absent, but getArguments() must be
        // non-null here or this throws.
        this.extraParams = this.getArguments().getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        this.loaded = false;
    }

    @Override
    public void initRecordList() {
        // getCountLabel casts records to RBGeneralTableRecordList, so this concrete type must be
        // kept.
        this.records = new RBGeneralTableRecordList();
    }

    @Override
    public void onMore(RBBaseTableRecordList.Record record, int unusedPosition) {
    }

    @Override
    public void onShareToChatroom(RBBaseTableRecordList.Record record, int unusedPosition) {
    }

    @Override
    public void onCancelDelete(RBBaseTableRecordList.Record record, int unusedPosition) {
        // restoreRecords takes a list of ids, so the single row's key is wrapped in a one-element
        // list.
        ArrayList<String> idList = new ArrayList<>();
        idList.add(record.getKey());
        this.restoreRecords(idList);
    }

    @Override
    public void onDelete(final RBBaseTableRecordList.Record record, int unusedPosition) {
        // Deletion runs only from the positive button. The negative button has no listener, so it
        // sends nothing.
        AppDialog.Builder dialogBuilder = new AppDialog.Builder(activity);
        dialogBuilder.setTitle(App.getInstance().getResourceString(R.string.rb_confirmation));
        dialogBuilder.setMessage(App.getInstance().getResourceString(R.string.rb_delete_dialog_message));
        dialogBuilder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface unusedDialog, int unusedWhich) {
                ArrayList<String> idList = new ArrayList<>();
                idList.add(record.getKey());
                deleteRecords(idList);
            }
        });
        dialogBuilder.setNegativeButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_cancel), null);
        dialogBuilder.show();
    }

    /**
     * The UPDATE body comes from getValues(recordIds). If that throws JSONException, no request is
     * sent and only the stack trace is printed.
     */
    public void deleteRecords(ArrayList<String> recordIds) {
        try {
            HashMap<String, Object> params = getValues(recordIds);
            HttpRequests.getAsyncParsed(activity, ActionCodes.UPDATE, params, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject jsonObject = (JSONObject) result;
                        // The response carries a count. A positive count means success. Zero or
                        // less is sent to onFailure, and a non-numeric value throws
                        // NumberFormatException, which the catch below also sends to onFailure.
                        int originalLength = Integer.parseInt(jsonObject.optString(""));
                        if (originalLength > 0) {
                            Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_delete_success), Toast.LENGTH_SHORT).show();
                            // Reloads from page 1 so the deleted rows and the count label are
                            // rebuilt.
                            RecordListFragment.reloadRecords(RecordListFragment.this, true);
                        } else {
                            onFailure(new InvalidResponseException(result.toString()));
                        }
                    } catch (Exception ex) {
                        onFailure(ex);
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_delete_failed), Toast.LENGTH_SHORT).show();
                    onClose();
                    String tag = RecordTableFragment.TAG;
                    StringDecoder.decode(new byte[]{});
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void initData() {
        HashMap<String, Object> params;
        // Detail pages skip the LOAD request. Their value is assembled from the host widget's own
        // value and details.
        if (this instanceof DetailFragment) {
            value = new RBPageValue();
            try {
                JSONObject tmpJsonObject = new JSONObject();
                tmpJsonObject.put(StringDecoder.decode(new byte[]{}), widget.getValue());
                // The widget's value is stored as runtime metadata under the page's wId, before
                // the details are merged.
                value.getWidgets().put(mobilePage.wId, new RBWidgetRuntimeMeta(tmpJsonObject));
                JSONObject jsonObject = (JSONObject) widget.getDetails();
                if (jsonObject != null) {
                    // Keys that match the first prefix are added as widgets only when absent, so
                    // the wId entry set above is kept. Keys that match the second prefix go into
                    // extra values unless a String is already stored there.
                    for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (key.startsWith("")) {
                            RBWidgetRuntimeMeta rbWidgetRuntimeMeta = (RBWidgetRuntimeMeta) value.getWidgets().get(key);
                            if (rbWidgetRuntimeMeta == null) {
                                tmpJsonObject = new JSONObject();
                                tmpJsonObject.put(StringDecoder.decode(new byte[]{}), jsonObject.opt(key));
                                value.getWidgets().put(key, new RBWidgetRuntimeMeta(tmpJsonObject));
                            }
                        } else if (key.startsWith("") && !(value.getExtraValues().get(key) instanceof String)) {
                            value.getExtraValues().put(key, jsonObject.optString(key));
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            advanceProgress();
            loadList(true);
        } else if (this instanceof SubformListFragment) {
            value = new RBPageValue();
            advanceProgress();
            loadList(true);
        } else {
            // Other pages first fetch their page values from the server, with extraParams included
            // in the flag parameters.
            params = RequestParams.buildPageFlagParams(activity, app, mobilePage, extraParams);
            HttpRequests.getAsyncParsed(activity, ActionCodes.LOAD, params, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        rawResponse = result.toString();
                        value = new RBPageValue((JSONObject) result);
                        // Reconciles extraParams with the server's page value, key by key. A
                        // widget the page lacks is created from extraParams. Otherwise the
                        // server's value overwrites the extraParams entry: with extraParams
                        // {"k":"a"} and a server value "b" for k, extraParams becomes {"k":"b"}.
                        // Extra values follow the same rule and keep an existing server String.
                        if (extraParams != null && !extraParams.isEmpty()) {
                            JSONObject jsonObject = new JSONObject(extraParams);
                            for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                if (key.startsWith("")) {
                                    RBWidgetRuntimeMeta rbWidgetRuntimeMeta = (RBWidgetRuntimeMeta) value.getWidgets().get(key);
                                    if (rbWidgetRuntimeMeta == null) {
                                        JSONObject tmpJsonObject = new JSONObject();
                                        tmpJsonObject.put(StringDecoder.decode(new byte[]{}), jsonObject.opt(key));
                                        value.getWidgets().put(key, new RBWidgetRuntimeMeta(tmpJsonObject));
                                    } else {
                                        Object targetValue = rbWidgetRuntimeMeta.toJsonOrNull().opt(StringDecoder.decode(new byte[]{}));
                                        if (targetValue != null) {
                                            jsonObject.put(key, targetValue);
                                        }
                                    }
                                } else if (key.startsWith("")) {
                                    Object extraValue = value.getExtraValues().get(key);
                                    if (!(extraValue instanceof String)) {
                                        value.getExtraValues().put(key, jsonObject.optString(key));
                                    } else {
                                        jsonObject.put(key, extraValue);
                                    }
                                }
                            }
                            // Writes the reconciled JSON back so later loadList and loadPageAt
                            // calls send the merged values.
                            extraParams = jsonObject.toString();
                        }
                        advanceProgress();
                        // Status code 1 closes the page with a permission-denied toast. If the
                        // widget entry is missing, the cast dereference throws and onFailure is
                        // called.
                        if (((RBWidgetRuntimeMeta) value.getWidgets().get(getWidgetKey())).getStatusCode() == 1) {
                            hostActivity.closeCurrentPage(true);
                            Toast.makeText(activity, R.string.rb_permission_denied, Toast.LENGTH_SHORT).show();
                        } else {
                            reloadRecords(RecordListFragment.this, true);
                        }
                    } catch (Exception ex) {
                        onFailure(ex);
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    ex.printStackTrace();
                    onClose();
                    String tag = RecordTableFragment.TAG;
                    StringDecoder.decode(new byte[]{});
                }
            });
        }
    }

    /**
     * On refresh this clears records, resets pageNumber to 1 and clears the in-flight flag.
     * Otherwise it loads the next page: after a refresh, the first loadList(false) sets the flag
     * and raises pageNumber to 2, and a second call returns at once while the flag is set.
     */
    public final void loadList(boolean isRefresh) {
        String tmpFieldValue;
        if (isRefresh) {
            records.clear();
            // The list spinner is shown only when the full-page loading placeholder is gone and a
            // swipe refresh is not already showing its own indicator.
            if (loadingPlaceholder.getVisibility() == View.GONE) {
                if (!swipeRefresh.isRefreshing()) {
                    listProgressBar.setVisibility(View.VISIBLE);
                }
                emptyPlaceholder.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.GONE);
            loadingFlags[0] = false;
            pageNumber = 1;
            adapter.notifyDataSetChanged();
        } else {
            if (loadingFlags[0]) {
                return;
            }
            loadingFlags[0] = true;
            ++pageNumber;
        }

        // Only the list widget is requested, as both the widget and the field.
        ArrayList<String> widgets = new ArrayList<>();
        ArrayList<String> fields = new ArrayList<>();
        widgets.add(getWidgetKey());
        fields.add(getWidgetKey());
        try {
            // Order matters because later puts win. The flat page values come first, then
            // extraParams, then the subform or detail entries.
            HashMap<String, Object> baseParams = value.buildFlatValues();
            if (extraParams != null && !extraParams.isEmpty() && !extraParams.equals("{}") && !extraParams.equals("[]")) {
                baseParams.putAll(JsonConverter2.toMap(extraParams, StringDecoder.decode(new byte[]{})));
            }
            if (this instanceof SubformListFragment) {
                // Subform lists send the host widget's value under a key built around the page's
                // wId.
                baseParams.put(StringDecoder.decode(new byte[]{}) + mobilePage.wId + StringDecoder.decode(new byte[]{}), widget.getValue());
            } else if (this instanceof DetailFragment) {
                baseParams.put(StringDecoder.decode(new byte[]{}) + mobilePage.wId + StringDecoder.decode(new byte[]{}), widget.getValue());
                // Detail lists also merge a JSON string read from the widget, skipping empty, "{}"
                // and "[]" values.
                tmpFieldValue = widget.getString2(StringDecoder.decode(new byte[]{}));
                if (tmpFieldValue != null && !tmpFieldValue.isEmpty() && !tmpFieldValue.equals("{}") && !tmpFieldValue.equals("[]")) {
                    baseParams.putAll(JsonConverter2.toMap(tmpFieldValue, StringDecoder.decode(new byte[]{})));
                }
            }

            HashMap<String, Object> params = RequestParams.buildListPageParams(activity, app, mobilePage, widgets, fields, baseParams);
            HttpRequests.getAsyncParsed(activity, ActionCodes.LOAD, params, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        // Only the requested widgets are parsed, and they are merged into the
                        // existing page value.
                        WidgetListResponse response = new WidgetListResponse((JSONObject) result, widgets);
                        value.mergeWidgets(response.getWidgets());
                        // A missing list widget or status code 1 closes the page and shows a toast
                        // instead of loading records.
                        if (value.getWidgets().get(getWidgetKey()) == null || ((RBWidgetRuntimeMeta) value.getWidgets().get(getWidgetKey())).getStatusCode() == 1) {
                            hostActivity.closeCurrentPage(true);
                            Toast.makeText(activity, StringDecoder.decode(new byte[]{}), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        counters[0] = ((RBWidgetRuntimeMeta) value.getWidgets().get(getWidgetKey())).getStatusCode();
                        advanceProgress();
                        // The total comes from a nested object and stays 0 if that object is
                        // absent.
                        JSONObject jsonObject = ((RBWidgetRuntimeMeta) value.getWidgets().get(getWidgetKey())).toJsonOrNull().optJSONObject(StringDecoder.decode(new byte[]{}));
                        int total = 0;
                        if (jsonObject != null) {
                            total = jsonObject.optInt(StringDecoder.decode(new byte[]{}));
                        }
                        // The records request runs only after this metadata call succeeds, and the
                        // total found here is passed along.
                        applyLoadResult(RecordListFragment.this, isRefresh, total);
                    } catch (Exception ex) {
                        onFailure(ex);
                        String tag = RecordTableFragment.TAG;
                        StringDecoder.decode(new byte[]{});
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    loadingFlags[0] = false;
                    onClose();
                    String tag = RecordTableFragment.TAG;
                    StringDecoder.decode(new byte[]{});
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point that forwards to loadPageAt on the given fragment.
     */
    public static void applyLoadResult(RecordListFragment fragment, boolean isRefresh, int total) {
        fragment.loadPageAt(isRefresh, total);
    }

    public final void loadPageAt(final boolean isRefresh, final int total) {
        try {
            // getJsonParams supplies the record request. extraParams is merged on top under the
            // same non-empty rule as in loadList.
            final HashMap<String, Object> params = getJsonParams();
            if (extraParams != null && !extraParams.isEmpty() && !extraParams.equals("{}") && !extraParams.equals("[]")) {
                params.putAll(JsonConverter2.toMap(extraParams, StringDecoder.decode(new byte[]{})));
            }

            HttpRequests.getAsyncParsed(activity, ActionCodes.LOAD, params, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        // The response is parsed with the page size, and the total from the
                        // metadata call replaces whatever total the records response carried.
                        RecordListResponse response = new RecordListResponse(getWidgetKey(), getPageSize(), (JSONObject) result);
                        response.getRecordList().setTotal(total);
                        // Rows are merged into the existing list, so pages accumulate until a
                        // refresh clears records. The deleted count, total and values are then
                        // copied over.
                        RecordListFragment.this.records.mergeFrom(response.getRecordList());
                        RecordListFragment.this.records.setDeletedCount(response.getRecordList().getDeletedCount());
                        RecordListFragment.this.records.setTotal(response.getRecordList().getTotal());
                        RecordListFragment.this.records.addValues(response.getRecordList().getValues());
                        // The content view is switched in only on a refresh or while the initial
                        // placeholder is still visible. Later pages just refresh the UI.
                        if (loadingPlaceholder.getVisibility() == View.VISIBLE || isRefresh) {
                            showContent();
                        }
                        refreshUi();
                        // The in-flight flag is cleared only after the UI refresh, so a next-page
                        // request cannot start mid-update.
                        loadingFlags[0] = false;
                    } catch (Exception ex) {
                        onFailure(ex);
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    ex.printStackTrace();
                    // The flag is cleared on failure too, so a later scroll can retry the page.
                    loadingFlags[0] = false;
                    onClose();
                    String tag = RecordTableFragment.TAG;
                    StringDecoder.decode(new byte[]{});
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            StringDecoder.decode(new byte[]{});
        }
    }

    @Override
    public String getCountLabel() {
        // Relies on initRecordList having installed RBGeneralTableRecordList.
        RBGeneralTableRecordList localRecordList = (RBGeneralTableRecordList) records;
        int deletedCount = localRecordList.getDeletedCount();
        String countLabel = StringDecoder.decode(new byte[]{});
        // The deleted-count text is appended only when at least one record is marked deleted.
        if (deletedCount > 0) {
            countLabel += App.getInstance().getFormattedString(R.string.rb_subform_creation_mark_delete_count, Integer.valueOf(deletedCount));
        }

        return countLabel;
    }

    public void setExtraParams(String params) {
        try {
            if (params != null) {
                extraParams = null;
            }

            // Merges the given parameters into the current page value, then reloads from the first
            // page.
            PageValueMerger.mergePageValues(params, value);
            RecordListFragment.this.loadRecords(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            StringDecoder.decode(new byte[]{});
        }
    }

    @Override
    public void loadRecords(boolean isRefresh) {
        loadList(isRefresh);
    }

    @Override
    public void refreshPinState() {
        // Both menu items are hidden first, then exactly one is shown, depending on whether a pin
        // exists for this app id and page id. If findPin throws, both stay hidden. If either item
        // is absent from the menu, nothing changes.
        PagePinStore pagePinStore = PagePinStore.getInstance(activity);
        MenuItem pinMenuItem = toolbar.getMenu().findItem(R.id.menu_pin);
        MenuItem removePinMenuItem = toolbar.getMenu().findItem(R.id.menu_remove_pin);
        if (pinMenuItem != null && removePinMenuItem != null) {
            pinMenuItem.setVisible(false);
            removePinMenuItem.setVisible(false);
            try {
                if (pagePinStore.findPin(app.appId, mobilePage.mpId) != null) {
                    removePinMenuItem.setVisible(true);
                } else {
                    pinMenuItem.setVisible(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static entry point that forwards to loadList, which the callbacks use to reload the first
     * page.
     */
    public static void reloadRecords(RecordListFragment fragment, boolean isRefresh) {
        fragment.loadList(isRefresh);
    }

    /**
     * Restore counts as a success only when the response serialises to exactly "{}". Any other
     * body shows no toast and does not reload, and onFailure runs only when an exception is
     * thrown.
     */
    public final void restoreRecords(ArrayList<String> recordIds) {
        HashMap<String, Object> params;
        try {
            // If getParams throws JSONException, no request is sent.
            params = getParams(recordIds);
            HttpRequests.getAsyncParsed(activity, ActionCodes.UPDATE, params, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject jsonObject = (JSONObject) result;
                        if (jsonObject.toString().equals("{}")) {
                            Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_undelete_success), Toast.LENGTH_SHORT).show();
                            reloadRecords(RecordListFragment.this, true);
                        }
                    } catch (Exception ex) {
                        onFailure(ex);
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_undelete_failed), Toast.LENGTH_SHORT).show();
                    onClose();
                    String tag = RecordTableFragment.TAG;
                    StringDecoder.decode(new byte[]{});
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
