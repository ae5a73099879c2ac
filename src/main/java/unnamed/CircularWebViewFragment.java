/*
 * Displays one circular as a web page in a web view and relays commands between that page and the
 * server. onCreateView binds the layout and toolbar, then calls loadWebPage. The page calls back
 * through onCommand, which does one of four things: switches the on-screen panel via
 * showViewState, makes an HTTP request whose JSON result goes back to the page through
 * dispatchResponse, starts an attachment download, or closes the fragment. The progress bar moves
 * forward on page load and on bridge setup; reaching its maximum reveals the web view and clears
 * firstLoad. viewState and lastMessage are shared by these paths, so password and validation
 * replies can answer the command that last arrived.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.CircularReply;
import com.rentavel.dragonce.network.exception.BaseException;
import com.rentavel.dragonce.network.service.RBFileDownloadService;
import com.rentavel.dragonce.ui.view.component.DragonceProgressBar;
import com.rentavel.dragonce.ui.view.webview.DragonceWebView;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the web view's action callback (page errors, page load, commands) and the toolbar's
 * menu listener.
 */
public class CircularWebViewFragment extends CircularFragment implements DragonceWebView.ActionCallback, Toolbar.OnMenuItemClickListener {

    /**
     * Panel states stored in viewState. VIEW_STATE_VALIDATION has no panel of its own; leaving it
     * is what sends a reply to lastMessage.
     */
    private static final int VIEW_STATE_MAIN = 0;
    private static final int VIEW_STATE_COMMENT = 1;
    private static final int VIEW_STATE_PASSWORD = 3;
    private static final int VIEW_STATE_VALIDATION = 4;
    private static final int VIEW_STATE_INFO = 5;

    public DragonceWebView webView;

    public Toolbar toolbar;
    public View rootView;

    public DragonceProgressBar progressBar;
    /**
     * True from onCreate until the progress bar first reaches its maximum. While it is true, a
     * toolbar click in the main state closes the fragment instead of sending a request to the
     * page.
     */
    public boolean firstLoad;
    /**
     * Taken from the fragment arguments; the fallback is this field's own value, which is still
     * false at that point.
     */
    public boolean readOnly;
    /**
     * Taken from the arguments, falling back to credential.uid; sent with the reply request for
     * cirGetReply.
     */
    public String userId;
    public String userName;

    public View placeholderView;

    public ViewGroup recordInfoContainer;
    public TextView recordStatusText;
    public TextView overdueTimeText;
    public TextView expiryTimeText;

    public ViewGroup commentContainer;
    public TextView commentText;

    public ViewGroup passwordContainer;
    public EditText passwordEdit;

    /**
     * Current panel state. refreshInfo and onToolbarClick branch on it, and showViewState is the
     * only place that changes it after onCreate.
     */
    public int viewState;
    /**
     * Set by every call to onCommand, including commands that are otherwise ignored. The password
     * and validation replies are addressed to it.
     */
    public SettingsItem lastMessage;

    @Override
    public void onConsoleError() {
        // Handles a page error by removing the queued CIRCULAR task and calling PathType.delete.
        // It then resets the circular's version time and saves it through CircularDao before
        // telling the user.
        try {

            TaskManager.getInstance(activity).remove(PathType.CIRCULAR);
            PathType.delete(activity, PathType.CIRCULAR);
            circular.resetVersionTime();
            CircularDao.getInstance(activity).update(circular);

            // The dialog is built only after the database update succeeds; an SQLException skips
            // it, and nothing then closes the fragment. Its single button closes the fragment.
            AppDialog.Builder builder = new AppDialog.Builder(activity);
            {
                builder.setTitle(App.getInstance().getResourceString(R.string.cir_dialog_redownload_title));
                builder.setMessage(App.getInstance().getFormattedString(R.string.cir_dialog_redownload_content, circular.name));
                builder.setPositiveButton(App.getInstance().getResourceString(R.string.cir_dialog_redownload_back_btn), new DialogInterface.OnClickListener() {

                           @Override
                           public void onClick(DialogInterface dialog, int which) {

                               activity.onDismiss(CircularWebViewFragment.this);

                           }
                       });

            }
            builder.show();

        }
        catch (SQLException e) {

            e.printStackTrace();

        }

    }


