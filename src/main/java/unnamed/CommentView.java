package unnamed;

import com.rentavel.dragonce.data.model.RBRecordComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** What the record comment presenter shows through its screen. */
public interface CommentView {
    void showLoading();

    void hideLoading();

    void setSelectedCount(int count);

    void onCommentsDeleted();

    void updateSelection(HashSet<String> selectedIds);

    void showComments(ArrayList<RBRecordComment> comments, HashMap<String, RecordCommentPresenter.Entry> users);

    void setHasMore(boolean hasMore);

    void showReaders(HashSet<String> readerNames);

    void showErrorMessage(String message);

    void showPermissionDenied();

    void showRecordNotExist();
}
