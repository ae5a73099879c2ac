package unnamed;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.AuthCloudSelectCloudItem;
import com.rentavel.dragonce.data.model.AuthCloudSelectHeaderItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The cloud chooser's list: the clouds of the cloud list (defaults), then the clouds the user added (custom),
 * each under a header. A custom cloud's item carries its index in the custom list; the chosen cloud is marked.
 */
public class CloudSelectAdapter extends RecyclerView.Adapter<CloudSelectAdapter.RowHolder> {

    public interface Listener {
        void onCloudSelected(AuthCloudSelectCloudItem item);

        boolean showDeleteDialog(AuthCloudSelectCloudItem item);
    }

    public final AuthCloudSelectCloudItem current;
    public final JSONArray defaults;
    public final Listener listener;
    public final ArrayList<Object> rows = new ArrayList<>();

    public CloudSelectAdapter(AuthCloudSelectCloudItem current, JSONArray defaults, JSONArray custom, Listener listener) {
        this.current = current;
        this.defaults = defaults;
        this.listener = listener;
        setData(custom);
    }

    public void setData(JSONArray custom) {
        rows.clear();
        addSection(R.string.cloud_select_default_header, defaults, false);
        addSection(R.string.cloud_select_custom_header, custom, true);
        notifyDataSetChanged();
    }

    private void addSection(int titleId, JSONArray clouds, boolean custom) {
        if (clouds == null || clouds.length() == 0) {
            return;
        }
        rows.add(new AuthCloudSelectHeaderItem(App.getInstance().getResourceString(titleId), null));
        for (int i = 0; i < clouds.length(); i++) {
            JSONObject cloud = clouds.optJSONObject(i);
            if (cloud != null) {
                boolean chosen = current != null && current.getValue().equals(new AuthCloudSelectCloudItem(cloud).getValue());
                rows.add(new AuthCloudSelectCloudItem(cloud, chosen, custom ? i : -1));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof AuthCloudSelectHeaderItem ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof AuthCloudSelectHeaderItem) {
            holder.title.setText(((AuthCloudSelectHeaderItem) row).getTitle());
            holder.title.setTypeface(null, Typeface.BOLD);
            holder.subtitle.setText(((AuthCloudSelectHeaderItem) row).getSubtitle());
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        AuthCloudSelectCloudItem item = (AuthCloudSelectCloudItem) row;
        holder.title.setText(item.getLabel());
        holder.title.setTypeface(null, item.isSelected() ? Typeface.BOLD_ITALIC : Typeface.NORMAL);
        holder.subtitle.setText(item.getValue());
        holder.itemView.setActivated(item.isSelected());
        holder.itemView.setOnClickListener(v -> listener.onCloudSelected(item));
        holder.itemView.setOnLongClickListener(v -> listener.showDeleteDialog(item));
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;

        public RowHolder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            subtitle = view.findViewById(android.R.id.text2);
        }
    }
}
