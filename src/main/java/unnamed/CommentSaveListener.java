/*
 * Saves the text typed into the comment box as a setting on the handler's item. It then requests
 * the same SAVE fetch that the handler uses for hidden items, so both paths end in one fetchPdfFor
 * call.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.rentavel.dragonce.R;

public class CommentSaveListener implements DialogInterface.OnClickListener {

    public final CommentDialogHandler handler;
    public final View view;

    public CommentSaveListener(CommentDialogHandler handler, View view) {
        this.handler = handler;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.item.putSetting(
                StringDecoder.decode(new byte[]{}),
                ((EditText) view.findViewById(R.id.text_rb_comment)).getText().toString());
        handler.fragment.fetchPdfFor(handler.item, ActionCodes.SAVE);
    }
}
