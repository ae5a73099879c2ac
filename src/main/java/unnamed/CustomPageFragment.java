/*
 * Hosts a downloaded custom page in a web view and answers the commands the page sends over a
 * script bridge. onCreateView builds the view, starts loadPage and shows a progress bar until the
 * page reports full progress through incrementPageLoading commands. onCommand dispatches each
 * command by label: some are answered here, some go to the hosting activity through PageHost, and
 * some do both. Every reply is an AuthRequest serialized by sendResponse. File replies are copied
 * into the internal temp directory on an IO thread, with the copied path cached per source path so
 * repeated requests reuse one copy.
 */
package unnamed;

import android.content.DialogInterface;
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

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.component.DragonceProgressBar;
import com.rentavel.dragonce.ui.view.webview.DragonceWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement PageHost, because onCreate casts the activity to it.
 */
public class CustomPageFragment extends MobilePageFragment implements DragonceWebView.ActionCallback, Toolbar.OnMenuItemClickListener {
    public interface PageHost {
        void handleCustomPageEvent(CustomPageFragment fragment, String eventType, JSONObject data);
        void openCustomReferenceTable(CustomPageFragment fragment, SettingsItem message, JSONObject data);
        void closeForReload();
        void closeChildPage(MobilePageFragment fragment);
    }

