package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBDropdownOption;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The options of a dropdown or autocomplete widget; the chosen one is marked. When the server has
 * more options than it sent, a last row says so. Extras map an option value to a second line.
 */
public class DropdownAdapter extends RecyclerView.Adapter<DropdownAdapter.OptionHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public Context context;
    public OnItemClickListener listener;
    public ArrayList<RBDropdownOption> items = new ArrayList<>();
    public HashMap<String, Object> extras = new HashMap<>();
    public int mode;
    public boolean hasOptions;

    public DropdownAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ArrayList<RBDropdownOption> getItems() {
        return items;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setHasOptions(boolean hasOptions) {
        this.hasOptions = hasOptions;
    }

    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasOptions ? 1 : 0);
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_listitem_rb_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        if (position == items.size()) {
            holder.title.setText(R.string.rb_dropdown_more_options);
            holder.title.setSelected(false);
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.desc.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        RBDropdownOption option = items.get(position);
        holder.title.setText(option.label);
        holder.title.setSelected(option.selected);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, option.selected ? R.drawable.ic_rb_option_selected : 0, 0);
        Object extra = extras.get(option.value);
        holder.desc.setVisibility(extra == null ? View.GONE : View.VISIBLE);
        holder.desc.setText(extra == null ? null : String.valueOf(extra));
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    public static class OptionHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView desc;

        public OptionHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_title);
            desc = itemView.findViewById(R.id.text_desc_1);
        }
    }
}
