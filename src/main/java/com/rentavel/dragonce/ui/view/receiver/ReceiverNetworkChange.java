/*
 * Listens for broadcasts and, on each one, checks network availability and shows or hides the
 * fragment's no-internet bar to match.
 */
package com.rentavel.dragonce.ui.view.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ChatroomListFragment;
import unnamed.NetworkUtil;

public class ReceiverNetworkChange extends BroadcastReceiver {


    public ChatroomListFragment fragment;

    public ReceiverNetworkChange(ChatroomListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * @param context
     * @param intent
     * receives network change notification.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The check uses the fragment's activity as its context, not the context passed to
        // onReceive.
        boolean networkConnectivity = NetworkUtil.isNetworkAvailable(fragment.getActivity());
        if(networkConnectivity){
            fragment.hideNoInternetBar();
        }else {
            fragment.showNoInternetBar();
        }
    }
}
