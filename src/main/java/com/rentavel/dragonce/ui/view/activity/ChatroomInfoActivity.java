/*
 * Shows a chatroom's details: its profile image and title, name, search entry, notification
 * switch, member grid with invite and load-more controls, speak-level lock row and quit and delete
 * buttons. onCreate binds every widget and routes each click, long click and switch change to a
 * ChatroomInfoPresenter, then has the presenter load initial state from the saved bundle. The
 * show, hide and set methods only change visibility, text, images or enabled state. Back presses,
 * menu selections and activity results also go to the presenter, and its quit receiver is
 * registered only while the activity is resumed.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Staff;
import com.makeramen.roundedimageview.RoundedImageView;

import unnamed.AppPreferences;
import unnamed.BitmapBlurHelper;
import unnamed.ChatroomInfoPresenter;
import unnamed.StringDecoder;

public class ChatroomInfoActivity extends BaseActivity {

    /**
     * Returns the presenter held by the given activity; the listeners call it at event time, so
     * they reach whatever presenter the field holds then.
     */
    public static ChatroomInfoPresenter controllerOf(ChatroomInfoActivity activity) {

        return activity.presenter;
    }

    /**
     * Created in onCreate right after the layout is set and before any listener is attached.
     */
    public ChatroomInfoPresenter presenter;

    public GridView userGrid;

    public LinearLayout profileContainer;
    public RoundedImageView profileImage;
    public TextView profileTitle;
    public ImageView profileArrow;

    public LinearLayout chatroomNameContainer;
    public TextView chatroomNameText;

    public RelativeLayout searchContainer;

    public Switch notiSwitch;

    public RelativeLayout usersContainer;
    public TextView usersSum;
    public TextView loadMoreButton;
    public ImageView inviteButton;

    public RelativeLayout quitDeleteContainer;
    public Button quitButton;
    public Button deleteButton;

    public ViewGroup lockContainer;
    public TextView lockContent;

    public ImageView suspendBorder;

    public RoundedImageView getProfileImage() {
        return profileImage;
    }

    public ImageView getSuspendBorder() {
        return suspendBorder;
    }

    public void hideChatroomName() {
        chatroomNameContainer.setVisibility(View.GONE);
    }

    public void hideDeleteButton() {
        deleteButton.setVisibility(View.GONE);
    }

    public void hideLoadMoreButton() {
        loadMoreButton.setVisibility(View.GONE);
    }

    public void hideProfileImage() {
        profileImage.setVisibility(View.GONE);
    }

    public void hideProfileContainer() {
        profileContainer.setVisibility(View.GONE);
    }

    public void hideQuitDeleteContainer() {
        quitDeleteContainer.setVisibility(View.GONE);
    }

    public void hideUsersContainer() {
        usersContainer.setVisibility(View.GONE);
    }

    /**
     * The path is parsed as a Uri, so it must not be null; the bitmap is then loaded through
     * BitmapBlurHelper and set on the image.
     */
    public void setProfileImage(String path) {
        final Uri imageUri = Uri.parse(path);
        profileImage.setImageBitmap(BitmapBlurHelper.loadScaledBitmap(this,imageUri, 400));

    }

    public void setChatroomName(String name) {
        chatroomNameText.setText(name);
    }

    /**
     * GONE, unlike INVISIBLE, also removes the lock row's space from the layout.
     */
    public void setLockVisible(boolean visible) {
        lockContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setArrowVisible(boolean visible) {
        profileArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProfileTitle(String title) {
        profileTitle.setText(title);
    }

    /**
     * Takes a string resource id and resolves it here through getString.
     */
    public void setLockContent(int lockContentStringResId) {
        lockContent.setText(getString(lockContentStringResId));
    }

    public void setUsersSum(String sum) {
        usersSum.setText(sum);
    }

    public void showChatroomName() {
        chatroomNameContainer.setVisibility(View.VISIBLE);
    }

    public void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
    }

    // a guest of an announcement sees the room's name and picture only
    public void showGuestViews() {
        // Only the profile row, its arrow and the members section change; the lock, quit and
        // delete views keep their current state.
        showProfileContainer();
        setArrowVisible(false);
        hideUsersContainer();
    }

    /**
     * Mirror of hideAdminViews: the invite button, profile arrow and delete button are toggled
     * together.
     */
    public void showAdminViews() {
        inviteButton.setVisibility(View.VISIBLE);
        setArrowVisible(true);
        showDeleteButton();
    }

    public void hideAdminViews() {
        inviteButton.setVisibility(View.GONE);
        setArrowVisible(false);
        hideDeleteButton();
    }

    /**
     * Only the members header container is toggled, whereas showStaffList also shows the grid.
     */
    public void showAnnouncementAdminViews() {
        usersContainer.setVisibility(View.VISIBLE);
    }

    public void hideAnnouncementAdminViews() {
        hideUsersContainer();
    }

    // only admins may change who can speak
    public void setAdminMenuVisible(boolean visible) {
        // A disabled row stays visible, but its click listener no longer fires, so the speak-level
        // dialog cannot be opened from it.
        lockContainer.setEnabled(visible);
    }

    public void showStaffList() {
        usersContainer.setVisibility(View.VISIBLE);
        userGrid.setVisibility(View.VISIBLE);
    }

    // a one-to-one chat has no name, members or invitations
    public void hideGroupViews() {
        // The grid and the load-more button are hidden one by one in addition to the members
        // container.
        hideChatroomName();
        hideUsersContainer();
        userGrid.setVisibility(View.GONE);
        hideLoadMoreButton();
    }

    public void openStaffProfile(Staff staff) {
        // Opens StaffProfileActivity with the staff uid and a false flag, under two keys taken
        // from StringDecoder.
        Intent i = new Intent(this, StaffProfileActivity.class);
        i.putExtra(StringDecoder.decode(new byte[]{}), staff.uid);
        i.putExtra(StringDecoder.decode(new byte[]{}), false);
        startActivity(i);
    }

    public void showLoadMoreButton() {
        loadMoreButton.setVisibility(View.VISIBLE);
    }

    public void showProfileContainer() {
        profileContainer.setVisibility(View.VISIBLE);
    }

    public void showQuitButton() {
        quitButton.setVisibility(View.VISIBLE);
    }

    public void showQuitDeleteContainer() {
        quitDeleteContainer.setVisibility(View.VISIBLE);
    }

    public void showRemoveSuccess(String removedStaffName) {
        // Each success toast fills the staff name into a formatted string resource.
        Toast.makeText(this, App.getInstance().getFormattedString(R.string.crinfo_remove_success, removedStaffName), Toast.LENGTH_SHORT).show();
    }

    public void showToAdminSuccess(String newAdminStaffName) {
        Toast.makeText(this, App.getInstance().getFormattedString(R.string.crinfo_to_admin_success, newAdminStaffName), Toast.LENGTH_SHORT).show();
    }

    public void showToNormalSuccess(String demotedAdminStaffName) {
        Toast.makeText(this, App.getInstance().getFormattedString(R.string.crinfo_to_normal_success, demotedAdminStaffName), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the default handling the presenter receives every result, whatever its request
        // code.
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Closing is left to the presenter; the toolbar's up arrow also ends here, because
        // BaseActivity routes it to onBackPressed.
        presenter.finishWithResult();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The incoming configuration's locale is replaced with the stored app locale before super
        // runs, so a configuration change keeps the app's language.
        newConfig.locale = AppPreferences.getLocale(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom_info);
        presenter = new ChatroomInfoPresenter(this);

        super.setupToolbar(R.id.toolbar, 0);

        userGrid = (GridView) findViewById(R.id.crinfo_users_grid_view);
        // The grid's adapter comes from the presenter, which therefore owns the member list data.
        userGrid.setAdapter(presenter.getListAdapter());
        userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                controllerOf(ChatroomInfoActivity.this).onStaffItemClick(parent, view, position, id);
            }
        });
        userGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                controllerOf(ChatroomInfoActivity.this).onStaffItemLongClick(parent, view, position, id);
                // Returning true consumes the long press, so no plain click is delivered for the
                // same gesture.
                return true;
            }
        });

        profileContainer = (LinearLayout) findViewById(R.id.crinfo_profile_container);
        profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerOf(ChatroomInfoActivity.this).onProfileClick();
            }
        });
        profileImage = (RoundedImageView) findViewById(R.id.crinfo_profile_imageView);
        profileTitle = (TextView) findViewById(R.id.crinfo_profile_title);
        profileArrow = (ImageView) findViewById(R.id.crinfo_profile_arrow);

        chatroomNameContainer = (LinearLayout) findViewById(R.id.crinfo_chatroom_name_container);
        chatroomNameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerOf(ChatroomInfoActivity.this).openChangeNameScreen();
            }
        });
        chatroomNameText = (TextView) findViewById(R.id.crinfo_chatroom_name_text);

        searchContainer = (RelativeLayout) findViewById(R.id.crinfo_search_container);
        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerOf(ChatroomInfoActivity.this).openSearch();
            }
        });

        RelativeLayout notiContainer = (RelativeLayout) findViewById(R.id.crinfo_noti_container);
        notiSwitch = (Switch) findViewById(R.id.crinfo_noti_switch);
        notiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change of the switch, including one made through setChecked, reaches the
                // presenter.
                controllerOf(ChatroomInfoActivity.this).onCheckedChanged(buttonView, isChecked);
            }
        });

        usersContainer = (RelativeLayout) findViewById(R.id.crinfo_users_container);
        usersSum = (TextView) findViewById(R.id.crinfo_users_sum);
        inviteButton = (ImageView) findViewById(R.id.crinfo_users_invite_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerOf(ChatroomInfoActivity.this).openStaffPicker();
            }
        });
        loadMoreButton = (TextView) findViewById(R.id.crinfo_users_laod_more_btn);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerOf(ChatroomInfoActivity.this).loadMoreStaff();
            }
        });

        quitDeleteContainer = (RelativeLayout) findViewById(R.id.crinfo_quit_delete_container);
        quitButton = (Button) findViewById(R.id.crinfo_quit_btn);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerOf(ChatroomInfoActivity.this).showQuitDialog();
            }
        });
        deleteButton = (Button) findViewById(R.id.crinfo_delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerOf(ChatroomInfoActivity.this).showDeleteDialog();
            }
        });

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.group_pic_progress_bar);

        lockContainer = (ViewGroup) findViewById(R.id.crinfo_lock_container);
        lockContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controllerOf(ChatroomInfoActivity.this).showSpeakLevelDialog();
            }
        });

        lockContent = (TextView) findViewById(R.id.crinfo_lock_content);
        suspendBorder = (ImageView) findViewById(R.id.suspend_border);

        // Called last, after every field is assigned, so any view method the presenter calls finds
        // its widget already set.
        presenter.loadInitialState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter sees every menu item first; the return value still comes from the
        // superclass.
        presenter.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume, so the quit receiver is active
        // only while the screen is resumed.
        presenter.unregisterQuitReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.registerQuitReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
