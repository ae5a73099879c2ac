package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBJoinTableDrillDown;

/** The linked tables that a join table row can be drilled down into, as the rows of a dialog. */
public class DrillDownAdapter extends ListItemsAdapter<RBJoinTableDrillDown> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_listitem_rb_choice, parent, false);
        ((TextView) view.findViewById(R.id.text_title)).setText(getItem(position).getDisplayName());
        view.findViewById(R.id.text_desc_1).setVisibility(View.GONE);
        return view;
    }
}
