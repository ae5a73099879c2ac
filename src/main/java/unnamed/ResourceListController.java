/*
 * Drives a fragment that shows either downloadable resources or a single external link for the
 * signed-in user. A refresh posts the stored credential to the sync endpoint. On success it
 * reloads items from the local database, where an external resource, if present, replaces the
 * whole resource list. List taps start a download or open a finished file, and long presses and
 * the adapter's more action open a menu whose actions download again or export. Downloads run in
 * ResourceDownloadService, whose results arrive as Intents at onDownloadReceived and update the
 * matching list entry.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CRMessage;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.ExternalResource;
import com.rentavel.dragonce.data.model.Resource;
import com.rentavel.dragonce.network.service.ResourceDownloadService;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

import java.sql.SQLException;
import java.util.ArrayList;

public class ResourceListController implements ResourceAdapter.ResourceActionListener, ResourceMenuDialog.ResourceMenuListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    public BaseActivity activity;
    public ResourceListFragment fragment;
    public LocalResourceRepository repository;
    public ResourceAdapter adapter;
    /**
     * Set as a side effect of loadResources; null when the user has no external resource.
     */
    public ExternalResource externalResource;
    /**
     * The photo viewer currently shown for a type 1 resource, or null; its listener reads this
     * field when removing it.
     */
    public PhotoViewerFragment detailFragment;
    /**
     * The one list handed to the adapter in setupAdapter; it is cleared and refilled in place and
     * never reassigned after construction.
     */
    public ArrayList<Object> items;

    public ResourceListController(ResourceListFragment fragment) {
        this.fragment = fragment;
        // The host must be a BaseActivity, and onRefresh further needs it to be a MainActivity.
        this.activity = (BaseActivity)fragment.getActivity();
        this.repository = LocalResourceRepository.getInstance(activity);
        items = new ArrayList<>();
    }

    /**
     * Only the first item decides the layout, since loadResources returns either one external
     * resource alone or resources only; an empty list shows the placeholder.
     */
    public void refreshButtons() {
        if(items.size() == 0) {
            fragment.hideExtResLayout();
            fragment.showEmptyPlaceholder();
        } else {
            Object res = items.get(0);
            if(res instanceof Resource) {
                fragment.showList();
                fragment.hideExtResLayout();
                fragment.hideEmptyPlaceholder();
            } else if(res instanceof ExternalResource) {
                String url = ((ExternalResource)res).getUrlName();
                fragment.setExtResUrlName(url);
                fragment.showExtResLayout();
                fragment.hideEmptyPlaceholder();
            }
        }
    }

    public void refresh() {
        onRefresh();
    }

    @Override
    public void onOpen(Resource resource) {
        openResource(resource);
    }

    @Override
    public void onDownloadClick(Resource resource) {
        startDownload(resource);
    }

    @Override
    public void onMore(Resource resource) {
        ResourceMenuDialog.show(activity,resource,this);
    }

    /**
     * Menu actions from ResourceMenuDialog reuse the same download and export paths as taps in the
     * list.
     */
    @Override
    public void onDownloadAgain(Resource resource) {
        startDownload(resource);
    }

    @Override
    public void onExport(Resource resource) {
        exportResource(resource);
    }

    @Override
    public void onRefresh() {

        // The credential is captured once so the success callback reloads for the same user and
        // account that was synced.
        final Credential crUser = ((MainActivity)activity).credential;
        final String appId = activity.getString(R.string.dedicated_mobile_app_id);
        fragment.setRefreshing(true);

        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.SYNC, RequestBuilder.buildCredentialParams(activity, crUser, NotificationHelper.getStoredValue(activity),appId), new ApiCallbacks.ResultCallback2() {

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
                fragment.setRefreshing(false);
            }

            @Override
            public void onSuccess(Object response) {
                // The list is rebuilt only after NotificationHelper.handleResponse has processed
                // the sync response.
                fragment.setRefreshing(false);
                NotificationHelper.handleResponse(response, activity, crUser, true);
                // Refilled in place before notifying, then refreshButtons picks the layout from
                // the new first item.
                items.clear();
                items.addAll(loadResources(crUser.uid, crUser.sub));
                adapter.notifyDataSetChanged();
                refreshButtons();
            }

        });
    }

    // only for resource
    public final void startDownload(Resource res) {
        // State 1 marks the row as in progress, and onResourceTapped ignores that state, so
        // tapping the row again does nothing until the service reports back.
        res.downloadState = 1;
        refreshDownloadState();
        // Only the resource id travels to the service; the outcome returns through
        // onDownloadReceived.
        Intent i = new Intent(activity, ResourceDownloadService.class);
        Bundle b = new Bundle();
        b.putString(ResourceDownloadService.EXTRA_RESOURCE_ID, res.rscId);
        i.putExtras(b);
        activity.startService(i);
    }

    // only for resource
    public void exportResource(final Resource res) {
        // Runs only when the storage permission is granted; a denial exports nothing and shows no
        // message.
        Callback<Boolean> consumer = granted -> {
            if (granted) {
                String downloadsPath = null;
                // Type 1 resources are written to the gallery using the stored credential and
                // resource id; all others are copied from their local file URI to downloads, and
                // the returned path goes into the toast.
                if (res.type != 1) {
                    downloadsPath = FileUtils.saveToDownloads(activity, res.filename, res.localFileUri);
                } else {
                    CredentialStorage crData = new CredentialStorage(App.getInstance().loadCredential(), res.rscId);
                    FileUtils.saveDocumentToGallery(activity, crData, res.filename);
                    downloadsPath = StringDecoder.decode(new byte[]{});
                }
                showExportMessage(res, downloadsPath);
            }
        };
        PermissionHelper.checkPermissions(this.activity, consumer, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * An external resource for the user and account wins and is returned alone; otherwise the
     * repository's resources are returned. On SQLException the error is printed and an empty list
     * is returned.
     */
    public ArrayList<Object> loadResources(String userId, String accId) {
        ArrayList<Object> items = new ArrayList<>();
        try {
            this.externalResource = ResourceDatabase.getInstance(activity).getExternalResource(userId, accId);
            if (externalResource != null) {
                items.add(externalResource);
            } else {
                items.addAll(this.repository.getResources(userId, accId));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        // Only the external-link button is handled; it casts item 0 to ExternalResource, which is
        // the case in which refreshButtons shows the external layout.
        switch (v.getId()) {
            case R.id.ext_res_url_button:
                openUrl((ExternalResource)adapter.getItem(0));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes every tapped row holds a Resource.
        Resource res = (Resource)adapter.getItem(position);
        onResourceTapped(res);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 returns false, leaving the long press unconsumed with no menu; other rows
        // show the menu only for Resource items but always consume the press.
        if(position == 0) {
            return false;
        }
        if(adapter.getItem(position) instanceof Resource) {
            ResourceMenuDialog.show(activity,(Resource)adapter.getItem(position), this);
        }
        return true;
    }

    /**
     * Linear scan that skips non-Resource items and returns the first Resource with an equal id,
     * or null when none matches.
     */
    public final Resource findResource(String rscId) {
        for(Object res:items) {
            if(res instanceof Resource && ((Resource)res).rscId.equals(rscId)) {
                return (Resource)res;
            }
        }
        return null;
    }

    public void setupAdapter() {
        adapter = new ResourceAdapter(activity, items, this);
        // Must run before a refresh completes or a download starts, since both call
        // notifyDataSetChanged on this adapter.
        fragment.setAdapter(adapter);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void showExportMessage(Resource res, String path) {
        String message = App.getInstance().getFormattedString(R.string.file_exported, res.filename, path);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any exception while parsing or launching the view intent, such as no app able to handle it,
     * shows a wrong-URL dialog whose buttons only dismiss it.
     */
    public final void openUrl(ExternalResource res) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(res.url));
            fragment.startActivity(i);
        } catch(Exception e) {
            NoticeDialogs.createDialogFromResIds(activity, R.string.alert_wrong_url_title, R.string.alert_wrong_url_content, true, R.string.OK, false, 0, true, new NoticeDialogs.DialogCallback() {
                @Override
                public void onNegative(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }

                @Override
                public void onPositive(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            }).show();
            e.printStackTrace();
        }
    }

    public final void onResourceTapped(Resource res) {
        // States 0 and 3 start a download and 2 opens the file; 1, which startDownload sets, and
        // any other value do nothing.
        switch(res.downloadState) {
            case 0:
                startDownload(res);
                break;
            case 2:
                openResource(res);
                break;
            case 3:
                startDownload(res);
                break;
        }
    }

    // handle broadcasting of download state
    public void onDownloadReceived(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        // The list entry is found by id and updated from the Resource in the intent, because the
        // adapter displays the list entries.
        Resource res = (Resource)b.getSerializable(ResourceDownloadService.EXTRA_RESOURCE);
        // A missing success extra counts as success.
        boolean success = b.getBoolean(ResourceDownloadService.EXTRA_SUCCESS, true);
        Resource listRes = findResource(res.rscId);
        if(listRes != null) {    // the list may no longer hold it
            listRes.downloadState = res.downloadState;
            listRes.localFileUri = res.localFileUri;
        }
        if(success) {
            refreshList();
        } else {
            Exception ex = (Exception)b.getSerializable(ResourceDownloadService.EXTRA_ERROR);
            onDownloadFailed(ex, res);
        }
    }

    public void refreshDownloadState() {
        adapter.notifyDataSetChanged();
    }

    public void onDownloadFailed(Exception ex, Resource res) {
        refreshList();
    }

    /**
     * Type 1 resources open in a PhotoViewerFragment placed in R.id.rootView; all others open from
     * their local file through FileUtils.
     */
    public void openResource(final Resource res) {
        final FragmentActivity fragmentActivity = activity;
        if (res.type != 1) {
            FileUtils.openAttachment(fragmentActivity, fragmentActivity.getSupportFragmentManager(), res.localFileUri, res.filename, res.mime, R.id.rootView);

        } else {

            Bundle args = new Bundle();
            args.putInt(StringDecoder.decode(new byte[]{}), 1);
            args.putString(StringDecoder.decode(new byte[]{}), res.filename);
            args.putString(StringDecoder.decode(new byte[]{}), DateFormatter.format(res.fileUploadTimeSec, true));
            args.putBoolean(StringDecoder.decode(new byte[]{}), true);
            args.putSerializable(StringDecoder.decode(new byte[]{}), new CredentialStorage(App.getInstance().loadCredential(), res.rscId));
            // Both onImageEdited and onDismiss remove the viewer held in detailFragment and reset
            // the field to null.
            detailFragment = PhotoViewerFragment.newInstance(activity, args, new PhotoViewerFragment.PhotoViewerListener() {
                @Override
                public void onImageEdited(BaseRequest source, BaseRequest target) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.remove(detailFragment);
                    ft.commit();
                    detailFragment = null;
                }

                @Override
                public void onDismiss() {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.remove(detailFragment);
                    ft.commit();
                    detailFragment = null;
                }

                @Override
                public void onForward(CRMessage message) {

                }

                @Override
                public void onBookmark(CRMessage message) {

                }

                @Override
                public void onTodo(CRMessage message) {

                }
            });

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.rootView, detailFragment, PhotoViewerFragment.LOOKUP_KEY);
            ft.commit();
        }
    }

    public void onPause() {

    }

    public void onCleanup() {

    }

}
