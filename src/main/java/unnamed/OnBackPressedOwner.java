/*
 * Joins lifecycle ownership with access to a back-press dispatcher in one type.
 */
package unnamed;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

public interface OnBackPressedOwner extends LifecycleOwner {

    public OnBackPressedDispatcher getOnBackPressedDispatcher();
}
