/*
 * Shows one chart page inside a DragonceWebView and serves it data through a command bridge.
 * onStart runs loadData, which fetches page values, advances the progress bar and, unless the
 * widget's status code is 1, writes the page files and loads the page URL. The web page then sends
 * commands. initBridge is answered with the stored page data and fills the bar, which reveals the
 * web view. chartGetData triggers a second request whose JSON result is sent back. Toolbar actions
 * for filtering, pinning, refresh and label toggling work on the shared pageValue, pageData and
 * pendingMessage fields.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBMobilePagePin;
import com.rentavel.dragonce.data.model.RBPageValue;
import com.rentavel.dragonce.data.model.RBWidgetRuntimeMeta;
import com.rentavel.dragonce.ui.view.component.DragonceProgressBar;
import com.rentavel.dragonce.ui.view.webview.DragonceWebView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for displaying chart widgets in a WebView.
 * Handles chart initialization, data fetching, filtering, pinning, and label toggling.
 */
public class ChartFragment extends MobilePageFragment implements DragonceWebView.ActionCallback, Toolbar.OnMenuItemClickListener {
    public static final String TAG = unnamed.StringDecoder.decode(new byte[]{});

    /**
     * Owning activity, cast in onCreate; used to open the filter screen and to close this page.
     */
    public ChartHost host;
    public View rootView;
    public DragonceWebView webView;
    public DragonceProgressBar progressBar;
    public Toolbar toolbar;
    public View placeholderView;
    /**
     * Raw text of the last loadData response, sent to the web page on initBridge and passed to the
     * filter screen.
     */
    public String pageData;
    /**
     * Parsed form of the same response; filter values are merged into it, and its flattened values
     * feed every chart data request.
     */
    public RBPageValue pageValue;
    /**
     * Last chartGetData command from the web page, kept so applyFilter can replay it; null until
     * the first such command arrives.
     */
    public SettingsItem pendingMessage;
    /**
     * Extra request parameters from the fragment arguments, merged into chart data requests until
     * a non-null filter result clears them.
     */
    public String extraParams;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Throws ClassCastException unless the hosting activity implements ChartHost.
        host = (ChartHost) getActivity();
        // getArguments() must be non-null here; a missing key falls back to the default given as
        // the second argument.
        extraParams = getArguments().getString(unnamed.StringDecoder.decode(new byte[]{}), unnamed.StringDecoder.decode(new byte[]{}));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_rb_chart, null);
        placeholderView = rootView.findViewById(R.id.loading_placeholder);
        progressBar = (DragonceProgressBar) rootView.findViewById(R.id.progress_bar);
        // The progress is set before the listener below is attached, so this first value cannot
        // trigger the reveal.
        progressBar.setProgress(5);
        progressBar.setMax(100);
        progressBar.setOnProgressChangedListener(new DragonceProgressBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Only a full bar reveals the chart; advanceProgress alone never reaches 100
                // because of integer halving, so this runs once initBridge sets the bar to its
                // max.
                if (progress >= progressBar.getMax()) {
                    placeholderView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    webView.setBridgeInitialized(true);
                }
            }
        });
        webView = (DragonceWebView) rootView.findViewById(R.id.rainbowWebView);
        webView.setActionCallback(this);
        toolbar = super.setupToolbar(rootView, R.id.toolbar, View.VISIBLE);
        toolbar.setTitle(null);
        // Group 0 is made visible again only by refreshMenuState, after chart data has been
        // served.
        toolbar.getMenu().setGroupVisible(0, false);
        toolbar.setOnMenuItemClickListener(this);
        ((TextView) placeholderView.findViewById(R.id.empty_placeholder_text)).setText(mobilePage.alias);
        // Bar and line charts share one menu and pie charts use another; any other type gets no
        // menu items and keeps the default placeholder icon.
        switch (mobilePage.type) {
            case "bchart":
                toolbar.inflateMenu(R.menu.menu_rb_chart);
                ((ImageView) placeholderView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_page_bar_chat);
                break;
            case "lchart":
                toolbar.inflateMenu(R.menu.menu_rb_chart);
                ((ImageView) placeholderView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_page_line_chat);
                break;
            case "pchart":
                toolbar.inflateMenu(R.menu.menu_rb_pie_chart);
                ((ImageView) placeholderView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_page_pie_chat);
                break;
            default:
                break;
        }
        return rootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every item counts as handled, since the method returns true for any id.
        switch (menuItem.getItemId()) {
            case R.id.menu_filter:
                // The filter screen gets the current page values as JSON together with the raw
                // response text.
                host.openFilter(this, pageValue.toJsonString(), pageData);
                break;
            case R.id.menu_pin:
                showPinDialog();
                break;
            case R.id.menu_refresh:
                // Hides the menu while data reloads; it reappears only when refreshMenuState runs
                // after the next chart data reply.
                toolbar.getMenu().setGroupVisible(0, false);
                loadData();
                break;
            case R.id.menu_remove_pin:
                showRemovePinDialog();
                break;
            case R.id.menu_toggle_label:
                try {
                    // Sends a TYPE_SECONDARY request built from the credential to the web page;
                    // any error is only logged.
                    sendBridgeResponse(AuthRequest.forCredential(credential, AuthRequest.TYPE_SECONDARY));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment refetches the page data and reloads
        // the web view.
        loadData();
    }

    public final void showPinDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_mobile_page_pin, null, false);
        final EditText nameInput = (EditText) dialogView.findViewById(R.id.pin_name);
        // The alias is prefilled, and on show it is fully selected so that typing replaces it.
        nameInput.getText().append(mobilePage.alias);
        nameInput.setHint(mobilePage.alias);
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setTitle(R.string.create_mobile_page_pin_title);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.create_mobile_page_pin_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String name = nameInput.getText().toString();
                    // A blank name falls back to the page alias.
                    String pinName = name.isEmpty() ? mobilePage.alias : name;
                    PagePinStore.getInstance(context).addPin(app, mobilePage, pinName);
                    // Swaps the pin item for the remove-pin item now that a pin exists.
                    refreshMenuState();
                    Toast.makeText(context, App.getInstance().getResourceString(R.string.create_mobile_page_pin_success), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismisses even when adding the pin failed; the dismiss listener then hides the
                // keyboard.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ChartFragment.this.hideKeyboard();
            }
        });
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
                nameInput.selectAll();
            }
        });
        dialog.show();
    }

    public final void showRemovePinDialog() {
        PagePinStore pagePinStore = PagePinStore.getInstance(context);
        try {
            // Looked up by app id and page id; when no pin exists, or the lookup throws, no dialog
            // is shown.
            final RBMobilePagePin pin = pagePinStore.findPin(app.appId, mobilePage.mpId);
            if (pin != null) {
                AppDialog.Builder builder = new AppDialog.Builder(context);
                builder.setTitle(R.string.remove_mobile_page_pin_title);
                builder.setMessage(R.string.remove_mobile_page_pin_message);
                builder.setPositiveButton(R.string.remove_mobile_page_pin_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            pagePinStore.removePin(pin);
                            refreshMenuState();
                            Toast.makeText(context, App.getInstance().getResourceString(R.string.remove_mobile_page_pin_success), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refreshMenuState() {
        toolbar.getMenu().setGroupVisible(0, true);
        // Menu item 0 is shown only for pages that have a filter.
        toolbar.getMenu().getItem(0).setVisible(mobilePage.isFilter());
        PagePinStore pagePinStore = PagePinStore.getInstance(context);
        MenuItem pinMenuItem = toolbar.getMenu().findItem(R.id.menu_pin);
        MenuItem removePinMenuItem = toolbar.getMenu().findItem(R.id.menu_remove_pin);
        // If the inflated menu lacks either pin item, pin visibility is left alone; otherwise
        // exactly one of the two is shown, and both stay hidden if the lookup throws.
        if (pinMenuItem != null && removePinMenuItem != null) {
            pinMenuItem.setVisible(false);
            removePinMenuItem.setVisible(false);
            try {
                if (pagePinStore.findPin(app.appId, mobilePage.mpId) != null) {
                    removePinMenuItem.setVisible(true);
                } else {
                    pinMenuItem.setVisible(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void loadData() {
        HashMap<String, Object> params = RequestBuilder.buildPageFlagParams(context, app, mobilePage, extraParams);
        HttpRequests.getAsyncParsed(context, ActionCodes.ACTION, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                unnamed.StringDecoder.decode(new byte[]{});
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    // Both forms are kept: the text goes to the web page and the filter screen,
                    // while the parsed object is changed by filters.
                    pageData = result.toString();
                    pageValue = new RBPageValue((JSONObject) result);
                    // First of two progress steps: from 5 this moves the bar to 52, and
                    // onPageLoaded later moves it to 76.
                    advanceProgress();
                    // A missing entry for this wId gives null, and the resulting exception is
                    // routed to onFailure.
                    RBWidgetRuntimeMeta runtimeMeta = pageValue.getWidgets().get(mobilePage.wId);
                    // Status code 1 closes the page with a toast instead of loading it.
                    if (runtimeMeta.getStatusCode() == 1) {
                        host.closeChildPage(ChartFragment.this);
                        Toast.makeText(context, unnamed.StringDecoder.decode(new byte[]{}), Toast.LENGTH_SHORT).show();
                    } else {
                        loadPage();
                    }
                } catch (Exception e) {
                    // Parse and cast failures end here and are only logged, which leaves the
                    // progress bar short of full.
                    onFailure(e);
                }
            }
        });
    }

    @Override
    public void onPageLoaded() {
        advanceProgress();
    }

    @Override
    public void onCommand(SettingsItem settingsItem) {
        // Commands from the web page are dispatched by label; unknown labels are ignored.
        switch (settingsItem.label) {
            case "initBridge":
                try {
                    // Answers the bridge handshake with the raw page data stored by loadData.
                    sendBridgeResponse(AuthRequest.forCredentialWithData(settingsItem, 0, credential, pageData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Filling the bar triggers the listener set in onCreateView, which reveals the web
                // view and marks the bridge initialized.
                progressBar.setProgress(progressBar.getMax());
                break;
            case "chartGetData":
                handleChartData(settingsItem);
                break;
            default:
                break;
        }
    }

    public final void handleChartData(final SettingsItem message) {
        // Stored before the request so that applyFilter can replay the same command later.
        pendingMessage = message;
        try {
            HashMap<String, Object> params = RequestBuilder.buildJsonPageParams(
                    context, app, mobilePage, message.getDetails(),
                    pageValue.buildFlatValues());
            // Extra params are merged only when they hold content: null, empty, "{}" and "[]" are
            // skipped, and merged entries override built ones with the same key.
            if (extraParams != null && !extraParams.isEmpty()
                    && !extraParams.equals("{}") && !extraParams.equals("[]")) {
                params.putAll(JsonConverter2.toMap(extraParams, unnamed.StringDecoder.decode(new byte[]{})));
            }
            HttpRequests.getAsyncParsed(context, ActionCodes.ACTION, params, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    unnamed.StringDecoder.decode(new byte[]{});
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        // A null result is answered with an empty JSON object, so the web page
                        // always gets a reply.
                        JSONObject body = result != null ? (JSONObject) result : new JSONObject();
                        // A successful chart data reply is what makes the toolbar menu visible.
                        refreshMenuState();
                        sendBridgeResponse(AuthRequest.forCredentialWithData(message, 0, credential, body.toString()));
                    } catch (Exception e) {
                        onFailure(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            unnamed.StringDecoder.decode(new byte[]{});
        }
    }

    // Moves the progress halfway towards 100.
    public final void advanceProgress() {
        // Integer division halves the remaining gap: 5 becomes 52, then 76, then 88; from 99 the
        // step is 0, so only setting the max fills the bar.
        progressBar.setProgress(progressBar.getProgress() + (100 - progressBar.getProgress()) / 2);
    }

    @Override
    public void onConsoleError() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onClose() {
        host.closeChildPage(this);
    }

    /**
     * Writes the page files for the current user, app and page before the URL is loaded. The
     * filter variant (flag true) is written only for pages with a filter, and then the regular
     * one.
     */
    public void prepareBundle() throws IOException {
        ApiClient2 formFileStore = ApiClient2.getInstance(context);
        if (mobilePage.isFilter()) {
            formFileStore.writeKeyedFile(credential.sub, app.envId, app.appId, mobilePage.mpId, app.language, true);
        }
        formFileStore.writeKeyedFile(credential.sub, app.envId, app.appId, mobilePage.mpId, app.language, false);
    }

    public void loadPage() {
        try {
            prepareBundle();
            // The URL is only built after prepareBundle succeeds, so the page never loads without
            // its files.
            String path = ApiClient2.getPageUrl(context, app.sub, app.envId, app.appId, mobilePage.mpId, false, false, widget);
            webView.loadUrl(path);
        } catch (IOException e) {
            e.printStackTrace();
            onConsoleError();
        }
    }

    public void sendBridgeResponse(AuthRequest apiRequest) {
        try {
            // Each bridge reply is serialized to JSON and handed to the web view asynchronously;
            // serialization errors are only logged.
            webView.loadEncodedUrlAsync(apiRequest.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void applyFilter(String filterValues) {
        try {
            // Any non-null filter result drops the extra params from the arguments, so later chart
            // requests use only the merged page values.
            if (filterValues != null) {
                extraParams = null;
            }
            PageValueMerger.mergePageValues(filterValues, pageValue);
            // Replays the last chartGetData command; before any such command pendingMessage is
            // null, and the resulting failure is caught and logged.
            handleChartData(pendingMessage);
        } catch (Exception e) {
            e.printStackTrace();
            unnamed.StringDecoder.decode(new byte[]{});
        }
    }

    /**
     * Host interface for fragment navigation.
     */
    public interface ChartHost {
        void openFilter(MobilePageFragment fragment, String pageValueJson, String pageData);

        void closeChildPage(MobilePageFragment fragment);
    }
}
