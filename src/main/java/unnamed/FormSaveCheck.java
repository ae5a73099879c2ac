package unnamed;

import com.rentavel.dragonce.data.model.RBCascadent;
import com.rentavel.dragonce.data.model.RBMobilePage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the backend's reply to a form save or workflow action: 0 done, 1 validation errors
 * (fields in "errors", e.g. a required field left empty), 2 warnings to confirm, 3 values to put
 * back into the form ("update"), 4 nothing changed, 5 the record was changed meanwhile.
 */
public class FormSaveCheck {
    public static final String EXPECTED_VALUE = "1";

    public JSONObject reply;

    public FormSaveCheck(JSONObject reply) {
        this.reply = reply;
    }

    public int checkSave(RBMobilePage page, String formKey) {
        if (reply.optBoolean("modified")) {
            return 5;
        }
        JSONObject errors = reply.optJSONObject("errors");
        if (errors != null && errors.length() > 0) {
            return 1;
        }
        JSONArray warnings = reply.optJSONArray("warnings");
        if (warnings != null && warnings.length() > 0 && !EXPECTED_VALUE.equals(getValue())) {
            return 2;
        }
        if (reply.has("update")) {
            return 3;
        }
        return reply.optBoolean("unchanged") ? 4 : 0;
    }

    public int checkWorkflow(RBMobilePage page) {
        return checkSave(page, page.wId);
    }

    public int countWarnings(int max) {
        JSONArray warnings = reply.optJSONArray("warnings");
        return Math.min(warnings == null ? 0 : warnings.length(), max);
    }

    public String buildWarningMessage(RBMobilePage page, boolean subform, String formKey) {
        StringBuilder message = new StringBuilder();
        JSONArray warnings = reply.optJSONArray("warnings");
        for (int i = 0; warnings != null && i < warnings.length(); i++) {
            message.append(i > 0 ? "\n" : "").append(warnings.optString(i));
        }
        return message.toString();
    }

    public String getValue() {
        return reply.optString("confirm");
    }

    /** The cascades that the action started: pages to close together after it. */
    public ArrayList<RBCascadent> getEntries() throws JSONException {
        ArrayList<RBCascadent> entries = new ArrayList<>();
        JSONArray cascades = reply.optJSONArray("cascade");
        for (int i = 0; cascades != null && i < cascades.length(); i++) {
            entries.add(new RBCascadent(cascades.getJSONArray(i)));
        }
        return entries;
    }
}