    @Override
    public void onPageLoaded() {

        // A finished page load counts as one progress step. A successful initBridge adds the
        // other.
        incrementProgress();

    }

    public void setupMenu() {

        // Inflates only on the first call, so calling setupMenu again does not duplicate the
        // items.
        if (toolbar.getMenu().size() == 0) {

            toolbar.inflateMenu(R.menu.menu_cir_webview);

        }

        // Both groups start hidden; refreshInfo later shows each one according to viewState.
        toolbar.getMenu().setGroupVisible(R.id.menu_cir_group_webview, false);
        toolbar.getMenu().setGroupVisible(R.id.menu_cir_group_password, false);

    }


    @Override
    public void onToolbarClick() {

        // In the main state, back means leaving. During the first load it closes the fragment;
        // afterwards it sends a TYPE_SECONDARY request built from the credential to the page.
        // Every other state returns to main.
        switch (viewState) {

            case VIEW_STATE_MAIN:

                if (firstLoad) {

                    activity.onDismiss(this);

                }

                else {

                    try {

                        AuthRequest apiRequest = AuthRequest.forCredential(credential, AuthRequest.TYPE_SECONDARY);
                        dispatchResponse(apiRequest);

                    }
                    catch (JSONException e) {

                        e.printStackTrace();

                    }

                }
                break;

            case VIEW_STATE_INFO:
            case VIEW_STATE_PASSWORD:
            case VIEW_STATE_VALIDATION:
            case VIEW_STATE_COMMENT:

                showViewState(VIEW_STATE_MAIN);
                break;

        }


    }

    /**
     * Marks the circular as read, then loads its local page. Any failure, including an IOException
     * from markCircularRead, skips the load and runs the error path instead.
     */
    public void loadWebPage() {

        try {

            StringDecoder.decode(new byte[]{});

            String cirId = circular.cirId;

            markCircularRead();

            // clearCache(true) also drops the web view's disk cache, so the page is read again
            // from the local files.
            webView.clearCache(true);
            // The URL is the prefixed FORM directory, a separator, and then circular.sub and cirId
            // joined with no separator between them.
            webView.loadUrl(StringDecoder.decode(new byte[]{})
                    + ApiClient2.getPrefixedDir(activity, ActionTypes.FORM) + File.separator + circular.sub + circular.cirId
                    + StringDecoder.decode(new byte[]{}));

        }

        catch (Exception e) {

            // Errors here get the same handling as a console error from the page, including the
            // dialog that closes the fragment.
            handleError(e);
            onConsoleError();

        }

    }

    /**
     * Serialises the request to JSON and hands it to the web view without waiting. If
     * serialisation throws, the error is only logged and the page receives nothing.
     */
    public void dispatchResponse(AuthRequest apiRequest) {

        try {

            webView.loadEncodedUrlAsync(apiRequest.toJson());

        }

        catch (JSONException e) {

            e.printStackTrace();

        }

    }

