package unnamed;

import android.content.Context;

import com.rentavel.dragonce.R;

/**
 * The question asked before media goes out without anyone tagged.
 */
public class ConfirmDialogUtils {

    public interface ConfirmCallback extends ConfirmDialog.ConfirmCallback {
    }

    public static void show(Context context, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.showConfirmDialog(context, context.getString(R.string.send_without_tag_title),
                context.getString(R.string.send_without_tag_message), callback);
    }
}
