/*
 * Runs a chatroom picker that sends something into the chatroom the user taps or creates: a
 * forwarded item, text or a stream from a share intent, or a discussion or task share. The
 * constructor reads the launching intent once and fixes shareType (0 forward, 1 text, 2 stream, 3
 * discussion or task share), which every later dispatch switches on. A chatroom reaches the send
 * step three ways: a list tap in openChatroom; a staff pick that openStaffPicker starts and
 * onResultReceived turns into createChatroom; or a local broadcast that returnReceiver catches
 * between onStart and stopRefresh. Each network step pairs startOrDefer with resetState on the
 * activity. The forward path reads the chatroomId field, so every caller sets that field first.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Chatroom;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.StaffPickerResults;
import com.rentavel.dragonce.network.exception.InvalidParameterException;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomInnerActivity;
import com.rentavel.dragonce.ui.view.activity.ChatroomPickerActivity;
import com.rentavel.dragonce.ui.view.activity.DTListActivity;
import com.rentavel.dragonce.ui.view.activity.MainActivity;
import com.rentavel.dragonce.ui.view.activity.StaffPickerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatroomShareFragment extends ChatroomListPresenter {
    /**
     * Host activity, cast once; every dialog, toast, request and activity start here goes through
     * it.
     */
    public final BaseActivity activity2;
    public final Credential credential2;
    /**
     * Read from the extras in every mode and sent by forward as the item being forwarded.
     */
    public String sourceId;
    /**
     * Only set in mode 0; forward sends it and every ErrorHandler.handle call here receives it.
     */
    public String sourceTag;
    /**
     * Fixed in the constructor; returnToMain, createChatroom and openChatroom all branch on it.
     */
    public final int shareType;
    /**
     * Starts as the launching intent and can be replaced through setIntent; shareStream reads this
     * field, while shareText reads the activity's current intent directly.
     */
    public Intent intent;
    /**
     * Target room for forward, which reads this field rather than its chatroom argument.
     */
    public String chatroomId;
    /**
     * dtId and dtMode are only filled in mode 3, and shareToDt and openChatroom case 3 call
     * dtMode.equals, so those paths need a mode-3 launch.
     */
    public String dtId;
    public String dtMode;

    public ChatroomShareFragment(ChatroomListFragment frag){
        super(frag);
        activity2 = (BaseActivity) frag.getActivity();
        String act = activity2.getIntent().getAction();
        intent = activity2.getIntent();
        // The extras bundle is read on every path, including the SEND path at the sourceId lookup,
        // so the launching intent must carry extras.
        Bundle extras = frag.getActivity().getIntent().getExtras();
        // A SEND launch picks mode 1 or 2 from its MIME type; getType must not be null here.
        if (act != null && act.equals("android.intent.action.SEND"))
        {
            // Mode 1 (text) when the type equals the first decoded value or lacks the second
            // decoded prefix; otherwise mode 2 (stream).
            if(activity2.getIntent().getType().equals(StringDecoder.decode(new byte[]{})) ||
                    !activity2.getIntent().getType().startsWith(StringDecoder.decode(new byte[]{})))
                shareType = 1;
            else
                shareType = 2;
        }else
        if(extras.getInt(StringDecoder.decode(new byte[]{}), 0)!=0){
            // Any other launch takes a nonzero mode from the extras, for example 3 for a
            // discussion or task share; a missing or zero value falls through to forward mode 0.
            shareType=extras.getInt(StringDecoder.decode(new byte[]{}));
        }else{
            shareType=0;
        }
        
        // Loaded once; its uid is preselected when the staff picker opens.
        credential2 = App.getInstance().loadCredential();
        
        sourceId = extras.getString(StringDecoder.decode(new byte[]{}))
                ;if(shareType==0){
                    // Forward mode also needs the source tag alongside sourceId.
                    sourceTag = extras.getString(StringDecoder.decode(new byte[]{}));
                }else
                if(shareType==3){
                    // Mode 3 needs both the target item id and whether it is a discussion or a
                    // task.
                    dtId=extras.getString(StringDecoder.decode(new byte[]{}));
                    dtMode=extras.getString(StringDecoder.decode(new byte[]{}));
                }
        extras.getInt(StringDecoder.decode(new byte[]{}));
        
    }
    @Override
    public void stopRefresh() {
        super.stopRefresh();

        // Undoes the registration made in onStart, so the receiver only hears replies while the
        // view is active.
        LocalBroadcastManager.getInstance(activity2).unregisterReceiver(returnReceiver);
    }
    @Override
    public void onStart(){
        super.onStart();
        // Registered on every start and paired with the unregister in stopRefresh.
        LocalBroadcastManager.getInstance(activity2).registerReceiver(returnReceiver,new IntentFilter("com.rentavel.dragonce.old.chatroom.RETURN_CREATE_CHATROOM"));
    }

    /**
     * Receives the result of a chatroom created from another screen and always forwards to it,
     * whatever shareType is.
     */
    public BroadcastReceiver returnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The reply is a JSON string in the extras; malformed JSON is caught below and
                // nothing is forwarded.
                JSONObject r = new JSONObject(intent.getExtras().getString(StringDecoder.decode(new byte[]{})));
                if(r.optString("")
                        .equals("0"))
                {
                    Chatroom chatroom = new Chatroom();
                    chatroom.cid=r.optString(StringDecoder.decode(new byte[]{}));
                    chatroom.is1to1= intent.getExtras().getBoolean(StringDecoder.decode(new byte[]{}));
                    ArrayList<String> title = (ArrayList<String>) intent.getExtras().getSerializable(StringDecoder.decode(new byte[]{}));
                    for(String t : title){
                        if(title.indexOf(t)==0){
                            chatroom.title =t;
                        }else{
                            chatroom.title =t+StringDecoder.decode(new byte[]{});
                        }
                    }
                    // Set before forward, because forward builds its request from this field.
                    chatroomId=chatroom.cid;
                    forward(chatroom);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                // Runs on every path, including a JSON error or a non-matching result.
                activity2.resetState();
            }
        }
    };

    /**
     * The two SEND modes came from outside the app, so leaving goes to MainActivity and finishes
     * this screen; true tells the caller the exit was handled, and false leaves it to the caller.
     */
    public boolean returnToMain(){
        if(shareType==2||shareType==1){
            activity2.startActivity(new Intent(activity2,MainActivity.class));
            activity2.finish();
            return true;
        }
        return false;
    }
    public void openStaffPicker(){
        Intent i = new Intent(activity2, StaffPickerActivity.class);
        Bundle b = BundleRegistry.bundles.get(BundleRegistry.STAFF_PICKER);
        HashSet<String> preselected = new HashSet<>();
        // The current user is always preselected in the staff picker.
        preselected.add(credential2.uid);
        b.putSerializable(StringDecoder.decode(new byte[]{}),preselected);
        // 101 is the request code checked again in onResultReceived
        b.putInt(StringDecoder.decode(new byte[]{}),101);
        i.putExtras(b);
        // The picker's answer comes back through onResultReceived.
        activity2.startActivityForResult(i,101);
    }
    public void setIntent(Intent intent) {
        this.intent = intent;
    }
    public void handleHomeItem(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            activity2.setResult(Activity.RESULT_CANCELED);
            activity2.finish();
        }
    }
    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        // Only a successful staff-picker result is acted on; cancels and other request codes only
        // reach the superclass.
        if(requestCode==101&&resultCode==Activity.RESULT_OK) {
            if(NetworkUtil.isConnected(activity2)){
                StaffPickerResults results = (StaffPickerResults) data.getExtras()
                        .getSerializable(StringDecoder.decode(new byte[]{}));
                // An empty selection (no picked and no unresolved ids) creates nothing.
                if (results.pickedIds.size() != 0 || results.unresolvedIds.size() != 0)
                    createChatroom(results.pickedIds, results.unresolvedIds, false, results.orderedIds, false, results.query);
            }else{
                // With no connection the picker results are not read and a dialog is shown
                // instead.
                PermissionDialogs.create(activity2).show();
            }
        }
    }
    public void createChatroom(HashSet<String> leftNodes, HashSet<String> unresolvedNodes,
                                          boolean exclude,ArrayList<String> unresolved, boolean announcement, String name){
        // Picks and options are packed into one request map, which goes to the chatroom API below.
        HashMap<String, Object> p = RequestParams.buildSelectionParams(activity2,leftNodes,unresolvedNodes,exclude,unresolved,announcement,name);
        activity2.startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(activity2, ApiUrls.CHATROOM_API, p,
                new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onSuccess(Object obj) {
                        activity2.resetState();
                        JSONObject result = (JSONObject) obj;
                        final Chatroom chatroom = new Chatroom();
                        chatroom.title = StringDecoder.decode(new byte[]{});
                        chatroom.cid = result.optString(StringDecoder.decode(new byte[]{}));
                        // A room counts as one-to-one only with exactly one picked node and no
                        // unresolved ones: {a} with null or empty unresolved sets is1to1; {a, b},
                        // or {a} plus one unresolved id, leaves the field untouched.
                        if (leftNodes != null && leftNodes.size() == 1) {
                            if (unresolvedNodes == null)
                                chatroom.is1to1 = true;
                            else if (unresolvedNodes.size() == 0)
                                chatroom.is1to1 = true;
                        }
                        // Stored before dispatch so that case 0's forward targets the new room.
                        chatroomId = chatroom.cid;
                        // The new room gets the same action a tapped room would, chosen by mode.
                        switch (shareType) {
                            case 0:
                                forward(chatroom);
                                break;
                            case 1:
                                shareText(chatroom);
                                break;
                            case 2:
                                shareStream(chatroom);
                                break;
                            case 3:
                                shareToDt(chatroom);
                                break;
                        }
                    }
                    @Override
                    public void onFailure(Exception e) {
                        activity2.resetState();
                        // Only a parameter error gets a dialog; any other failure ends silently
                        // after resetState.
                        if (e instanceof InvalidParameterException) {
                            AppDialog.build(activity2, null, App.getInstance().getResourceString(R.string.chatroom_create_fail_message),
                                    false, null, null).show();
                        }
                    }
                });
    }
    /**
     * Sends sourceId and sourceTag to the chatroomId field; on success it opens that room through
     * the host, which must be a ChatroomPickerActivity for the cast to hold.
     */
    public final void forward(final Chatroom chatroom){
        activity2.startOrDefer();
        HttpRequests.getAsyncOnCurrentLooper(
                activity2,ApiUrls.CHATROOM_API,RequestParams.buildThreeParams(activity2,sourceId,chatroomId,sourceTag),new ApiCallbacks.ResultCallback2() {
            @Override
            public void onSuccess(Object obj) {
                activity2.resetState();
                Toast.makeText(activity2, App.getInstance().getResourceString(R.string.crinner_forward_success)
                        , Toast.LENGTH_SHORT).show();
                ((ChatroomPickerActivity) host.getActivity()).openChatroom(chatroomId, chatroom.title);
            }

            @Override
            public void onFailure(Exception e) {
                activity2.resetState();
                // ErrorHandler gets the first chance; the generic failure toast appears only when
                // it returns false.
                if (!ErrorHandler.handle(activity2, e, sourceTag))
                    Toast.makeText(activity2, App.getInstance().getResourceString(R.string.crinner_forward_failed)
                            , Toast.LENGTH_SHORT).show();
            }
        });
    }


    public final void shareToDt(final Chatroom chatroom){
        String type;
        // The label is reused in the success toast and the failure messages.
        if(dtMode.equals(DTListActivity.TYPE_DISCUSSION)){
            type= App.getInstance().getResourceString(R.string.dt_discussion);
        }else{
            type= App.getInstance().getResourceString(R.string.dt_task);
        }
        final String typeName = type;
        activity2.startOrDefer();
        HttpRequests.getAsync(activity2,ApiUrls.DT_API, RequestParams.buildUserThreeParams(activity2,ApiUrls.DT_SHARE,
                dtId,chatroom.cid)
                , new ApiCallbacks.ResultCallback2() {
                    @Override
                    public void onSuccess(Object obj) {
                        activity2.resetState();
                        Toast.makeText(
                                activity2,
                                App.getInstance().getFormattedString(R.string.dt_share_success, typeName),Toast.LENGTH_SHORT).show();
                        // Opening the target room needs the host to be a ChatroomPickerActivity.
                        ChatroomPickerActivity a = (ChatroomPickerActivity) host.getActivity();
                        a.openChatroom(chatroom.cid,chatroom.title);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        activity2.resetState();
                        // Only parameter errors are examined; other failures end after resetState.
                        if(e instanceof InvalidParameterException){
                            try {
                                JSONObject r = ((InvalidParameterException) e).getMessageJson();
                                int errorCode = r.optInt(
                                        StringDecoder.decode(new byte[]{}));
                                Intent intent  = new Intent();
                                intent.putExtra(StringDecoder.decode(new byte[]{}),errorCode);
                                // Codes 13, 14, 15 and 17 show the failure toast at once; any
                                // other code skips it.
                                switch (errorCode){
                                    case 13:
                                    case 15:
                                    case 14:
                                    case 17:
                                        Toast.makeText(activity2, App.getInstance().getFormattedString(
                                                R.string.dt_generic_fail_action_message,
                                                App.getInstance().getResourceString(R.string.dt_menu_share).toLowerCase(),
                                                typeName.toLowerCase()),
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    default:

                                }
                                // ErrorHandler then gets its turn for every code, and the same
                                // failure toast is shown if it declines.
                                if(!ErrorHandler.handle(activity2, e, sourceTag)){
                                    Toast.makeText(activity2, App.getInstance().getFormattedString(
                                            R.string.dt_generic_fail_action_message,
                                            App.getInstance().getResourceString(R.string.dt_menu_share).toLowerCase(),
                                            typeName.toLowerCase())
                                            , Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
    }
    public final void shareStream(final Chatroom chatroom){
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // With no stream in the intent field, nothing is sent and no activity starts.
        if(uri!=null){
            // The URI is resolved first; only then does perform open the room in mode 2 with the
            // room id and resolved URI. Unlike shareText, this screen is not finished.
            new UriResolveTask(uri, new UriResolveTask.Action() {
                @Override
                public void perform(Uri uri) {
                    Intent intent = new Intent(activity2, ChatroomInnerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(StringDecoder.decode(new byte[]{}), 2);
                    intent.putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid);
                    intent.putExtra(StringDecoder.decode(new byte[]{}), uri);
                    activity2.startActivity(intent);
                }
            }
            ).execute(activity2);
        }
    }
    public final void shareText(final Chatroom chatroom){
        // Reads the activity's current intent, not the intent field.
        String text = activity2.getIntent().getStringExtra(Intent.EXTRA_TEXT);
        Intent intent = new Intent(activity2, ChatroomInnerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StringDecoder.decode(new byte[]{}), 1);
        intent.putExtra(StringDecoder.decode(new byte[]{}), chatroom.cid);
        intent.putExtra(StringDecoder.decode(new byte[]{}), text);
        activity2.startActivity(intent);
        // The picker is closed once the room opens with the text.
        activity2.finish();
    }

    /**
     * Left empty, so the superclass's menu behaviour does not run in this picker.
     */
    @Override
    public void showChatroomMenu(AdapterView<?> adapterView, View view, int position, long id) {

    }
    @Override
    public void openChatroom(AdapterView<?> adapterView, View view, int position, long id) {
        final Chatroom chatroom = (Chatroom) adapterView.getItemAtPosition(position);
        // Guest status feeds canSpeak, which decides which branch below runs.
        final boolean isGuest = App.getInstance().loadCredential().isGuest();

        if(!chatroom.canSpeak(isGuest)){
            switch (shareType){
                case 0:
                    // Announcement rooms get their own confirmation text; both dialogs forward
                    // only when the positive button is pressed.
                    if(chatroom.isAnnouncement()){
                        new AppDialog.Builder(activity2)
                                .setTitle(App.getInstance().getResourceString(R.string.crpicker_alert_confirm_title))
                                .setMessage(App.getInstance().getFormattedString(R.string.crpicker_alert_confirm_content_ann, chatroom.title))
                                .setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Set before forward, because forward reads the field.
                                        chatroomId=chatroom.cid;
                                        forward(chatroom);
                                    }
                                })
                                .setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel), null)
                                .show();
                    }else{
                        new AppDialog.Builder(activity2)
                                .setTitle(App.getInstance().getResourceString(R.string.crpicker_alert_confirm_title))
                                .setMessage(App.getInstance().getFormattedString(R.string.crpicker_alert_confirm_content, chatroom.title))
                                .setPositiveButton(App.getInstance().getResourceString(R.string.crpicker_alert_confirm_btn_pos), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        chatroomId=chatroom.cid;
                                        forward(chatroom);
                                    }
                                })
                                .setNegativeButton(App.getInstance().getResourceString(R.string.crinner_alert_download_btn_neg), null)
                                .show();
                    }
                    break;
                case 1:
                    shareText(chatroom);
                    break;
                case 2:
                    shareStream(chatroom);
                    break;
                case 3:
                    String type;
                    if(dtMode.equals(DTListActivity.TYPE_DISCUSSION)){
                        type= App.getInstance().getResourceString(R.string.dt_discussion);
                    }else{
                        type= App.getInstance().getResourceString(R.string.dt_task);
                    }
                    // A discussion or task cannot go to an announcement room; the user is only
                    // shown an error dialog.
                    if(chatroom.isAnnouncement()){
                        new AppDialog.Builder(activity2)
                                .setTitle(App.getInstance().getResourceString(R.string.share_error_title))
                                .setMessage(App.getInstance().getFormattedString(R.string.dt_share_ann_error_dialog_content, type))
                                .setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null)
                                .show();
                    }else{
                        new AppDialog.Builder(activity2)
                                .setTitle(App.getInstance().getFormattedString(R.string.dt_share_confirm_dialog_title, type))
                                .setMessage(App.getInstance().getFormattedString(R.string.dt_share_confirm_dialog_content, type, chatroom.title))
                                .setPositiveButton(App.getInstance().getResourceString(R.string.dt_menu_share).toUpperCase(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Shares only after the user confirms; cancel does
                                                // nothing.
                                                shareToDt(chatroom);
                                            }
                                        })
                                .setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel).toUpperCase(), null)
                                .show();
                    }
                    break;
            }
        }else{
            // read-only chatroom: only explain why nothing can be sent
            int titleRes = R.string.share_error_title;
            // The title follows the mode: 0 shows the forward title, 1 and 2 keep the share title,
            // and any other mode, such as 3, gets the empty string resource.
            if (shareType == 0) {
                titleRes = R.string.forward_error_title;
            } else if (shareType != 1 && shareType != 2) {
                titleRes = R.string.empty;
            }
            new AppDialog.Builder(activity2)
                    .setTitle(activity2.getResources().getString(titleRes))
                    .setMessage(App.getInstance().getResourceString(R.string.speak_level_dialog_read_only))
                    .setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok), null)
                    .show();
        }
    }
}
