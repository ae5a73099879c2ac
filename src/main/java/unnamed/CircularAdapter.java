package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Circular;
import com.rentavel.dragonce.data.model.SequenceMap;

/**
 * Rows of the circular list, one page of 20 after another, with a loading row at the end while a page loads.
 */
public class CircularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public Listener listener;
    public SequenceMap<Circular> data = new SequenceMap<Circular>() {
    };
    public int page;
    public boolean hasMore;
    public boolean loading;

    public CircularAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public SequenceMap<Circular> getData() {
        return data;
    }

    public int getPageCount() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size() + (loading && data.size() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < data.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.comp_listitem_progressbar, parent, false)) {
            };
        }
        final CircularViewHolder holder = new CircularViewHolder(inflater.inflate(R.layout.comp_listitem_title_description_label, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position >= 0 && position < data.size()) {
                    listener.onItemClick(v, data.getByIndex(position), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof CircularViewHolder)) {
            return;
        }
        CircularViewHolder h = (CircularViewHolder) holder;
        Circular circular = data.getByIndex(position);
        h.title.setText(circular.name);
        h.description.setText(circular.cirNo == null ? DateFormatter.format(circular.publishTimeS, false)
                : circular.cirNo + " " + DateFormatter.format(circular.publishTimeS, false));
        int label = statusLabel(circular.status);
        h.label.setVisibility(label == 0 ? View.GONE : View.VISIBLE);
        if (label != 0) {
            h.label.setText(App.getInstance().getResourceString(label));
        }
    }

    public static int statusLabel(String status) {
        switch (status == null ? "" : status) {
            case "0":
                return R.string.cir_list_label_draft;
            case "1":
                return R.string.cir_list_label_under_review;
            case "2":
                return R.string.cir_list_label_ready_to_send;
            case "3":
                return R.string.cir_list_label_sent;
            case "4":
                return R.string.cir_list_label_closed;
            default:
                return 0;
        }
    }

    public static class CircularViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public TextView label;

        public CircularViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            label = view.findViewById(R.id.label_bot);
        }
    }

    public interface Listener {
        void onItemClick(View view, Circular circular, int position);

        int getMode();
    }
}
