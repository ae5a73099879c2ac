package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Handler;

// Restarts the arrow animation set on the main thread each time it ends
public class ArrowLoopListener extends AnimatorListenerAdapter {
    public final Handler handler;
    public final AnimatorSet set;

    public ArrowLoopListener(MessageBoxFragment.VoiceRecordTouchListener instance, Handler handler, AnimatorSet set
    ) {
        this.handler = handler;
        this.set = set;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        handler.post(new ArrowLoopRunnable(this));
    }
}
