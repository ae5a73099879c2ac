package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.CircularReply;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.ui.view.activity.CirControllerActivity;

import java.util.HashMap;

public abstract class CircularFragment extends BaseFragment {

    public CirControllerActivity activity;

    public Circular circular;

    public Credential credential;

    public CircularReply circularReply;

    /**
     * Action to execute on toolbar click.
     */
    public abstract void onToolbarClick();

    /**
     * Returns a {@link CircularWebViewFragment} for the given circular and options.
     *
     * @param circular   circular passed to the fragment
     * @param readOnly   flag passed to the fragment
     */
    public static CircularFragment newWithOptions(
            Circular circular,
            boolean readOnly,
            String courseName,
            String ownerName) {
        CircularWebViewFragment fragment = new CircularWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(StringDecoder.decode(
                new byte[]{}), circular);
        args.putBoolean(StringDecoder.decode(
                new byte[]{}), readOnly);
        args.putString(StringDecoder.decode(
                new byte[]{}), courseName);
        args.putString(StringDecoder.decode(
                new byte[]{}), ownerName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a {@link CircularStatFragment} for the given circular.
     *
     * @param circular circular data.
     * @return {@link CircularStatFragment}
     */
    public static BaseFragment newBasic(Circular circular) {
        CircularStatFragment fragment = new CircularStatFragment();
        Bundle args = new Bundle();
        args.putParcelable(StringDecoder.decode(
                new byte[]{}), circular);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a {@link CircularStatAnswersFragment} for the given circular and text.
     *
     * @param circular the selected circular
     * @param replies text passed to the fragment
     */
    public static CircularStatAnswersFragment newWithText(Circular circular, String replies) {
        CircularStatAnswersFragment fragment = new CircularStatAnswersFragment();
        Bundle args = new Bundle();
        args.putParcelable(StringDecoder.decode(
                new byte[]{}), circular);
        args.putSerializable(StringDecoder.decode(
                new byte[]{}), replies);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a {@link CircularMapFragment} for the given circular and map.
     *
     * @param circular   selected circular.
     * @param revisions map passed to the fragment
     */
    public static BaseFragment newWithMap(
            Circular circular,
            HashMap<String, Object> revisions) {
        CircularMapFragment fragment = new CircularMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(StringDecoder.decode(
                new byte[]{}), circular);
        args.putSerializable(StringDecoder.decode(
                new byte[]{}), revisions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the toolbar with the specified title and action.
     *
     * @param root  root of the current view.
     * @param title title of the toolbar.
     * @param icon  icon to show for the action.
     */
    public Toolbar createToolbar(View root, int title, int icon) {
        return setupToolbar(root, title, icon, new View.OnClickListener() {
            public void onClick(View v) {
            	CircularFragment.this.onToolbarClick();
            }
        });
    }

    public void handleError(Exception e) {
        e.printStackTrace();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circular = getArguments().getParcelable(StringDecoder.decode(
                new byte[]{}));
        activity = (CirControllerActivity) getActivity();

        credential = App.getInstance().loadCredential();
    }
}
