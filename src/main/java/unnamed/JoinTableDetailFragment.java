/*
 * Shows the join-table details of one record in a divided vertical list, with a toolbar back
 * action and an optional "more" button. newInstance stores the record, the detail list and the
 * button flag in the fragment arguments. onCreate reads them back and builds the adapter, and
 * onCreateView later attaches that adapter to the inflated RecyclerView. Both click actions go
 * through ensureListener, which takes the parent fragment as the Listener the first time one is
 * needed.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBBaseTableRecordList;
import com.rentavel.dragonce.data.model.RBJoinTableDetail;

import java.util.ArrayList;

public class JoinTableDetailFragment extends BaseFragment {

    public View rootView;
    public Listener listener;
    public RecordAdapter adapter;
    public RecyclerView recyclerView;
    public ArrayList<RBJoinTableDetail> joinTableDetails;
    public boolean showMoreButton;
    public RBBaseTableRecordList.Record record;
    public TextView moreButton;

    public static JoinTableDetailFragment newInstance(ArrayList<RBJoinTableDetail> details,
                                                      RBBaseTableRecordList.Record record,
                                                      boolean showMoreButton) {

        JoinTableDetailFragment fragment = new JoinTableDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(StringDecoder.b(new byte[]{}), record);
        args.putSerializable(StringDecoder.b(new byte[]{}), details);
        args.putBoolean(StringDecoder.b(new byte[]{}), showMoreButton);
        fragment.setArguments(args);
        return fragment;
    }

    public interface Listener {
        void onBackRequested();
        void onRecordSelected(RBBaseTableRecordList.Record record);
    }

    /**
     * Returns false when there is no parent fragment, so callers skip the callback. A parent that
     * does not implement Listener makes the cast throw.
     */
    public final boolean ensureListener() {
        if (listener == null) {
            listener = (Listener) getParentFragment();
        }
        return listener != null;
    }

    public void notifyBackPressed() {
        if (ensureListener()) {
            listener.onBackRequested();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Requires arguments set through newInstance, because args is used without a null check.
        Bundle args = getArguments();
        record = (RBBaseTableRecordList.Record) args.getSerializable(StringDecoder.b(new byte[]{}));
        joinTableDetails = (ArrayList<RBJoinTableDetail>) args.getSerializable(StringDecoder.b(new byte[]{}));
        showMoreButton = args.getBoolean(StringDecoder.b(new byte[]{}), false);

        // A missing list becomes an empty one, so the adapter always gets a non-null list.
        if (joinTableDetails == null) {
            joinTableDetails = new ArrayList<>();
        }

        // The adapter is built here rather than in onCreateView, so it is the same instance each
        // time the view is recreated.
        adapter = new RecordAdapter(joinTableDetails);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rb_join_table_detail, container, false);
        setupToolbar(rootView, R.id.toolbar,0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyBackPressed();
            }
        });
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        RecyclerDecorations.DividerBuilder dividerBuilder = new RecyclerDecorations.DividerBuilder(context);
        dividerBuilder.setOrientation(0);
        dividerBuilder.showLast();
        recyclerView.addItemDecoration(dividerBuilder.build());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        moreButton = rootView.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ensureListener()) {
                    // Hands back the record taken from the arguments, which is null if none was
                    // stored.
                    listener.onRecordSelected(record);
                }
            }
        });
        // GONE also removes the button's space from the layout when the flag is false.
        moreButton.setVisibility(showMoreButton ? View.VISIBLE : View.GONE);

        return rootView;
    }
}
