package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBRecordComment;
import com.rentavel.dragonce.ui.view.activity.RBRecordCommentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The comments of one record: pull to refresh, "more" for older ones, a menu per comment (hide,
 * restore, copy), long press to select comments and delete them.
 */
public class RecordCommentFragment extends BaseFragment implements CommentView, SwipeRefreshLayout.OnRefreshListener {
    public CommentActions presenter;
    public CommentSubmittedListener listener;
    public ArrayList<RBRecordComment> comments = new ArrayList<>();
    public HashMap<String, RecordCommentPresenter.Entry> users = new HashMap<>();
    public HashSet<String> selectedIds = new HashSet<>();
    public boolean hasMore;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public View emptyPlaceholder;
    public TextView moreButton;
    public CommentAdapter adapter;

    public static RecordCommentFragment newInstance(RBApp app, RBMobilePage page, String pageKey) {
        RecordCommentFragment fragment = new RecordCommentFragment();
        Bundle args = new Bundle();
        args.putParcelable(RBRecordCommentActivity.EXTRA_APP, app);
        args.putParcelable(RBRecordCommentActivity.EXTRA_PAGE, page);
        args.putString(RBRecordCommentActivity.EXTRA_PAGE_ID, pageKey);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(CommentSubmittedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        presenter = new RecordCommentPresenter(this, getArguments().getParcelable(RBRecordCommentActivity.EXTRA_APP),
                getArguments().getParcelable(RBRecordCommentActivity.EXTRA_PAGE), getArguments().getString(RBRecordCommentActivity.EXTRA_PAGE_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rb_record_comment, container, false);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommentAdapter();
        recyclerView.setAdapter(adapter);
        emptyPlaceholder = rootView.findViewById(R.id.empty_placeholder);
        ((TextView) emptyPlaceholder.findViewById(R.id.empty_placeholder_text)).setText(R.string.rb_record_comment_empty);
        moreButton = rootView.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(v -> presenter.loadMore());
        presenter.loadComments();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_rb_record_comment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_delete).setVisible(!selectedIds.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            presenter.deleteComments(ActionCodes.UPDATE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void setSelectedCount(int count) {
        getActivity().setTitle(count > 0 ? App.getInstance().getFormattedString(R.string.rb_record_comment_selected, count)
                : App.getInstance().getResourceString(R.string.rb_record_comment_page_title));
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCommentsDeleted() {
        if (listener != null) {
            listener.onCommentSubmitted();
        }
    }

    @Override
    public void updateSelection(HashSet<String> selectedIds) {
        this.selectedIds = selectedIds;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showComments(ArrayList<RBRecordComment> comments, HashMap<String, RecordCommentPresenter.Entry> users) {
        this.comments = comments;
        this.users = users;
        emptyPlaceholder.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        moreButton.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showReaders(HashSet<String> readerNames) {
        Toast.makeText(getContext(), String.join(", ", readerNames), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showErrorMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPermissionDenied() {
        showErrorMessage(App.getInstance().getResourceString(R.string.rb_permission_denied));
        getActivity().finish();
    }

    @Override
    public void showRecordNotExist() {
        showErrorMessage(App.getInstance().getResourceString(R.string.rb_record_comment_record_not_exist));
        getActivity().finish();
    }

    public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_listitem_rb_record_comment, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RBRecordComment comment = comments.get(position);
            RecordCommentPresenter.Entry user = users.get(comment.author);
            ((TextView) holder.itemView.findViewById(R.id.comment_author)).setText(user == null ? comment.author : user.name);
            ((TextView) holder.itemView.findViewById(R.id.comment_time)).setText(comment.timestamp);
            ((TextView) holder.itemView.findViewById(R.id.comment_content)).setText(comment.hidden
                    ? App.getInstance().getResourceString(R.string.rb_record_comment_hidden) : comment.content);
            holder.itemView.setSelected(selectedIds.contains(comment.id));
            holder.itemView.setOnClickListener(v -> {
                if (!selectedIds.isEmpty()) {
                    toggle(comment);
                } else {
                    PopupMenu menu = new PopupMenu(v.getContext(), v);
                    for (String item : presenter.getMenuItems(comment)) {
                        menu.getMenu().add(item);
                    }
                    menu.setOnMenuItemClickListener(item -> {
                        presenter.onMenuItemClick(comment, item.getTitle().toString());
                        return true;
                    });
                    menu.show();
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                toggle(comment);
                return true;
            });
        }

        public void toggle(RBRecordComment comment) {
            HashSet<String> ids = new HashSet<>(selectedIds);
            if (!ids.remove(comment.id)) {
                ids.add(comment.id);
            }
            presenter.setSelectedIds(ids);
            presenter.onSelectionChanged();
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }
}
