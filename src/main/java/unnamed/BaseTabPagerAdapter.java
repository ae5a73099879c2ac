package unnamed;

import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * A fragment pager whose tabs show icons; it keeps the icon views of its tabs.
 */
public abstract class BaseTabPagerAdapter extends FragmentPagerAdapter {

    public final ArrayList<ImageView> tabIcons = new ArrayList<>();

    public BaseTabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addTabIcon(ImageView icon) {
        tabIcons.add(icon);
    }
}
