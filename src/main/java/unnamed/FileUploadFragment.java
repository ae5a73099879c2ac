package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBCascadent;
import com.rentavel.dragonce.data.model.RBPageValue;
import com.rentavel.dragonce.data.model.RBWidgetRuntimeMeta;
import com.rentavel.dragonce.ui.view.activity.RBGoogleDriveFilePickerActivity;
import com.rentavel.dragonce.ui.view.activity.RBLocationPicker;
import com.rentavel.dragonce.ui.view.activity.RBLocationPickerAMap;
import com.rentavel.dragonce.ui.view.activity.RBProgressBarDetailActivity;
import com.rentavel.dragonce.ui.view.activity.RBRecordCommentActivity;
import com.rentavel.dragonce.ui.view.component.DragonceProgressBar;
import com.rentavel.dragonce.ui.view.webview.DragonceWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form page of an RB app: the page's own HTML form in a web view. The form talks to the app
 * through bridge messages: backend actions (load, save, workflow, delete...) go to the server and
 * their replies back to the form (RbRequestCallback); widgets that need a native screen (dropdown,
 * staff picker, reference table, location, GPS, Google Drive file, progress detail, comments) open
 * it and hand its result back to the form.
 */
public class FileUploadFragment extends MobilePageFragment implements DragonceWebView.ActionCallback, Toolbar.OnMenuItemClickListener,
        RbImagePreviewFragment.PreviewListener {

    /** What the form page asks of the page stack that holds it. */
    public interface WidgetCallback {
        void openLinkedForm(MobilePageFragment parent, String value);

        void openDelegatePage(MobilePageFragment parent, SettingsItem delegator, String oldValueUrl, String frequency);

        void onPageCancelled(MobilePageFragment parent);

        void openSelection(FileUploadFragment parent, SettingsItem delegator, boolean neww);

        void onFormSaved(FileUploadFragment parent, boolean neww);

        void onCustomPageSaved(CustomPageFragment page);

        void onFilterSelected(FileUploadFragment parent, String value);

        void openTable(FileUploadFragment parent, SettingsItem delegator);

        void openReferenceTable(FileUploadFragment parent, SettingsItem delegator, boolean neww);

        void openLinkedPage(FileUploadFragment parent, String formId, String title);

        void onPickerResult(AuthRequest request);

        void onRequestDone(AuthRequest request);

        void closeForReload();

        void addCascadents(ArrayList<RBCascadent> list);

        void onPageRemoved(MobilePageFragment parent);

        void reloadPage(MobilePageFragment parent, String s, String value);
    }

    public static final int REQUEST_LOCATION = 301;
    public static final int REQUEST_DRIVE_FILE = 302;
    public static final int REQUEST_COMMENT = 303;

    /** Bridge messages that are backend actions, answered through RbRequestCallback. */
    public static final List<String> BACKEND_ACTIONS = Arrays.asList("getPageValue", "formSave", "formWorkflowAction",
            "formDecision", "refreshFormData", "formMDelete", "formDelete", "formDiscard", "formReturnDelegate",
            "formUndoDecision", "formUndo", "formWithdraw", "formRSC", "widgetFileUploader");

    public WidgetCallback host;
    public Activity hostActivity;
    public View rootView;
    public View pageView;
    public DragonceProgressBar progressBar;
    public DragonceWebView webView;
    public Toolbar toolbar;
    public RBPageValue pageValue;
    public String pageName;
    public String pageKey;
    public String recordId;
    public String caption;
    public SettingsItem pendingWidget;
    public AppDialog progressDialog;
    public ArrayList<Uri> pickedUris;
    public boolean refreshing;
    public boolean loaded;
    public boolean saving;
    public boolean subform;
    public RbImagePreviewFragment preview;

    public static String getLogTag() {
        return FileUploadFragment.class.getSimpleName();
    }

    public static WidgetCallback getListener(FileUploadFragment fragment) {
        return fragment.host;
    }

    public static String getCaption(FileUploadFragment fragment) {
        return fragment.caption;
    }

    public static void setCaption(FileUploadFragment fragment, String caption) {
        fragment.caption = caption;
    }

    /** Puts a point picked for a location widget ([longitude, latitude], or null) into the form. */
    public static void applyPageValues(FileUploadFragment fragment, SettingsItem widget, Double[] point, String caption) throws JSONException {
        JSONObject data = new JSONObject();
        if (point != null) {
            data.put("longitude", point[0]);
            data.put("latitude", point[1]);
        }
        if (caption != null) {
            data.put("caption", caption);
        }
        fragment.sendResponse(new AuthRequest(widget, point == null ? 1 : 0, data, AuthRequest.TYPE_DEFAULT));
    }

    public WidgetCallback getListener() {
        return host;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (WidgetCallback) getActivity();
        hostActivity = getActivity();
        recordId = getArguments().getString(StringDecoder.decode(new byte[]{}));
        subform = getArguments().getBoolean(StringDecoder.decode(new byte[]{}), false);
        pickedUris = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rb_webview, container, false);
        pageView = rootView.findViewById(R.id.empty_placeholder);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setOnProgressChangedListener(progress -> {
            if (progress >= progressBar.getMax()) {
                pageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView = rootView.findViewById(R.id.rainbowWebView);
        webView.setActionCallback(this);
        toolbar = setupToolbar(rootView, R.id.toolbar, 0);
        toolbar.setOnMenuItemClickListener(this);
        ((ImageView) pageView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_page_form);
        ((TextView) pageView.findViewById(R.id.empty_placeholder_text)).setText(mobilePage.alias);
        loadPage();
        return rootView;
    }

    public void loadPage() {
        try {
            ApiClient2.getInstance(activity).writeDataFile(credential.sub, app.envId, app.appId, mobilePage.mpId);
            webView.loadUrl(ApiClient2.getPageUrl(activity, app.sub, app.envId, app.appId, mobilePage.mpId, isSubform(), isInlineForm(), widget));
        } catch (Exception e) {
            logError(e);
            onConsoleError();
        }
    }

    @Override
    public void onCommand(SettingsItem command) {
        String label = command.label;
        if (label == null) {
            return;
        }
        if (BACKEND_ACTIONS.contains(label)) {
            fetchPdfFor(command, label.equals("formSave") ? ActionCodes.SAVE : ActionCodes.ACTION);
            return;
        }
        switch (label) {
            case "incrementPageLoading":
                try {
                    progressBar.setProgress(progressBar.getProgress() + new JSONObject(command.jsonData).optInt(StringDecoder.decode(new byte[]{})));
                } catch (JSONException e) {
                    logError(e);
                }
                break;
            case "initBridge":
                try {
                    webView.setBridgeInitialized(true);
                    sendResponse(AuthRequest.forCredentialWithData(command, 0, credential, pageName));
                } catch (JSONException e) {
                    logError(e);
                }
                break;
            case "widgetDropdown":
            case "widgetAutoComplete":
            case "widgetStaffPicker":
            case "formDelegate":
                host.openDelegatePage(this, command, pageName, null);
                break;
            case "openRefTable":
                host.openReferenceTable(this, command, command.isActive());
                break;
            case "openSubform":
                host.openSelection(this, command, command.isActive());
                break;
            case "openTable":
                host.openTable(this, command);
                break;
            case "openForm":
            case "openLinker":
                host.openLinkedPage(this, command.getText(), command.getCaption());
                break;
            case "widgetLocation":
                pendingWidget = command;
                Intent location = new Intent(activity, Clipboard.isGoogleServicesAvailable(activity) ? RBLocationPicker.class : RBLocationPickerAMap.class);
                location.putExtra(StringDecoder.decode(new byte[]{}), command);
                activity.startActivityForResult(location, REQUEST_LOCATION);
                break;
            case "widgetGps":
                caption = command.getCaption();
                if (LocationHelper.checkLocationEnabled(activity)) {
                    LocationHelper.getInstance().requestLocation(new GpsLocationListener(this, command));
                }
                break;
            case "widgetGoogleDrive":
                pendingWidget = command;
                activity.startActivityForResult(new Intent(activity, RBGoogleDriveFilePickerActivity.class), REQUEST_DRIVE_FILE);
                break;
            case "widgetProgressBar":
                RBWidgetRuntimeMeta meta = pageValue == null ? null : pageValue.getWidgets().get(command.name);
                if (meta != null && meta.getProgressBar() != null) {
                    activity.startActivity(new Intent(activity, RBProgressBarDetailActivity.class).putExtra(RBProgressBarDetailActivity.EXTRA_BAR, meta.getProgressBar()));
                }
                break;
            case "formComment":
                pendingWidget = command;
                Intent comments = new Intent(activity, RBRecordCommentActivity.class);
                comments.putExtra(RBRecordCommentActivity.EXTRA_APP, app);
                comments.putExtra(RBRecordCommentActivity.EXTRA_PAGE, mobilePage);
                comments.putExtra(RBRecordCommentActivity.EXTRA_PAGE_ID, pageKey);
                activity.startActivityForResult(comments, REQUEST_COMMENT);
                break;
            case "closePage":
                host.onPageCancelled(this);
                break;
            default:
                sendResponse(new AuthRequest(command, 2, new JSONObject(), AuthRequest.TYPE_DEFAULT));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || pendingWidget == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_LOCATION) {
                String lat = data.getStringExtra(StringDecoder.decode(new byte[]{}));
                String lng = data.getStringExtra(StringDecoder.decode(new byte[]{}));
                applyPageValues(this, pendingWidget, lat == null || lng == null ? null
                        : new Double[]{Double.valueOf(lng), Double.valueOf(lat)}, caption);
            } else if (requestCode == REQUEST_DRIVE_FILE) {
                String fileId = data.getStringExtra(RBGoogleDriveFilePickerActivity.resultExtraKey);
                sendResponse(new AuthRequest(pendingWidget, 0, new JSONObject().put("fileId", fileId), AuthRequest.TYPE_DEFAULT));
            } else if (requestCode == REQUEST_COMMENT) {
                fetchPdfFor(pendingWidget, ActionCodes.ACTION);
            }
        } catch (Exception e) {
            logError(e);
        }
        pendingWidget = null;
    }

    /** Sends a backend action of the form and answers the form with the reply. */
    public void fetchPdfFor(SettingsItem item, String actionName) {
        try {
            activity.startOrDefer();
            HashMap<String, Object> params = RequestBuilder.buildTaggedPageParams(activity, app, mobilePage, new JSONObject(item.jsonData == null ? "{}" : item.jsonData));
            HttpRequests.getAsyncParsed(activity, actionName, params, new RbRequestCallback(this, item, actionName));
        } catch (JSONException e) {
            activity.resetState();
            sendResponse(new AuthRequest(item, 2, new JSONObject(), AuthRequest.TYPE_DEFAULT));
        }
    }

    public void sendResponse(AuthRequest request) {
        try {
            webView.loadEncodedUrlAsync(request.toJson());
        } catch (JSONException e) {
            logError(e);
        }
    }

    /** The delegate picker's answer: the chosen ids go to the backend as the form's delegation. */
    public void applyDelegateResult(SettingsItem widget, String ids, String detail) {
        widget.putSetting("ids", ids);
        widget.putSetting("detail", detail);
        fetchPdfFor(widget, ActionCodes.ACTION);
    }

    public void selectWidget(SettingsItem widget, boolean focus) {
        try {
            sendResponse(new AuthRequest(widget, focus ? 0 : 1, new JSONObject(), AuthRequest.TYPE_SECONDARY));
        } catch (Exception e) {
            logError(e);
        }
    }

    /** Shows the preview of a file picked for the uploader widget, to save it into the form. */
    public void showUploaderFragment() {
        if (!pickedUris.isEmpty() && pendingWidget != null && preview == null) {
            Uri uri = pickedUris.get(pickedUris.size() - 1);
            preview = RbImagePreviewFragment.newStoredFileInstance(RbImagePreviewFragment.TYPE_FILE_PREVIEW,
                    pickedUris.size(), uri.getPath(), uri, uri.getLastPathSegment(), false, this);
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, preview).commit();
        }
    }

    @Override
    public void onSaveRequested(long id, Uri fileUri, String originalName, String sourcePath, boolean compress, String newTitle) {
        try {
            sendResponse(new AuthRequest(pendingWidget, 0, new JSONObject().put("uri", fileUri.toString())
                    .put("name", originalName).put("compress", compress).put("title", newTitle), AuthRequest.TYPE_DEFAULT));
        } catch (JSONException e) {
            logError(e);
        }
        onClose();
    }

    @Override
    public void onRename(SettingsItem uploadItem, String newTitle) {
        uploadItem.putSetting("title", newTitle);
        fetchPdfFor(uploadItem, ActionCodes.ACTION);
    }

    @Override
    public void onDeleteRequested(SettingsItem uploadItem) {
        fetchPdfFor(uploadItem, ActionCodes.UPDATE);
        onClose();
    }

    public void bindPageValue(RBPageValue value) {
        this.pageValue = value;
        progressBar.setProgress(progressBar.getMax());
    }

    public void applyJsonUpdate(SettingsItem item, JSONObject json) {
        sendResponse(new AuthRequest(item, 3, json, AuthRequest.TYPE_DEFAULT));
    }

    public void triggerShowLastComment() {
        RBWidgetRuntimeMeta meta = getWidgetMeta();
        if (meta != null && meta.comments.size() > 0) {
            caption = meta.comments.values().iterator().next().getLastText();
        }
    }

    public void setupToolbarMenu() {
        if (toolbar.getMenu().size() == 0) {
            toolbar.inflateMenu(R.menu.menu_rb_form);
        }
    }

    public void updateToolbarMenu() {
        RBWidgetRuntimeMeta meta = getWidgetMeta();
        MenuItem comment = toolbar.getMenu().findItem(R.id.menu_comment);
        if (comment != null) {
            comment.setVisible(meta != null && meta.getStatusCode() != 1);
        }
    }

    public void hideToolbarMenu() {
        toolbar.getMenu().setGroupVisible(0, false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_comment) {
            SettingsItem comment = new SettingsItem();
            comment.label = "formComment";
            comment.name = mobilePage.wId;
            onCommand(comment);
            return true;
        }
        return false;
    }

    public void resetSaveState() {
        saving = false;
        refreshing = false;
    }

    public void resetState() {
        resetSaveState();
        activity.resetState();
    }

    /** A subform page edits one row of its parent's subform (the flag that createFormFragment sets). */
    public boolean isSubform() {
        return subform;
    }

    /** An inline form is a linked page ("lpage") shown inside its parent form. */
    public boolean isInlineForm() {
        return "lpage".equals(mobilePage.type);
    }

    public boolean isPinned() {
        return isSubform();
    }

    public boolean isRecordBasedChatroom() {
        return recordId != null && !recordId.isEmpty();
    }

    public RBWidgetRuntimeMeta getWidgetMeta() {
        return pageValue == null ? null : pageValue.getWidgets().get(mobilePage.wId);
    }

    @Override
    public void onClose() {
        if (preview != null) {
            getChildFragmentManager().beginTransaction().remove(preview).commit();
            preview = null;
            return;
        }
        if (!loaded && webView != null && webView.isBridgeInitialized()) {
            try {
                sendResponse(AuthRequest.forCredential(credential, AuthRequest.TYPE_SECONDARY));
                return;
            } catch (JSONException e) {
                logError(e);
            }
        }
        host.onPageCancelled(this);
    }

    @Override
    public void onPageLoaded() {
        progressBar.setProgress(progressBar.getProgress() + (100 - progressBar.getProgress()) / 2);
    }

    @Override
    public void onConsoleError() {
        Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_init_failed), Toast.LENGTH_SHORT).show();
    }

    public View getPageView() {
        return pageView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public AppDialog getProgressDialog() {
        return progressDialog;
    }

    public void setProgressDialog(AppDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public RBPageValue getPageValue() {
        return pageValue;
    }

    public void setPageValue(RBPageValue pageValue) {
        this.pageValue = pageValue;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageUrl() {
        return widget == null ? mobilePage.wId : widget.getLabel();
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public ArrayList<Uri> getPickedUris() {
        return pickedUris;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
