package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.library.ui.HotFixViewPager;
import com.rentavel.dragonce.ui.view.activity.MainActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen's pager: one tab for each entry of the account's tab order that names a page
 * (R.array.app_tab_position: chat list, RB app list, circulars, contacts), in that order, with the
 * unread counts in the tab titles.
 */
public class MainPagerFragment extends Fragment {
    public static final String ARG_TAB = "tab";
    public static final int TAB_CHAT = 0;
    public static final int TAB_APPS = 1;
    public static final int TAB_CIRCULARS = 2;
    public static final int TAB_CONTACTS = 3;

    public interface OnUnreadCountListener {
        void onUnreadCountChanged(int count);
    }

    public final ArrayList<Integer> tabs = new ArrayList<>();
    public final ArrayList<Fragment> pages = new ArrayList<>();
    public HotFixViewPager pager;
    public TabLayout tabLayout;
    public int chatUnread = 0;

    public static MainPagerFragment newInstance(int tab) {
        MainPagerFragment fragment = new MainPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    /** Asks the backend for the unread count of the RB ("0") or circular ("1") messages. */
    public static void loadUnreadCount(Context context, final OnUnreadCountListener listener, String type) {
        HashMap<String, Object> params = RequestParams.buildBaseParams(context);
        params.put("type", type);
        HttpRequests.getAsyncOnCurrentLooper(context, ApiUrls.systemMessages, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object result) {
                listener.onUnreadCountChanged(((JSONObject) result).optInt("unread", 0));
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_pager, container, false);
        Credential credential = App.getInstance().loadCredential();
        List<String> names = Arrays.asList(getResources().getStringArray(R.array.app_tab_position));
        for (String tab : credential.getTabOrder()) {
            int index = names.indexOf(tab);
            if (index >= 0 && !tabs.contains(index)) {
                tabs.add(index);
                pages.add(createPage(index, credential));
            }
        }
        pager = view.findViewById(R.id.main_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitle(tabs.get(position));
            }
        });
        tabLayout = view.findViewById(R.id.main_tabs);
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshCurrentTabActions();
            }
        });
        int tab = getArguments().getInt(ARG_TAB, 0);
        if (tab > 0 && tab < pages.size()) {
            pager.setCurrentItem(tab);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCurrentTabActions();
    }

    public final Fragment createPage(int tab, Credential credential) {
        switch (tab) {
            case TAB_CHAT:
                return ChatroomListFragment.newInstance(credential);
            case TAB_APPS:
                return AppListFragment.newInstance();
            case TAB_CIRCULARS:
                return CircularListFragment.newInstance(0);
            default:
                return SystemMessageFragment.newInstance(new Bundle());
        }
    }

    public final String tabTitle(int tab) {
        switch (tab) {
            case TAB_CHAT:
                return withCount(getString(R.string.tab_chat), chatUnread);
            case TAB_APPS:
                return withCount(getString(R.string.tab_apps), App.getInstance().retryCount);
            case TAB_CIRCULARS:
                return withCount(getString(R.string.tab_circulars), App.getInstance().errorCount);
            default:
                return getString(R.string.tab_contacts);
        }
    }

    public static String withCount(String title, int count) {
        return count > 0 ? title + " (" + (count > 999 ? "999+" : count) + ")" : title;
    }

    public void updateChatBadge(int count) {
        chatUnread = count;
        refreshBadges();
    }

    public void refreshBadges() {
        if (tabLayout == null || !isAdded()) {
            return;
        }
        for (int i = 0; i < tabs.size() && i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(tabTitle(tabs.get(i)));
        }
    }

    public boolean isCurrentPage(Fragment fragment) {
        return pager != null && !pages.isEmpty() && pages.get(pager.getCurrentItem()) == fragment;
    }

    public SystemMessageFragment getSystemMessageFragment() {
        int index = tabs.indexOf(TAB_CONTACTS);
        return index < 0 ? null : (SystemMessageFragment) pages.get(index);
    }

    /** Shows the toolbar actions of the current tab. */
    public void refreshCurrentTabActions() {
        if (pager == null || pages.isEmpty() || !(getActivity() instanceof MainActivity)) {
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        switch (tabs.get(pager.getCurrentItem())) {
            case TAB_CHAT:
                ids.add(R.id.actionbar_plus);
                break;
            case TAB_APPS:
                ids.add(R.id.actionbar_rb_sm);
                ids.add(R.id.actionbar_rb_pin);
                ids.add(R.id.actionbar_rb_environment_change);
                if (!App.getInstance().getEnvironment().getId().equalsIgnoreCase(Defaults.PRODUCTION_ENV)) {
                    ids.add(R.id.actionbar_rb_simulation_account);
                }
                break;
            case TAB_CIRCULARS:
                ids.add(R.id.actionbar_cir_sm);
                ids.add(R.id.actionbar_cir_management);
                break;
            default:
                ids.add(R.id.action_filter_group);
                break;
        }
        ((MainActivity) getActivity()).updateMenuItems(ids);
    }
}
