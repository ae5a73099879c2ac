/*
 * Hosts a stack of page fragments for one app and handles the navigation and result callbacks that
 * those pages raise. onCreate reads the launch extras and opens the first page. Later requests
 * from a page mostly follow one path: the isSessionActive guard, startOrDefer, resolveApp (which
 * may go through ensureAppReady and runDownload for another app), ensurePageSynced in the
 * on-demand environment, then a check that the requesting page is still on top before a fragment
 * is pushed. Save, cancel and filter callbacks pop the top page and refresh or feed the page
 * beneath it.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBCascadent;
import com.rentavel.dragonce.data.model.RBJoinTableDrillDown;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBMobilePageDisplay;
import com.rentavel.dragonce.data.model.RBPageValue;
import com.rentavel.dragonce.data.model.RBRefTableMeta;
import com.rentavel.dragonce.data.model.RBTableMeta;
import com.rentavel.dragonce.network.service.RBDownloadAppDataService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthRequest;
import unnamed.AppDialog;
import unnamed.AppRepository;
import unnamed.Callback;
import unnamed.ChartFragment;
import unnamed.ChoiceDialogData;
import unnamed.CredentialManager;
import unnamed.CustomPageFragment;
import unnamed.DefaultPageFragment;
import unnamed.Defaults;
import unnamed.DetailFragment;
import unnamed.DropdownFragment;
import unnamed.FileUploadFragment;
import unnamed.FinishActivityListener;
import unnamed.JoinTableFragment;
import unnamed.MobilePageFragment;
import unnamed.PageDownloadTask;
import unnamed.PickerFragment;
import unnamed.RBReportFragment;
import unnamed.RbCalendarFragment;
import unnamed.SettingsItem;
import unnamed.StringDecoder;
import unnamed.SubformListFragment;
import unnamed.TableFragment;

/**
 * Each host interface lets a hosted page pass a navigation or result event to this activity, which
 * makes the pushes and pops of the fragment stack itself.
 */
public class RBControllerActivity extends BaseControllerActivity implements FileUploadFragment.WidgetCallback, DropdownFragment.RequestListener, PickerFragment.PickerListener, ChartFragment.ChartHost, RbCalendarFragment.CalendarHost, CustomPageFragment.PageHost {
    /**
     * App whose pages this activity shows, read from the launch extras in onCreate. resolveApp
     * treats a request for this app's id, or for no id, as a same-app request and passes this
     * object on. openRefTableEditForm and openRefTableAddForm reset and save its version times
     * when a needed page is missing outside the on-demand environment.
     */
    public RBApp app;
    /**
     * Receiver for the download service's broadcasts, built by runDownload. It is kept in a field
     * so that onPause can unregister it, onResume can register it again and onDestroy can
     * unregister it. While it is unregistered, LocalBroadcastManager does not deliver the
     * service's broadcasts to it.
     */
    public BroadcastReceiver downloadReceiver;
    public static final String TAG = StringDecoder.decode(new byte[]{});
    /**
     * Cascade entries that pages hand in through addCascadents. onFormSaved checks whether any of
     * them matches the detail page at index 1 to decide whether to pop twice. Nothing in this
     * class removes entries.
     */
    public ArrayList<RBCascadent> cascadents;
    /**
     * Guard read only by openDelegatePage. It is set there before the app is resolved and cleared
     * when no app is found or when showPageInternal's continuation starts building the fragment,
     * so a second delegate request made in between is dropped.
     */
    public boolean busy;

    /**
     * Builds the first page from the launch extras, after popping any entries already on the back
     * stack so that this page starts a fresh stack. A launch type of 100 opens by page id through
     * openPageWithTarget. Any other value, including the default 0 when the extra is missing, goes
     * to showPageInternal with a display name: the page's label when a page id is given, otherwise
     * the page name that was passed in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getIntent().getExtras();
        int launchType = b.getInt(StringDecoder.decode(new byte[]{}), 0);
        boolean pageExists = this.fragmentManager.getBackStackEntryCount() > 0;
        if (pageExists)
            this.fragmentManager.popBackStack(null, 1);
        if (launchType == 100) {
            this.app = b.getParcelable(StringDecoder.decode(new byte[]{}));
            String pgId = b.getString(StringDecoder.decode(new byte[]{}));
            String pgName = b.getString(StringDecoder.decode(new byte[]{}));
            String valueString = b.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            openPageWithTarget(this.app, pgId, pgName, valueString);
        } else {
            String pgId = b.getString(StringDecoder.decode(new byte[]{}));
            this.app = b.getParcelable(StringDecoder.decode(new byte[]{}));
            String pgName = b.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            String valueString = b.getString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            String displayName = null;
            if (pgId != null && !pgId.isEmpty()) {
                // If findPageById returns null for this id, reading label throws a
                // NullPointerException inside onCreate.
                RBMobilePageDisplay dsp = (RBMobilePageDisplay) this.app.findPageById(pgId);
                displayName = dsp.label;
            } else
                displayName = pgName;
            // Here the display name is the key that showPageInternal passes to findPage, and the
            // page id travels as the object id. skipSync is false, so a page that is found gets
            // synced in the on-demand environment before it is pushed.
            showPageInternal(this.app, displayName, pgId, null, valueString, false, null, null, null, null, null);
        }
        // These fields are assigned after the first page request. When that request completes
        // synchronously (a stored page outside the on-demand environment), the first fragment has
        // already been pushed by the time these lines run.
        cascadents = new ArrayList<>();
        busy = false;
    }

    /**
     * Casts whatever BaseControllerActivity holds at this index. The caller must know that a
     * MobilePageFragment, or nothing, sits there; otherwise the cast throws ClassCastException.
     */
    public MobilePageFragment getPageAt(int index) {
        return ((MobilePageFragment) super.getFragmentAt(index));
    }

