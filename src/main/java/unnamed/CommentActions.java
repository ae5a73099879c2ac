package unnamed;

import com.rentavel.dragonce.data.model.RBRecordComment;

import java.util.ArrayList;
import java.util.HashSet;

/** What the record comment screen asks of its presenter. */
public interface CommentActions {
    ArrayList<String> getMenuItems(RBRecordComment comment);

    void showReaders(RBRecordComment comment);

    void onMenuItemClick(RBRecordComment comment, String menuItem);

    void deleteComments(String action);

    void onSelectionChanged();

    void setSelectedIds(HashSet<String> selectedIds);

    void loadComments();

    void refresh();

    void loadMore();

    void onDestroy();
}
