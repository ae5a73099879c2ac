package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBJoinTableDetail;

import java.util.ArrayList;

/** The label and value rows of one join table record. */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RowHolder> {
    public ArrayList<RBJoinTableDetail> details;

    public RecordAdapter(ArrayList<RBJoinTableDetail> details) {
        this.details = details;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_listitem_rb_table_mode_five_detail_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.label.setText(details.get(position).getLeftColumn());
        holder.value.setText(details.get(position).getRightColumn());
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView label;
        public final TextView value;

        public RowHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.detail_label);
            value = itemView.findViewById(R.id.detail_value);
        }
    }
}
