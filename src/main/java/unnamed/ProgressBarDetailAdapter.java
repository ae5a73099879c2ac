package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBProgressBarProgress;
import com.rentavel.dragonce.data.model.RBProgressBarState;

import java.util.ArrayList;

/**
 * The steps of a workflow progress bar (done, in progress, still to come) and the states listed
 * under each step.
 */
public class ProgressBarDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public ArrayList<Object> items;

    public ProgressBarDetailAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof RBProgressBarProgress ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.comp_listitem_rb_progress_step : R.layout.comp_listitem_rb_progress_state;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (items.get(position) instanceof RBProgressBarProgress) {
            // The step's title is its message, its value label its title; showing = done, indeterminate = in progress.
            RBProgressBarProgress step = (RBProgressBarProgress) items.get(position);
            ((TextView) view.findViewById(R.id.step_title)).setText(step.getMessage());
            ((TextView) view.findViewById(R.id.step_label)).setText(step.getTitle());
            int color = step.isIndeterminate() ? R.color.rb_progress_current : step.isShowing() ? R.color.rb_progress_done : R.color.rb_progress_todo;
            view.findViewById(R.id.step_marker).setBackgroundColor(ContextCompat.getColor(context, color));
            view.findViewById(R.id.step_line).setVisibility(step.isCancelled() ? View.INVISIBLE : View.VISIBLE);
        } else {
            RBProgressBarState state = (RBProgressBarState) items.get(position);
            TextView text = view.findViewById(R.id.state_text);
            text.setText(state.text);
            text.setTextColor(ContextCompat.getColor(context, state.regular ? R.color.rb_progress_todo : R.color.rb_progress_current));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
