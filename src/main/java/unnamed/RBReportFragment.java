/*
 * A screen for one report page: it loads the page detail once its view exists, then lets the user
 * download the report file through a background service and open it. The view button and the
 * refresh menu item start a download when needsDownload is set; otherwise the button opens the
 * file already saved under getReportDirectory. The service result arrives as a local broadcast
 * named after this class, handled only while resumed, and success clears needsDownload.
 * applyFilter merges new linker values into pageValue and marks a new download when they change.
 */
package unnamed;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBPageValue;
import com.rentavel.dragonce.data.model.RBReportMeta;
import com.rentavel.dragonce.network.service.RBFileDownloadService;
import com.rentavel.dragonce.ui.view.activity.RBControllerActivity;
import com.rentavel.dragonce.ui.view.component.DragonceProgressBar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class RBReportFragment extends MobilePageFragment implements
        Toolbar.OnMenuItemClickListener,
        View.OnClickListener {

    public Toolbar toolbar;
    public TextView titleText;
    public TextView filterText;
    public TextView viewButton;
    public DragonceProgressBar progressBar;
    public View loadingPlaceholder;
    public View view;

    public RBControllerActivity controllerActivity;
    public BroadcastReceiver downloadReceiver;

    // REF: data
    public RBPageValue pageValue;
    public RBReportMeta reportMeta;
    public String filterValues;
    public String reportData;

    /**
     * Last linker values passed to applyFilter. It starts as an empty string so the first
     * comparison has a value to test against.
     */
    public String linkerValue;
    /**
     * True until a download succeeds, and set again by refresh and by applyFilter when linker
     * values change. It decides whether the view button downloads or opens the file.
     */
    public boolean needsDownload;

    // REF: override Fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controllerActivity = (RBControllerActivity) getActivity();
        needsDownload = true;
        linkerValue = "";
        // The initial filter values come from the fragment arguments, defaulting to empty, and
        // feed the page detail request in fetchReportData.
        filterValues = getArguments().getString("linkerFilterValues", "");
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // Status 2 is handled as success and 3 as failure; any other status is ignored.
                int status = intent.getExtras().getInt("downloadStatus");
                if (status == 2) {
                    showRetrieveSuccess();
                } else if (status == 3) {
                    showRetrieveError();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rb_report, container, false);
        titleText = (TextView) view.findViewById(R.id.text_title);
        filterText = (TextView) view.findViewById(R.id.text_filter);
        viewButton = (TextView) view.findViewById(R.id.button_view);
        viewButton.setOnClickListener(this);
        progressBar = (DragonceProgressBar) view.findViewById(R.id.progress_bar);
        loadingPlaceholder = view.findViewById(R.id.loading_placeholder);
        ImageView emptyPlaceholderIcon = (ImageView) loadingPlaceholder.findViewById(R.id.empty_placeholder_icon);
        emptyPlaceholderIcon.setImageResource(R.drawable.ic_report_viewer_loading);
        TextView text = (TextView) loadingPlaceholder.findViewById(R.id.empty_placeholder_text);
        text.setText(R.string.rb_report);
        toolbar = setupToolbar(view, R.id.toolbar, 0);
        toolbar.setTitle(null);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupProgressBar();
        fetchReportData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter action is the same simple class name sent to the download service as
        // "receiver". The receiver is registered only between onResume and onPause, so broadcasts
        // sent while paused do not reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, new IntentFilter(RBReportFragment.class.getSimpleName()));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
    }

    // REF: listeners
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A disabled view button means a retrieval is in progress, so the refresh is
                // dropped but still reported as handled.
                if (!viewButton.isEnabled()) {
                    return true;
                }
                needsDownload = true;
                viewButton.setText(R.string.rb_report_retrieving);
                viewButton.setEnabled(false);
                startDownloadService();
                break;
            case R.id.menu_filter:
                controllerActivity.openFilter(this, pageValue.toJsonString(), reportData);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.button_view) {
            return;
        }
        Callback<Boolean> callback = new Callback<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                // A denied permission does nothing. When granted, a download disables the button
                // until showRetrieveSuccess or showRetrieveError enables it again.
                if (granted) {
                    if (needsDownload) {
                        viewButton.setText(R.string.rb_report_retrieving);
                        viewButton.setEnabled(false);
                        startDownloadService();
                    } else {
                        // The file is looked up at the report directory plus the template name,
                        // the same path startDownloadService writes to.
                        File reportFile = new File(getReportDirectory(), reportMeta.getTemplate());
                        String mimeType = FileUtils.getMimeType(context, Uri.fromFile(reportFile));
                        FileUtils.openAttachment(context, getChildFragmentManager(), reportFile.getPath(), reportFile.getName(), mimeType, R.id.rootView);
                    }
                }
            }
        };
        PermissionHelper.checkPermissions(activity, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onClose() {
        controllerActivity.onChildPageClosed();
    }

    // REF: actions
    public String getReportDirectory() {
        // The path ends with a separator, so callers can append the template file name directly.
        // Its last segment joins the credential, app and page identifiers with no separators
        // between them.
        String dirPath = FileIo.getRootDir(context) + File.separator +
                ApiClient2.cacheDirName + File.separator +
                "report" + File.separator +
                credential.sub + credential.uid + app.appId + mobilePage.pId + File.separator;
        return dirPath;
    }

    public final void fetchReportData() {
        HashMap<String, Object> params = RequestParams.buildPageFlagParams(context, app, mobilePage, filterValues);
        // Progress moves halfway to 100 before the request and again on success. From the initial
        // 5 that gives 52, then 76, which passes the 70 percent threshold, so the listener jumps
        // to the maximum and hides the placeholder.
        incrementProgress();
        HttpRequests.getAsyncParsed(context, ActionCodes.pageDetail, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object json) {
                try {
                    // Any exception while building the meta or the page value, including a
                    // response that is not a JSONObject, is passed to onFailure so the loading
                    // state still ends.
                    reportMeta = new RBReportMeta(mobilePage.getMetaJson());
                    incrementProgress();
                    reportData = json.toString();
                    pageValue = new RBPageValue((JSONObject) json);
                    if (loadingPlaceholder.getVisibility() == View.VISIBLE) {
                        progressBar.setProgress(progressBar.getMax());
                    }
                    setupToolbar();
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                // Filling the bar fires the listener that hides the loading placeholder before the
                // error toast shows.
                progressBar.setProgress(progressBar.getMax());
                showRetrieveError();
            }
        });
    }

    /**
     * Builds the download URL from the endpoint with e, a and p taken from the app and report
     * title, followed by every fetch parameter URL-encoded as UTF-8. The fetch parameters follow
     * the HashMap's iteration order.
     */
    public String buildDownloadUrl(HashMap<String, String> fetchParams) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append(ActionCodes.reportEndpoint).append("?")
                .append("e").append("=").append(app.envId).append("&")
                .append("a").append("=").append(app.appId).append("&")
                .append("p").append("=").append(reportMeta.getTitle());
        for (String k : fetchParams.keySet()) {
            String v = fetchParams.get(k);
            // A value starting with "[" is treated as a JSON array: its first and last characters
            // are dropped and all double quotes removed. For example ["A","B"] becomes A,B, which
            // is then encoded as A%2CB.
            if (v.startsWith("[")) { // json array
                v = v.substring(1, v.length() - 1).replace("\"", "");
            }
            sb.append("&")
                    .append(k)
                    .append("=")
                    .append(URLEncoder.encode(v, "UTF-8"));
        }
        return sb.toString();
    }

    public final void startDownloadService() {
        try {
            // make sure previously downloaded report is removed
            new File(getReportDirectory() + reportMeta.getTemplate()).delete();
            Intent serviceIntent = new Intent(context, RBFileDownloadService.class);
            // The service gets signed app parameters, the built URL, the template as file name and
            // the target path under the report directory. "receiver" names the broadcast action
            // this fragment listens for.
            Bundle bundle = new Bundle();
            bundle.putSerializable("params", RequestParams.appSignedParams(context, app));
            bundle.putString("api", buildDownloadUrl(reportMeta.buildParams(pageValue)));
            bundle.putString("fileName", reportMeta.getTemplate());
            bundle.putLong("fileSize", -1);
            bundle.putString("outFileStr", getReportDirectory() + reportMeta.getTemplate());
            bundle.putString("receiver", RBReportFragment.class.getSimpleName());
            bundle.putInt("notifyAdapterPosition", -1);
            bundle.putBoolean("needNotification", false);
            serviceIntent.putExtras(bundle);
            context.startService(serviceIntent);
        }
        catch (Exception e) {
            // Any failure while building or starting the request is logged and shown as a
            // retrieval error, which enables the button again.
            logError(e);
            showRetrieveError();
        }
    }

    // REF: util
    public final void setupProgressBar() {
        // Shows the placeholder and bar and hides the filter text until setupToolbar sets its
        // visibility.
        loadingPlaceholder.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        filterText.setVisibility(View.INVISIBLE);
        progressBar.setProgress(5);
        progressBar.setMax(100);
        progressBar.setOnProgressChangedListener(new DragonceProgressBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Reaching the maximum hides the placeholder and bar. Any value above 70 percent
                // of the maximum is pushed straight to the maximum, which re-enters this listener
                // and hides them.
                if (progress >= progressBar.getMax()) {
                    loadingPlaceholder.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
                else if (((float) progress / (float) progressBar.getMax()) > 0.7) {
                    progressBar.setProgress(progressBar.getMax());
                }
            }
        });
        titleText.setText(title);
    }

    public final void incrementProgress() {
        // Adds half the remaining distance to 100 using integer division: from 98 it adds 1 and
        // from 99 it adds 0, so progress below 100 never passes 100.
        progressBar.setProgress(progressBar.getProgress() +
                (100 - progressBar.getProgress()) / 2);
    }

    public final void setupToolbar() {
        // The menu is inflated and wired only on the first call, while it is still empty. Filter
        // visibility is refreshed on every call.
        if (toolbar.getMenu().size() == 0) {
            toolbar.inflateMenu(R.menu.menu_rb_chart);
            toolbar.setOnMenuItemClickListener(this);
            toolbar.getMenu().findItem(R.id.menu_refresh).setTitle(R.string.rb_report_redownload);
        }
        filterText.setVisibility(mobilePage.isFilter() ? View.VISIBLE : View.GONE);
        toolbar.getMenu().findItem(R.id.menu_filter).setVisible(mobilePage.isFilter());
    }

    public void applyFilter(String linkerValues) {
        // Any non-null linker values discard the initial filter values taken from the arguments.
        if (linkerValues != null) {
            filterValues = null;
        }
        try {
            // A new download is needed when none has succeeded yet or the linker values differ from those last applied.
            needsDownload = needsDownload || !linkerValue.equals(linkerValues);
            // A null argument also counts as a change, since equals returns false for null.
            linkerValue = linkerValues;
            // The merged page value is what startDownloadService later turns into request
            // parameters through the report meta. Merge failures are only logged.
            PageValueMerger.mergePageValues(linkerValues, pageValue);
        }
        catch (Exception e) {
            logError(e);
        }
    }

    public final void showRetrieveSuccess() {
        Toast.makeText(context, "Report retrieved.", Toast.LENGTH_SHORT).show();
        // Clearing needsDownload makes the next view tap open the saved file instead of
        // downloading again.
        needsDownload = false;
        viewButton.setText(R.string.rb_report_view);
        viewButton.setEnabled(true);
    }

    public final void showRetrieveError() {
        Toast.makeText(context, "Error occurs retrieving report.", Toast.LENGTH_SHORT).show();
        // An error leaves needsDownload as it was, so a pending download is retried on the next
        // tap.
        viewButton.setText(R.string.rb_report_view);
        viewButton.setEnabled(true);
    }
}
