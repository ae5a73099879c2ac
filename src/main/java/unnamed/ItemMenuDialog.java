package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.DTItem;

/**
 * Long-press menu of a discussion item: copy its text; the topic's owner may also pin or unpin a comment.
 */
public class ItemMenuDialog {

    public interface ItemMenuListener {
        void onCopy(DTItem item);

        void onTogglePin(DTItem item);
    }

    public static void show(Activity activity, final DTItem item, String status, boolean isOwner, boolean shareable,
                            final ItemMenuListener listener) {
        final boolean canPin = isOwner && item instanceof DTItem.Comment;
        String[] items = canPin
                ? new String[]{App.getInstance().getResourceString(R.string.dt_menu_copy),
                App.getInstance().getResourceString(((DTItem.Comment) item).hidden ? R.string.dt_menu_unpin : R.string.dt_menu_pin)}
                : new String[]{App.getInstance().getResourceString(R.string.dt_menu_copy)};
        AppDialog.Builder builder = new AppDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    listener.onCopy(item);
                } else {
                    listener.onTogglePin(item);
                }
            }
        });
        builder.show();
    }
}
