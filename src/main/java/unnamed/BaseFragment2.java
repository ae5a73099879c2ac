package unnamed;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.R;

/**
 * A full-screen viewer fragment: its toolbar's back arrow closes it through {@link #onClose()}.
 */
public abstract class BaseFragment2 extends Fragment {

    public Toolbar setupToolbar(View rootView, int toolbarId, int colorId) {
        Toolbar toolbar = rootView.findViewById(toolbarId);
        toolbar.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), colorId));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onClose());
        return toolbar;
    }

    public abstract void onClose();
}
