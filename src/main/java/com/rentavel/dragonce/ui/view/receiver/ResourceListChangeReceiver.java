package com.rentavel.dragonce.ui.view.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ResourceListController;

public class ResourceListChangeReceiver extends BroadcastReceiver {
    public ResourceListController listener;

    public ResourceListChangeReceiver(ResourceListController listener){
        this.listener = listener;
    }
    /**
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onDownloadReceived(context,intent);

    }
}
