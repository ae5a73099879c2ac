/*
 * Backs the chatroom info screen. It reads a Chatroom and a Credential from the launching intent,
 * fetches the member list from the CHATROOM endpoint, and tells the activity which views to show
 * for announcement, one-to-one and group rooms. Member edits (rename, flag changes, invite,
 * removal, quit), speak-level changes, deletion and group picture upload each send a request; on
 * success they patch the shared chatroom model and the allStaff and visibleStaff lists, then
 * notify the adapter. Each request is preceded by activity.startOrDefer(), and both of its
 * callbacks reach activity.resetState(). Failures pass through handleError before falling back to
 * a general error dialog.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.ChatroomStaff;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Staff;
import com.rentavel.dragonce.data.model.StaffPickerResults;
import com.rentavel.dragonce.interactor.QuitDeleteHandler;
import com.rentavel.dragonce.network.exception.InvalidMimeTypeException;
import com.rentavel.dragonce.network.exception.InvalidParameterException;
import com.rentavel.dragonce.network.exception.SubscriptionLimitReachException;
import com.rentavel.dragonce.ui.view.activity.ChatroomInfoActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomInfoChangeNameActivity;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.MediaFolderActivity;
import com.rentavel.dragonce.ui.view.activity.StaffPickerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatroomInfoPresenter  {
    /*
    Model
     */
    public final Chatroom chatroom;
    /**
     * Both come from the intent in the constructor. The callbacks change chatroom in place (title,
     * speak level, gpUri, flagged, staffs), and finishWithResult hands that same object back to
     * the caller.
     */
    public final Credential credential;

    /*
    View
     */
    public ChatroomInfoActivity activity;

    /*
    Model staffs, wrap by adapter
     */
    public ChatroomStaffAdapter staffAdapter;
    /**
     * Holds every member that reloadStaffList keeps after its filtering; the member count shown on
     * screen is this list's size.
     */
    public ArrayList<ChatroomStaff> allStaff;
    /**
     * A prefix of allStaff that grows eight at a time in loadMoreStaff. It is only cleared and
     * refilled, never reassigned, so the list given to the adapter in the constructor stays the
     * one being edited.
     */
    public ArrayList<ChatroomStaff> visibleStaff;

    /*
    Receiver
     */
    public QuitDeleteHandler.Receiver quitReceiver;

    /*
    Picker
     */
    public AttachmentPicker imagePicker;

    /**
     * Index of the row currently selected in the speak-level dialog, not a speak level itself; in
     * one-to-one rooms row 2 is the third label, which maps to level 3.
     */
    public int speakLevel = 0;

    /**
     * Reads both extras from getIntent().getExtras(), so the activity must be started with an
     * extras bundle holding a Chatroom and a Credential. The quit receiver is built for this
     * room's cid, and the picker callback hands its result to uploadPicture.
     */
    public ChatroomInfoPresenter(ChatroomInfoActivity activity) {
        this.activity = activity;
        this.chatroom = (Chatroom) activity.getIntent().getExtras().getSerializable(StringDecoder.decode(new byte[]{}));
        this.credential = (Credential) activity.getIntent().getExtras().getSerializable(StringDecoder.decode(new byte[]{}));
        this.allStaff = new ArrayList<>();
        this.visibleStaff = new ArrayList<>();

        staffAdapter = new ChatroomStaffAdapter(this, activity, visibleStaff);

        quitReceiver = new QuitDeleteHandler.Receiver(0, chatroom.cid);

        imagePicker = new AttachmentPicker(activity, new AttachmentPicker.Callback() {
            @Override
            public void addAttachments(AttachmentPicker.Attachment... attachment) {
                // Only the first attachment is used, so the callback expects at least one. Its URI
                // goes to uploadPicture along with a bitmap from
                // BitmapBlurHelper.loadScaledBitmap, called with 1920 as its argument.
                AttachmentPicker.Attachment att = attachment[0];
                uploadPicture(att.uri, BitmapBlurHelper.loadScaledBitmap(activity, att.uri, 1920));
            }
        });
    }

    /**
     * savedInstanceState is not read. The view is first drawn from the intent's chatroom, then
     * redrawn when the server's member list arrives in reloadStaffList.
     */
    public void loadInitialState(Bundle savedInstanceState) {
        refreshViewContent();
        reloadStaffList();
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * The position indexes the adapter, which was built on visibleStaff.
     */
    public void onStaffItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatroomStaff staff = staffAdapter.getItem(position);
        activity.openStaffProfile(staff);
    }

    /**
     * Opens a member menu only for a member other than the user, and only when the user's own
     * entry in chatroom.staffs is flagged. An unflagged guest in an announcement room gets only
     * removal, a flagged member gets un-flag and removal, and anyone else gets flag and removal.
     */
    public void onStaffItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Long-pressing one's own row does nothing.
        if (visibleStaff.get(position).uid.equals(credential.uid)) return ;

        // isAdmin ends as the flagged value of the last entry matching the user's uid, and stays
        // false when the user has no entry at all.
        boolean isAdmin = false;
        for (ChatroomStaff stf: chatroom.staffs.values()) {
            if (stf.uid.equals(credential.uid))
                isAdmin = stf.flagged;
        }
        if (!isAdmin) return ;

        // This second pass returns if any entry with the user's uid is unflagged, so duplicate
        // entries must all be flagged.
        for (ChatroomStaff stf: chatroom.staffs.values()) {
            if (stf.uid.equals(credential.uid) && !stf.flagged)
                return;
        }

        final ChatroomStaff staff = staffAdapter.getItem(position);
        // The pressed member's uid becomes a one-element set passed as the uids argument of
        // updateStaff, whose success branch looks up the first uid in it to name the member in the
        // toast.
        final HashSet<String> selectedIds = new HashSet<>();
        selectedIds.add(staff.uid);

        final String name = staff.name;
        AppDialog.Builder popUpBuilder = new AppDialog.Builder(activity);

        // The three labels are looked up once; which of them appear depends on the pressed member
        // below.
        final String assignAdmin = App.getInstance().getResourceString(R.string.crinfo_assign_as_admin);
        final String removeAdmin = App.getInstance().getResourceString(R.string.crinfo_remove_from_admins);
        final String removeChatroom = App.getInstance().getResourceString(R.string.crinfo_remove_from_chatroom);


        // staff is guest which belongs to announcement
        if (staff.isGuest() && chatroom.isAnnouncement() && !staff.flagged) {
            // Removal is always confirmed in a second dialog. Command "7" is sent only from its
            // positive button; the negative button just closes it.
            popUpBuilder.setItems(new CharSequence[]{removeChatroom},
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:

                            final AppDialog.Builder builder1 = new AppDialog.Builder(activity);
                            builder1.setTitle(App.getInstance().getResourceString(R.string.crinfo_remove_user));
                            builder1.setMessage(App.getInstance().getFormattedString(R.string.crinfo_remove_user_message, name));
                            builder1.setPositiveButton(App.getInstance().getResourceString(R.string.crinfo_remove_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateStaff(getChatroom(ChatroomInfoPresenter.this).cid, "7", null, selectedIds, null);
                                }
                            });
                            builder1.setNegativeButton(App.getInstance().getResourceString(R.string.crinfo_cancel_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder1.show();

                            break;
                    }
                }
            });
            popUpBuilder.show();
            // Returning here keeps an unflagged guest in an announcement room from also getting
            // the flag menu built below.
            return;
        }

        // remove admin, remove staff from room
        if (staff.flagged) {
            // Row 0 sends command "2", whose success branch clears flagged on the member in
            // chatroom.staffs, allStaff and visibleStaff. Row 1 asks for confirmation before
            // sending command "7".
            popUpBuilder.setItems(new CharSequence[]{removeAdmin, removeChatroom},
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            updateStaff(getChatroom(ChatroomInfoPresenter.this).cid, "2", null, selectedIds, null);
                            break;
                        case 1:
                            final AppDialog.Builder builder1 = new AppDialog.Builder(activity);
                            builder1.setTitle(App.getInstance().getResourceString(R.string.crinfo_remove_user));
                            builder1.setMessage(App.getInstance().getFormattedString(R.string.crinfo_remove_user_message, name));
                            builder1.setPositiveButton(App.getInstance().getResourceString(R.string.crinfo_remove_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateStaff(getChatroom(ChatroomInfoPresenter.this).cid, "7", null, selectedIds, null);
                                }
                            });
                            builder1.setNegativeButton(App.getInstance().getResourceString(R.string.crinfo_cancel_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder1.show();
                            break;
                    }
                }
            });
            popUpBuilder.show();
        }
        else { //  assign admin, remove staff from room
            // Row 0 sends command "1", whose success branch sets flagged on the member in all
            // three collections. Row 1 is the same confirmed removal as above.
            popUpBuilder.setItems(new CharSequence[]{assignAdmin, removeChatroom},
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            updateStaff(getChatroom(ChatroomInfoPresenter.this).cid, "1", null, selectedIds, null);
                            break;
                        case 1:
                            final AppDialog.Builder builder1 = new AppDialog.Builder(activity);
                            builder1.setTitle(App.getInstance().getResourceString(R.string.crinfo_remove_user));
                            builder1.setMessage(App.getInstance().getFormattedString(R.string.crinfo_remove_user_message, name));
                            builder1.setPositiveButton(App.getInstance().getResourceString(R.string.crinfo_remove_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateStaff(getChatroom(ChatroomInfoPresenter.this).cid, "7", null, selectedIds, null);
                                }
                            });
                            builder1.setNegativeButton(App.getInstance().getResourceString(R.string.crinfo_cancel_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder1.show();
                            break;
                    }
                }
            });
            popUpBuilder.show();
        }
    }

    /**
     * The new level is written to the chatroom and the lock label only after the server accepts
     * it; on failure the model keeps its old level. It is called from the speak-level dialog's OK
     * button and from the static onSpeakLevelPicked.
     */
    public final void updateSpeakLevel(final int speak_level) {
        activity.startOrDefer();
        HashMap<String, Object> params = RequestParams.buildIndexedParams(activity, chatroom.cid, speak_level);

        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CHATROOM, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object obj) {
                activity.resetState();
                getChatroom(ChatroomInfoPresenter.this).setSpeakLevel(speak_level);
                activity.setLockContent(getChatroom(ChatroomInfoPresenter.this).getSpeakLevelName());
            }

            @Override
            public void onFailure(Exception e) {
                activity.resetState();
                // handleError returns true when it has already shown something or started a
                // reload, so the general error dialog appears only for errors it does not handle.
                if (!handleError(e))
                    AppDialog.showGeneralError(activity, null, null);
            }
        });

    }

    /**
     * Code 30 is started by openStaffPicker and 302 by openChangeNameScreen. Codes 200 and 201 are
     * handed unchanged to the image picker, whose callback in the constructor ends in
     * uploadPicture.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // picker results
            case 200:
            case 201:
                    imagePicker.onActivityResult(requestCode,resultCode,data);
                break;
            // invite picker result
            case 30:
                if (resultCode == Activity.RESULT_OK) {
                    // The invited uids arrive in StaffPickerResults.pickedIds and go out as
                    // command "6", whose success branch only reloads the member list.
                    StaffPickerResults results = (StaffPickerResults) data.getExtras().getSerializable(StringDecoder.decode(new byte[]{}));
                    updateStaff(chatroom.cid, "6", null, results.pickedIds, null);
                }
                break;
            // change name result
            case 302:
                if (resultCode == Activity.RESULT_OK) {
                    // The request is skipped when the returned title equals the current one. For
                    // example, confirming the unchanged name sends nothing.
                    String newTitle = data.getExtras().getString(StringDecoder.decode(new byte[]{}));
                    if (!newTitle.equals(chatroom.title))
                        updateStaff(chatroom.cid, "0", newTitle, null, null);
                }
                break;
        }


    }

    /**
     * Returns the same chatroom object the screen has been editing, so title, speak level, picture
     * and member changes reach the caller. The home button in onOptionsItemSelected ends the
     * screen this way.
     */
    public void finishWithResult() {
        activity.setResult(Activity.RESULT_OK,
                new Intent()
                        .putExtra(StringDecoder.decode(new byte[]{}),
                                chatroom));
        activity.finish();
    }

    public void onPause() {
    }

    public void onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                break;
        }
    }

    /**
     * Puts the uid of every current member of chatroom.staffs into a set and adds it to the bundle
     * taken from BundleRegistry under its default key. The picker's result comes back in
     * onActivityResult under request code 30.
     */
    public void openStaffPicker() {
        Intent intent = new Intent(activity.getApplicationContext(), StaffPickerActivity.class);
        Bundle extras = BundleRegistry.BUNDLES.get(BundleRegistry.DEFAULT_KEY);

        HashSet<String> staffIds = new HashSet<>();
        for (ChatroomStaff stf: chatroom.staffs.values()) {
            staffIds.add(stf.uid);
        }
        extras.putSerializable(StringDecoder.decode(new byte[]{}),
                staffIds);

        intent.putExtras(extras);
        activity.startActivityForResult(intent, 30);
    }

    /**
     * Grows visibleStaff by eight, capped at allStaff.size(). With 20 members and 8 showing, the
     * first call shows 16; the next computes 24, caps it to 20 and hides the load-more button.
     * With no members it shows none and hides the button.
     */
    public void loadMoreStaff() {
        int showing = visibleStaff.size();
        showing += 8;

        if (showing >= allStaff.size()) {
            showing = allStaff.size();
            activity.hideLoadMoreButton();
        }

        // Clearing and re-adding keeps the adapter's list instance. addAll copies the subList's
        // elements, so later removals from allStaff do not reach visibleStaff on their own.
        visibleStaff.clear();
        visibleStaff.addAll(allStaff.subList(0, showing));
        staffAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the stored level to a row, shows the rows, and on OK maps the chosen label back to a
     * level. One-to-one rooms show three labels (all, staff only, none) and group rooms four, so
     * row and level can differ: in a one-to-one room level 3 preselects row 2, and choosing row 2
     * sends level 3.
     */
    public void showSpeakLevelDialog() {

        AppDialog.Builder builder = null;

        // Captured when the dialog opens and compared on OK, so pressing OK on the preselected row
        // sends no request.
        int currentspeaklevel = chatroom.getSpeakLevel();
        boolean is1to1 = chatroom.is1to1;
        final String[] labels;
        int checked = 0;
        if (is1to1) {
            labels = new String[]{App.getInstance().getResourceString(R.string.speak_level_all), App.getInstance().getResourceString(R.string.speak_level_staff_only), App.getInstance().getResourceString(R.string.speak_level_none)};
            // There is no one-to-one row for level 2, so level 2 preselects row 0. In both
            // branches, a value outside 0 to 3 also leaves row 0 checked.
            switch (currentspeaklevel) {
                case 0:
                    checked = 0;
                    break;
                case 1:
                    checked = 1;
                    break;
                case 2:
                    checked = 0;
                    break;
                case 3:
                    checked = 2;
                    break;
            }
        }
        else {
            labels = new String[]{App.getInstance().getResourceString(R.string.speak_level_all), App.getInstance().getResourceString(R.string.speak_level_staff_only), App.getInstance().getResourceString(R.string.speak_level_admin_only), App.getInstance().getResourceString(R.string.speak_level_none)};
            switch (currentspeaklevel) {
                case 0:
                    checked = 0;
                    break;
                case 1:
                    checked = 1;
                    break;
                case 2:
                    checked = 2;
                    break;
                case 3:
                    checked = 3;
                    break;
            }
        }

        // Reset to the preselected row on every open, so a row picked in an earlier cancelled
        // dialog does not carry over.
        speakLevel = checked;
        builder = new AppDialog.Builder(activity);
        builder.setTitle(App.getInstance().getResourceString(R.string.crinfo_lock_title));
        builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                speakLevel = which;
            }
        });
       
        builder.setPositiveButton(R.string.general_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                {
                    // The level is found by comparing the chosen label with the resource strings
                    // rather than by row index; this is what lets the shorter one-to-one list send
                    // level 3 for row 2. An unmatched label falls back to 0.
                    String label = labels[speakLevel];
                    int speak_level;
                    if (label.equals(App.getInstance().getResourceString(R.string.speak_level_all)))
                        speak_level = 0;
                    else if (label.equals(App.getInstance().getResourceString(R.string.speak_level_staff_only)))
                        speak_level = 1;
                    else if (label.equals(App.getInstance().getResourceString(R.string.speak_level_admin_only)))
                        speak_level = 2;
                    else if (label.equals(App.getInstance().getResourceString(R.string.speak_level_none)))
                        speak_level = 3;
                    else speak_level = 0;

                    if (speak_level != currentspeaklevel)
                        updateSpeakLevel(speak_level);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.general_btn_cancel, null);
        builder.show();
    }

    /**
     * The room is deleted only from the positive button; the message is formatted with the room
     * title.
     */
    public void showDeleteDialog() {
        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setTitle(App.getInstance().getResourceString(R.string.crinfo_delete_chatroom_alert_title));
        builder.setMessage(App.getInstance().getFormattedString(R.string.crinfo_delete_chatroom_alert_content, chatroom.title));
        builder.setPositiveButton(App.getInstance().getResourceString(R.string.crinfo_delete_chatroom_alert_btn_pos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteChatroom();
            }
        });
        builder.setNegativeButton(App.getInstance().getResourceString(R.string.crinfo_delete_chatroom_alert_btn_neg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Does nothing in announcement rooms. In a one-to-one room it opens the first member whose uid
     * differs from the user's. In other rooms, only a user whose own entry is flagged gets the
     * picture menu, where row 0 takes a photo and row 1 picks an image, both ending in
     * uploadPicture.
     */
    public void onProfileClick() {
        if (chatroom.isAnnouncement()) return;

        if (chatroom.is1to1) {
            for (ChatroomStaff staff: chatroom.staffs.values()) {
                if (!staff.uid.equals(credential.uid)) {
                    activity.openStaffProfile(staff);
                    return ;
                }
            }
        } else {
            // find if admin
            boolean isAdmin = false;
            for (ChatroomStaff staff: chatroom.staffs.values()) {
                if (staff.uid.equals(credential.uid))
                    isAdmin = staff.flagged;
            }
            if (isAdmin) {
                AppDialog.Builder builder = new AppDialog.Builder(activity);
                builder.setItems(R.array.crinfo_change_profile_menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                getImagePicker(ChatroomInfoPresenter.this).takePhoto();
                                break;
                            case 1:
                                getImagePicker(ChatroomInfoPresenter.this).pickImage();
                                break;
                        }
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Counts members whose isSilenced() is true, stopping once the count passes one. If fewer than
     * two are found and the user is one of them, quitting is refused; otherwise the user confirms
     * and command "5" is sent. For example, with one such member who is the user the quit is
     * refused, and with two it proceeds.
     */
    public void showQuitDialog() {
        int adminCount = 0;
        for (String uid: chatroom.staffs.keySet()) {
            if (chatroom.staffs.get(uid).isSilenced()) ++adminCount;
            if (adminCount > 1) break;
        }

        if (adminCount < 2) {
            // The user's entry is fetched by credential.uid, so this expects the user to be
            // present in chatroom.staffs.
            if (chatroom.staffs.get(credential.uid).isSilenced()) {
                ErrorDialogs.showCannotQuit(activity);
                return;
            }
        }

        AppDialog.Builder popUpBuilder = new AppDialog.Builder(activity);

        popUpBuilder.setTitle(App.getInstance().getResourceString(R.string.crinfo_quit_chatroom_alert_title));
        popUpBuilder.setMessage(App.getInstance().getFormattedString(R.string.crinfo_quit_chatroom_alert_content, chatroom.title));
        popUpBuilder.setPositiveButton(App.getInstance().getResourceString(R.string.crinfo_quit_chatroom_alert_btn_pos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateStaff(getChatroom(ChatroomInfoPresenter.this).cid, "5", null, null, null);
            }
        });
        popUpBuilder.setNegativeButton(App.getInstance().getResourceString(R.string.crinfo_quit_chatroom_alert_btn_neg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        popUpBuilder.show();
    }

    public ListAdapter getListAdapter() {
        return staffAdapter;
    }

    /**
     * Linear search of chatroom.staffs by uid; returns null when no member matches.
     */
    public ChatroomStaff findStaff(String uid) {
        for (ChatroomStaff stf: chatroom.staffs.values()) {
            if (stf.uid.equals(uid))
                return stf;
        }
        return null;
    }

    /**
     * Chooses one of three layouts. In announcement rooms, guests get the guest views with admin
     * controls hidden, and other users get admin or guest views depending on their own entry's
     * flagged value. One-to-one rooms show the other member's picture and name. Group rooms show
     * the group picture and name, plus admin controls for flagged users. Only announcement and
     * group rooms show the member list, count and load-more button.
     */
    public final void refreshViewContent() {
        if (chatroom.isAnnouncement()) {
            if (credential.isGuest()) {
                activity.showGuestViews();
                activity.setProfileTitle(chatroom.title);
                activity.hideAnnouncementAdminViews();
                activity.hideAdminViews();
                activity.hideChatroomName();
                activity.setLockVisible(false);
                activity.setAdminMenuVisible(false);
            }
            else {
                activity.setChatroomName(chatroom.title);

                // If the user has no entry in chatroom.staffs, neither branch runs and those views
                // keep their previous state.
                for (ChatroomStaff stf: chatroom.staffs.values()) {
                    if (stf.uid.equals(credential.uid)) {
                        if (stf.flagged) {

                            activity.showAnnouncementAdminViews();
                            activity.showAdminViews();
                            activity.setProfileTitle(App.getInstance().getResourceString(R.string.crinfo_change_profile));
                            activity.showQuitButton();
                            activity.showChatroomName();
                            activity.setLockVisible(true);
                            activity.setLockContent(chatroom.getSpeakLevelName());
                            activity.setAdminMenuVisible(true);
                        }
                        else {
                            activity.showGuestViews();
                            activity.hideAnnouncementAdminViews();
                            activity.hideAdminViews();
                            activity.setProfileTitle(chatroom.title);
                            activity.showQuitButton();
                            activity.hideChatroomName();
                            activity.setLockVisible(false);
                            activity.setAdminMenuVisible(false);
                        }
                    }
                }
            }
            // The count is allStaff.size(), so it reflects members left after reloadStaffList's
            // filtering, not the size of chatroom.staffs.
            activity.setUsersSum(StringDecoder.decode(new byte[]{}) + Integer.toString(allStaff.size()) + StringDecoder.decode(new byte[]{}));

            // When reached from reloadStaffList, visibleStaff is still empty here. The button is
            // then shown for any non-empty list, and loadMoreStaff hides it again if eight or
            // fewer members exist.
            if (visibleStaff.size() < allStaff.size())
                activity.showLoadMoreButton();
            else activity.hideLoadMoreButton();

            activity.showStaffList();
        }
        else if (chatroom.is1to1) {
            // The contact is the first member whose uid differs from the user's; with none, the
            // picture and title are left as they were.
            Staff contact = null;
            for (ChatroomStaff stf: chatroom.staffs.values()) {
                if (!stf.uid.equals(credential.uid)) {
                    contact = stf;
                    break;
                }
            }

            if (contact != null) {
                if (contact.photo != null && !contact.photo.isEmpty()) {
                    ImageLoader
                            .getInstance(activity)
                            .displayResource(new ProfileImageRequest(credential, contact.uid, contact.photo),
                                    activity.getProfileImage(), R.drawable.ic_profile_prlacehoder1_png, null, false);
                } else {
                    activity.getProfileImage().setImageResource(R.drawable.ic_profile_prlacehoder1_png);
                }

                // The border is hidden first so each refresh starts from a known state. A deleted
                // contact gets the deleted-user image in place of any loaded photo, and only an
                // active contact shows the border.
                activity.getSuspendBorder().setVisibility(View.GONE);
                if (contact.isDeleted()) {
                    activity.getProfileImage().setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_user_deleted));
                } else if (contact.isActive()) {
                    activity.getSuspendBorder().setVisibility(View.VISIBLE);
                }
            }

            if (contact != null) activity.setProfileTitle(contact.name);
            activity.hideAdminViews();
            activity.hideGroupViews();
            activity.hideQuitDeleteContainer();
            // Guests in a one-to-one room do not get the lock row.
            if (!credential.isGuest()) {
                activity.setLockVisible(true);
                activity.setLockContent(chatroom.getSpeakLevelName());
            }
            activity.setAdminMenuVisible(false);
        }
        else {
            // A non-empty gpFID loads the group picture through a CacheRequest built from the
            // credential, the room's cid and gpFID; otherwise the group placeholder is set.
            if (chatroom.gpFID != null && !chatroom.gpFID.isEmpty()) {
                ImageLoader
                        .getInstance(activity)
                        .displayResource(new CacheRequest(credential, chatroom.cid, chatroom.gpFID),
                                activity.getProfileImage(), R.drawable.ic_profile_prlacehoder2_png, null, false);

            } else {
                activity.getProfileImage().setImageResource(R.drawable.ic_profile_prlacehoder2_png);
            }

            activity.getSuspendBorder().setVisibility(View.GONE);

            activity.setChatroomName(chatroom.title);
            activity.setUsersSum(StringDecoder.decode(new byte[]{}) + Integer.toString(allStaff.size()) + StringDecoder.decode(new byte[]{}));

            if (visibleStaff.size() < allStaff.size())
                activity.showLoadMoreButton();
            else activity.hideLoadMoreButton();

            activity.showStaffList();

            for (ChatroomStaff stf: chatroom.staffs.values()) {
                if (stf.uid.equals(credential.uid)) {
                    if (stf.flagged) {
                        activity.showAdminViews();
                        activity.setProfileTitle(App.getInstance().getResourceString(R.string.crinfo_change_profile));
                        activity.showQuitButton();
                        activity.showChatroomName();
                        activity.setLockVisible(true);
                        activity.setLockContent(chatroom.getSpeakLevelName());
                        activity.setAdminMenuVisible(true);
                    }
                    else {
                        activity.hideAdminViews();
                        activity.setProfileTitle(chatroom.title);
                        activity.showQuitButton();
                        activity.hideChatroomName();
                        activity.setAdminMenuVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Logs the exception and reports whether it was handled. An InvalidParameterException with
     * error code 17 sets activity result 10, with the code as an extra, and reloads the members.
     * An InvalidMimeTypeException shows a notice built from its JSON. An IOException shows the
     * network error. Everything else returns false, and the caller shows the general error.
     */
    public boolean handleError(Exception exception) {
        exception.printStackTrace();
        boolean showed = false;
        if (exception instanceof InvalidParameterException) {
            try {
                int error = ((InvalidParameterException) exception).getMessageJson().optInt(StringDecoder.decode(new byte[]{}));
                Intent data = new Intent().putExtra(StringDecoder.decode(new byte[]{}), error);
                // optInt yields 0 for a missing field, so a missing code, like any code other than
                // 17 or a JSON parse failure, leaves showed false.
                if (error == 17) {
                    showed = true;

                    activity.setResult(10, data);
                    reloadStaffList();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (exception instanceof InvalidMimeTypeException) {
            try {
                NoticeDialogs.showNotice(activity,
                        ((InvalidMimeTypeException) exception).getMessageJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showed = true;
        }


        if (exception instanceof IOException) {
            ErrorDialogs.showNetworkError(activity);
            showed = true;
        }

        return showed;
    }

    /**
     * On success the room's session is dropped through QuitDeleteHandler and MainActivity is
     * started with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an existing
     * MainActivity in the task. Quitting through command "5" ends the same way.
     */
    public void deleteChatroom() {
        HashMap<String, Object> params = RequestParams.buildSingleRequest(activity, chatroom.cid);
        activity.startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CHATROOM, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object obj) {
                activity.resetState();

                QuitDeleteHandler.removeSession(getChatroom(ChatroomInfoPresenter.this).cid);

                Intent mainIntent = new Intent(activity, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(mainIntent);
            }

            @Override
            public void onFailure(Exception e) {
                activity.resetState();

                if (!handleError(e))
                    AppDialog.showGeneralError(activity, null, null);
            }
        });
    }

    /**
     * Sends one chatroom command, passing null for unused arguments. On success it reloads the
     * members and patches local state by command: "0" stores the title, "1" and "2" set or clear
     * flagged in chatroom.staffs, allStaff and visibleStaff, "7" removes the member from all
     * three, "6" only reloads, and "5" returns to MainActivity.
     */
    public void updateStaff(String cid, String command, String title, HashSet<String> uids, HashSet<String> removeuids) {

        HashMap<String, Object> params = RequestParams.idSetParams(activity, cid, command, title, uids, removeuids);

        activity.startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CHATROOM, params, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object obj) {
                activity.resetState();
                reloadStaffList();

                // Starts as an empty ChatroomStaff for commands sent without uids. When uids has
                // elements, it becomes findStaff's result for the first uid the set yields; for
                // the one-element sets built in onStaffItemLongClick, that is the pressed member.
                Staff renameMember = new ChatroomStaff();

                if (uids != null && uids.size() > 0)
                    for (String uid: uids) {
                        renameMember = findStaff(uid);
                        break;
                    }

                // The title is stored only after the server accepts it, so a failed rename leaves
                // the old title on screen and in the returned chatroom.
                if (command.equals("0")) {
                    getChatroom(ChatroomInfoPresenter.this).title = title;
                    activity.setChatroomName(getChatroom(ChatroomInfoPresenter.this).title);
                }
                else if (command.equals("1")) {
                    activity.showToAdminSuccess(renameMember.name);
                    for (ChatroomStaff stf: getChatroom(ChatroomInfoPresenter.this).staffs.values())
                        if (renameMember.uid.equals(stf.uid))
                            stf.flagged = true;
                    for (ChatroomStaff stf: allStaff)
                        if (renameMember.uid.equals(stf.uid))
                            stf.flagged = true;
                    for (ChatroomStaff stf: visibleStaff)
                        if (renameMember.uid.equals(stf.uid))
                            stf.flagged = true;
                    getStaffAdapter(ChatroomInfoPresenter.this).notifyDataSetChanged();
                }
                else if (command.equals("2")) {
                    activity.showToNormalSuccess(renameMember.name);
                    for (ChatroomStaff stf: getChatroom(ChatroomInfoPresenter.this).staffs.values())
                        if (renameMember.uid.equals(stf.uid))
                            stf.flagged = false;
                    for (ChatroomStaff stf: allStaff)
                        if (renameMember.uid.equals(stf.uid))
                            stf.flagged = false;
                    for (ChatroomStaff stf: visibleStaff)
                        if (renameMember.uid.equals(stf.uid))
                            stf.flagged = false;

                    getStaffAdapter(ChatroomInfoPresenter.this).notifyDataSetChanged();
                }
                else if (command.equals("6")) {
                    activity.resetState();
                    reloadStaffList();
                }
                else if (command.equals("7")) {
                    activity.showRemoveSuccess(renameMember.name);
                    Staff killer = null;

                    for (ChatroomStaff stf: getChatroom(ChatroomInfoPresenter.this).staffs.values())
                        if (renameMember.uid.equals(stf.uid))
                            killer = stf;

                    // The entry is removed from chatroom.staffs by the uid of the object found
                    // there, while allStaff and visibleStaff each drop the matching object found
                    // by scanning that list.
                    getChatroom(ChatroomInfoPresenter.this).staffs.remove(killer.uid);

                    for (ChatroomStaff stf: allStaff)
                        if (renameMember.uid.equals(stf.uid))
                            killer = stf;

                    allStaff.remove(killer);

                    for (ChatroomStaff stf: visibleStaff)
                        if (renameMember.uid.equals(stf.uid))
                            killer = stf;

                    visibleStaff.remove(killer);

                    getStaffAdapter(ChatroomInfoPresenter.this).notifyDataSetChanged();
                }
                else if (command.equals("5")) {
                    // Same exit as a successful deleteChatroom: the session is removed and
                    // MainActivity is brought forward.
                    QuitDeleteHandler.removeSession(getChatroom(ChatroomInfoPresenter.this).cid);

                    Intent mainIntent = new Intent(activity, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(mainIntent);
                }
                activity.resetState();
            }

            @Override
            public void onFailure(Exception e) {
                activity.resetState();
                if (!handleError(e))
                    AppDialog.showGeneralError(activity, null, null);
            }
        });
    }

    /**
     * Posts the picture URI with the room id to CHATROOM_PICTURE. A JSON response that
     * NoticeDialogs reports as version-blocked or maintenance-blocked is wrapped in an exception
     * and passed to onFailure, so it shares the failure path. On either outcome, the file named by
     * the URI's display name is deleted from the credential's files.
     */
    public void uploadPicture(final Uri uri, final Bitmap bitmap) {
        activity.startOrDefer();

        HashMap<String, Object> params = RequestParams.buildPictureParams(activity, chatroom.cid);
        HttpRequests.postUri(activity, ApiUrls.CHATROOM_PICTURE, params, uri, new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof JSONObject) {
                    JSONObject jsonObject = ((JSONObject) obj);
                    if (NoticeDialogs.isVersionBlocked(jsonObject)) {
                        onFailure(new InvalidMimeTypeException(jsonObject.toString()));
                        return;
                    } else if (NoticeDialogs.isMaintenanceBlocked(jsonObject)) {
                        onFailure(new SubscriptionLimitReachException(jsonObject.toString()));
                        return;
                    }
                }

                activity.resetState();
                // The screen shows the local URI it uploaded, not a copy fetched back from the
                // server.
                getChatroom(ChatroomInfoPresenter.this).gpUri = uri.toString();
                activity.setProfileImage(getChatroom(ChatroomInfoPresenter.this).gpUri);


                String fileName = FileUtils.getDisplayName(activity, uri);
                FileUtils.deleteCredentialFile(getCredential(ChatroomInfoPresenter.this), fileName);
            }

            @Override
            public void onFailure(Exception e) {
                activity.resetState();

                String fileName = FileUtils.getDisplayName(activity, uri);
                FileUtils.deleteCredentialFile(getCredential(ChatroomInfoPresenter.this), fileName);

                if (!handleError(e)) {
                    Toast.makeText(activity, R.string.staff_profile_upload_pic_fail, Toast.LENGTH_LONG).show();
                    AppDialog.showGeneralError(activity, null, null);
                }
            }
        });
    }

    /**
     * Replaces the chatroom's data with the server JSON, rebuilds allStaff, redraws the view, then
     * shows the first page of members. Muted members are always left out. A guest in an
     * announcement room keeps itself and the non-guest members, but no other guests.
     */
    public void reloadStaffList() {
        activity.startOrDefer();
        HashMap<String, Object> params = RequestParams.buildStringParams(activity, chatroom.cid);
        HttpRequests.getAsyncOnCurrentLooper(activity, ApiUrls.CHATROOM, params, new ApiCallbacks.ResultCallback2() {

            @Override
            public void onSuccess(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;

                // updateFromJson receives the user's uid and uname along with the response.
                getChatroom(ChatroomInfoPresenter.this).updateFromJson(jsonObject, getCredential(ChatroomInfoPresenter.this).uid, getCredential(ChatroomInfoPresenter.this).uname);

                // Both lists are emptied before refilling, so loadMoreStaff starts from zero and
                // shows the first eight members, or fewer.
                allStaff.clear();
                visibleStaff.clear();

                for (ChatroomStaff stf: getChatroom(ChatroomInfoPresenter.this).staffs.values()) {
                    if (getChatroom(ChatroomInfoPresenter.this).isAnnouncement() && getCredential(ChatroomInfoPresenter.this).isGuest()) {
                        if (stf.uid.equals(getCredential(ChatroomInfoPresenter.this).uid)) {
                            if (!stf.muted) {
                                allStaff.add(stf);
                            }
                        } else if (!stf.isGuest() && !stf.muted) {
                            allStaff.add(stf);
                        }
                    } else {
                        if (!stf.muted) {
                            allStaff.add(stf);
                        }
                    }
                }

                // Refreshing before loadMoreStaff gets the member count right at once; the
                // load-more button's final state is then set by loadMoreStaff.
                refreshView(ChatroomInfoPresenter.this);

                loadMoreStaff();

                activity.resetState();
            }

            @Override
            public void onFailure(Exception e) {
                activity.resetState();

                if (!handleError(e))
                    AppDialog.showGeneralError(activity, null, null);
            }
        });
    }

    /**
     * These static accessors let the anonymous callbacks reach this presenter's fields and
     * methods. setSpeakLevel returns the value it stores.
     */
    public static Credential getCredential(ChatroomInfoPresenter chatroomInfoPresenter) {
        return chatroomInfoPresenter.credential;
    }

    public static ChatroomStaffAdapter getStaffAdapter(ChatroomInfoPresenter chatroomInfoPresenter) {
        return chatroomInfoPresenter.staffAdapter;
    }

    public static AttachmentPicker getImagePicker(ChatroomInfoPresenter chatroomInfoPresenter) {
        return chatroomInfoPresenter.imagePicker;
    }

    public static Chatroom getChatroom(ChatroomInfoPresenter chatroomInfoPresenter) {
        return chatroomInfoPresenter.chatroom;
    }

    public static int getSpeakLevel(ChatroomInfoPresenter chatroomInfoPresenter) {
        return chatroomInfoPresenter.speakLevel;
    }

    public static int setSpeakLevel(ChatroomInfoPresenter chatroomInfoPresenter, int speakLevel) {
        chatroomInfoPresenter.speakLevel = speakLevel;
        return speakLevel;
    }

    public static void refreshView(ChatroomInfoPresenter presenter) {
        presenter.refreshViewContent();
    }

    public static void onSpeakLevelPicked(ChatroomInfoPresenter chatroomInfoPresenter, int speak_level) {
        chatroomInfoPresenter.updateSpeakLevel(speak_level);
    }

    /**
     * Must pair with registerQuitReceiver through the same LocalBroadcastManager; the receiver was
     * built in the constructor for this room's cid.
     */
    public void unregisterQuitReceiver() {
        LocalBroadcastManager
                .getInstance(activity)
                .unregisterReceiver(this.quitReceiver);
    }

    public void registerQuitReceiver() {
        LocalBroadcastManager
                .getInstance(activity)
                .registerReceiver(this.quitReceiver, new IntentFilter("com.rentavel.dragonce.old.chatroom.CHATROOM_DISMISS"));
    }

    // the room's media folder (photos, files, audio)
    public void openSearch() {
        // Started without a request code, so nothing from this screen comes back through
        // onActivityResult.
        activity.startActivity(new Intent(activity, MediaFolderActivity.class)
                .putExtra(StringDecoder.decode(new byte[]{}), chatroom));
    }

    /**
     * Passes the title, credential and cid. The edited title returns under request code 302 and is
     * compared with the current one before any request is sent.
     */
    public void openChangeNameScreen() {
        Intent intent = new Intent(activity, ChatroomInfoChangeNameActivity.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}),
                        chatroom.title)
                .putExtra(StringDecoder.decode(new byte[]{}), credential)
                .putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid);
        activity.startActivityForResult(intent, 302);
    }
}
