package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.BaseControllerActivity;

/**
 * Base of the app's fragments: keeps its context and host screen, sets up a toolbar, hides the keyboard.
 */
public class BaseFragment extends Fragment {

    public Context context;

    public BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof BaseActivity) this.activity = (BaseActivity) context;
    }

    public Toolbar setupToolbar(View rootView, int toolbarId, int colorId, View.OnClickListener navigationListener) {
        Toolbar toolbar = rootView.findViewById(toolbarId);
        toolbar.setBackgroundColor(ContextCompat.getColor(context, colorId == 0 ? R.color.default_theme_color : colorId));
        toolbar.setNavigationIcon(com.karumi.dexter.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(navigationListener);
        toolbar.setTitleTextAppearance(context, R.style.IMToolbarTitle);
        return toolbar;
    }

    public void hideKeyboard() {
        View view = getView() != null ? getView().findFocus() : null;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Back on a controller screen closes this page. */
    public void onBackPressed() {
        if (getActivity() instanceof BaseControllerActivity)
            ((BaseControllerActivity) getActivity()).popFragment();
    }
}
