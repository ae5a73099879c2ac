/*
 * Converts Google Drive API file records into list items for a picker and arranges them for
 * display. fromDriveFiles maps each File to an item, sortFoldersFirst moves folders ahead of
 * files, and addSeparators then inserts header rows. The separator logic relies on that
 * folders-first order. Header rows are plain items built with the two-argument constructor and
 * carry only a name and a folder flag.
 */
package com.rentavel.dragonce.data.model;

import android.content.Context;

import com.rentavel.dragonce.R;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.List;

import com.annimon.stream.Collectors;
import unnamed.LazyStream;
import unnamed.StringDecoder;
import com.google.api.client.util.DateTime;

public class GoogleDriveItem {

    public String id;
    public String name;
    public DateTime modifiedTime;
    public String thumbnailLink;
    public boolean shared;
    public boolean folder;

    /**
     * Builds a header row: only name and folder are set, so id, modifiedTime and thumbnailLink
     * stay null and shared stays false.
     */
    public GoogleDriveItem(String name, boolean folder) {
        this.name = name;
        this.folder = folder;
    }

    public GoogleDriveItem(String id, String name, DateTime modifiedTime, String path, String thumbnailLink, boolean shared, boolean folder) {
        this.id = id;
        this.name = name;
        this.modifiedTime = modifiedTime;
        this.thumbnailLink = thumbnailLink;
        this.shared = shared;
        this.folder = folder;
    }

    /**
     * Mutates and returns the same list and expects folders first. For [F1, F2, f1] it yields
     * [folder header, F1, F2, file header, f1], and an empty list comes back unchanged. The folder
     * header counts as a folder, so the loop below steps past it.
     */
    public static ArrayList<GoogleDriveItem> addSeparators(Context context, ArrayList<GoogleDriveItem> items) {
        GoogleDriveItem folderSeparator = new GoogleDriveItem(context.getResources().getString(R.string.rb_google_drive_picker_folder_separator_title), true);
        GoogleDriveItem fileSeparator = new GoogleDriveItem(context.getResources().getString(R.string.rb_google_drive_picker_file_separator_title), false);
        if (items.size() > 0 && items.get(0).isFolder()) {
            items.add(0, folderSeparator);
        }

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isFolder()) {
                // Without the break, the file shifted to i+1 would also be a non-folder, so a new
                // header would be inserted on every pass and the loop would never end.
                items.add(i, fileSeparator);
                break;
            }
        }

        return items;
    }

    public static ArrayList<GoogleDriveItem> fromDriveFiles(String path, List<File> files) {
        ArrayList<GoogleDriveItem> array = new ArrayList<GoogleDriveItem>();

        for (File file : files) {
            String id = file.getId();
            String name = file.getName();
            DateTime modifiedTime = file.getModifiedTime();
            // The thumbnail link replaces this default only when Drive reports that the file has a
            // thumbnail.
            String thumbnail = StringDecoder.decode(new byte[]{});
            if (file.getHasThumbnail()) {
                thumbnail = file.getThumbnailLink();
            }
            boolean shared = file.getShared();
            // Folders are recognised only by the Drive folder MIME type.
            boolean fld = file.getMimeType().equals("application/vnd.google-apps.folder");
            GoogleDriveItem item = new GoogleDriveItem(id, name, modifiedTime, path, thumbnail, shared, fld);
            array.add(item);
        }

        return array;
    }


    public static ArrayList<GoogleDriveItem> sortFoldersFirst(ArrayList<GoogleDriveItem> items) {
        // Folders compare before files and items of the same kind compare as 0, so order within
        // each group is left to the sort.
        return (ArrayList<GoogleDriveItem>) LazyStream.of(items).sorted((lhs, rhs) -> {
            if (lhs.folder == rhs.folder) {
                return 0;
            } else if (lhs.folder) {
                return -1;
            } else {
                return 1;
            }
        }).collect(Collectors.toList());
    }

    public String getId() {
        return id;
    }

    public DateTime getModifiedTime() {
        return modifiedTime;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isShared() {
        return shared;
    }

}
