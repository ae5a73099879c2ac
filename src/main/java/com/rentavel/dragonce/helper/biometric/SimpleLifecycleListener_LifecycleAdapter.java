/*
 * Delivers lifecycle events to SimpleLifecycleListener by direct calls: callMethods maps ON_START
 * to onMoveToForeground and ON_STOP to onMoveToBackground, and ignores every other event.
 */
package com.rentavel.dragonce.helper.biometric;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SimpleLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    public final SimpleLifecycleListener listener;

    public SimpleLifecycleListener_LifecycleAdapter(SimpleLifecycleListener simpleLifecycleListener) {
        this.listener = simpleLifecycleListener;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean logging = logger != null;
        // The listener declares no ON_ANY handlers, so the onAny pass has nothing to run.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With no logger the handler always runs; with a logger it runs only when approveCall
            // allows it.
            if (!logging || logger.approveCall("onMoveToForeground", 1)) {
                this.listener.onMoveToForeground();
            }
        } else if ((event == Lifecycle.Event.ON_STOP) && (!logging || logger.approveCall("onMoveToBackground", 1))) {
            this.listener.onMoveToBackground();
        }
    }
}
