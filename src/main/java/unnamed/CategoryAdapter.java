package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBCalendarCategory;

import java.util.ArrayList;

/** The calendar page's categories with their colours, as the rows of a dialog. */
public class CategoryAdapter extends ListItemsAdapter<RBCalendarCategory> {

    public CategoryAdapter(ArrayList<RBCalendarCategory> categories) {
        this.items = categories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_listitem_rb_calendar_category, parent, false);
        view.findViewById(R.id.category_color).setBackgroundColor(getItem(position).getColor());
        ((TextView) view.findViewById(R.id.category_name)).setText(getItem(position).getName());
        return view;
    }
}
