package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBAppList;

/**
 * The RB apps of the app list, in the list's order, each with its update state.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

    public interface Listener {
        void onAppClick(RBApp app, int position);

        boolean onAppLongClick(RBApp app, int position);
    }

    public final Activity activity;
    public final Listener listener;
    public RBAppList data;

    public AppAdapter(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(RBAppList data) {
        this.data = data;
    }

    public RBApp getItem(int position) {
        return data.getByIndex(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.getSequence().size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_listitem_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        RBApp app = getItem(position);
        holder.name.setText(app == null ? null : app.name);
        String state = "";
        if (app != null && app.isUpdating()) {
            state = app.getUpdateProgress() + "%";
        } else if (app != null && app.isNewerThanCache()) {
            state = activity.getString(R.string.rb_app_new_version_title);
        }
        holder.state.setText(state);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView state;

        public AppViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.app_name);
            state = itemView.findViewById(R.id.app_state);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && getItem(position) != null)
                    listener.onAppClick(getItem(position), position);
            });
            itemView.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                return position != RecyclerView.NO_POSITION && getItem(position) != null
                        && listener.onAppLongClick(getItem(position), position);
            });
        }
    }
}
