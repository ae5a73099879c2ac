/*
 * Factory helpers for view animations: a back-and-forth shake, a constant-speed rotation, and a
 * 200 ms fade set as a fragment's enter and exit transition.
 */
package unnamed;

import android.transition.Fade;
import android.transition.TransitionSet;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;

public class ViewAnimations {

	/**
	 * CycleInterpolator makes the translation swing count times within duration and end back at
	 * its start; offset delays the start in milliseconds. Example: count 3 over 300 ms gives three
	 * swings of about 100 ms each.
	 */
	public static Animation createShakeAnimation(int offset, long duration, float fromx, float tox, float fromy, float toy, int count) {
		Animation shake = new TranslateAnimation(fromx, tox, fromy, toy);
		shake.setStartOffset(offset);
		shake.setInterpolator(new CycleInterpolator(count));
		shake.setDuration(duration);
		return shake;
	}

	/**
	 * Linear interpolation keeps the rotation speed constant; count sets extra repeats, so 2 gives
	 * three turns in total.
	 */
	public static Animation createSpinAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue, int duration, int count) {
		RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		anim.setDuration(duration);
		anim.setRepeatCount(count);
		return anim;
	}

	/**
	 * Leaves the fragment's transitions unchanged when ResourceIdHelper reports transitions as
	 * unsupported.
	 */
	public static void applyFadeTransition(Fragment fragment) {
		boolean normalTransitions = ResourceIdHelper.isTransitionSupported();
		if (normalTransitions) {
			TransitionSet set = new TransitionSet();
			set.addTransition(new Fade());
			set.setDuration(200L);
			fragment.setEnterTransition(set);
			fragment.setExitTransition(set);
		}
	}
}
