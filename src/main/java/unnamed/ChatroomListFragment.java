/*
 * Shows the chat room list screen, passes itself to a ChatroomListPresenter and forwards user
 * actions to it: swipe refresh, scrolling, item clicks and long clicks, and taps on the
 * maintenance bar and watermark panel. Public show/hide methods toggle the progress row, empty
 * placeholder, no-internet bar, system maintenance bar and watermark download panel. onCreate must
 * build the presenter before onCreateView, which installs the presenter's adapter and listeners.
 * The view fields stay null until onCreateView assigns them, so the show/hide methods only work
 * after it. Other lifecycle callbacks forward restore, results, resume, pause and destroy to the
 * presenter.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;

public class ChatroomListFragment extends Fragment {
    /**
     * These view references are assigned in onCreateView; calling any show/hide method before then
     * dereferences null.
     */
    public RelativeLayout progressBarRow;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RelativeLayout emptyPlaceholder;
    public LinearLayout noInternetBar;
    public LinearLayout systemMaintenanceBar;
    public RelativeLayout watermarkUpdateWarp;

    /**
     * Created in onCreate with this fragment, so it exists before onCreateView and the other
     * lifecycle callbacks use it.
     */
    public ChatroomListPresenter controller;
    public ListView chatroomList;
    /**
     * Holds the host activity from onAttach until onDetach sets it back to null.
     */
    public ChatroomListListener listener;

    public static ChatroomListFragment newInstance(Credential credential) {
        ChatroomListFragment fragment = new ChatroomListFragment();
        Bundle args = new Bundle();
        // The credential must be Serializable to go into the arguments Bundle, which is stored
        // under a decoded key.
        args.putSerializable(StringDecoder.decode(new byte[]{}), credential);
        fragment.setArguments(args);
        return fragment;
    }

    public void hideNoInternetBar() {
        noInternetBar.setVisibility(View.GONE);
    }

    public void hideProgressBar() {
        progressBarRow.setVisibility(View.GONE);
    }

    public void hideSystemMaintenanceBar() {
        systemMaintenanceBar.setVisibility(View.GONE);
    }

    public void hideWatermarkUpdate() {
        watermarkUpdateWarp.setVisibility(View.GONE);
        // Clearing the animation stops the spin started by showWatermarkDownloading; hiding the
        // panel alone would not do that.
        ImageView icon = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_icon);
        icon.clearAnimation();
    }

    public void showEmptyPlaceholder() {
        emptyPlaceholder.setVisibility(View.VISIBLE);
    }

    public void showNoInternetBar() {
        noInternetBar.setVisibility(View.VISIBLE);
    }

    public void showProgressBar() {
        progressBarRow.setVisibility(View.VISIBLE);
    }

    public void showSystemMaintenanceBar(String title, boolean showCloseButton) {
        systemMaintenanceBar.setVisibility(View.VISIBLE);
        // A null title throws here. An empty title shows the generic maintenance text; any other
        // title is formatted into the bar text.
        if (title.equals("")) {
            TextView textView = systemMaintenanceBar.findViewById(R.id.bar_text);
            textView.setText(App.getInstance().getResourceString(R.string.system_maintenance_actionbar_title));
        } else {
            TextView textView = systemMaintenanceBar.findViewById(R.id.bar_text);
            textView.setText(App.getInstance().getFormattedString(R.string.system_maintenance_bar_title, title));
        }

        View arrowBtn = systemMaintenanceBar.findViewById(R.id.arrow_btn);
        // The two buttons are exclusive: showCloseButton true shows close and hides the arrow,
        // false does the reverse.
        arrowBtn.setVisibility(showCloseButton ? View.GONE : View.VISIBLE);
        View closeBtn = systemMaintenanceBar.findViewById(R.id.close_btn);
        closeBtn.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
    }

    public void showWatermarkDownloading() {
        watermarkUpdateWarp.setVisibility(View.VISIBLE);
        ImageView icon = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_icon);
        // The spin repeats with Animation.INFINITE; in this class only clearAnimation in
        // hideWatermarkUpdate and showWatermarkDownloadFailed stops it. Progress is not reset
        // here.
        icon.startAnimation(ViewAnimations.createSpinAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, 1000, Animation.INFINITE));
        TextView title = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_title);
        TextView message1 = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_message1);
        TextView message2 = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_message2);
        title.setText(R.string.watermark_download_title);
        message1.setText(R.string.watermark_download_message1);
        message2.setText(R.string.watermark_download_message2);
    }

    public void showWatermarkDownloadFailed() {
        watermarkUpdateWarp.setVisibility(View.VISIBLE);
        ProgressBar progress = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_progress_indicator);
        // Resets the bar so a retry starts from zero rather than from the last reported value.
        progress.setProgress(0);
        ImageView icon = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_icon);
        icon.clearAnimation();
        TextView title = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_title);
        TextView message1 = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_message1);
        TextView message2 = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_message2);
        title.setText(R.string.watermark_download_failed_title);
        message1.setText(R.string.watermark_download_failed_message);
        message2.setText(StringDecoder.decode(new byte[]{}));
    }

    public void setWatermarkProgress(float progress) {
        ProgressBar progressView = watermarkUpdateWarp.findViewById(R.id.chatroom_watermark_update_progress_indicator);
        // Math.round rounds half up: 42.4 shows as 42, and 42.5 or 42.6 shows as 43.
        progressView.setProgress(Math.round(progress));
    }

    /* Lifecycle events */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView in the fragment lifecycle, so the restored state can reach views
        // that already exist.
        controller.onRestoreState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onResultReceived(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement ChatroomListListener; otherwise attaching fails
            // with a ClassCastException whose message starts with the activity's toString.
            listener = (ChatroomListListener) activity;
        }
        catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + StringDecoder.decode(new byte[]{}));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        controller = new ChatroomListPresenter(this);
        // The controller is set up before any view exists, so setup receives only the saved state.
        controller.setup(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chatroom_list, container, false);

        // Initialize component
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The layout itself is handed to the presenter on each pull-to-refresh.
            controller.reloadChatrooms(swipeRefreshLayout);

        });

        watermarkUpdateWarp = view.findViewById(R.id.chatroom_watermark_update_warp);
        // Tapping the watermark panel, in any of its states, calls prepareCache on the presenter.
        watermarkUpdateWarp.setOnClickListener(view1 -> controller.prepareCache());

        // Initialize event handling
        chatroomList = view.findViewById(R.id.crList);
        // The adapter comes from the presenter, which therefore owns the list data the ListView
        // shows.
        chatroomList.setAdapter(controller.getAdapter());
        chatroomList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Called for every scroll change with the visible range, e.g. first 20, 10
                // visible, 30 total; the presenter decides whether to load more.
                controller.loadMoreOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        chatroomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                controller.openChatroom(parent, view, position, id);
            }
        });
        chatroomList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                controller.showChatroomMenu(parent, view, position, id);
                // Returning true marks the long press as handled by the chatroom menu.
                return true;
            }
        });

        // Find the component resource
        progressBarRow = view.findViewById(R.id.progressbar_row);
        emptyPlaceholder = view.findViewById(R.id.crlist_empty_placeholder);
        noInternetBar = view.findViewById(R.id.no_internet_connection_bar);
        systemMaintenanceBar = view.findViewById(R.id.system_maintenance_bar);
        systemMaintenanceBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the bar itself opens the system messages, while the close button inside
                // it runs showSystemMessage instead.
                controller.openSystemMessages();
            }
        });

        View closeButton = systemMaintenanceBar.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.showSystemMessage();
            }
        });

        // Let the presenter finish preparing the view
        controller.prepareView(inflater, container, savedInstanceState);

        // Now return the root view
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Receivers are released only when the fragment is destroyed, not on pause.
        controller.releaseReceivers();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing stops any refresh in progress; onResume restarts work through the presenter's
        // onStart.
        controller.stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        controller.onStart();
    }

    public void hideEmptyPlaceholder() {
        emptyPlaceholder.setVisibility(View.GONE);
    }

    /**
     * The host activity must implement this; onAttach casts the activity to it.
     */
    public interface ChatroomListListener {
        public void onRetryRequested();
    }
}
