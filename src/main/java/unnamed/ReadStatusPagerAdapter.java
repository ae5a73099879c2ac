package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.ReadList;

/**
 * The two tabs of MessageInfoActivity: read and unread.
 */
public class ReadStatusPagerAdapter extends FragmentPagerAdapter {

    public final Context context;
    public final String cid;
    public final ReadList read;
    public final ReadList unread;

    public ReadStatusPagerAdapter(FragmentManager fm, Context context, String cid, ReadList read, ReadList unread) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.cid = cid;
        this.read = read;
        this.unread = unread;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? ReadListFragment.newInstance(true, read) : ReadListFragment.newInstance(false, unread);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0
                ? App.getInstance().getFormattedString(R.string.crinner_msginfo_list_read, read.pendingStaffs.size())
                : App.getInstance().getFormattedString(R.string.crinner_msginfo_list_unread, unread.pendingStaffs.size());
    }
}
