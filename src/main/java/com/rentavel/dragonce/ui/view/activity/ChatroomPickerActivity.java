/*
 * Lets the user pick a chatroom and then opens it. onCreate puts a ChatRoomFragment into the
 * container, and activity results, back presses, new intents and menu items are all handed to that
 * fragment. openChatroom starts ChatroomInnerActivity with the chosen id and name, then finishes
 * this picker.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.R;

import unnamed.ChatRoomFragment;
import unnamed.ChatroomListFragment;
import androidx.fragment.app.FragmentTransaction;
import unnamed.StringDecoder;

public class ChatroomPickerActivity extends BaseActivity implements ChatroomListFragment.ChatroomListListener {

    /**
     * Assigned in onCreate; every forwarding method dereferences it without a null check.
     */
    public ChatRoomFragment pickerFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatroom_picker);

        // actionbar
        Toolbar toolbar = setupToolbar(R.id.toolbar, 0);
        toolbar.setTitle(R.string.chatroom_picker_title);

        // fragment for picking chatroom
        pickerFragment = ChatRoomFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace rather than add leaves only this fragment in the container, under the decoded
        // tag.
        transaction.replace(R.id.container, pickerFragment, StringDecoder.decode(new byte[]{}));
        transaction.commit();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the activity adds no menu items of its own.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The base class sees the result first, then the fragment gets it explicitly.
        pickerFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment's presenter looks at the item, but the return value comes from the base
        // class.
        pickerFragment.presenter.handleHomeItem(item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // A true result means the fragment used the back press itself; only false lets the
        // activity go back.
        if (!pickerFragment.canNavigateBack())
            super.onBackPressed();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents delivered to this running instance go to the fragment rather than recreating it.
        pickerFragment.handleIntent(intent);
    }

    public void openChatroom(String id, String name) {
        // CLEAR_TOP removes any activities above an existing ChatroomInnerActivity in the task;
        // the extras carry the fixed code 400, the id and the name.
        Intent intent = new Intent(this, ChatroomInnerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(StringDecoder.decode(new byte[]{}), 400)
                .putExtra(StringDecoder.decode(new byte[]{}), id)
                .putExtra(StringDecoder.decode(new byte[]{}), name);
        startActivity(intent);
        // Finishing removes the picker, so going back from the chatroom skips it.
        finish();
    }

    @Override
    public void onRetryRequested() {

    }

}
