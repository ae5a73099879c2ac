/*
 * Responds to a callback either by asking the user for a comment or by saving at once; the
 * accepted argument is not used. When the item is visible, a dialog built from the comment layout
 * is shown, and its OK button hands the inflated view to CommentSaveListener, which stores the
 * text and saves. Cancel only dismisses the dialog. When the item is hidden, it is saved directly
 * with ActionCodes.SAVE.
 */
package unnamed;

import android.view.View;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

public class CommentDialogHandler implements Callback<Object> {

    public final FileUploadFragment fragment;
    public final SettingsItem item;

    public CommentDialogHandler(FileUploadFragment fragment, SettingsItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void accept(Object o) {
        if (item.isVisible()) {
            View dialogLayout = fragment.getLayoutInflater().inflate(R.layout.comp_layout_rb_comment_box, null);
            AppDialog.Builder builder = new AppDialog.Builder(fragment.activity);
            builder.setTitle(App.getInstance().getResourceString(R.string.rb_comment_title));
            builder.setView(dialogLayout);
            builder.setNegativeButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_cancel),null);
            builder.setPositiveButton(App.getInstance().getResourceString(R.string.rb_dialog_btn_ok),
                    new CommentSaveListener(this, dialogLayout));
            builder.show();
        } else {
            fragment.fetchPdfFor(item, ActionCodes.SAVE);
        }
    }
}
