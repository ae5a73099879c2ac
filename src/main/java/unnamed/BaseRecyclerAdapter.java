package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.data.model.SequenceMap;

/**
 * A list adapter over an ordered keyed map of items; while a next page loads, a footer row (view type 1) follows the items.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;

    public final SequenceMap<T> items = new SequenceMap<T>() {
    };

    public boolean loading;

    public boolean hasMore;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public SequenceMap<T> getItems() {
        return items;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemCount() {
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return loading && position == items.size() ? 1 : 0;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }
}
