package com.rentavel.dragonce.helper.biometric;

import unnamed.df;
import unnamed.StringDecoder;
import unnamed.se;
import unnamed.ve;

public class SimpleLifecycleListener implements ve {
    public Callback listener;

    public SimpleLifecycleListener(Callback callback) {
        this.listener = callback;
    }

    // listener methods for receiving lifecycle events
    @df(se.a.ON_START)
    public void onMoveToForeground() {
        StringDecoder.decode(new byte[0]);
        StringDecoder.decode(new byte[0]);
        listener.onForeground();
    }

    @df(se.a.ON_STOP)
    public void onMoveToBackground() {
        StringDecoder.decode(new byte[0]);
        StringDecoder.decode(new byte[0]);
        listener.onBackground();
    }

    // simple callback interface
    public interface Callback {
        void onForeground();
        void onBackground();
    }
}
