/*
 * Handles the confirm button of the workflow warning dialog. It sets the item flag to whether the
 * check's value equals FormSaveCheck.EXPECTED_VALUE, then resubmits the same action through
 * fetchPdfFor, as the formSave warning lambda does.
 */
package unnamed;

import android.content.DialogInterface;

public class WarningSaveListener implements DialogInterface.OnClickListener {

    public final RbRequestCallback handler;
    public final FormSaveCheck check;

    public WarningSaveListener(RbRequestCallback handler, FormSaveCheck check) {
        this.handler = handler;
        this.check = check;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.item.setFlag(check.getValue().equals(FormSaveCheck.EXPECTED_VALUE));
        handler.fragment.fetchPdfFor(handler.item, handler.actionName);
    }
}
