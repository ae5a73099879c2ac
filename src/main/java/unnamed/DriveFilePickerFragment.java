/*
 * Lists one Google Drive folder inside the host picker activity and lets the user open subfolders
 * or pick a file. newInstance puts the folder id and title in the arguments, and onCreateView
 * reads them back and takes the Drive client from the activity. It loads files only when no list
 * exists yet, and swipe-to-refresh reloads them. On success, loadFiles rebuilds the shared items
 * list with folders first and separators added, then hands it to the adapter. A click on a folder
 * goes back to the activity to open it, and a click on a file returns its id.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.GoogleDriveItem;
import com.rentavel.dragonce.ui.view.activity.RBGoogleDriveFilePickerActivity;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.List;

public class DriveFilePickerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String ARG_FOLDER_ID = StringDecoder.decode(new byte[]{});
    public static final String ARG_TITLE = StringDecoder.decode(new byte[]{});

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View emptyView;
    public View rootView;
    public ArrayList<GoogleDriveItem> items;
    public ImageCropAdapter adapter;
    public DriveClient loader;
    public RBGoogleDriveFilePickerActivity pickerActivity;
    public String folderId;
    public String title;

    public static Fragment newInstance(String folderId, String title) {
        Fragment instance = new DriveFilePickerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FOLDER_ID, folderId);
        args.putString(ARG_TITLE, title);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rbgoogle_drive_file_picker, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The host must be the Drive picker activity, or this cast fails; the title, client, auth
        // recovery and navigation all come from it.
        pickerActivity = (RBGoogleDriveFilePickerActivity) getActivity();
        folderId = getArguments().getString(ARG_FOLDER_ID);
        title = getArguments().getString(ARG_TITLE);
        emptyView = rootView.findViewById(R.id.empty_placeholder);
        ((ImageView) emptyView.findViewById(R.id.empty_placeholder_icon)).setImageResource(R.drawable.ic_empty_file);
        ((TextView) emptyView.findViewById(R.id.empty_placeholder_text)).setText(App.getInstance().getResourceString(R.string.no_file));
        pickerActivity.setTitle(title);
        loader = pickerActivity.getDriveHelper();
        // On first creation items is still null at this point; the loaded list reaches the adapter
        // later through setItems.
        adapter   = new ImageCropAdapter(activity, items, loader, this::onItemClick);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The items list stays on the instance when only the view is rebuilt, so a non-null list
        // skips the reload and keeps the earlier results.
        if (items == null) {
            items = new ArrayList<>();
            loadFiles();
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        loadFiles();
    }

    public final void loadFiles() {
        String tag = RBGoogleDriveFilePickerActivity.TAG;
        StringDecoder.decode(new byte[]{});
        swipeRefreshLayout.setRefreshing(true);
        // Without a client no request is made, and the refresh indicator set above stays on.
        if (loader != null) {
            loader.listFilesByName(this.folderId, new DriveClient.DriveCallback() {
                @Override
                public void onSuccess(Object result) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Results of any other type are ignored, which leaves the current list and
                    // views as they were.
                    if (result instanceof FileList) {
                        List<File> driveFiles = ((FileList) result).getFiles();
                        // A null or empty file list shows the placeholder instead; the old items
                        // stay in the list and are only hidden.
                        if (driveFiles != null && driveFiles.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            ArrayList<GoogleDriveItem> newItems = GoogleDriveItem.fromDriveFiles(folderId, driveFiles);
                            // The list object shared with the adapter is cleared and refilled
                            // rather than replaced.
                            items.clear();
                            ArrayList<GoogleDriveItem> sortedItems = GoogleDriveItem.sortFoldersFirst(newItems);
                            // Separators are inserted into the already sorted list before it is
                            // copied into items.
                            GoogleDriveItem.addSeparators(activity, sortedItems);
                            items.addAll(sortedItems);
                            adapter.setItems(items);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Errors that the activity can recover from as an authorization problem are
                    // handed to it; all others are only printed.
                    if (!pickerActivity.resolveRecoverableAuth(e)) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void onItemClick(GoogleDriveItem item, View view) {
        // A folder is opened by the activity using its id and name, and a file ends the pick by
        // returning its id.
        if (item.isFolder()) {
            pickerActivity.openFolder(item.getId(), item.getName());
        } else {
            pickerActivity.returnResult(item.getId());
        }
    }
}
