package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The staff picker's argument templates, one per kind of caller. {@code get} hands out a copy, so a
 * caller can fill in its own values without changing the template.
 */
public class BundleRegistry {
    public static final String STAFF_PICKER = "staffPicker";
    public static final String staffPickerKey = "staffPickerSingle";
    public static final String DEFAULT_KEY = "chatroomMembers";
    public static final String currentKey = "messageTags";
    public static final String UNDECIDED = "circularUndecided";
    public static final String REPLIES = "circularReplies";
    public static final String VIEW_REPLY = "circularViewReply";
    public static final String RECIPIENTS = "circularRecipients";
    public static final String READ = "circularRead";

    public static final Map<String, Bundle> bundles = new HashMap<String, Bundle>() {
        @Override
        public Bundle get(Object key) {
            Bundle template = super.get(key);
            return template == null ? null : new Bundle(template);
        }
    };
    public static final Map<String, Bundle> BUNDLES = bundles;

    static {
        for (String key : new String[]{STAFF_PICKER, staffPickerKey, DEFAULT_KEY, currentKey, UNDECIDED,
                REPLIES, VIEW_REPLY, RECIPIENTS, READ}) {
            bundles.put(key, new Bundle());
        }
    }
}
