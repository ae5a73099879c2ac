/*
 * Chatroom list screen that hands its behaviour to a ChatroomShareFragment presenter created in
 * onCreate. List taps and long presses, activity results, incoming intents and back checks go to
 * the presenter. Lifecycle callbacks also drive it: resume starts it, pause stops refreshing and
 * destroy releases its receivers.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.rentavel.dragonce.R;

public class ChatRoomFragment extends ChatroomListFragment {

    public RelativeLayout newChatRoomRow;

    /**
     * Null until onCreate, so handleIntent and canNavigateBack must not be called before then.
     */
    public ChatroomShareFragment presenter;

    public static ChatRoomFragment newInstance() {
        return new ChatRoomFragment();
    }

    public void handleIntent(Intent intent) {
        presenter.setIntent(intent);
    }

    public boolean canNavigateBack() {
        return presenter.returnToMain();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onResultReceived(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ChatroomShareFragment(this);
        presenter.setup(savedInstanceState);

        // Looked up in the host activity's layout, not this fragment's; the row may be absent,
        // hence the null check.
        newChatRoomRow = getActivity().findViewById(R.id.row_new_chatroom);
        if (newChatRoomRow != null) {
            newChatRoomRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openStaffPicker();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // chatroomList is inherited and is used only after the superclass call returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        chatroomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.openChatroom(parent, view, position, id);
            }
        });
        chatroomList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.showChatroomMenu(parent, view, position, id);
                // Returning true consumes the long press, so no ordinary item click follows.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.releaseReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.stopRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with stopRefresh in onPause: onStart is called at every resume, not only once.
        presenter.onStart();
    }
}
