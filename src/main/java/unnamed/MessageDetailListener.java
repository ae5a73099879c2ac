package unnamed;

import com.rentavel.dragonce.data.model.CRMessage;

/**
 * What happens to a message shown on its own (ChatroomMessageDetailPresenter): changes pushed for it and
 * the actions of its image viewer.
 */
public interface MessageDetailListener {
    void onMessageUpdate(CRMessage message);

    void onMessageFlagged(CRMessage message);

    void onMessageHidden(CRMessage message);

    void onMessagePinned(CRMessage message);

    void onMessageRemoved(CRMessage message);

    void onMessageRead(CRMessage message);

    void onMessageEdited(CRMessage message);

    void onMessageSent(CRMessage message);

    void onBookmark(CRMessage message);

    void onTodo(CRMessage message);

    void onForward(CRMessage message);
}