    /**
     * True from onCreate until the progress bar reaches its maximum; onClose reads it to decide
     * whether to close at once.
     */
    public boolean pageLoading;
    /**
     * Copies made by sendFileContent. They are added from an IO thread, hence a copy-on-write
     * list; clearTempFiles deletes them.
     */
    public CopyOnWriteArrayList<File> tempFiles;
    public PageHost host;
    public View rootView;
    public View placeholderView;
    public DragonceProgressBar progressBar;
    public DragonceWebView webView;
    public Toolbar toolbar;
    /**
     * Read from the arguments and returned to the page in the initBridge reply.
     */
    public String bridgeToken;
    public ArrayList<Disposable> subscriptions;
    /**
     * Copy jobs by source path, kept so that a second request for a file whose copy has started
     * joins that job instead of starting another.
     */
    public HashMap<String, Observable<Object>> pendingLoads;
    /**
     * Source path to copied path, written from the IO thread, hence the concurrent map; a stored
     * value counts as a finished copy only when it is non-empty.
     */
    public ConcurrentHashMap<String, String> fileUriCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the activity does not implement PageHost.
        host = (PageHost) getActivity();
        // Without arguments this returns before the flag and collections below are set, so they
        // stay null.
        if (getArguments() == null) {
            return;
        }
        getArguments().getBoolean(StringDecoder.decode(new byte[]{}), false);
        getArguments().getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        getArguments().getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        getArguments().getString(StringDecoder.decode(new byte[]{}));
        bridgeToken = getArguments().getString(StringDecoder.decode(new byte[]{}));
        pageLoading = true;
        tempFiles = new CopyOnWriteArrayList();
        subscriptions = new ArrayList();
        pendingLoads = new HashMap();
        fileUriCache = new ConcurrentHashMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_rb_webview, container, false);
        this.placeholderView = this.rootView.findViewById(R.id.empty_placeholder);
        this.progressBar = this.rootView.findViewById(R.id.progress_bar);
        this.progressBar.setProgress(0);
        // With a maximum of 100, the increments the page sends must add up to 100 (for example 40
        // then 60) before the web view is shown.
        this.progressBar.setMax(100);
        this.progressBar.setOnProgressChangedListener(new DragonceProgressBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Once progress reaches the maximum, the placeholder and bar are hidden, the web
                // view is revealed and loading is marked done.
                if (progress >= CustomPageFragment.this.progressBar.getMax()) {
                    CustomPageFragment.this.placeholderView.setVisibility(View.GONE);
                    CustomPageFragment.this.webView.setVisibility(View.VISIBLE);
                    CustomPageFragment.this.progressBar.setVisibility(View.GONE);
                    CustomPageFragment.this.pageLoading = false;
                }
            }
        });
        this.webView = this.rootView.findViewById(R.id.rainbowWebView);
        this.webView.setActionCallback(this);
        this.toolbar = setupToolbar(this.rootView, R.id.toolbar, 0);
        this.toolbar.setOnMenuItemClickListener(this);
        this.toolbar.setTitle(StringDecoder.decode(new byte[]{}));
        ((ImageView) this.placeholderView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_page_linkup);
        ((TextView) this.placeholderView.findViewById(R.id.empty_placeholder_text)).setText(this.mobilePage.alias);
        ((TextView) this.placeholderView.findViewById(R.id.empty_placeholder_desc)).setText(App.getInstance().getResourceString(R.string.rb_initializing));
        // When the check reports that the symlink for the current path is missing, it shows a
        // dialog that cannot be dismissed and whose only button is handled by
        // RestartOnClickListener.
        PathType.checkSymlink(this.activity, PathType.CURRENT, symlinkNotExist -> {
            if (symlinkNotExist) {
                AppDialog.Builder dialogBuilder = new AppDialog.Builder(CustomPageFragment.this.activity);
                dialogBuilder.setTitle(App.getInstance().getResourceString(R.string.rb_sys_ver_mismatch_title));
                dialogBuilder.setMessage(App.getInstance().getResourceString(R.string.rb_sys_ver_mismatch_content));
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_download), new RestartOnClickListener(CustomPageFragment.this));
                dialogBuilder.show();
            }
        });
        loadPage();
        return this.rootView;
    }

    @Override
    public void onConsoleError() {
        // Clears every stored trace of the current download (task, files, app version times, page
        // version time) so the next open fetches it again, then offers a single button that asks
        // the host to close for reload. Any exception on the way is only printed, so the dialog
        // may not appear.
        try {
            TaskManager.getInstance(this.activity).remove(PathType.CURRENT);
            PathType.delete(this.activity, PathType.CURRENT);
            this.app.resetVersionTimes();
            AppRepository.getInstance(this.activity).saveApp(this.app);
            this.mobilePage.versionTime = 0;
            CredentialManager.getInstance(this.activity).update(this.mobilePage);
            AppDialog.Builder dialogBuilder = new AppDialog.Builder(this.activity);
            dialogBuilder.setTitle(App.getInstance().getResourceString(R.string.rb_dialog_redownload_title));
            dialogBuilder.setMessage(App.getInstance().getFormattedString(R.string.rb_dialog_redownload_content, this.app.name));
            dialogBuilder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_redownload_back_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CustomPageFragment.this.host.closeForReload();
                }
            });
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPage() {
        try {
            // The data file is written before the URL is loaded; an IOException from it, or any
            // later failure, is logged and routed to onConsoleError.
            persistConfig();
            this.webView.clearCache(true);
            String url = ApiClient2.getPageUrl(this.activity, this.app.sub, this.app.envId, this.app.appId, this.mobilePage.mpId, false, false, this.widget);
            this.webView.loadUrl(url);
        } catch (Exception e) {
            logError(e);
            onConsoleError();
        }
    }

    @Override
    public void onCommand(SettingsItem command) {
        String label = command.label;
        // Commands without a label get a "not supported" toast and no reply.
        if (label == null) {
            Toast.makeText(this.activity, App.getInstance().getResourceString(R.string.rb_widget_not_supported), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (label) {
            case "incrementPageLoading": {
                // The parameter must be integer text. Only positive increments advance the bar and
                // are acknowledged; zero or negative values get no reply.
                int increment = Integer.parseInt(command.getString2(StringDecoder.decode(new byte[]{})));
                if (increment > 0) {
                    this.progressBar.setProgress(this.progressBar.getProgress() + increment);
                    sendResponse(new AuthRequest(command, AuthRequest.TYPE_PRIMARY));
                }
                return;
            }
            case "initBridge":
                // after initializing, the message is also forwarded to the host below
                try {
                    this.webView.setBridgeInitialized(true);
                    sendResponse(AuthRequest.forCredentialWithData(command, 0, this.credential, this.bridgeToken));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // These labels only break out of the switch, so they are forwarded to the host
            // unchanged.
            case "openForm":
            case "openTable":
            case "openLinker":
            case "openCustomPage":
                break;
            // Handled by the host directly; a parse error in the command JSON is printed and
            // nothing is forwarded.
            case "openRefTable":
                try {
                    JSONObject jsonData = new JSONObject(command.jsonData);
                    this.host.openCustomReferenceTable(this, command, jsonData);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            case "imageUploaderDownload":
                try {
                    JSONObject data = new JSONObject(command.jsonData);
                    String envId = data.optString(StringDecoder.decode(new byte[]{}));
                    int fileId = data.optInt(StringDecoder.decode(new byte[]{}));
                    BaseRequest fileRequest = new FileRequest(this.credential, this.app.envId, this.app.appId, envId, fileId, RequestBuilder.buildTaggedPageParams(this.activity, this.app, this.mobilePage, data));
                    final SettingsItem bridgeMessage = command;
                    HashMap<String, Object> params = RequestBuilder.buildTaggedPageParams(this.activity, this.app, this.mobilePage, data);
                    // The download cache file for this request is reused if it already exists.
                    // Otherwise the file is downloaded into that same cache location and sent once
                    // the download ends, and a failed download answers the page with code 1.
                    File file = CacheFiles.getFile(fileRequest);
                    if (file.exists()) {
                        sendFileContent(command, file);
                        return;
                    } else {
                        HttpRequests.downloadFile(this.activity, fileRequest.getUrl(), ActionCodes.DOWNLOAD, params, CacheFiles.getFile(fileRequest), new ApiCallbacks.ResultCallback2() {
                            @Override
                            public void onSuccess(Object result) {
                                try {
                                    sendFileContent(bridgeMessage, (File) result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                                try {
                                    sendResponse(AuthRequest.forMessage(command, 1, null));
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        });
                        return;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return;
                }
            case "generalDragonceCall":
                handleGeneralCall(command);
                return;
            // Acknowledges the command before asking the host to remove this fragment.
            case "closePage":
                try {
                    AuthRequest request = new AuthRequest(command, 0, AuthRequest.TYPE_PRIMARY, this.credential);
                    sendResponse(request);
                    this.host.closeChildPage(this);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            // Unknown labels are ignored without a reply and are not forwarded.
            default:
                return;
        }
        // Reached only by break, from initBridge and the four open labels. If the command JSON
        // does not parse, the error is printed and the host is not told.
        try {
            JSONObject newData = new JSONObject(command.jsonData);
            this.host.handleCustomPageEvent(this, command.label, newData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a file request with the path of a private copy of the file, in one of three ways: a
     * finished copy from fileUriCache, joining a copy already recorded in pendingLoads, or
     * starting a new copy job. Replies use code 0.
     */
    public final void sendFileContent(final SettingsItem bridgeMessage, final File file) {
        final File file2 = file;
        // The cache key is the path derived from the source file's URI, so requests for the same
        // source share one entry.
        String uri = FileUtils.getPathFromUri(this.activity, Uri.fromFile(file2));
        if (this.fileUriCache.containsKey(uri) && !((String) this.fileUriCache.get(uri)).isEmpty()) {
            try {
                sendResponse(AuthRequest.forMessage(bridgeMessage, 0, (String) this.fileUriCache.get(uri)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.pendingLoads.containsKey(uri)) {
            // The stored Observable is cold, so subscribing runs its body again. That run finds
            // the cached path if the copy has finished and emits it instead of copying.
            this.subscriptions.add(this.pendingLoads.get(uri).subscribe(result -> {
                try {
                    sendResponse(AuthRequest.forMessage(bridgeMessage, 0, (String) result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, (Consumer<Throwable>) Throwable::printStackTrace));
        } else {
            final String str = uri;
            this.fileUriCache.put(str, StringDecoder.decode(new byte[]{}));
            // copies the file into the internal temp directory once and emits the copy's path
            Observable<Object> loadFile = Observable.create(emitter -> {
                synchronized (CustomPageFragment.this.fileUriCache.get(str)) {
                    if (((String) CustomPageFragment.this.fileUriCache.get(str)).isEmpty()) {
                        try (FileInputStream in = new FileInputStream(file2)) {
                            // The copy goes into the internal temp directory under the source's
                            // display name; the true flag lets an existing file of that name be
                            // replaced.
                            File outputFile = FileUtils.getAvailableFileOrReplace(FileUtils.getInternalTempDir(CustomPageFragment.this.activity), FileUtils.getDisplayName(CustomPageFragment.this.activity, Uri.fromFile(file2)), true);
                            FileOutputStream out = new FileOutputStream(outputFile);
                            StreamUtils.copy(in, out);
                            out.close();
                            // Tracked so that clearTempFiles can delete the copy later.
                            CustomPageFragment.this.tempFiles.add(outputFile);
                            String newUri = FileUtils.getPathFromUri(CustomPageFragment.this.activity, Uri.fromFile(outputFile));
                            CustomPageFragment.this.fileUriCache.put(str, newUri);
                            emitter.onNext(newUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        emitter.onNext((String) CustomPageFragment.this.fileUriCache.get(str));
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            // Registered before subscribing, so requests that arrive while the copy runs take the
            // pending path.
            this.pendingLoads.put(uri, loadFile);
            Disposable disposable = loadFile.subscribe(result -> {
                try {
                    sendResponse(AuthRequest.forMessage(bridgeMessage, 0, (String) result));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, (Consumer<Throwable>) Throwable::printStackTrace);
            this.subscriptions.add(disposable);
        }
    }

    /**
     * Relays a request from the page to the server and returns the outcome. Two command parameters
     * give the target and a JSON payload, which is turned into a map and wrapped with app data.
     * startOrDefer is paired with resetState on every exit: success, failure, or an exception
     * before the request starts.
     */
    public void handleGeneralCall(final SettingsItem message) {
        try {
            String appId = message.getString2(StringDecoder.decode(new byte[]{}));
            HashMap<String, Object> json = JsonConverter2.toMap(message.getString2(StringDecoder.decode(new byte[]{})), null);
            final HashMap<String, Object> params = RequestBuilder.appPayload(this.activity, this.app, json);
            this.activity.startOrDefer();
            HttpRequests.getAsyncOnCurrentLooper(this.activity, appId, params, new ApiCallbacks.ResultCallback2() {
                @Override
                public void onSuccess(Object result) {
                    CustomPageFragment.this.activity.resetState();
                    JSONObject resultJson = (JSONObject) result;
                    try {
                        JSONObject data = new JSONObject();
                        data.put(StringDecoder.decode(new byte[]{}), resultJson);
                        // Success wraps the server JSON under one key with code 0. If building
                        // that reply fails, it is turned into an error reply through onFailure.
                        CustomPageFragment.this.sendResponse(new AuthRequest(message, 0, data, AuthRequest.TYPE_PRIMARY));
                    } catch (Exception e) {
                        onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    CustomPageFragment.this.activity.resetState();
                    JSONObject data = new JSONObject();
                    try {
                        data.put(StringDecoder.decode(new byte[]{}), e.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Failures reply with code 1 and the exception message under one key.
                    CustomPageFragment.this.sendResponse(new AuthRequest(message, 1, data, AuthRequest.TYPE_PRIMARY));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            this.activity.resetState();
        }
    }

    @Override
    public void onPageLoaded() {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves every toolbar menu click unhandled here.
        return false;
    }

    /**
     * Every reply to the page goes through here: the request is serialized to JSON and handed to
     * the web view asynchronously. Serialization errors are only printed.
     */
    public void sendResponse(AuthRequest authRequest) {
        try {
            this.webView.loadEncodedUrlAsync(authRequest.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendAckResponse() {
        try {
            // Sends an acknowledgement of the fallback type carrying only the credential.
            sendResponse(AuthRequest.forCredential(this.credential, AuthRequest.TYPE_FALLBACK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose() {
        // Before the page has loaded or its bridge is up, there is no page to ask, so the fragment
        // closes directly.
        if (this.pageLoading || !this.webView.isBridgeInitialized()) {
            this.host.closeChildPage(this);
            return;
        }
        try {
            // Otherwise the page is only notified with a secondary-type request. The fragment
            // stays open until closeChildPage is called, for example by the closePage command.
            AuthRequest request = AuthRequest.forCredential(this.credential, AuthRequest.TYPE_SECONDARY);
            sendResponse(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void persistConfig() throws IOException {
        // Writes the data file for this user, environment, app and page; loadPage calls it before
        // every load.
        ApiClient2.getInstance(this.activity).writeDataFile(this.credential.sub, this.app.envId, this.app.appId, this.mobilePage.mpId);
    }

    public void clearTempFiles() {
        // Deletes every tracked copy, then empties the list so the same files are not deleted
        // twice.
        LazyStream.of(this.tempFiles).forEach(File::delete);
        this.tempFiles.clear();
    }
}