    /**
     * refresh info container and menu items visibility depending on current circular state
     */
    public void refreshInfo() {

        // The comment menu item is offered when either the reply has a non-empty comment or the
        // circular has non-empty content.
        boolean commentVisible = circularReply != null && circularReply.comment != null && !circularReply.comment.isEmpty()
                              || circular != null && circular.content != null && !circular.content.isEmpty();

        // The reply's comment takes precedence whenever it is non-null; otherwise the circular's
        // content is used, and null if there is no circular.
        String comment = circularReply != null && circularReply.comment != null ? circularReply.comment
                       : circular != null ? circular.content : null;


        MenuItem menuItem;

        // The web view group is shown only in the main state, and the password group only in the
        // password state.
        toolbar.getMenu().setGroupVisible(R.id.menu_cir_group_webview, viewState == VIEW_STATE_MAIN);

        menuItem = toolbar.getMenu().findItem(R.id.menu_comment);
        menuItem.setVisible(commentVisible && viewState == VIEW_STATE_MAIN);

        toolbar.getMenu().setGroupVisible(R.id.menu_cir_group_password, viewState == VIEW_STATE_PASSWORD);

        commentText.setText(comment);

        // A time of zero means none is set, so the label is cleared rather than showing a
        // formatted zero.
        if (circular.overdueTimeS != 0) {

			overdueTimeText.setText(DateFormatter.format(circular.overdueTimeS, false));

		} else {

			overdueTimeText.setText(null);

		}

        if (circular.expiryTimeS != 0) {

			expiryTimeText.setText(DateFormatter.format(circular.expiryTimeS, false));

		} else {

			expiryTimeText.setText(null);

		}

        // Maps the status codes: "0" draft, "1" under review, "2" ready to send, "3" sent, "4"
        // closed. Any other code leaves the previous label text unchanged.
        switch (circular.status) {

			case "0":

				recordStatusText.setText(App.getInstance().getResourceString(R.string.cir_list_label_draft));
				break;

			case "2":

				recordStatusText.setText(App.getInstance().getResourceString(R.string.cir_list_label_ready_to_send));
				break;

			case "3":

				recordStatusText.setText(App.getInstance().getResourceString(R.string.cir_list_label_sent));
				break;

			case "1":

				recordStatusText.setText(App.getInstance().getResourceString(R.string.cir_list_label_under_review));
				break;

			case "4":

				recordStatusText.setText(App.getInstance().getResourceString(R.string.cir_list_label_closed));
				break;

		}

    }

	/**
	 * Changes panels and refreshes the toolbar. Hiding the keyboard first keeps it from staying
	 * over the panel being closed.
	 */
	public void showViewState(int viewState){

		hideKeyboard();

		// The check uses the state being left, before it is overwritten. Leaving the validation
		// state, for whatever target, answers lastMessage with a TYPE_DEFAULT reply and no data.
		if (this.viewState == VIEW_STATE_VALIDATION) {

			dispatchResponse(new AuthRequest(lastMessage, null, AuthRequest.TYPE_DEFAULT));

		}

		this.viewState = viewState;

		// Only the main state hides panels; every other state only shows its own. Because
		// onToolbarClick always goes through main, at most one panel is normally visible.
		switch (viewState) {

			case VIEW_STATE_MAIN:

				recordInfoContainer.setVisibility(View.GONE);
				commentContainer.setVisibility(View.GONE);
				passwordContainer.setVisibility(View.GONE);
				break;

			case VIEW_STATE_INFO:

				recordInfoContainer.setVisibility(View.VISIBLE);
				break;

			case VIEW_STATE_COMMENT:

				commentContainer.setVisibility(View.VISIBLE);
				break;

			case VIEW_STATE_PASSWORD:

				passwordContainer.setVisibility(View.VISIBLE);

				break;

		}

		// Updates menu visibility for the new state and refreshes the comment and record info
		// texts.
		refreshInfo();

    }

