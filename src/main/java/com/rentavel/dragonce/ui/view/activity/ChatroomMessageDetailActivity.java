/*
 * Shows one chatroom message in detail, with a presenter doing the work while the activity owns
 * the views. onCreate reads the Chatroom from the intent and attaches the presenter's adapter to
 * the message list. Lifecycle callbacks are passed on to the presenter: onStart after setup,
 * onRefresh on every resume, openCurrentAttachment on every pause and onStop on destroy. The
 * options menu shows extra items depending on an integer source-type extra, and every selection
 * goes to the presenter.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Chatroom;

import unnamed.ChatroomMessageDetailPresenter;
import unnamed.StringDecoder;

public class ChatroomMessageDetailActivity extends BaseActivity {

    /**
     * Created in onCreate; the back, lifecycle and menu methods all dereference it, so they rely
     * on onCreate having run first.
     */
    public ChatroomMessageDetailPresenter presenter;
    public Chatroom chatroom;
    public int sourceType;
    public TextView titleView;
    public ListView messageList;

    @Override
    public void onBackPressed() {
        // While the presenter holds a detail fragment, back closes that fragment and the activity
        // stays; only without one does the normal back behaviour run.
        if (presenter.getDetailFragment() != null) {
            presenter.getDetailFragment().onClose();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // get intent
        Intent intent = getIntent();
        // Deserialized from the launching intent; onCreateOptionsMenu reads its quited and deleted
        // flags for source types 1 and 2, so those launches need this extra present.
        chatroom = (Chatroom) intent.getSerializableExtra(StringDecoder.decode(new byte[]{}));

        // actionbar
        Toolbar toolbar = setupToolbar(R.id.toolbar, 0);
        toolbar.setTitle(R.string.crinner_message_detail_actionbar_title);

        // chatroom title
        titleView = findViewById(R.id.chatroom_title);

        // chatroom message detail
        messageList = findViewById(R.id.msg_detail_list);
        // The presenter is built after the list and title views are looked up, and onStart runs
        // last, so both views exist by the time the presenter starts.
        presenter = new ChatroomMessageDetailPresenter(this);
        messageList.setAdapter(presenter.getAdapter());

        presenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, including when the activity goes to the background.
        presenter.openCurrentAttachment();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate, so the list is
        // refreshed each time the screen returns.
        presenter.onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Menu depends on chatroom
        getMenuInflater().inflate(R.menu.menu_chatroom_message_detail, menu);

        // Defaults to -1 when absent, and only 1 and 2 reveal items. For example, 1 with a
        // chatroom neither quit nor deleted shows both goToChatroom and deleteBookmark, while any
        // other value leaves the inflated menu unchanged.
        sourceType = getIntent().getIntExtra(StringDecoder.decode(new byte[]{}), -1);
        if (sourceType == 1) { // bookmark

            // GoToChatroom
            if (!(chatroom.quited || chatroom.deleted))
                menu.findItem(R.id.goToChatroom).setVisible(true);

            // Delete Bookmark
            menu.findItem(R.id.deleteBookmark).setVisible(true);

        } else if (sourceType == 2) { // todo

            // GoToChatroom
            if (!(chatroom.quited || chatroom.deleted))
                menu.findItem(R.id.goToChatroom).setVisible(true);

            // Delete Todo
            menu.findItem(R.id.deleteTodo).setVisible(true);

        }

        // Returning true makes the menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter's return value decides whether the selection counts as handled.
        return presenter.onMenuItemSelected(item);
    }

    /**
     * Writes to the view found in onCreate, so it works only after onCreate.
     */
    public void setChatroomTitle(String title) {
        titleView.setText(title);
    }

}
