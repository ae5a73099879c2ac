package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.CircularStatAnswer;
import com.rentavel.dragonce.data.model.SequenceMap;

/**
 * The answers of one question of a circular: the question on top, then one row a recipient.
 */
public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public AnswerListModel model;
    public AnswerListCallback callback;
    public String header;

    public AnswerListAdapter(Context context, AnswerListModel model, AnswerListCallback callback) {
        this.context = context;
        this.model = model;
        this.callback = callback;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public int getItemCount() {
        return model.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AnswerViewHolder holder = new AnswerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comp_listitem_title_description_label, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position > 0) {
                    callback.onAnswerClick(v, model.getByIndex(position - 1));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AnswerViewHolder holder = (AnswerViewHolder) viewHolder;
        holder.label.setVisibility(View.GONE);
        if (position == 0) {
            holder.title.setText(header);
            holder.description.setVisibility(View.GONE);
        } else {
            CircularStatAnswer answer = model.getByIndex(position - 1);
            holder.title.setText(answer.getLabel());
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(answer.getAnswer());
        }
    }

    public static class AnswerViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public TextView label;

        public AnswerViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            label = view.findViewById(R.id.label_bot);
        }
    }

    public static class AnswerListModel extends SequenceMap<CircularStatAnswer> {
    }

    public interface AnswerListCallback {
        void onAnswerClick(View view, CircularStatAnswer answer);
    }
}
