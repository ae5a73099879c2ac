package unnamed;

import androidx.activity.OnBackPressedDispatcher;

public interface OnBackPressedOwner extends HostActivityBase {

    public OnBackPressedDispatcher getOnBackPressedDispatcher();
}
