package com.rentavel.dragonce.helper.biometric;

import unnamed.af;
import unnamed.qe;
import unnamed.se;
import unnamed.we;

public class SimpleLifecycleListener_LifecycleAdapter implements qe {
    public final SimpleLifecycleListener listener;

    public SimpleLifecycleListener_LifecycleAdapter(SimpleLifecycleListener simpleLifecycleListener) {
        this.listener = simpleLifecycleListener;
    }

    @Override
    public void a(we owner, se.a event, boolean onAny, af logger) {
        boolean logging = logger != null;
        if (onAny) {
            return;
        }
        if (event == se.a.ON_START) {
            if (!logging || logger.a("onMoveToForeground", 1)) {
                this.listener.onMoveToForeground();
            }
        } else if ((event == se.a.ON_STOP) && (!logging || logger.a("onMoveToBackground", 1))) {
            this.listener.onMoveToBackground();
        }
    }
}