	/**
	 * Check if attachment exists and download if not
	 */
	public final void downloadAttachment(SettingsItem item) {

		// Runs after the storage permission check and does nothing unless the callback gets true.
		// The file name joins credential.sub, cirId, the item's caption and title, and one of its
		// string fields.
		Callback<Boolean> callback = new Callback<Boolean>() {

			@Override
			public void accept(Boolean arg) {

				if (arg) {
					JSONObject details = item.getDetails();

					if (details == null) {

						StringDecoder.decode(new byte[]{});

					} else {

						String fileName = credential.sub + circular.cirId + item.getCaption() + item.getTitle() + item.getString2(StringDecoder.decode(new byte[]{}));
						File localFile = new File(AppDirectories.getDownloadDirectory(activity), fileName);
						File file2 = new File(AppDirectories.getDownloadDirectory(activity), fileName + StringDecoder.decode(new byte[]{}));
						File downloadDir = AppDirectories.getDownloadDirectory(activity);
						// Resolves both candidate files and stops if either one falls outside the
						// download directory. For example, a caption containing "../" makes the
						// name resolve to a parent folder and be rejected.
						if (!isInsideDirectory(downloadDir, localFile) || !isInsideDirectory(downloadDir, file2)) {

							return;

						}
						// An existing complete file is opened directly. If the open fails, the
						// file is deleted so that the next request downloads it again.
						if (localFile.exists()) {

							//打开本地文件前进行校验
							if (!FileUtils.openLocalFile(getActivity(), localFile.toString(), "")) {

								localFile.delete();

							}

						} else if (file2.exists()) {

							// restart the download only when the service is not running
							if (!Clipboard.isServiceRunning(activity, RBFileDownloadService.class)) {

								// If only the suffixed file exists and the download service is not
								// running, it is deleted and the method runs again. On that second
								// pass neither file exists, so the service is started. While the
								// service runs, nothing happens.
								AppInitializer.initialize(activity);

								file2.delete();

								downloadAttachment(item);

							}


						} else {

							// When neither file exists, the service intent carries the request
							// params, the target path, ApiUrls.DOWNLOAD_URL, two true flags, and
							// the file name and size read from the item's jsonData.
							Intent serviceIntent = new Intent(activity.getApplicationContext(), RBFileDownloadService.class);
							HashMap<String, Object> params = RequestParams.buildCircularParams(activity, circular, details);

							serviceIntent.putExtra(StringDecoder.decode(new byte[]{}), params);
							serviceIntent.putExtra(StringDecoder.decode(new byte[]{}), localFile.toString());
							serviceIntent.putExtra(StringDecoder.decode(new byte[]{}), ApiUrls.DOWNLOAD_URL);
							serviceIntent.putExtra(StringDecoder.decode(new byte[]{}), true);
							serviceIntent.putExtra(StringDecoder.decode(new byte[]{}), true);

							try {

								// If jsonData does not parse, the exception is caught and the
								// service is never started.
								JSONObject temp = new JSONObject(item.jsonData);

								String file = temp.optString(StringDecoder.decode(new byte[]{}));

								serviceIntent.putExtra(StringDecoder.decode(new byte[]{}), file);

								long size = temp.optLong(StringDecoder.decode(new byte[]{}));

								serviceIntent.putExtra(StringDecoder.decode(new byte[]{}), size);

								getActivity().startService(serviceIntent);
							} catch (JSONException e) {

								e.printStackTrace();
								StringDecoder.decode(new byte[]{});

							}

						}

					}
				}
			}
		};

		// The callback runs only after the permission check; a recursive call from the branch
		// above checks the permission again.
		PermissionHelper.checkPermissions(activity, callback, "android.permission.WRITE_EXTERNAL_STORAGE");

	}

	/**
	 * Adds half of the remaining distance to 100, using integer division. Starting from 5:
	 * 5→52→76→88→94→97→98→99; at 99, (100-99)/2 is 0, so these steps never reach the maximum. Only
	 * setProgress(getMax()) in the cirGetReply handling fires the reveal.
	 */
	public final void incrementProgress() {

		progressBar.setProgress(progressBar.getProgress() + (100 - progressBar.getProgress()) / 2);

	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before the comparison. The separator
	 * appended to the base stops a sibling such as "/dl2" from matching "/dl". The directory
	 * itself does not count as inside, and an IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {

		try {

			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);

		} catch (IOException e) {

			return false;

		}

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cir_webview, container, false);

        placeholderView = rootView.findViewById(R.id.empty_placeholder);