    /**
     * Checks the app's state in a fixed order. An empty status shows the suspend dialog, an update
     * in progress shows the downloading dialog, and when isNewerThanCache holds the user is asked
     * to download. sync is reached only through OK on that last dialog, followed by a successful
     * download in runDownload, or when all three checks pass. On the other paths sync is not
     * called, so the waiting caller gets no callback.
     */
    public final void ensureAppReady(final RBApp app, final Callback<Void> sync) {
        if (app.isStatusEmpty()) {
            AppDialog.Builder builder = new AppDialog.Builder(context);
            builder.setTitle(App.getInstance().getResourceString(R.string.rb_app_suspend_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.ab_app_suspend_content));
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
            builder.show();
            return;
        }
        if (app.isUpdating()) {
            AppDialog.Builder builder = new AppDialog.Builder(context);
            builder.setTitle(App.getInstance().getResourceString(R.string.rb_app_downloading_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.rb_app_downloading_context));
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null);
            builder.show();
            return;
        }
        if (app.isNewerThanCache()) {
            AppDialog.Builder builder = new AppDialog.Builder(context);
            builder.setTitle(App.getInstance().getResourceString(R.string.rb_cross_app_download_app_title));
            builder.setMessage(App.getInstance().getResourceString(R.string.rb_cross_app_download_app_context));
            builder.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel), null);
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), (DialogInterface dialog, int which) -> {
                runDownload(app, sync);
            });
            builder.show();
            return;
        }
        // All three checks passed, so the caller continues synchronously on the same thread.
        sync.accept(null);
    }

    /**
     * Starts the download service for the app and turns its broadcasts into a single call of sync.
     * If the app is already updating, nothing happens: a second request during a download neither
     * restarts it nor queues its callback.
     */
    public final void runDownload(RBApp app, Callback<Void> sync) {
        if (!app.isUpdating()) {
            startOrDefer();
            app.startUpdating();
            // Progress broadcasts are ignored. The first non-progress broadcast ends the wait with
            // resetState, and sync runs only if that broadcast reports success, so a failed
            // download leaves the caller without a callback.
            this.downloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!intent.getExtras().getBoolean(RBDownloadAppDataService.extraIsProgress)) {
                        resetState();
                        if (intent.getExtras().getBoolean(RBDownloadAppDataService.extraSuccess)) {
                            sync.accept(null);
                        }
                    }
                }
            };
            // Registering before the service starts means the receiver is already listening when
            // the service begins to send.
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, new IntentFilter(RBDownloadAppDataService.broadcastAction));
            Bundle b = new Bundle();
            b.putParcelable(RBDownloadAppDataService.extraApp, app);
            Intent i = new Intent(context, RBDownloadAppDataService.class);
            i.putExtras(b);
            context.startService(i);
        }
    }

    // Pages of the on-demand environment are downloaded before they are opened.
    public static void ensurePageSynced(final RBApp app, final RBMobilePage page, final Callback<Void> sync) {
        // Outside the on-demand environment, sync runs at once on the calling thread. Inside it,
        // sync runs when the PageDownloadTask reports back, whatever the result contains, so a
        // failed page download still moves on to the caller's next step.
        if (app.envId.equalsIgnoreCase(Defaults.DEV_ENV)) {
            PageDownloadTask task = new PageDownloadTask(app, page, new Callback<PageDownloadTask.PageDownloadResult>() {
                @Override
                public void accept(PageDownloadTask.PageDownloadResult res) {
                    sync.accept(null);
                }
            });
            task.execute();
        } else {
            sync.accept(null);
        }
    }

    /**
     * Counts the open fragments of the requested kind that show page mpId, and refuses when more
     * than one is found. "form" counts FileUploadFragments that are neither subforms nor inline
     * forms, "table" counts TableFragments, "reference table" counts DetailFragments whose page
     * and reference title both match, and an empty type counts CustomPageFragments. Any other type
     * counts nothing and passes. Callers run this before pushing: one open copy gives a count of 1
     * and passes, so a second copy can open; with two open, the count of 2 shows the looping
     * dialog and returns false.
     */
    public boolean checkNotLooping(String type, String mpId, String title) {
        int count = 0;
        RBMobilePage page;
        for (Fragment f : this.fragmentManager.getFragments()) {
            if (f instanceof FileUploadFragment && type.equals("form")) {
                FileUploadFragment ff = (FileUploadFragment) f;
                boolean condition = ff.isSubform() || ff.isInlineForm();
                if (condition) continue;
                page = ff.getMobilePage();
            } else if (f instanceof TableFragment && type.equals("table")) {
                TableFragment tf = (TableFragment) f;
                page = tf.getMobilePage();
            } else if (f instanceof DetailFragment && type.equals("reference table")) {
                DetailFragment df = (DetailFragment) f;
                page = df.getMobilePage();
                // The title test applies only to this kind; for the other kinds the title argument
                // is not read.
                if (!mpId.equals(page.mpId) || !title.equals(df.getRefTitle())) continue;
            } else if (f instanceof CustomPageFragment && type.equals("")) {
                CustomPageFragment cf = (CustomPageFragment) f;
                page = cf.getMobilePage();
            } else continue;
            if (mpId.equals(page.mpId)) count++;
        }
        if (count > 1) {
            AppDialog.Builder builder = new AppDialog.Builder(context);
            builder.setTitle(App.getInstance().getResourceString(R.string.rb_looping_title));
            // The type string is formatted into the message, so the dialog names the kind of page
            // that would loop.
            builder.setMessage(App.getInstance().getFormattedString(R.string.rb_looping_content, type));
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_ok), null);
            builder.show();
        }
        return !(count > 1);
    }

    /**
     * Runs after the activity and its fragments have resumed. At that point a form on top is asked
     * to show its uploader part again.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        if (getCurrentPage() instanceof FileUploadFragment) {
            FileUploadFragment ff = (FileUploadFragment) (getCurrentPage());
            ff.showUploaderFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
    }

    /**
     * onPause and onResume pair up so that download broadcasts are not delivered while the
     * activity is in the background. The re-registration in onResume is what lets a pending
     * download still reach its callback after the user returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (downloadReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (downloadReceiver != null)
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, new IntentFilter(RBDownloadAppDataService.broadcastAction));
    }

    /**
     * Dispatches a finished request by its owner's label. A staff picker result goes to
     * onPickerResult. A form delegate result closes the delegate page and hands the result to the
     * form below it. Other labels are ignored.
     */
    @Override
    public void onRequestDone(AuthRequest request) {
        switch (request.owner.label) {
            case "widgetStaffPicker":
                onPickerResult(request);
                break;
            case "formDelegate":
                // The delegate page is closed before the result is read, so getCurrentPage below
                // returns the form that opened it.
                hideKeyboard();
                popFragment();
                // optInt returns 0 when the entry is absent or not a number, so a missing return
                // code is handled like code 0. Any other code leaves only the pop done above.
                int returncode = request.payload.optInt("");
                if (returncode == 0) {
                    Fragment current = getCurrentPage();
                    if (current == null || !(current instanceof FileUploadFragment))
                        return;
                    String output = request.payload.optString(StringDecoder.decode(new byte[]{}));
                    // Drops two characters from each end of the output before handing it on. For a
                    // seven-character output "abXYZcd", the parameter list is "XYZ". An output
                    // shorter than four characters makes substring throw
                    // StringIndexOutOfBoundsException.
                    String paramList = output.substring(2, output.length() - 2);
                    String detail = request.payload.optString(StringDecoder.decode(new byte[]{}));
                    FileUploadFragment f = (FileUploadFragment) current;
                    f.applyDelegateResult(request.owner, paramList, detail);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens pages for most callers. title is the key used to find the stored page for the current
     * credential's user in the app's environment, and every argument goes unchanged to
     * MobilePageFragment.createFragment. A page that is found is synced (unless skipSync is set)
     * and pushed. A missing page is built as a stub and downloaded in the on-demand environment;
     * elsewhere it ends the activity with the no-page message.
     */
    public final void showPageInternal(RBApp app, String title, String objectId, SettingsItem delegator, String oldValueUrl, boolean skipSync, String name, String param0, String param1, String param2, String param3) {
        RBMobilePage mp = null;
        try {
            mp = CredentialManager.getInstance(context).findPage(App.getInstance().loadCredential().sub, app.envId, app.appId, title);
            // Continuation used by all three paths below. It clears busy first, so a later
            // delegate request is accepted even if building the fragment fails. An
            // UnsupportedOperationException shows its message with a QUIT button that finishes the
            // activity; any other exception shows a short toast and finishes at once.
            Callback<Void> continuation = new Callback<Void>() {
                @Override
                public void accept(Void v) {
                    busy = false;
                    MobilePageFragment frag = null;
                    try {
                        frag = MobilePageFragment.createFragment(context, app, title, objectId, delegator, oldValueUrl, skipSync, name, param0, param1, param2, param3);
                        pushFragment(frag);
                    } catch (Exception ex) {
                        StringDecoder.decode(new byte[]{});
                        ex.printStackTrace();
                        if (ex instanceof UnsupportedOperationException) {
                            AppDialog.Builder builder = new AppDialog.Builder(context);
                            builder.setMessage(ex.getMessage());
                            builder.setPositiveButton("QUIT", (DialogInterface dialog, int which) -> finish());
                            builder.show();
                        } else {
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                            RBControllerActivity.this.finish();
                        }
                    }
                }
            };
            if (mp != null) {
                // With skipSync the stored page is used as it is. openFilter, openRecordForm and
                // reloadPage ask for this when they reopen a page that is already open.
                if (!skipSync) ensurePageSynced(app, mp, continuation);
                else continuation.accept(null);
                return;
            }
            // Outside the on-demand environment a missing page is an error. With an empty title it
            // is only reported. Otherwise the app's version times are reset and saved, and result
            // code RESULT_FIRST_USER + 9 is set (the same code closeForReload sets) before the
            // same message is thrown to the catch below.
            if (!app.envId.equalsIgnoreCase(Defaults.DEV_ENV)) {
                if (title.isEmpty()) throw new Exception(App.getInstance().getResourceString(R.string.rb_error_no_mobile_page));
                app.resetVersionTimes();
                AppRepository.getInstance(context).saveApp(app);
                setResult(RESULT_FIRST_USER + 9);
                throw new Exception(App.getInstance().getResourceString(R.string.rb_error_no_mobile_page));
            }
            // In the on-demand environment, a stub with the requested id and versionTime 0 is
            // built, so ensurePageSynced downloads the page before the continuation creates the
            // fragment.
            mp = new RBMobilePage();
            mp.mpId = title;
            mp.versionTime = 0;
            ensurePageSynced(app, mp, continuation);
        } catch (Exception e) {
            StringDecoder.decode(new byte[]{});
            e.printStackTrace();
            // The no-page failure is recognised by comparing the exception text, ignoring case,
            // with that resource string; it gets a toast and an immediate finish. Any other
            // failure, including one from the credential or page lookup, gets the version mismatch
            // dialog, whose OK finishes the activity.
            if (e.getMessage().equalsIgnoreCase(App.getInstance().getResourceString(R.string.rb_error_no_mobile_page))) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                AppDialog.Builder builder = new AppDialog.Builder(context);
                builder.setMessage(App.getInstance().getString(R.string.rb_app_ver_mismatch_content));
                builder.setPositiveButton(App.getInstance().getString(R.string.general_btn_ok), (DialogInterface dialog, int which) -> {
                    finish();
                });
                builder.show();
            }
        }
    }

    public MobilePageFragment getCurrentPage() {
        MobilePageFragment page = (MobilePageFragment) super.getCurrentFragment();
        return page;
    }

    /**
     * Back is handed to the page on top, which decides through onClose whether and how it closes.
     * The default activity behaviour runs only when no page is shown.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentPage() != null)
            getCurrentPage().onClose();
        else
            super.onBackPressed();
    }

    /**
     * Opens the form whose id is read from the parent page's metadata JSON, with value as the old
     * value. If the form id is empty, an error dialog is shown. If the parent is no longer on top
     * once the app is ready, the request is dropped with resetState.
     */
    @Override
    public void openLinkedForm(final MobilePageFragment parent, final String value) {
        // A request made while isSessionActive holds is ignored. Otherwise startOrDefer runs, and
        // each abort path below calls resetState.
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        this.resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                try {
                    String metadata = parent.getMobilePage().getMetaJson();
                    JSONObject payload = new JSONObject(metadata);
                    String formId = payload.optString(StringDecoder.decode(new byte[]{}));
                    if (formId == null || formId.isEmpty()) {
                        resetState();
                        AppDialog.Builder builder = new AppDialog.Builder(RBControllerActivity.this.context);
                        builder.setTitle(R.string.rb_error_title);
                        builder.setMessage(R.string.rb_error_no_mobile_page);
                        builder.setPositiveButton(R.string.rb_dialog_btn_ok, null);
                        builder.show();
                        return;
                    }
                    // The app may be resolved asynchronously, so the top page is compared with
                    // parent again. Without this check, a page pushed in the meantime would get
                    // the new form on top of it.
                    if (getCurrentPage() == parent) {
                        openPageWithTarget(app, formId, null, value);
                    } else {
                        resetState();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resetState();
                }
            }
        });
    }

    /**
     * closeChildPage, onPageCancelled, onPageRemoved and onChildPageClosed all pop the top page
     * without refreshing the page beneath.
     */
    public void closeChildPage(MobilePageFragment parent) {
        popFragment();
    }

    // A chart, report or calendar page's filter is its page opened as a form; onFilterSelected returns its value.
    @Override
    public void openFilter(MobilePageFragment parent, String pageValue, String pageData) {
        // The parent's page id is the lookup key and its title the object id. skipSync is true
        // because the page is already open, and pageData travels as param2.
        showPageInternal(this.app, parent.getMobilePage().mpId, parent.getTitle(), null, pageValue, true, null, null, null, pageData, null);
    }

    // A calendar event opens its record in the page's form.
    @Override
    public void onCategorySelected(MobilePageFragment parent, String recordId) {
        openRecordForm(parent, recordId);
    }

    public void openRecordForm(MobilePageFragment parent, String recordId) {
        // Reopens the parent's page with the record id as the old value and skipSync set. This is
        // the same lookup and push as openFilter, without the extra page data.
        showPageInternal(this.app, parent.getMobilePage().mpId, parent.getTitle(), null, recordId, true, null, null, null, null, null);
    }

    /**
     * Only forwards; the checks are in openDataSourceFormChecked.
     */
    public void openDataSourceForm(MobilePageFragment parent, RBTableMeta dMeta, String oldValue, String nextName) {
        this.openDataSourceFormChecked(parent, dMeta, oldValue, nextName);
    }

    /**
     * Opens the page of the data source named nextName: its label is the page id, and its table
     * name is the app id given to resolveApp. The data source entry is read before the session
     * check, so these lookups run even for a request that is then ignored.
     */
    public void openDataSourceFormChecked(MobilePageFragment parent, RBTableMeta dMeta, String oldValue, String nextName) {
        String page = dMeta.getDataSources().get(nextName).getLabel();
        String appId = dMeta.getDataSources().get(nextName).getTableName();
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        this.resolveApp(appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                try {
                    // An empty page id is thrown on purpose, so the catch below handles it like
                    // any other failure.
                    if (page == null || page.isEmpty())
                        throw new Exception(StringDecoder.decode(new byte[]{}));
                    // Outside the on-demand environment, a page missing from storage stops here
                    // with a dialog. In that environment the request continues, and
                    // showPageInternal later fetches the page by building and downloading a stub.
                    RBMobilePage linked = CredentialManager.getInstance(context).getPage(App.getInstance().loadCredential().sub, app.envId, app.appId, page);
                    if (linked == null) {
                        if (!app.envId.equalsIgnoreCase(Defaults.DEV_ENV)) {
                            resetState();
                            AppDialog.Builder builder = new AppDialog.Builder(RBControllerActivity.this.context);
                            builder.setTitle(R.string.rb_error_title);
                            builder.setMessage(R.string.rb_error_no_mobile_page);
                            builder.setPositiveButton(R.string.rb_dialog_btn_ok, null);
                            builder.show();
                            return;
                        }
                    }
                    // The loop check runs before the push. When it refuses, its own dialog is the
                    // only feedback.
                    if (!checkNotLooping("form", page, null))
                        return;
                    if (getCurrentPage() == parent) {
                        openPage(app, page, oldValue);
                    } else {
                        resetState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetState();
                    // Sets the parent page's versionTime to 0 and saves it (stub pages also start
                    // at 0), then shows the no-page dialog. A failure during these steps is only
                    // printed.
                    try {
                        RBMobilePage removal = parent.getMobilePage();
                        removal.versionTime = 0;
                        CredentialManager.getInstance(context).savePage(removal);
                        AppDialog.Builder builder = new AppDialog.Builder(RBControllerActivity.this.context);
                        builder.setTitle(R.string.rb_error_title);
                        builder.setMessage(R.string.rb_error_no_mobile_page);
                        builder.setPositiveButton(R.string.rb_dialog_btn_ok, null);
                        builder.show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    // Pops the current page and, unless the form below is an "lpage", focuses the widget that opened it.
    public void closeCurrentPage(boolean refocus) {
        // The widget is read before popping, because afterwards getCurrentPage returns the page
        // beneath. If no page remains, instanceof is false and nothing is focused.
        SettingsItem widget = getCurrentPage().getWidget();
        popFragment();
        if (refocus && getCurrentPage() instanceof FileUploadFragment && !getCurrentPage().getMobilePage().type.equals("lpage") && widget != null) {
            ((FileUploadFragment) getCurrentPage()).selectWidget(widget, true);
        }
    }

    public void openPage(RBApp app, String pageId, String name) {
        this.openPageWithTarget(app, pageId, name, null);
    }

    /**
     * Opens a page by id. The id is the lookup key, and the matching display's pageId is the
     * object id (null when no display is found). The try covers only the display lookup, since
     * showPageInternal handles its own failures; anything caught here is printed and no page
     * opens.
     */
    public void openPageWithTarget(RBApp app, String pageId, String name, String oldValueUrl) {
        try {
            RBMobilePageDisplay display = app.findPageById(pageId);
            showPageInternal(app, pageId, display != null ? display.pageId : null, null, oldValueUrl, false, name, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses busy instead of the session guard: taps that arrive before showPageInternal's
     * continuation runs are ignored. The parent page is reopened with the delegator and old value,
     * and frequency goes in as param2.
     */
    @Override
    public void openDelegatePage(final MobilePageFragment parent, final SettingsItem delegator, final String oldValueUrl, String frequency) {
        if (busy)
            return;
        busy = true;
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    busy = false;
                    return;
                }
                showPageInternal(app, parent.getMobilePage().mpId, parent.getTitle(), delegator, oldValueUrl, false, null, null, null, frequency, null);
            }
        });
    }

    @Override
    public void onPageCancelled(MobilePageFragment parent) {
        popFragment();
    }

    /**
     * Once the parent's app is resolved, pushes a selection fragment for the parent form's page,
     * built with its delegator and the neww flag. The fragment is pushed only if that form is
     * still on top.
     */
    @Override
    public void openSelection(final FileUploadFragment parent, final SettingsItem delegator, final boolean neww) {
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                if (getCurrentPage() instanceof FileUploadFragment && getCurrentPage() == parent) {
                    RBMobilePage page = parent.getMobilePage();
                    MobilePageFragment frag = MobilePageFragment.createSelectionFragment(app, page, delegator, null, neww);
                    pushFragment(frag);
                } else {
                    resetState();
                }
            }
        });
    }

    /**
     * Closes a saved form and refreshes the page it returns to. When index 1 holds a
     * DetailFragment, index 2 holds a FileUploadFragment, and a cascade entry matches the detail's
     * page, two pops are made and the method returns. Otherwise one pop is made and the page now
     * on top reloads according to its type. neww goes to tables, details and join tables; subform
     * lists always reload with true.
     */
    @Override
    public void onFormSaved(FileUploadFragment parent, boolean neww) {
        parent.resetSaveState();
        boolean popThree = false;
        RBMobilePage olde = null;
        if (getPageAt(1) instanceof DetailFragment && getPageAt(2) instanceof FileUploadFragment) {
            olde = getPageAt(1).getMobilePage();
            // One matching entry is enough; the loop stops at the first.
            for (RBCascadent c : cascadents) {
                if (c.matches(olde)) {
                    popThree = true;
                    break;
                }
            }
        }
        if (popThree) {
            popFragment();
            popFragment();
            // After the two pops, the page at index 1 is cast straight to FileUploadFragment. The
            // check above was made on the stack as it was before popping.
            FileUploadFragment dfr = (FileUploadFragment) getPageAt(1);
            dfr.hideToolbarMenu();
            return;
        }

        // A custom page at index 1 is acknowledged before the form is popped.
        Fragment tgt = getPageAt(1);
        if (tgt instanceof CustomPageFragment) {
            CustomPageFragment cf = (CustomPageFragment) tgt;
            getCurrentPage().getWidget();
            cf.sendAckResponse();
        }
        popFragment();
        if (getCurrentPage() instanceof TableFragment) {
            TableFragment tf = (TableFragment) getCurrentPage();
            tf.loadRecords(neww);
        } else if (getCurrentPage() instanceof SubformListFragment) {
            SubformListFragment sf = (SubformListFragment) getCurrentPage();
            sf.loadRecords(true);
        } else if (getCurrentPage() instanceof DetailFragment) {
            DetailFragment df = (DetailFragment) getCurrentPage();
            df.loadRecords(neww);
        } else if (getCurrentPage() instanceof RbCalendarFragment) {
            RbCalendarFragment cf = (RbCalendarFragment) getCurrentPage();
            cf.clearAndReload();
        } else if (getCurrentPage() instanceof DefaultPageFragment) {
            popFragment();
            JoinTableFragment jtf = (JoinTableFragment) getCurrentPage();
            jtf.loadRecords(neww);
        } else if (getCurrentPage() instanceof JoinTableFragment) {
            JoinTableFragment jtf = (JoinTableFragment) getCurrentPage();
            jtf.loadRecords(neww);
        }
    }

    /**
     * Works like onFormSaved without the cascade check. The custom page's temporary files are
     * cleared, it is popped, and the page now on top reloads with true. A custom page beneath is
     * acknowledged after the pop, whereas onFormSaved acknowledges before it.
     */
    @Override
    public void onCustomPageSaved(CustomPageFragment cf) {
        cf.clearTempFiles();
        popFragment();
        if (getCurrentPage() instanceof TableFragment) {
            TableFragment tf = (TableFragment) getCurrentPage();
            tf.loadRecords(true);
        } else if (getCurrentPage() instanceof SubformListFragment) {
            SubformListFragment sf = (SubformListFragment) getCurrentPage();
            sf.loadRecords(true);
        } else if (getCurrentPage() instanceof DetailFragment) {
            DetailFragment df = (DetailFragment) getCurrentPage();
            df.loadRecords(true);
        } else if (getCurrentPage() instanceof RbCalendarFragment) {
            RbCalendarFragment cc = (RbCalendarFragment) getCurrentPage();
            cc.clearAndReload();
        } else if (getCurrentPage() instanceof DefaultPageFragment) {
            popFragment();
            JoinTableFragment jtf = (JoinTableFragment) getCurrentPage();
            jtf.loadRecords(true);
        } else if (getCurrentPage() instanceof JoinTableFragment) {
            JoinTableFragment jtf = (JoinTableFragment) getCurrentPage();
            jtf.loadRecords(true);
        } else if (getCurrentPage() instanceof CustomPageFragment) {
            CustomPageFragment cbf = (CustomPageFragment) getCurrentPage();
            cbf.sendAckResponse();
        }
    }

    /**
     * Pops the filter form and sends its value to the filter hook of the page now on top. Tables
     * and join tables take it as extra parameters, and charts, reports and calendars apply it. Any
     * other page type drops the value.
     */
    @Override
    public void onFilterSelected(final FileUploadFragment parent, final String value) {
        popFragment();
        if (getCurrentPage() instanceof TableFragment) {
            TableFragment tf = (TableFragment) getCurrentPage();
            tf.setExtraParams(value);
        } else if (getCurrentPage() instanceof ChartFragment) {
            ((ChartFragment) getCurrentPage()).applyFilter(value);
        } else if (getCurrentPage() instanceof RBReportFragment) {
            ((RBReportFragment) getCurrentPage()).applyFilter(value);
        } else if (getCurrentPage() instanceof RbCalendarFragment) {
            RbCalendarFragment cc = (RbCalendarFragment) getCurrentPage();
            cc.applyPageFilter(value);
        } else if (getCurrentPage() instanceof JoinTableFragment) {
            ((JoinTableFragment) getCurrentPage()).setExtraParams(value);
        }
    }

    /**
     * Runs only the table loop check, with the form's title as the page id and the delegator's
     * caption as the title. When the check refuses, its dialog is the only visible effect; no page
     * is opened here.
     */
    @Override
    public void openTable(FileUploadFragment f, SettingsItem delegator) {
        checkNotLooping("table", f.getTitle(), delegator.getCaption());
    }

    /**
     * Opens the reference-table detail view for the parent form's page. The loop check runs before
     * the session guard. After the app is resolved, the parent page is synced and then read back
     * from storage, and the stored copy goes into the pushed DetailFragment. Any failure shows the
     * version mismatch dialog.
     */
    @Override
    public void openReferenceTable(final FileUploadFragment parent, final SettingsItem delegator, final boolean neww) {
        boolean looping = checkNotLooping("reference table", parent.getMobilePage().mpId, delegator.getCaption());
        if (!looping) return;
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                ensurePageSynced(app, parent.getMobilePage(), new Callback<Void>() {
                    @Override
                    public void accept(Void v) {
                        try {
                            // The page is read again after the sync, so in the on-demand
                            // environment the copy that was just downloaded is used rather than
                            // the parent's object.
                            RBMobilePage page = CredentialManager.getInstance(context).getPage(app.sub, app.envId, app.appId, parent.getMobilePage().mpId);
                            if (getCurrentPage() instanceof FileUploadFragment && getCurrentPage() == parent) {
                                pushFragment(MobilePageFragment.createDetailFragment(app, page, delegator, neww));
                            } else {
                                resetState();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            resetState();
                            AppDialog.Builder builder = new AppDialog.Builder(context);
                            builder.setMessage(App.getInstance().getString(R.string.rb_app_ver_mismatch_content));
                            builder.setPositiveButton(App.getInstance().getString(R.string.general_btn_ok), new FinishActivityListener(RBControllerActivity.this));
                            builder.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the form named by the reference table's value field as a delegate, passing json as the
     * fifth argument of createDelegateFragment. openRefTableAddForm follows the same flow with
     * json as the sixth argument and no title in the loop check. An empty value field shows the
     * no-page dialog.
     */
    public void openRefTableEditForm(final MobilePageFragment parent, final SettingsItem delegator, final RBRefTableMeta tableMeta, final String json) {
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                try {
                    String myField = tableMeta.getValueField();
                    if (myField != null && !myField.isEmpty()) {
                        RBMobilePage localPage = CredentialManager.getInstance(context).getPage(app.sub, app.envId, app.appId, myField);
                        // Runs after the page is synced. It rereads the page, runs the form loop
                        // check (the table title passed there is not read for this kind), and
                        // pushes only if parent is still on top.
                        Callback<Void> newCallback = new Callback<Void>() {
                            @Override
                            public void accept(Void v) {
                                try {
                                    RBMobilePage freshPage = CredentialManager.getInstance(context).getPage(app.sub, app.envId, app.appId, myField);
                                    if (checkNotLooping("form", myField, tableMeta.getTitle())) {
                                        if (getCurrentPage() == parent) {
                                            RBControllerActivity.this.pushFragment(MobilePageFragment.createDelegateFragment(app, freshPage, delegator, tableMeta.getFieldName(), json, null));
                                        } else {
                                            resetState();
                                        }
                                    }
                                } catch (Exception e) {
                                    StringDecoder.decode(new byte[]{});
                                    e.printStackTrace();
                                    resetState();
                                    AppDialog.Builder builder = new AppDialog.Builder(context);
                                    builder.setMessage(App.getInstance().getString(R.string.rb_app_ver_mismatch_content));
                                    builder.setPositiveButton(App.getInstance().getString(R.string.general_btn_ok), new FinishActivityListener(RBControllerActivity.this));
                                    builder.show();
                                }
                            }
                        };
                        if (localPage != null) {
                            ensurePageSynced(app, localPage, newCallback);
                        } else {
                            // A missing page outside the on-demand environment resets and saves
                            // the version times of this activity's app field, not of the resolved
                            // app. It then sets the reload result code and throws, which reaches
                            // the catch below and shows the version mismatch dialog.
                            if (!app.envId.equalsIgnoreCase(Defaults.DEV_ENV)) {
                                RBControllerActivity.this.app.resetVersionTimes();
                                AppRepository.getInstance(context).saveApp(RBControllerActivity.this.app);
                                RBControllerActivity.this.setResult(RESULT_FIRST_USER + 9);
                                throw new Exception();
                            }
                            RBMobilePage page = new RBMobilePage();
                            page.mpId = myField;
                            page.versionTime = 0;
                            ensurePageSynced(app, page, newCallback);
                        }
                    } else {
                        resetState();
                        AppDialog.Builder builder = new AppDialog.Builder(context);
                        builder.setTitle(R.string.rb_error_title);
                        builder.setMessage(R.string.rb_error_no_mobile_page);
                        builder.setPositiveButton(R.string.rb_dialog_btn_ok, null);
                        builder.show();
                    }
                } catch (Exception e) {
                    StringDecoder.decode(new byte[]{});
                    e.printStackTrace();
                    resetState();
                    AppDialog.Builder builder = new AppDialog.Builder(context);
                    builder.setMessage(App.getInstance().getString(R.string.rb_app_ver_mismatch_content));
                    builder.setPositiveButton(App.getInstance().getString(R.string.general_btn_ok), new FinishActivityListener(RBControllerActivity.this));
                    builder.show();
                }
            }
        });
    }

    public void onChildPageClosed() {
        popFragment();
    }

    /**
     * Opens page id page of the app whose id is formId, with value as the old value. The value is
     * a JSON string from submitTableAdd or submitRefTableAdd, or null from addTableRecord. The
     * storage, environment and loop checks are the same as in openDataSourceFormChecked, but the
     * page opens through showPageInternal with its display's pageId as the object id. A missing
     * page outside the on-demand environment shows the dialog and returns without resetState.
     */
    public void openAddForm(MobilePageFragment parent, String formId, String page, String value) {
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(formId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                try {
                    if (page == null || page.isEmpty())
                        throw new Exception(StringDecoder.decode(new byte[]{}));
                    RBMobilePage linked = CredentialManager.getInstance(context).getPage(App.getInstance().loadCredential().sub, app.envId, app.appId, page);
                    if (linked == null) {
                        if (!app.envId.equalsIgnoreCase(Defaults.DEV_ENV)) {
                            AppDialog.Builder builder = new AppDialog.Builder(context);
                            builder.setTitle(R.string.rb_error_title);
                            builder.setMessage(R.string.rb_error_no_mobile_page);
                            builder.setPositiveButton(R.string.rb_dialog_btn_ok, null);
                            builder.show();
                            return;
                        }
                    }
                    if (!checkNotLooping("form", page, null))
                        return;
                    RBMobilePageDisplay display = app.findPageById(page);
                    String titleOfPage = display != null ? display.pageId : null;
                    if (getCurrentPage() == parent) {
                        showPageInternal(app, page, titleOfPage, null, value, false, null, null, null, null, null);
                    } else {
                        resetState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetState();
                    try {
                        RBMobilePage removal = parent.getMobilePage();
                        removal.versionTime = 0;
                        CredentialManager.getInstance(context).savePage(removal);
                        AppDialog.Builder builder = new AppDialog.Builder(context);
                        builder.setTitle(R.string.rb_error_title);
                        builder.setMessage(R.string.rb_error_no_mobile_page);
                        builder.setPositiveButton(R.string.rb_dialog_btn_ok, null);
                        builder.show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens page formId of the parent form's app, found with findPage, and passes title as param3.
     * When the page is missing outside the on-demand environment, the dialog's cancel listener
     * calls resetState; the OK button has no listener of its own.
     */
    @Override
    public void openLinkedPage(final FileUploadFragment parent, final String formId, final String title) {
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                try {
                    RBMobilePage linked = CredentialManager.getInstance(context).findPage(app.sub, app.envId, app.appId, formId);
                    if (linked == null) {
                        if (!app.envId.equalsIgnoreCase(Defaults.DEV_ENV)) {
                            AppDialog.Builder builder = new AppDialog.Builder(context);
                            builder.setTitle(R.string.rb_error_title);
                            builder.setMessage(R.string.rb_error_no_mobile_page);
                            builder.setPositiveButton(R.string.rb_dialog_btn_ok, null);
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    resetState();
                                }
                            });
                            builder.show();
                            return;
                        }
                    }
                    RBMobilePageDisplay display = app.findPageById(formId);
                    String titleOfPage = display != null ? display.pageId : null;
                    if (getCurrentPage() instanceof FileUploadFragment && getCurrentPage() == parent) {
                        showPageInternal(app, formId, titleOfPage, null, null, false, null, null, null, null, title);
                    } else {
                        resetState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetState();
                }
            }
        });
    }

    /**
     * Closes the picker and sends the request to the form now on top. If no form is there, the
     * result is dropped.
     */
    @Override
    public void onPickerResult(AuthRequest request) {
        hideKeyboard();
        popFragment();
        Fragment current = getCurrentPage();
        if (current == null || !(current instanceof FileUploadFragment))
            return;
        ((FileUploadFragment) current).sendResponse(request);
    }

    /**
     * Sets RESULT_FIRST_USER + 9, which is 10 since RESULT_FIRST_USER is 1 (the same code the
     * missing-page paths set), and closes the activity.
     */
    @Override
    public void closeForReload() {
        setResult(RESULT_FIRST_USER + 9);
        finish();
    }

    /**
     * Appends without checking, so the same entry can appear more than once; onFormSaved needs
     * only one match.
     */
    @Override
    public void addCascadents(ArrayList<RBCascadent> list) {
        this.cascadents.addAll(list);
    }

    /**
     * Handles a custom page's request to open another page. The payload gives the page id, value,
     * target app and page name, each with a default, and an empty target app falls back to the
     * custom page's own app. openForm and openTable events choose their own loop-check type; other
     * events keep the default. With no page name, the page opens through showPageInternal with the
     * value as both the old value and param3; with a name, it opens through openPage.
     */
    @Override
    public void handleCustomPageEvent(final CustomPageFragment mpf, final String eventType, JSONObject payloadDict) {
        String pageId = payloadDict.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        String pageValue = payloadDict.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        String targetApp = payloadDict.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        String pageName = payloadDict.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        String targetUrl = targetApp.isEmpty() ? mpf.getMobilePage().appId : targetApp;
        resolveApp(targetUrl, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                try {
                    RBMobilePage linked = CredentialManager.getInstance(context).findPage(app.sub, app.envId, app.appId, pageId);
                    if (linked == null) {
                        if (!app.envId.equalsIgnoreCase(Defaults.DEV_ENV)) {
                            AppDialog.Builder builder = new AppDialog.Builder(context);
                            builder.setTitle(R.string.rb_error_title);
                            builder.setMessage(R.string.rb_error_no_mobile_page);
                            builder.setPositiveButton(R.string.rb_dialog_btn_ok, null);
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    resetState();
                                }
                            });
                            builder.show();
                            return;
                        }
                    }
                    String formType = StringDecoder.decode(new byte[]{});
                    if (eventType.equals("openForm")) {
                        formType = StringDecoder.decode(new byte[]{});
                    } else if (eventType.equals("openTable")) {
                        formType = StringDecoder.decode(new byte[]{});
                    }
                    String titleOfPage = null;
                    // Skipped when the chosen type is empty. When the check refuses, state is
                    // reset here before returning.
                    if (!formType.isEmpty()) {
                        if (!checkNotLooping(formType, pageId, null)) {
                            resetState();
                            return;
                        }
                    }
                    if (getCurrentPage() == mpf) {
                        if (pageName.isEmpty()) {
                            RBMobilePageDisplay display = app.findPageById(pageId);
                            titleOfPage = display != null ? display.pageId : null;
                            showPageInternal(app, pageId, titleOfPage, null, pageValue, false, null, null, null, null, pageValue);
                        } else {
                            openPage(app, pageId, pageName);
                        }
                    } else {
                        resetState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetState();
                }
            }
        });
    }

    @Override
    public void onPageRemoved(MobilePageFragment parent) {
        popFragment();
    }

    /**
     * Reference-table flow for custom pages. The new-record flag comes from comparing one payload
     * entry with a fixed string, and the page to show also comes from the payload. After the loop
     * check and the session guard, the parent's app is resolved and its page synced. The payload's
     * page is then read from storage and pushed as a DetailFragment if the parent custom page is
     * still on top.
     */
    @Override
    public void openCustomReferenceTable(final CustomPageFragment parent, final SettingsItem delegator, JSONObject payloadDict) {
        boolean newOpten = payloadDict.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        String page = payloadDict.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        boolean looping = checkNotLooping("reference table", parent.getMobilePage().mpId, delegator.getCaption());
        if (!looping) return;

        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                ensurePageSynced(app, parent.getMobilePage(), new Callback<Void>() {
                    @Override
                    public void accept(Void v) {
                        try {
                            RBMobilePage linked = CredentialManager.getInstance(context).getPage(app.sub, app.envId, app.appId, page);
                            if (getCurrentPage() instanceof CustomPageFragment && getCurrentPage() == parent) {
                                pushFragment(MobilePageFragment.createDetailFragment(app, linked, delegator, newOpten));
                            } else {
                                resetState();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            resetState();
                            AppDialog.Builder builder = new AppDialog.Builder(context);
                            builder.setMessage(App.getInstance().getString(R.string.rb_app_ver_mismatch_content));
                            builder.setPositiveButton(App.getInstance().getString(R.string.general_btn_ok), new FinishActivityListener(RBControllerActivity.this));
                            builder.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * With no add sequence, the add form opens straight away with no JSON; otherwise the chooser
     * decides. Exceptions are only printed.
     */
    public void addRefTable(final MobilePageFragment parent, final SettingsItem delegator, final RBRefTableMeta dMeta, final RBPageValue pageValue) {
        try {
            if (dMeta.getSequence() == null) {
                openRefTableAddForm(parent, delegator, dMeta, null);
            } else {
                showRefTableAddChooser(parent, delegator, dMeta, pageValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With more than one add setting, a list dialog offers them in sequence order. Its title comes
     * from the page value's mapped object, or the default add text, and tapping an item submits
     * that setting. With a single setting, it is submitted directly without a dialog.
     */
    public void showRefTableAddChooser(final MobilePageFragment parent, final SettingsItem delegator, final RBRefTableMeta pMeta, final RBPageValue pageValue) {
        final ChoiceDialogData data = new ChoiceDialogData();
        if (pMeta.getSequence().size() > 1) {
            data.getItems().clear();
            String title;
            title = pageValue.getNmapObject().optString(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.string.rb_table_add));
            data.setTitle(title);
            for (String key : pMeta.getSequence())
                data.getItems().add(pMeta.getAddSettings().get(key));
            final boolean switchableLabel = true;
            AppDialog.Builder builder = new AppDialog.Builder(context);
            builder.setAdapter(data, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RBTableMeta.RBTableAddSetting choice = data.getItem(which);
                    submitRefTableAdd(parent, delegator, pMeta, pageValue, choice);
                }
            });
            builder.setCancelable(switchableLabel);
            AppDialog ac = builder.create();
            // The theme's list divider is read through the activity context and set on the
            // dialog's list. The TypedArray is recycled as soon as the drawable is taken, as the
            // API requires.
            int[] attrs = new int[] { android.R.attr.listDivider };
            TypedArray ta = context.obtainStyledAttributes(attrs);
            Drawable divider = ta.getDrawable(0);
            ta.recycle();
            ac.getListView().setDivider(divider);
            ac.show();
        } else {
            this.submitRefTableAdd(parent, delegator, pMeta, pageValue, pMeta.getAddSettings().get(pMeta.getSequence().get(0)));
        }
    }

    /**
     * A "default" setting (matched ignoring case) opens the reference table's own add form, with
     * values built from the page value. Any other type opens the setting's linked entity in its
     * openWith app through openAddForm, using items when the setting is mapped and values
     * otherwise. A JSONException leaves the empty object, so "{}" is passed on.
     */
    public final void submitRefTableAdd(final MobilePageFragment parent, final SettingsItem delegator, final RBRefTableMeta pMeta, final RBPageValue pageValue, RBTableMeta.RBTableAddSetting setting) {
        if (setting.getType().equalsIgnoreCase("default")) {
            JSONObject jsPayload = new JSONObject();
            try {
                jsPayload = setting.buildValues(pageValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            openRefTableAddForm(parent, delegator, pMeta, jsPayload.toString());
        } else {
            String openWith = setting.getOpenWith();
            String linkedEntity = setting.getLinkedEntity();
            JSONObject jsPayload = new JSONObject();
            try {
                if (!setting.isMapped()) {
                    jsPayload = setting.buildValues(pageValue);
                } else {
                    jsPayload = setting.buildItems(pageValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openAddForm(parent, openWith, linkedEntity, jsPayload.toString());
        }
    }

    /**
     * With no add sequence, the add form opens for the table's data source stored under a fixed
     * key: its label is the page, its table name the app id, and no value is passed. Otherwise the
     * chooser decides.
     */
    public void addTableRecord(final MobilePageFragment parent, final RBTableMeta pMeta, final RBPageValue pageValue) {
        try {
            if (pMeta.getAddSeq() == null) {
                String linkedEntity = pMeta.getDataSources().get(StringDecoder.decode(new byte[]{})).getLabel();
                String openWith = pMeta.getDataSources().get(StringDecoder.decode(new byte[]{})).getTableName();
                openAddForm(parent, openWith, linkedEntity, null);
            } else {
                showTableAddChooser(parent, pMeta, pageValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same chooser as showRefTableAddChooser, over getAddSeq, and always cancelable.
     */
    public void showTableAddChooser(final MobilePageFragment parent, final RBTableMeta pMeta, final RBPageValue pageValue) {
        final ChoiceDialogData data = new ChoiceDialogData();
        if (pMeta.getAddSeq().size() > 1) {
            data.getItems().clear();
            String title;
            title = pageValue.getNmapObject().optString(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.string.rb_table_add));
            data.setTitle(title);
            for (String key : pMeta.getAddSeq())
                data.getItems().add(pMeta.getAddSettings().get(key));
            AppDialog.Builder builder = new AppDialog.Builder(context);
            builder.setAdapter(data, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RBTableMeta.RBTableAddSetting choice = data.getItem(which);
                    submitTableAdd(parent, pMeta, pageValue, choice);
                }
            });
            builder.setCancelable(true);
            AppDialog ac = builder.create();
            int[] attrs = new int[] { android.R.attr.listDivider };
            TypedArray ta = context.obtainStyledAttributes(attrs);
            Drawable divider = ta.getDrawable(0);
            ta.recycle();
            ac.getListView().setDivider(divider);
            ac.show();
        } else {
            this.submitTableAdd(parent, pMeta, pageValue, pMeta.getAddSettings().get(pMeta.getAddSeq().get(0)));
        }
    }

    /**
     * openWith and linkedEntity both depend on whether the setting has an openWith, so they always
     * come from the same source: both from the setting, or both from the table's default data
     * source. The payload is built as in submitRefTableAdd.
     */
    public final void submitTableAdd(final MobilePageFragment parent, final RBTableMeta pMeta, final RBPageValue pageValue, RBTableMeta.RBTableAddSetting setting) {
        String openWith = setting.getOpenWith() != null ? setting.getOpenWith() : pMeta.getDataSources().get(StringDecoder.decode(new byte[]{})).getTableName();
        String linkedEntity = setting.getOpenWith() != null ? setting.getLinkedEntity() : pMeta.getDataSources().get(StringDecoder.decode(new byte[]{})).getLabel();
        JSONObject jsPayload = new JSONObject();
        try {
            if (!setting.isMapped()) {
                jsPayload = setting.buildValues(pageValue);
            } else {
                jsPayload = setting.buildItems(pageValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openAddForm(parent, openWith, linkedEntity, jsPayload.toString());
    }

    /**
     * Once the parent's app is resolved, reopens the parent's page only if it is still on top.
     * skipSync is set, and s and value go in as param0 and param1.
     */
    @Override
    public void reloadPage(final MobilePageFragment parent, final String s, final String value) {
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                if (getCurrentPage() == parent) {
                    showPageInternal(app, parent.getMobilePage().mpId, parent.getTitle(), null, null, true, null, s, value, null, null);
                } else {
                    resetState();
                }
            }
        });
    }

    /**
     * Syncs the parent's page and then pushes a drill-down fragment for the given detail, provided
     * the parent is still on top after both asynchronous steps.
     */
    public void openJoinDrillDown(final MobilePageFragment parent, final RBJoinTableDrillDown detail) {
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                ensurePageSynced(app, parent.getMobilePage(), new Callback<Void>() {
                    @Override
                    public void accept(Void v) {
                        if (getCurrentPage() == parent) {
                            pushFragment(MobilePageFragment.createJoinDrillDownFragment(app, parent.getMobilePage(), detail));
                        } else {
                            resetState();
                        }
                    }
                });
            }
        });
    }

    /**
     * openNewWidgetForm and openWidgetForm both push a form fragment for the parent's own page and
     * delegator; the first passes null as the value and the second passes value.
     */
    public void openNewWidgetForm(MobilePageFragment parent, SettingsItem delegator, String oldValueUrl) {
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                if (getCurrentPage() == parent) {
                    pushFragment(MobilePageFragment.createFormFragment(app, parent.getMobilePage(), delegator, null));
                } else {
                    resetState();
                }
            }
        });
    }

    public void openWidgetForm(final MobilePageFragment parent, final SettingsItem delegator, final String value) {
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                if (getCurrentPage() == parent) {
                    pushFragment(MobilePageFragment.createFormFragment(app, parent.getMobilePage(), delegator, value));
                } else {
                    resetState();
                }
            }
        });
    }

    // Hands over this activity's app, or loads another app of the same environment once it is ready.
    public final void resolveApp(String appId, Callback<RBApp> x) {
        // An empty or null id, or this activity's own app id, passes this.app on synchronously.
        // Any other id is looked up in the same environment for the current credential, passed
        // through ensureAppReady, and looked up again once ready instead of reusing the first
        // result. The outer catch also covers the first branch, so an exception escaping
        // x.accept(this.app) leads to a second call with null. On ensureAppReady's dialog paths, x
        // is not called at all.
        try {
            if (appId == null || appId.isEmpty() || appId.equals(this.app.appId)) {
                x.accept(this.app);
            } else {
                final Callback<RBApp> result = x;
                RBApp crossapp = AppRepository.getInstance(context).findApp(App.getInstance().loadCredential().sub, this.app.envId, appId);
                ensureAppReady(crossapp, new Callback<Void>() {
                    @Override
                    public void accept(Void v) {
                        try {
                            RBApp crossapp = AppRepository.getInstance(context).findApp(App.getInstance().loadCredential().sub, RBControllerActivity.this.app.envId, appId);
                            result.accept(crossapp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            x.accept(null);
        }
    }

    /**
     * Same flow as openRefTableEditForm, except that json is passed as the last argument of
     * createDelegateFragment and the loop check gets no title.
     */
    public void openRefTableAddForm(final MobilePageFragment parent, final SettingsItem delegator, final RBRefTableMeta tableMeta, final String json) {
        if (isSessionActive()) {
            return;
        }
        startOrDefer();
        resolveApp(parent.getMobilePage().appId, new Callback<RBApp>() {
            @Override
            public void accept(RBApp app) {
                if (app == null) {
                    resetState();
                    return;
                }
                try {
                    String myFields = tableMeta.getValueField();
                    if (myFields != null && !myFields.isEmpty()) {
                        RBMobilePage localPage = CredentialManager.getInstance(context).getPage(app.sub, app.envId, app.appId, myFields);
                        Callback<Void> newCallback = new Callback<Void>() {
                            @Override
                            public void accept(Void v) {
                                try {
                                    RBMobilePage freshPage = CredentialManager.getInstance(context).getPage(app.sub, app.envId, app.appId, myFields);
                                    if (checkNotLooping("form", myFields, null)) {
                                        if (getCurrentPage() == parent) {
                                            RBControllerActivity.this.pushFragment(MobilePageFragment.createDelegateFragment(app, freshPage, delegator, tableMeta.getFieldName(), null, json));
                                        } else {
                                            resetState();
                                        }
                                    }
                                } catch (Exception e) {
                                    StringDecoder.decode(new byte[]{});
                                    e.printStackTrace();
                                    resetState();
                                    AppDialog.Builder builder = new AppDialog.Builder(context);
                                    builder.setMessage(App.getInstance().getString(R.string.rb_app_ver_mismatch_content));
                                    builder.setPositiveButton(App.getInstance().getString(R.string.general_btn_ok), new FinishActivityListener(RBControllerActivity.this));
                                    builder.show();
                                }
                            }
                        };
                        if (localPage != null) {
                            ensurePageSynced(app, localPage, newCallback);
                        } else {
                            if (!app.envId.equalsIgnoreCase(Defaults.DEV_ENV)) {
                                RBControllerActivity.this.app.resetVersionTimes();
                                AppRepository.getInstance(context).saveApp(RBControllerActivity.this.app);
                                RBControllerActivity.this.setResult(RESULT_FIRST_USER + 9);
                                throw new Exception();
                            }
                            RBMobilePage page = new RBMobilePage();
                            page.mpId = myFields;
                            page.versionTime = 0;
                            ensurePageSynced(app, page, newCallback);
                        }
                    } else {
                        resetState();
                        AppDialog.Builder builder = new AppDialog.Builder(context);
                        builder.setTitle(R.string.rb_error_title);
                        builder.setMessage(R.string.rb_error_no_mobile_page);
                        builder.setPositiveButton(R.string.rb_dialog_btn_ok, null);
                        builder.show();
                    }
                } catch (Exception e) {
                    StringDecoder.decode(new byte[]{});
                    e.printStackTrace();
                    resetState();
                    AppDialog.Builder builder = new AppDialog.Builder(context);
                    builder.setMessage(App.getInstance().getString(R.string.rb_app_ver_mismatch_content));
                    builder.setPositiveButton(App.getInstance().getString(R.string.general_btn_ok), new FinishActivityListener(RBControllerActivity.this));
                    builder.show();
                }
            }
        });
    }

    /**
     * Results go only to the page on top; pages lower in the stack do not receive them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getCurrentPage() != null) {
            getCurrentPage().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results likewise go only to the page on top, and nothing happens when no page
        // is shown.
        if (getCurrentPage() != null) {
            getCurrentPage().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
