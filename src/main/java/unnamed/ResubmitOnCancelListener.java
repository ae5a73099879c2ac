/*
 * Handles the cancel button of the workflow warning dialog by sending the acknowledgement that
 * RbRequestCallback held back. The body is a new JSON object built from text that embeds the
 * stored response and "0", the same body the callback sends when nothing takes over.
 */
package unnamed;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ResubmitOnCancelListener implements DialogInterface.OnClickListener {

    public final RbRequestCallback handler;
    public final JSONObject response;

    public ResubmitOnCancelListener(RbRequestCallback handler, JSONObject response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            handler.fragment.sendResponse(new AuthRequest(handler.item,
                    new JSONObject(StringDecoder.decode(new byte[]{}) + response.toString() + StringDecoder.decode(new byte[]{}) + "0" + StringDecoder.decode(new byte[]{})),
                    AuthRequest.TYPE_DEFAULT));
        } catch (JSONException e) {
            // If the built text does not parse, the JSONException is printed and passed to the
            // callback's onFailure, which then runs the branch for the item's label.
            e.printStackTrace();
            handler.onFailure(e);
        }
    }
}