        ((ImageView)placeholderView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_circular_loading);
        ((TextView)placeholderView.findViewById(R.id.empty_placeholder_text)).setText(App.getInstance().getResourceString(R.string.cir_tab_title));

        // Starts at 5 out of 100 so the bar shows movement before any step.
        progressBar = (DragonceProgressBar) rootView.findViewById(R.id.progress_bar);

        progressBar.setProgress(5);
        progressBar.setMax(100);

        // Reaching the maximum swaps the placeholder for the web view, hides the bar, ends the
        // first load and marks the bridge as initialised. Progress steps alone stop at 99, so this
        // needs an explicit set to the maximum.
        progressBar.setOnProgressChangedListener(new DragonceProgressBar.OnProgressChangedListener() {

            @Override
            public void onProgressChanged(int value) {

                if (value >= progressBar.getMax()) {

                    placeholderView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    firstLoad = false;
                    webView.setBridgeInitialized(true);

                }

            }

        });


        webView = (DragonceWebView) rootView.findViewById(R.id.rainbowWebView);

        // Page errors, page loads and commands now reach this fragment.
        webView.setActionCallback(this);

        // setupMenu reads this toolbar, so it must be assigned first.
        toolbar = createToolbar(rootView, R.id.toolbar, 0);

        toolbar.setOnMenuItemClickListener(this);
        setupMenu();    // needs to be after "toolbar = createToolbar(...)"

        recordInfoContainer = (ViewGroup) rootView.findViewById(R.id.record_info_container);
        recordStatusText = (TextView) rootView.findViewById(R.id.record_info_status);
        rootView.findViewById(R.id.record_info_overdue);
        overdueTimeText = (TextView) rootView.findViewById(R.id.record_info_overdue_time);
        rootView.findViewById(R.id.record_info_expiry);
        expiryTimeText = (TextView) rootView.findViewById(R.id.record_info_expiry_time);

        // The comment and password panels, like the record info panel, are hidden or shown by
        // showViewState.
        commentContainer = (ViewGroup) rootView.findViewById(R.id.comment_container);
        commentText = (TextView) rootView.findViewById(R.id.comment_text);

        passwordContainer = (ViewGroup) rootView.findViewById(R.id.password_container);
        passwordEdit = (EditText) rootView.findViewById(R.id.password_edit);

        // Called last, because page callbacks and refreshInfo use the views bound above.
        loadWebPage();

        return rootView;
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // Handles menu clicks and returns false for every item.
        switch (menuItem.getItemId()) {

            case R.id.menu_comment:

                showViewState(VIEW_STATE_COMMENT);
                break;

            case R.id.menu_info:

                showViewState(VIEW_STATE_INFO);
                break;

            // Confirms the password panel. The password is encoded together with the lowercased
            // email, sent as the data of a reply to lastMessage, cleared from the field, and the
            // view returns to main.
            case R.id.menu_item_ok:

                try {

                    JSONObject resultParams = new JSONObject();

                    resultParams.put(StringDecoder.decode(new byte[]{}), StreamUtils.encodePassword(credential.email.toLowerCase(), passwordEdit.getText().toString()));

                    // lastMessage is whatever command arrived most recently, normally the
                    // cirSubmitCheckPw that opened this panel.
                    AuthRequest apiRequest = new AuthRequest(lastMessage, resultParams, AuthRequest.TYPE_DEFAULT);

                    dispatchResponse(apiRequest);

                    passwordEdit.setText(null);

                    // The state being left is PASSWORD, not VALIDATION, so showViewState sends no
                    // second reply.
                    showViewState(VIEW_STATE_MAIN);

                }

                catch (JSONException e) {

                    e.printStackTrace();

                }

                break;

        }

        return false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // After the superclass setup, reads the arguments. This requires getArguments() to be
        // non-null, and credential must already be set, because its uid and uname are the
        // fallbacks.
        super.onCreate(savedInstanceState);

