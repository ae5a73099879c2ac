package unnamed;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/** Rows over a list of items; each subclass draws its row in getView. */
public abstract class ListItemsAdapter<T> extends BaseAdapter {
    public ArrayList<T> items = new ArrayList<>();

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
