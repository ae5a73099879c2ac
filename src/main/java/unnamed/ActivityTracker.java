/*
 * Tracks the app's activities through lifecycle callbacks, keeping a creation-ordered list of live
 * activities and the one currently resumed, and uses that list to finish activities and to lay a
 * full-screen blocking overlay over their content. install must run once with the Application so
 * that onActivityCreated, onActivityResumed, onActivityPaused and onActivityDestroyed keep
 * activities and currentActivity up to date; the other methods read that shared state. Overlays
 * are marked with a tag from StringDecoder so removeBlockingViews and showBlockingFailMessages can
 * find them again in each tracked activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.util.ArrayList;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Set by the first install call and stays null until then.
     */
    public static ActivityTracker instance;
    /**
     * Live activities in creation order; an entry is added on create and removed on destroy or
     * when this class finishes it.
     */
    public ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Set on create and resume and cleared on pause, so it is null while no tracked activity is in
     * the foreground.
     */
    public Activity currentActivity;

    /**
     * Registers a single tracker; later calls, even with another Application, return the first
     * instance without registering again.
     */
    public static ActivityTracker install(Application application) {
        if (instance == null)
            application.registerActivityLifecycleCallbacks(instance = new ActivityTracker());
        return instance;
    }

    /**
     * Returns the earliest created tracked activity that is an instance of cls, subclasses
     * included, or null.
     */
    public Activity findActivity(Class cls) {
        for (Activity a : activities) {
            if (cls.isInstance(a))
                return a;
        }
        return null;
    }

    /**
     * The overlay goes into the top activity's first content child, and the context is used only
     * to inflate it; nothing happens when no activity is tracked.
     */
    public void showBiometricBlock(Context context) {
        Activity act = getTopActivity();
        if (act != null) {
            ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
            ViewGroup layout = (ViewGroup) content.getChildAt(0);
            View blockView = LayoutInflater.from(context).inflate(R.layout.comp_layout_biometric_block, layout, false);
            // Returning false lets the view's own touch handling run; because the view is
            // clickable, that handling consumes the touch, so views beneath it get no input.
            blockView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Keep the parent from intercepting touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Indicate that we have not "consumed" the event,
                    // and it should be handled by other views
                    return false;
                }
            });
            blockView.setClickable(true);
            blockView.setFocusable(true);
            // Marks the overlay so removeBlockingViews and showBlockingFailMessages can find it
            // later.
            blockView.setTag(StringDecoder.decode(new byte[]{}));
            blockView.setBackgroundColor(App.getInstance().getResources().getColor(R.color.chatroom_white));
            // The failure message stays hidden until showBlockingFailMessages reveals it.
            blockView.findViewById(R.id.biometric_fail_message).setVisibility(View.GONE);

            // The view was inflated with attachToRoot false, so it is attached here, appended as
            // the last child and filling the parent.
            layout.addView(blockView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Only the first matching activity is removed and finished; the break is required because
     * removing from the list inside the for-each would otherwise throw
     * ConcurrentModificationException on the next step.
     */
    public void finishActivity(Class cls) {
        for (Activity a : activities) {
            if (cls.isInstance(a)) {
                activities.remove(a);
                a.finish();
                break;
            }
        }
    }

    public ArrayList<Activity> getActivities() {
        // Returns a copy, so callers can iterate while lifecycle callbacks change the list.
        return new ArrayList<>(activities);
    }

    /**
     * Falls back to the most recently created live activity when none is resumed, for example
     * between one activity pausing and the next resuming.
     */
    public Activity getTopActivity() {
        if (currentActivity != null)
            return currentActivity;
        else {
            if (activities.size() > 0)
                return activities.get(activities.size() - 1);
            return null;
        }
    }

    public int getActivityCount() {
        return activities.size();
    }

    public boolean isCurrent(Activity activity) {
        return currentActivity != null && currentActivity.equals(activity);
    }

    /**
     * Returns false when no activity is resumed; package names are compared ignoring case.
     */
    public boolean isSameApp(Context context) {
        return currentActivity != null && currentActivity.getPackageName().equalsIgnoreCase(context.getPackageName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity created after upUntil, newest first, and does nothing if upUntil is
     * not tracked. For [A, B, C, D] and upUntil B, D and then C are removed and finished, leaving
     * [A, B].
     */
    public void finishAbove(Activity upUntil) {
        int index = activities.indexOf(upUntil);
        if (index > -1) {
            // Walking backwards by index lets remove(i) run without shifting the entries still to
            // be visited.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (upUntil == activity)
                    break;
                else {
                    activities.remove(i);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Removes every tagged overlay from each tracked activity, repeating the lookup so that
     * overlays added by several showBiometricBlock calls are all removed.
     */
    public void removeBlockingViews() {
        LazyStream.of(activities).forEach(x -> {
            ViewGroup content = (ViewGroup) x.findViewById(android.R.id.content);
            ViewGroup layout = (ViewGroup) content.getChildAt(0);
            View bView = layout.findViewWithTag(StringDecoder.decode(new byte[]{}));
            while (bView != null) {
                layout.removeView(bView);
                bView = layout.findViewWithTag(StringDecoder.decode(new byte[]{}));
            }
        });
    }

    /**
     * Checks only the direct children of each activity's first content child; each child carrying
     * the overlay tag shows its failure message.
     */
    public void showBlockingFailMessages() {
        LazyStream.of(activities).forEach(x -> {
            ViewGroup content = (ViewGroup) x.findViewById(android.R.id.content);
            ViewGroup layout = (ViewGroup) content.getChildAt(0);
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = layout.getChildAt(i);
                Object tag = child.getTag();
                if (tag != null && tag.equals(StringDecoder.decode(new byte[]{})))
                    child.findViewById(R.id.biometric_fail_message).setVisibility(View.VISIBLE);
            }
        });
    }
}
