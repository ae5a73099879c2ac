/*
 * Bridges lifecycle start and stop events to a two-method callback. The ON_START handler calls
 * onForeground and the ON_STOP handler calls onBackground on the callback given at construction,
 * and the companion adapter delivers those events here.
 */
package com.rentavel.dragonce.helper.biometric;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import unnamed.StringDecoder;

public class SimpleLifecycleListener implements LifecycleObserver {
    /**
     * Set by the constructor and called by both handlers without a null check, so it must be
     * non-null before the first event arrives.
     */
    public Callback listener;

    public SimpleLifecycleListener(Callback callback) {
        this.listener = callback;
    }

    // listener methods for receiving lifecycle events
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        StringDecoder.decode(new byte[0]);
        StringDecoder.decode(new byte[0]);
        listener.onForeground();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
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
