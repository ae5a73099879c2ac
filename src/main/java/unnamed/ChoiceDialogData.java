package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBTableMeta;

/** The choices of how to add a record (a table's add settings), as the rows of a dialog. */
public class ChoiceDialogData extends ListItemsAdapter<RBTableMeta.RBTableAddSetting> {
    public String title;

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_listitem_rb_choice, parent, false);
        ((TextView) view.findViewById(R.id.text_title)).setText(getItem(position).getTitle());
        ((TextView) view.findViewById(R.id.text_desc_1)).setText(getItem(position).getDesc());
        return view;
    }
}
