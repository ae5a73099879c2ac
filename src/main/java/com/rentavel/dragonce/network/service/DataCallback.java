/*
 * Receives the result of the system-data request made by DragonceDownloadSystemDataService. On
 * failure it reports the error through the service. On success it wraps the JSON in a
 * SystemDataPayload, writes the payload's two text parts through the service's file store, and
 * then hands the payload to a FileSyncTask on a new thread.
 */
package com.rentavel.dragonce.network.service;

import java.io.IOException;

import org.json.JSONObject;

import unnamed.ApiCallbacks;
import unnamed.StringDecoder;
import unnamed.SystemDataPayload;

public class DataCallback implements ApiCallbacks.ResultCallback2 {

    public final DragonceDownloadSystemDataService service;
    public final String tag;

    public DataCallback(DragonceDownloadSystemDataService service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    @Override
    public void onFailure(final Exception ex) {
        DragonceDownloadSystemDataService.reportError(service, ex, tag);
    }

    @Override
    public void onSuccess(final Object content) {
        // The cast assumes the request yields a JSONObject; any other type throws
        // ClassCastException here.
        final JSONObject result = (JSONObject) content;
        final SystemDataPayload payload = new SystemDataPayload(result, tag);

        // If either write fails, reportError broadcasts the failure and stops the service, and the
        // return keeps the sync thread from starting.
        try {
            DragonceDownloadSystemDataService.getFileStore(service).writeTextData(payload.dataText, tag);
            DragonceDownloadSystemDataService.getFileStore(service).writeDataText(payload.formText, tag);
        } catch (IOException e) {
            e.printStackTrace();
            DragonceDownloadSystemDataService.reportError(service, e, tag);
            return;
        }

        // Per-item downloads run off the calling thread, and FileSyncTask itself reports progress,
        // completion or error back to the service.
        Thread thread = new Thread(new FileSyncTask(this, payload));
        thread.start();
        DragonceDownloadSystemDataService.getRequestTag(service);
        StringDecoder.decode(new byte[]{});
    }
}