        viewState = VIEW_STATE_MAIN;

        readOnly = getArguments().getBoolean(StringDecoder.decode(new byte[]{}), readOnly);

        userId = getArguments().getString(StringDecoder.decode(new byte[]{}), credential.uid);

        userName = getArguments().getString(StringDecoder.decode(new byte[]{}), credential.uname);

        firstLoad = true;

    }

    /**
     * Sends a circular action to the server.
     */
    public final void sendCircularAction(final SettingsItem item, String url) {

        // Converts the note in item.jsonData into a map and merges it with the circular's request
        // params. startOrDefer is reached only if that parsing succeeds, so every request started
        // here is followed by resetState in one of the two callbacks.
        try {

            HashMap<String, Object> requestParams = JsonConverter2.toMap(new SettingsItem.Note(item.jsonData).note, null);

            HashMap<String, Object> params = RequestParams.buildCircularMergedParams(activity, circular, requestParams);

            activity.startOrDefer();

            HttpRequests.getAsyncOnCurrentLooper(activity, url, params, new ApiCallbacks.ResultCallback2() {

                @Override
                public void onSuccess(Object response) {

                    try {

                        activity.resetState();
                        JSONObject result = (JSONObject) response;
                        // Submit, approve and reject show a success toast, send the result to the
                        // page and close the fragment. Refreshing conditional visibility replies
                        // with TYPE_PRIMARY; every other label replies with TYPE_DEFAULT.
                        switch (item.label) {

                            case "cirSubmit":
                                Toast.makeText(activity, App.getInstance().getResourceString(R.string.cir_submit_success), Toast.LENGTH_SHORT).show();
                                dispatchResponse(new AuthRequest(item, result, AuthRequest.TYPE_DEFAULT));
                                activity.onDismiss(CircularWebViewFragment.this);
                                break;
                            case "cirApprove":
                                Toast.makeText(activity, App.getInstance().getResourceString(R.string.cir_approve_success), Toast.LENGTH_SHORT).show();
                                dispatchResponse(new AuthRequest(item, result, AuthRequest.TYPE_DEFAULT));
                                activity.onDismiss(CircularWebViewFragment.this);
                                break;
                            case "cirReject":
                                Toast.makeText(activity, App.getInstance().getResourceString(R.string.cir_reject_success), Toast.LENGTH_SHORT).show();
                                dispatchResponse(new AuthRequest(item, result, AuthRequest.TYPE_DEFAULT));
                                activity.onDismiss(CircularWebViewFragment.this);
                                break;
                            case "cirRefreshConditionalVisibility":
                                dispatchResponse(new AuthRequest(item, result, AuthRequest.TYPE_PRIMARY));
                                break;
                            case "initBridge":
                                dispatchResponse(new AuthRequest(item, result, AuthRequest.TYPE_DEFAULT));
                                break;
                            default:
                                dispatchResponse(new AuthRequest(item, result, AuthRequest.TYPE_DEFAULT));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(final Exception exception) {

                    // On failure the page gets no reply. Depending on the label, the user sees a
                    // toast, the fragment closes, or nothing happens.
                    activity.resetState();

                    switch (item.label) {

                        case "cirSubmit":

                            // The message is read from the JSON of a BaseException. Any other
                            // exception type fails the cast and is caught, and the message keeps
                            // its initial value, which leads to the general failure toast.
                            String message = StringDecoder.decode(new byte[]{});
                            try {

                                message = ((BaseException) exception).getMessageJson().optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                            if ("wrong password".equals(message)) {

                                Toast.makeText(activity, App.getInstance().getResourceString(R.string.cir_submit_failed_wrong_password), Toast.LENGTH_SHORT).show();

                            } else {

                                Toast.makeText(activity, App.getInstance().getResourceString(R.string.cir_submit_failed_general), Toast.LENGTH_SHORT).show();
                            }

                            break;

                        case "cirApprove":

                            Toast.makeText(activity, App.getInstance().getResourceString(R.string.cir_approve_failed), Toast.LENGTH_SHORT).show();
                            break;

                        case "cirReject":

                            Toast.makeText(activity, App.getInstance().getResourceString(R.string.cir_reject_failed), Toast.LENGTH_SHORT).show();
                            break;

                        // A failed visibility refresh is silent and keeps the fragment open.
                        case "cirRefreshConditionalVisibility":

                            break;

                        // A failed bridge setup, or any unlisted label, closes the fragment after
                        // the toast.
                        case "initBridge":

                            Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_init_failed), Toast.LENGTH_SHORT).show();
                            activity.onDismiss(CircularWebViewFragment.this);
                            break;

                        default:

                            Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_init_failed), Toast.LENGTH_SHORT).show();
                            activity.onDismiss(CircularWebViewFragment.this);

                    }

                    exception.printStackTrace();

                }

            });

        } catch (JSONException e) {

            // A parse failure here means no request, no startOrDefer and no reply to the page.
            e.printStackTrace();
        }

    }

    @Override
    public void onCommand(final SettingsItem item) {

        // Stored before the switch, so password and validation replies can reach this command
        // later.
        lastMessage = item;

        // Validation and password commands only change the panel; submit, approve, reject and
        // refresh go to sendCircularAction; reply, bridge, download and cancel are handled below;
        // unknown labels get no reply.
        switch (item.label) {

            case "cirGoValidationView":
                showViewState(VIEW_STATE_VALIDATION);
                break;
            case "cirSubmitCheckPw":
                showViewState(VIEW_STATE_PASSWORD);
                break;
            case "cirSubmit":
            case "cirApprove":
            case "cirReject":
            case "cirRefreshConditionalVisibility":
                sendCircularAction(item, ApiUrls.CIRCULAR_URL);
                break;
            case "cirGetReply":
                // With needReply equal to "1", the reply for userId is fetched and sent to the
                // page, stored as circularReply and shown. Otherwise the page gets a message with
                // no data.
                if ("1".equals(item.getString2("needReply"))) {

                    HashMap<String, Object> map = RequestParams.buildCircularParams(activity, circular, userId);

                    HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CIRCULAR_URL, map, new ApiCallbacks.ResultCallback2() {

                        @Override
                        public void onSuccess(Object response) {

                            try {

                                JSONObject jsonObject = (JSONObject) response;

                                AuthRequest apiRequest = AuthRequest.forMessage(item, 0, jsonObject.toString());

                                dispatchResponse(apiRequest);

                                circularReply = new CircularReply(circular.sub, circular.cirId, jsonObject);

                                refreshInfo();

                                // Setting the bar to its maximum fires the listener that reveals
                                // the web view and ends the first load.
                                progressBar.setProgress(progressBar.getMax());

                            }

                            catch (Exception e) {

                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onFailure(final Exception exception) {

                            exception.printStackTrace();

                            Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_init_failed), Toast.LENGTH_SHORT).show();
                            // A failed reply fetch closes the fragment.
                            activity.onDismiss(CircularWebViewFragment.this);

                        }

                    });

                } else {

                    try {

                        AuthRequest apiRequest = AuthRequest.forMessage(item, 0, null);

                        dispatchResponse(apiRequest);

                        refreshInfo();

                        progressBar.setProgress(progressBar.getMax());


                    }

                    catch (JSONException e) {

                        e.printStackTrace();

                        // Serialisation failure is handled like a failed fetch: a toast, then the
                        // fragment closes.
                        Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_init_failed), Toast.LENGTH_SHORT).show();
                        activity.onDismiss(CircularWebViewFragment.this);

                    }

                }

                break;

            // Fetches the circular's current data to set up the page bridge.
            case "initBridge":

                HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CIRCULAR_URL, RequestParams.circularParams2(activity, circular), new ApiCallbacks.ResultCallback2() {

                    @Override
                    public void onSuccess(Object response) {

                        try {

                            JSONObject jsonObject = (JSONObject) response;

                            Circular fileContentVersion = new Circular(credential.sub, circular.cirId, jsonObject);

                            // Status "5" from the server is routed to the failure path below.
                            if (fileContentVersion.getStatus().equals("5")) {

                                // this is the anonymous callback, so the permission-denied toast
                                // is shown and the fragment closes.
                                this.onFailure(new Exception());
                                return;

                            }

                            // Copies the fetched fields into both the fragment's circular and the
                            // activity's circular, which keeps the two in step.
                            circular.copyFields(1, fileContentVersion);

                            activity.getCircular().copyFields(1, fileContentVersion);

                            // This is the second progress step after onPageLoaded.
                            incrementProgress();

                            AuthRequest apiRequest = AuthRequest.forCredentialWithData(item, 0, credential, jsonObject.toString());

                            dispatchResponse(apiRequest);

                        }

                        catch (Exception e) {

                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFailure(final Exception exception) {

                        Toast.makeText(activity, App.getInstance().getResourceString(R.string.rb_permission_denied), Toast.LENGTH_SHORT).show();
                        exception.printStackTrace();
                        activity.onDismiss(CircularWebViewFragment.this);

                    }

                });

                break;

            case "cirDownloadAttachment":

                downloadAttachment(item);
                break;

            case "cirCancel":
                try {

                    // Only the exact string "true" counts as dirty; any other value, or a missing
                    // value, exits at once.
                    boolean dirty = "true".equals(item.getString2("dirty"));

                    if (dirty) {

                        // OK closes the fragment. Cancel has no listener, so it only dismisses the
                        // dialog and the page stays open.
                        AppDialog.Builder builder = new AppDialog.Builder(activity);
                        {
                            builder.setTitle(App.getInstance().getResourceString(R.string.cir_discard_title));
                            builder.setMessage(App.getInstance().getResourceString(R.string.cir_discard_message));
                            builder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_ok), new DialogInterface.OnClickListener() {

                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {

                                           activity.onDismiss(CircularWebViewFragment.this);

                                       }

                                   });
                            builder.setNegativeButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_cancel), null);
                        }
                        builder.show();

                    } else {
                        // No dirty, exit immediately.

                        activity.onDismiss(this);

                    }

                } catch (Exception e) {

                    // Just exit when any exception occurs.
                    activity.onDismiss(this);
                }
                break;

            default:
                // No dispatchResponse. Keep silent.
                break;
        }

    }

    /**
     * Writes the form file for this circular through ApiClient2. An IOException propagates to
     * loadWebPage, which then skips loading the page.
     */
    public void markCircularRead() throws IOException {

        ApiClient2.getInstance(activity).writeFormFile(circular.sub, circular.cirId);

    }

    /**
     * Static accessors that take the fragment as an argument and read or write its fields.
     */
    public static DragonceProgressBar getProgressBar(CircularWebViewFragment fragment) {
        return fragment.progressBar;
    }

    public static View getPlaceholderView(CircularWebViewFragment fragment) {
        return fragment.placeholderView;
    }

    public static DragonceWebView getWebView(CircularWebViewFragment fragment) {
        return fragment.webView;
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setFirstLoad(CircularWebViewFragment fragment, boolean firstLoad) {
        fragment.firstLoad = firstLoad;

        return firstLoad;
    }

    /**
     * Advances progress by one halving step, the same as onPageLoaded.
     */
    public static void onProgressTick(CircularWebViewFragment fragment) {
        fragment.incrementProgress();
    }

    public static String getUserName(CircularWebViewFragment fragment) {
        return fragment.userName;
    }

    public static String getUserId(CircularWebViewFragment fragment) {
        return fragment.userId;
    }

    public static boolean isReadOnly(CircularWebViewFragment fragment) {
        return fragment.readOnly;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
