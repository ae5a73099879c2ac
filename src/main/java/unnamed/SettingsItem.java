/*
 * SettingsItem holds a setting's name, label and a raw JSON string, and reads or edits values
 * inside that string on demand, parsing it again on every call instead of keeping a parsed object.
 * Most readers catch parse errors and return a fixed fallback chosen per method (true, false,
 * null, 0, -1 or a shared deadline default), so a caller cannot tell a missing key from unreadable
 * JSON. The item crosses Android component boundaries through Parcelable as its three strings in a
 * fixed order. The nested JsonWrapper subclasses each parse a JSON string once in their
 * constructor and copy selected values into public fields; RuleConfig is Parcelable as well and
 * writes a subset of its fields.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsItem implements Parcelable {
    public String name;
    public String label;
    /**
     * Raw JSON text that every accessor below parses; it may be null, which getDetails, isActive,
     * putSetting and toQueryString guard against and the other accessors do not.
     */
    public String jsonData;

    public SettingsItem() {
    }

    /**
     * name and label are read with getString, so a missing one throws JSONException; the catch
     * only prints it, leaving that field and every later field null. For example, if label is
     * absent, name is set but label and jsonData stay null. jsonData is copied only when its key
     * exists, and getString coerces a nested object or number to its JSON text.
     */
    public SettingsItem(JSONObject data) {
        try {
            name = data.getString(StringDecoder.decode(new byte[]{}));
            label = data.getString(StringDecoder.decode(new byte[]{}));
            if (data.has(StringDecoder.decode(new byte[]{}))) {
                jsonData = data.getString(StringDecoder.decode(new byte[]{}));
            } else {
                jsonData = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every field.
     */
    public SettingsItem(Parcel in) {
        name = in.readString();
        label = in.readString();
        jsonData = in.readString();
    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild items from a Parcel.
     */
    public static final Creator<SettingsItem> CREATOR = new Creator<SettingsItem>() {
        @Override
        public SettingsItem createFromParcel(Parcel in) {
            return new SettingsItem(in);
        }

        @Override
        public SettingsItem[] newArray(int size) {
            return new SettingsItem[size];
        }
    };

    /**
     * Starts from an empty object when jsonData is null, takes the nested object under a fixed key
     * (optJSONObject also returns null when that value is not an object, so a fresh one replaces
     * it), stores key and value, then serialises the whole tree back into jsonData. With jsonData
     * null, putSetting("a", "b") leaves a one-entry nested object holding a:b. A repeated key
     * overwrites the earlier value; malformed jsonData leaves the item unchanged.
     */
    public void putSetting(String key, String value) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData == null ? "{}" : jsonData);
            JSONObject details = jsonObject.optJSONObject(StringDecoder.decode(new byte[]{}));
            if (details == null) details = new JSONObject();
            details.put(key, value);
            jsonObject.put(StringDecoder.decode(new byte[]{}), details);
            jsonData = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The broad catch also covers a missing nested object: optJSONObject yields null, the chained
     * put throws NullPointerException, and jsonData stays as it was.
     */
    public void setFlag(boolean flag) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (flag) {
                jsonObject.optJSONObject(StringDecoder.decode(new byte[]{})).put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            } else {
                jsonObject.optJSONObject(StringDecoder.decode(new byte[]{})).put(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            }
            jsonData = jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null jsonData is read as an empty object, so a missing key gives false; true comes back
     * only when the text cannot be parsed.
     */
    public boolean isActive() {
        try {
            JSONObject obj = new JSONObject(jsonData == null ? "{}" : jsonData);
            boolean active = obj.optBoolean(StringDecoder.decode(new byte[]{}));
            return active;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * optString gives an empty string for a missing key; the broad catch means a null jsonData or
     * a parse error falls through to the decoded fallback.
     */
    public String getText() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            return obj.optString(StringDecoder.decode(new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringDecoder.decode(new byte[]{});
    }

    /**
     * The returned object comes from a fresh parse, so changing it does not touch jsonData; use
     * putSetting to store a change.
     */
    public JSONObject getDetails() {
        try {
            JSONObject obj = new JSONObject(jsonData == null ? "{}" : jsonData);
            return obj.optJSONObject(StringDecoder.decode(new byte[]{}));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a string from the nested object; if that object is missing, the NullPointerException
     * from the chained call is caught by the broad catch and null is returned.
     */
    public String getTitle() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            return obj.optJSONObject(StringDecoder.decode(new byte[]{})).optString(StringDecoder.decode(new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getDescription() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            return obj.optJSONObject(StringDecoder.decode(new byte[]{})).optString(StringDecoder.decode(new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The integer under the mode key defaults to -1. Mode 1 reads a text under another key,
     * falling back to the string resource when that key is absent; 0, -1 and any other value
     * return the resource directly. Only JSONException is caught here.
     */
    public String getMessage() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            int msg = obj.optInt(StringDecoder.decode(new byte[]{}), -1);
            String def = App.getInstance().getString(R.string.rb_workflow_edge_confirm_default_message);
            if (msg == 0) {
                return def;
            } else if (msg == 1) {
                return new JSONObject(jsonData).optString(StringDecoder.decode(new byte[]{}), def);
            }
            return def;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return StringDecoder.decode(new byte[]{});
    }

    /**
     * Missing timestamp key gives 0; because only JSONException is caught, a missing nested object
     * throws NullPointerException to the caller.
     */
    public long getTimestamp() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            return obj.optJSONObject(StringDecoder.decode(new byte[]{})).optLong(StringDecoder.decode(new byte[]{}), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup as getTimestamp but for an int, with 0 for a missing key and the same behaviour
     * when the nested object is absent.
     */
    public int getCount() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            return obj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{}), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * opt returns the raw value, which can be a String, Number, Boolean, JSONObject, JSONArray,
     * JSONObject.NULL or null; every exception is dropped without logging.
     */
    public Object getValue() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            return obj.opt(StringDecoder.decode(new byte[]{}));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Only JSONException is caught, so unlike getTitle a missing nested object throws
     * NullPointerException instead of returning null.
     */
    public String getHint() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            return obj.optJSONObject(StringDecoder.decode(new byte[]{})).optString(StringDecoder.decode(new byte[]{}));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * -1 is returned both for a missing key and for unparseable JSON, so callers treat -1 as no
     * priority set.
     */
    public int getPriority() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            return obj.optJSONObject(StringDecoder.decode(new byte[]{})).optInt(StringDecoder.decode(new byte[]{}), -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public long getDeadline() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            // A missing key takes the -1 default and so also ends up as Limits.defaultDeadline;
            // for example -5 becomes the default while 0 is returned as 0.
            long deadline = obj.optJSONObject(StringDecoder.decode(new byte[]{}))
                    .optLong(StringDecoder.decode(new byte[]{}), -1);
            // negative or missing values fall back to the shared default
            return deadline < 0 ? Limits.defaultDeadline : deadline;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Limits.defaultDeadline;
    }

    /**
     * Unlike getDeadline there is no substitution: a missing key, a parse error and any stored
     * negative value all reach the caller unchanged.
     */
    public long getElapsed() {
        try {
            JSONObject obj = new JSONObject(jsonData);
            long elapsed = obj.optJSONObject(StringDecoder.decode(new byte[]{}))
                    .optLong(StringDecoder.decode(new byte[]{}), -1);
            return elapsed;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Top-level lookup with the caller's key: an empty string when the key is missing, null when
     * parsing fails.
     */
    public String getString2(String s) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return jsonObject.optString(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The item's data as the query of a local page's URL. */
    public String toQueryString() {
        try {
            // URLEncoder applies form encoding, so spaces become '+' rather than %20; {"a":1}
            // becomes ?%7B%22a%22%3A1%7D and a null jsonData gives a bare "?". UTF-8 is always
            // supported, so the catch is not reached in practice.
            return "?" + URLEncoder.encode(jsonData == null ? "" : jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Reads a label stored inside jsonData, which is separate from the label field filled by the
     * constructors.
     */
    public String getLabel() {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return jsonObject.optString(StringDecoder.decode(new byte[]{}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getLabel with a different key, except that exceptions are dropped without logging.
     */
    public String getCaption() {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return jsonObject.optString(StringDecoder.decode(new byte[]{}));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A missing key and a parse error both give false.
     */
    public boolean isVisible() {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return jsonObject.optBoolean(StringDecoder.decode(new byte[]{}));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * has() is true even when the stored value is JSON null, so this differs from checking
     * optString for emptiness.
     */
    public boolean hasKey() {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return jsonObject.has(StringDecoder.decode(new byte[]{}));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing key gives false, but a parse error gives true, the reverse of isVisible's
     * fallback.
     */
    public boolean isLocked() {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return jsonObject.optBoolean(StringDecoder.decode(new byte[]{}));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: name, label, jsonData.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(label);
        dest.writeString(jsonData);
    }

    /**
     * caption and meta are top-level strings; meta is itself parsed as JSON to find text. If meta
     * is not JSON, including the empty string optString gives for a missing key, the JSONException
     * is printed and text stays null.
     */
    public static class Link extends JsonWrapper {

        public String caption;
        public String meta;
        public String text;

        public Link(String json) {
            super(json);
            if (json != null) {
                // If the input was not valid JSON, JsonWrapper left this.json null and this call
                // throws NullPointerException out of the constructor.
                this.json.optString(StringDecoder.decode(new byte[]{}));
                caption = this.json.optString(StringDecoder.decode(new byte[]{}));
                meta = this.json.optString(StringDecoder.decode(new byte[]{}));

                try {
                    JSONObject dt = new JSONObject(meta);
                    text = dt.optString(StringDecoder.decode(new byte[]{}));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Base for the nested wrappers: json stays null when the input is null or cannot be parsed,
     * and subclasses check the input string rather than this.json before using it.
     */
    public static class JsonWrapper {

        public JSONObject json;

        public JsonWrapper(String json) {
            if (json != null)
                try {
                    this.json = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * The code value is itself a JSON string that becomes the option; if it is not valid JSON the
     * JSONException propagates out of this constructor.
     */
    public static class Dropdown extends JsonWrapper {

        public DropdownOption option;
        public String title;
        public String type, code;

        public Dropdown(Context context, String json) throws JSONException {
            super(json);
            if (json != null) {
                code = this.json.optString(StringDecoder.decode(new byte[]{}));
                type = this.json.optString(StringDecoder.decode(new byte[]{}));
                this.json.optString(StringDecoder.decode(new byte[]{}));
                title = this.json.optString(StringDecoder.decode(new byte[]{}));

                option = new DropdownOption(context, code);

                JsonConverter2.toMap(type, null);
            }
        }

        public DropdownOption getOption() {
            return option;
        }

        public static class DropdownOption {

            public String text;

            /**
             * Parses the option text with new JSONObject, so an empty or non-JSON string throws
             * JSONException to the Dropdown constructor; text is an empty string when its key is
             * absent.
             */
            public DropdownOption(Context context, String json) throws JSONException {

                JSONObject jsonObject = new JSONObject(json);

                jsonObject.optInt(StringDecoder.decode(new byte[]{}), -1);
                jsonObject.optString(StringDecoder.decode(new byte[]{}));
                text = jsonObject.optString(StringDecoder.decode(new byte[]{}));
                jsonObject.optInt(StringDecoder.decode(new byte[]{}), 0);
                jsonObject.optInt(StringDecoder.decode(new byte[]{}), Integer.MAX_VALUE);
                jsonObject.optInt(StringDecoder.decode(new byte[]{}), 0);
                jsonObject.optString(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.string.rb_dropdown_no_result));
            }

            public String getLabel() {
                return text;
            }

        }
    }

    /**
     * kind holds the option's JSON and mode is handed to JsonConverter2.toMap to fill extras; a
     * kind that is not JSON makes SelectorOption throw JSONException out of this constructor.
     */
    public static class Selector extends JsonWrapper {

        public SelectorOption option;
        public String start, end;
        public String kind;
        public String mode;
        public HashMap<String, Object> extras;

        public Selector(Context context, String json) throws JSONException {
            super(json);
            if (json != null) {
                kind = this.json.optString(StringDecoder.decode(new byte[]{}));
                mode = this.json.optString(StringDecoder.decode(new byte[]{}));
                start = this.json.optString(StringDecoder.decode(new byte[]{}));
                end = this.json.optString(StringDecoder.decode(new byte[]{}));

                option = new SelectorOption(context, kind);
                extras = JsonConverter2.toMap(mode, null);
            }
        }

        public static class SelectorOption {

            public String label;
            public int position, minLength, width;
            public boolean selected;
            public String key, hint, unit;

            /**
             * Defaults when keys are absent: position -1, selected false, width Integer.MAX_VALUE,
             * minLength 0, and hint taken from the string resource through App.getResourceString.
             */
            public SelectorOption(Context context, String json) throws JSONException {

                JSONObject jsonObject = new JSONObject(json);

                position = jsonObject.optInt(StringDecoder.decode(new byte[]{}), -1);
                key = jsonObject.optString(StringDecoder.decode(new byte[]{}));
                label = jsonObject.optString(StringDecoder.decode(new byte[]{}));
                // selected is true only for the integer 1; a stored 2 or a missing key both give
                // false.
                selected = jsonObject.optInt(StringDecoder.decode(new byte[]{}), 0) == 1;
                width = jsonObject.optInt(StringDecoder.decode(new byte[]{}), Integer.MAX_VALUE);
                minLength = jsonObject.optInt(StringDecoder.decode(new byte[]{}), 0);
                hint = jsonObject.optString(StringDecoder.decode(new byte[]{}), App.getInstance().getResourceString(R.string.rb_dropdown_no_result));
                unit = jsonObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            }

            public String getLabel() {
                return label;
            }

        }
    }

    public static class Note extends JsonWrapper {

        public String note;

        /**
         * note is an empty string when its key is missing; a malformed input leaves this.json null
         * and the optString call throws NullPointerException.
         */
        public Note(String json) {
            super(json);
            if (json != null) {
                note = this.json.optString(StringDecoder.decode(new byte[]{}));
            }
        }

    }

    public static class Rule extends JsonWrapper {

        public RuleConfig config;
        public String title;
        public String subtitle;
        public String configJson;

        /**
         * title, subtitle and configJson each have a fallback for a missing key; configJson is
         * then parsed into config, and a value that is not JSON throws JSONException to the
         * caller.
         */
        public Rule(String json) throws JSONException {
            super(json);
            if (json != null) {
                title = this.json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                subtitle = this.json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                configJson = this.json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

                config = new RuleConfig(configJson);
            }

        }

        public static class RuleConfig implements Parcelable {

            public static final Creator<RuleConfig> CREATOR = new Creator<RuleConfig>() {
                @Override
                public RuleConfig createFromParcel(Parcel in) {
                    return new RuleConfig(in);
                }

                @Override
                public RuleConfig[] newArray(int size) {
                    return new RuleConfig[size];
                }
            };
            public JSONArray extras;
            public JSONArray items;
            public JSONArray tags;
            public boolean visible;
            public boolean enabled;
            public boolean required;
            public String name, hint;
            public boolean multiline;
            public boolean flagged;
            public boolean ruleFixed;
            public JSONObject extra;
            public JSONObject defaultRule;
            public JSONObject json;

            /**
             * Gives name and hint fallback values; the JSON constructor calls this first so both
             * are set even if later lookups are skipped.
             */
            public RuleConfig() {
                name = StringDecoder.decode(new byte[]{});
                hint = StringDecoder.decode(new byte[]{});
            }

            public RuleConfig(String json) throws JSONException {
                this();
                this.json = new JSONObject(json);
                // items and tags start as empty arrays so they are non-null when their keys are
                // absent; extras has no such default and stays null.
                items = new JSONArray();
                tags = new JSONArray();

                name = this.json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
                enabled = this.json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                        .equals(StringDecoder.decode(new byte[]{}));
                // isNull is true for an absent key and for JSON null, so the array is replaced
                // only when a real value exists; optJSONArray still returns null if that value is
                // not an array.
                if (!this.json.isNull(StringDecoder.decode(new byte[]{})))
                    items = this.json.optJSONArray(StringDecoder.decode(new byte[]{}));

                if (!this.json.isNull(StringDecoder.decode(new byte[]{})))
                    tags = this.json.optJSONArray(StringDecoder.decode(new byte[]{}));

                if (!this.json.isNull(StringDecoder.decode(new byte[]{}))) {
                    extras = this.json.optJSONArray(StringDecoder.decode(new byte[]{}));
                }

                visible = this.json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                        .equals(StringDecoder.decode(new byte[]{}));
                required = this.json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                        .equals(StringDecoder.decode(new byte[]{}));
                hint = this.json.optString(StringDecoder.decode(new byte[]{}));
                // multiline is the inverse of an equality test, so it is true for every stored
                // value except the one matched.
                multiline = !this.json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                        .equals(StringDecoder.decode(new byte[]{}));
                flagged = this.json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                        .equals(StringDecoder.decode(new byte[]{}));
                ruleFixed = this.json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}))
                        .equals(StringDecoder.decode(new byte[]{}));
                extra = this.json.optJSONObject(StringDecoder.decode(new byte[]{}));
                defaultRule = this.json.optJSONObject(StringDecoder.decode(new byte[]{}));
            }

            /**
             * Reads json, name, enabled, items, tags, visible, required, hint and multiline in
             * writeToParcel's order; extras, flagged, ruleFixed, extra and defaultRule are not in
             * the parcel and come back null or false. A JSONException stops reading partway,
             * leaving the remaining fields at their defaults.
             */
            public RuleConfig(Parcel in) {
                try {
                    this.json = new JSONObject(in.readString());
                    name = in.readString();
                    enabled = in.readInt() == 1;
                    this.items = new JSONArray(in.readString());
                    tags = new JSONArray(in.readString());
                    visible = in.readInt() == 1;
                    required = in.readInt() == 1;
                    hint = in.readString();
                    multiline = in.readInt() == 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Requires json, items and tags to be non-null, since toString is called on each; the
             * order written here must match the Parcel constructor.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(json.toString());
                dest.writeString(name);
                dest.writeInt(enabled ? 1 : 0);
                dest.writeString(this.items.toString());
                dest.writeString(tags.toString());
                dest.writeInt(visible ? 1 : 0);
                dest.writeInt(required ? 1 : 0);
                dest.writeString(hint);
                dest.writeInt(multiline ? 1 : 0);
            }
        }
    }
}
