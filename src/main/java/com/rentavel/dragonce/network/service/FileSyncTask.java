/*
 * Runs on its own thread to bring each item of a system-data payload up to date. For every item it
 * looks up the stored record by name and which. When none exists or the stored let is smaller, it
 * downloads the item's bytes, writes them under its name for the tag, and saves the item with
 * state 1. For the default tag it reports progress after each item, then reports completion with
 * the payload's final progress. Any exception ends the loop and reports an error instead.
 */
package com.rentavel.dragonce.network.service;

import com.rentavel.dragonce.data.model.DragonceSystemData;

import unnamed.AvatarDownloader;
import unnamed.PathType;
import unnamed.SystemDataPayload;

public class FileSyncTask implements Runnable {

    public final DataCallback callback;
    public final SystemDataPayload payload;

    public FileSyncTask(DataCallback callback, SystemDataPayload payload) {
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void run() {
        try {
            for (int i = 0; i < payload.items.size(); ++i) {
                DragonceSystemData item = payload.items.get(i);
                DragonceSystemData existingItem = DragonceDownloadSystemDataService.getSystemDataDao(callback.service)
                        .findByNameAndWhich(item.name, item.which);
                // For example, a stored let of 5 against an incoming 7 triggers a download, while
                // equal values are skipped.
                boolean needsDownload = existingItem == null || existingItem.let < item.let;

                // A name failing isInsideStore is skipped without error but still counts toward
                // progress.
                if (needsDownload && isInsideStore(item.name)) {
                    byte[] fileContent = AvatarDownloader.fetchBytes(item.url);
                    DragonceDownloadSystemDataService.getFileStore(callback.service).writeBytes(fileContent, item.name, callback.tag);
                    item.setState(1);
                    DragonceDownloadSystemDataService.getSystemDataDao(callback.service).save(item);
                }

                if (callback.tag.equals(PathType.DEFAULT_TAG)) {
                    // This covers 0 to 24 by integer division; with 10 items, i=9 gives 225/10 =
                    // 22. The final value comes from reportCompletion.
                    DragonceDownloadSystemDataService.reportProgress(callback.service, (25 * i) / payload.items.size());
                }
            }

            DragonceDownloadSystemDataService.reportCompletion(callback.service, payload.finalProgress, callback.tag);
        } catch (Exception ex) {
            ex.printStackTrace();
            DragonceDownloadSystemDataService.reportError(callback.service, ex, callback.tag);
        }
    }

    /**
     * Accepts only a relative name that, read left to right, never climbs above its start and ends
     * at least one level down. For example, "a/../b" ends at depth 1 and passes, "a/../.." reaches
     * -1 and fails, and "." or "" stay at depth 0 and fail.
     */
    private static boolean isInsideStore(String name) {
        if (name.startsWith("/") || name.startsWith("\\")) return false;
        int depth = 0;
        for (String part : name.split("[/\\\\]")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) {
                if (--depth < 0) return false;
            } else {
                depth++;
            }
        }
        return depth > 0;
    }
}
