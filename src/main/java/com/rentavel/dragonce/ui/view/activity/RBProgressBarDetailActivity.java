/*
 * Shows the steps of one progress bar, passed as a serializable extra under EXTRA_BAR, as a flat
 * list in which each step row is followed by its state rows, and scrolls to the current step.
 * buildItems flattens the bar and records selectedIndex, which onCreate reads only after building,
 * so the scroll lands on the current step's row.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBProgressBarProgress;
import com.rentavel.dragonce.data.model.RBProgressBarState;
import com.rentavel.dragonce.data.model.RBWidgetRuntimeMeta;

import java.util.ArrayList;

import unnamed.ProgressBarDetailAdapter;
import unnamed.StringDecoder;
import unnamed.LazyStream;

public class RBProgressBarDetailActivity extends BaseActivity {
    public static final String EXTRA_BAR = StringDecoder.decode(new byte[]{});

    public RBWidgetRuntimeMeta.RBProgressBar progressBar;
    /**
     * List position of the current step's row, not its step index; it stays 0 when the current
     * index matches no step.
     */
    public int selectedIndex;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rbprogress_bar_detail);

        setupToolbar(R.id.toolbar, 0);
        recyclerView = findViewById(R.id.recycler_view);

        progressBar = (RBWidgetRuntimeMeta.RBProgressBar) getIntent().getSerializableExtra(EXTRA_BAR);

        ArrayList<Object> items = buildItems(progressBar);
        ProgressBarDetailAdapter adapter = new ProgressBarDetailAdapter(this, items);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Relies on buildItems having set selectedIndex just above.
        recyclerView.scrollToPosition(selectedIndex);
    }

    /**
     * With steps A, B and C, current index 1, A having two states and B none, the items are A
     * done, two A states, B in progress at position 3 (so selectedIndex is 3), one B placeholder
     * state, then C regular with its states.
     */
    public final ArrayList<Object> buildItems(RBWidgetRuntimeMeta.RBProgressBar progressBar) {
        ArrayList<Object> items = new ArrayList<>();

        ArrayList<String> titles = progressBar.getTitles();

        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            String label = progressBar.getLabel(i);

            // isLast is passed to the step row and to all its state rows.
            boolean isLast = i == titles.size() - 1;

            boolean isDone = false;
            boolean isInProgress = false;

            if (progressBar.getCurrentIndex() > i) {
                isDone = true;
            }

            if (progressBar.getCurrentIndex() == i) {
                this.selectedIndex = items.size();
                isInProgress = true;
            }

            // Only steps after the current one count as regular, and their state rows are drawn
            // with that flag.
            boolean isRegular = !isDone && !isInProgress;

            items.add(new RBProgressBarProgress(title, isDone, isInProgress, isLast, label));

            // getSteps must hold one list of states for each title, at the same index.
            ArrayList<String> states = progressBar.getSteps().get(i);

            if (states.size() > 0) {
                LazyStream.of(states).forEach(s -> {
                    // Appends a state.
                    items.add(new RBProgressBarState(s, isRegular, isLast, false));
                });
            } else {
                // A step with no states still gets one placeholder state row, marked by the final
                // true argument.
                items.add(new RBProgressBarState(StringDecoder.decode(new byte[]{}), isRegular, isLast, true));
            }
        }

        return items;
    }
}
