/*
 * Parses a widget's runtime JSON into typed fields: flags, an enabled switch, workflow states and
 * per-action comments, display texts, time limits, edit and lock settings, a progress bar and
 * function permissions. The JSON constructor fills every field in one pass and ends with setJson,
 * so toJson, toJsonOrNull, merge and hasExtraData all read the stored string rather than the typed
 * fields. merge replaces flags only when the newer object has some, and overlays the newer
 * top-level JSON keys onto the stored string without re-parsing the other typed fields. RBComment
 * and RBProgressBar are inner (non-static) classes, so each instance holds a reference to an outer
 * RBWidgetRuntimeMeta.
 */
package com.rentavel.dragonce.data.model;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DrawableResources;
import unnamed.LazyStream;
import unnamed.StringDecoder;

public class RBWidgetRuntimeMeta implements Serializable {
    /**
     * stateSaved and stateUnsaved are compared against the lowercased state in getStateText, and
     * the three role constants are matched against act ids in roleTitle.
     */
    public static final String stateSaved = StringDecoder.decode(new byte[] {});
    public static final String stateUnsaved = StringDecoder.decode(new byte[] {});
    public static final String roleHead = StringDecoder.decode(new byte[] {});
    public static final String roleDeputyHead = StringDecoder.decode(new byte[] {});
    public static final String roleSecretary = StringDecoder.decode(new byte[] {});

    /**
     * Holds one Boolean per entry of a JSON array that arrives encoded inside a string;
     * getStatusCode reads only indexes 0 and 1, and merge replaces the whole list.
     */
    public ArrayList<Boolean> flags = new ArrayList<>();
    /**
     * Defaults to true and stays true when its section is absent from the JSON.
     */
    public boolean enabled = true;
    public String workflow;
    public HashMap<String, RBWorkflowMeta> workflowStates = new HashMap<>();
    public String lastWorkflowAct;
    public HashMap<String, RBComment> comments = new HashMap<>();

    public String displayName;
    public String hint;
    /**
     * Filled from a millisecond value divided by 1000 before the int cast, so fractions are
     * dropped: 90500 becomes 90.
     */
    public int limitSeconds;
    public int durationSeconds;
    public String state;
    public String remark;
    public ArrayList<String> actIds = new ArrayList<>();
    public boolean hasEditPerm;
    /**
     * Only set to true together with hasEditPerm, in the constructor's edit-mode step.
     */
    public boolean locked;
    public RBProgressBar progressBar;
    /**
     * A permission missing from this map counts as false in hasFuncPerm.
     */
    public HashMap<String, Boolean> funcPerms = new HashMap<String, Boolean>();

    /**
     * String form of the source JSON; it stays null after the no-argument constructor until
     * setJson is called.
     */
    public String json;

    public RBWidgetRuntimeMeta() {}

    /**
     * Returns a localized title for a known role id and the default string for any other id;
     * roleStr must not be null because equals is called on it.
     */
    public String roleTitle(String roleStr) {
        String title = StringDecoder.decode(new byte[] {});
        if (roleStr.equals(roleHead)) {
            title = App.getInstance().getResourceString(R.string.rb_record_info_current_ou_role_head);
        } else if (roleStr.equals(roleDeputyHead)) {
            title = App.getInstance().getResourceString(R.string.rb_record_info_current_ou_role_deputy_head);
        } else if (roleStr.equals(roleSecretary)) {
            title = App.getInstance().getResourceString(R.string.rb_record_info_current_ou_role_secretary);
        }
        return title;
    }

    public class RBWorkflowMeta implements Serializable {
        public RBWorkflowMeta(JSONObject json, String id) {
            json.optString(StringDecoder.decode(new byte[] {}));
        }
    }

    public class RBComment implements Serializable {
        public HashMap<String, String> texts = new HashMap<>();
        public HashMap<String, String> extras = new HashMap<>();
        public String lastText;
        /**
         * Each key of json maps to an object whose two values are stored under that same key in
         * texts and extras; lastText ends as the text of the last key the iterator yields, and
         * stays null when json has no keys.
         */
        public RBComment(JSONObject json) {
            Iterator<String> iterator = json.keys();
            while(iterator.hasNext()){
                String key = iterator.next();
                JSONObject item = json.optJSONObject(key);
                String text = item.optString(StringDecoder.decode(new byte[] {}));
                String vi = item.optString(StringDecoder.decode(new byte[] {}));
                texts.put(key, text);
                extras.put(key, vi);
                lastText = text;
            }
        }

        public String getText(String key) {
            return texts.get(key);
        }

        public String getLastText() {
            return lastText;
        }
    }

    public class RBProgressBar implements Serializable {
        public int mode;
        public int current;
        public ArrayList<String> titles;
        public ArrayList<ArrayList<String>> stepItems;
        public ArrayList<Integer> values;
        /**
         * If the first check returns early, titles, stepItems and values stay null and mode and
         * current stay 0.
         */
        public RBProgressBar(JSONObject json) {
            if(json.isNull("")||json.isNull("")) return;
            mode = json.optInt(StringDecoder.decode(new byte[] {}), 0);
            titles = new ArrayList<>();
            stepItems = new ArrayList<>();
            values = new ArrayList<>();
            current = 0;
            JSONArray array = json.optJSONArray(StringDecoder.decode(new byte[] {}));
            if(array!=null){
                for (int i=0; i<array.length(); i++){
                    JSONObject sub = array.optJSONObject(i);
                    titles.add(sub.optString(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {})));
                    ArrayList<String> items = new ArrayList<>();
                    JSONArray iArray = sub.optJSONArray(StringDecoder.decode(new byte[] {}));
                    if (iArray != null) {
                        for (int j = 0; j < iArray.length(); j++) {
                            items.add(iArray.optString(j, StringDecoder.decode(new byte[] {})));
                        }
                    }
                    stepItems.add(items);
                    // values is filled only in mode 1, so its indexes line up with titles only
                    // then; step values 10, absent and 30 give [10, 10, 30], and an absent first
                    // value gives 0.
                    if(mode == 1){
                        // a step without its own value repeats the previous one
                        int basic = 0;
                        if(values.size()>0) basic = values.get(values.size()-1);
                        values.add(sub.optInt(StringDecoder.decode(new byte[] {}), basic));
                    }
                    // current ends as the index of the last step marked with cur 1, or 0 when no
                    // step is marked.
                    if(!sub.isNull("cur")&&sub.optInt("cur")==1) current=i;
                }
            }
        }

        public int getCurrentIndex() {
            return current;
        }

        public String getCurrentLabel() {
            String cur = StringDecoder.decode(new byte[] {});
            // Mode 0 pairs the current index with the last index, so current 2 out of 5 titles
            // gives "2", a separator, then "4"; any other mode returns the default string.
            if(mode==1)cur=String.valueOf(values.get(current))+StringDecoder.decode(new byte[] {});
            else if(mode==0)cur=String.valueOf(current)+StringDecoder.decode(new byte[] {})+String.valueOf(titles.size()-1);
            return cur;
        }

        /**
         * In mode 1, index must lie within values; in mode 0 the label is just the index itself.
         */
        public String getLabel(int index) {
            String cur = StringDecoder.decode(new byte[] {});
            if(mode==1)cur=String.valueOf(values.get(index))+StringDecoder.decode(new byte[] {});
            else if(mode==0)cur=String.valueOf(index);
            return cur;
        }

        /**
         * Builds a field name from the mode and the current step, the same way getCurrentLabel
         * does, and returns the int value of the matching static field in DrawableResources.
         */
        public int getLocalizedLabel() {
            String def = StringDecoder.decode(new byte[] {});
            if(mode==1)def=StringDecoder.decode(new byte[] {})+String.valueOf(values.get(current));
            else if(mode==0)def=StringDecoder.decode(new byte[] {})+String.valueOf(current)+StringDecoder.decode(new byte[] {})+String.valueOf(titles.size()-1);
            return App.getStaticIntField(def, DrawableResources.class);
        }

        public ArrayList<String> getTitles() {
            return titles;
        }

        public ArrayList<ArrayList<String>> getSteps() {
            return stepItems;
        }
    }

    /**
     * Only the string is kept, so toJson parses a fresh object on each call and edits to that
     * object never reach this instance.
     */
    public void setJson(JSONObject json) {
        this.json = json.toString();
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json);
    }

    /**
     * Prints the stack trace and returns null when the stored string cannot be parsed; merge and
     * hasExtraData use the result without a null check.
     */
    public JSONObject toJsonOrNull() {
        try {
            return toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overlays keys shallowly, so a nested object in newMeta replaces the stored one whole: stored
     * {a:1, b:2} merged with {b:3} becomes {a:1, b:3}. Throws JSONException if the stored string
     * does not parse.
     */
    public void merge(RBWidgetRuntimeMeta newMeta) throws JSONException {
        // An empty flag list in newMeta keeps the current flags.
        if(newMeta.getFlags().size()>0){
            flags.clear();
            flags.addAll(newMeta.getFlags());
        }

        JSONObject merge = new JSONObject(json);
        JSONObject newJson = newMeta.toJsonOrNull();
        Iterator<String> iterator = newJson.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            merge.put(key, newJson.opt(key));
        }
        setJson(merge);
    }

    /**
     * Reads the sections in turn (flags, enabled, workflow, widget extras, edit mode, progress
     * bar, function permissions), each behind an isNull guard, then calls setJson last so the
     * stored string is the input unchanged. Throws JSONException when a string-encoded array is
     * not valid JSON.
     */
    public RBWidgetRuntimeMeta(JSONObject json) throws JSONException {
        JSONArray array;

        // The "[]" check skips an empty encoded array; each entry becomes true only when it equals
        // one marker string, and every other entry becomes false.
        if(!json.isNull("")&&!json.optString("").equals("[]")){
            String vi = json.optString(StringDecoder.decode(new byte[] {}));
            array = new JSONArray(vi);
            for (int i=0; i<array.length(); i++){
                flags.add(array.optString(i).equals(StringDecoder.decode(new byte[] {})));
            }
        }

        if(!json.isNull("")){
            // enabled turns false only when the value equals one specific string; a missing value
            // falls back to the default and leaves enabled true.
            enabled = !json.optString(StringDecoder.decode(new byte[] {}), StringDecoder.decode(new byte[] {})).equals(StringDecoder.decode(new byte[] {}));
        }

        if(!json.isNull("")){
            JSONObject wf = json.optJSONObject(StringDecoder.decode(new byte[] {}));
            // Each workflow value below is read only when its key is present and not JSON null.
            if(!wf.isNull("workflow")) workflow=wf.optString(StringDecoder.decode(new byte[] {}));
            if(!wf.isNull("sState")){
                JSONObject sState = wf.optJSONObject(StringDecoder.decode(new byte[] {}));
                Iterator<String> iterator = sState.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    RBWorkflowMeta w = new RBWorkflowMeta(sState.optJSONObject(key), key);
                    workflowStates.put(key, w);
                }
            }
            if(!wf.isNull("lastWFAct")) lastWorkflowAct = wf.optString(StringDecoder.decode(new byte[] {}));
            // Each key of the action-comment object gets its own RBComment, stored in comments
            // under that key.
            if(!wf.isNull("actComment")){
                JSONObject aComment = wf.optJSONObject(StringDecoder.decode(new byte[] {}));
                Iterator<String> iterator = aComment.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    RBComment comment = new RBComment(aComment.optJSONObject(key));
                    comments.put(key, comment);
                }
            }
        }

        if(!json.isNull("")){
            JSONObject widget = json.optJSONObject(StringDecoder.decode(new byte[] {}));
            if(!widget.isNull("")){
                JSONObject extra = widget.optJSONObject(StringDecoder.decode(new byte[] {}));
                if(!extra.isNull("")) displayName=extra.optString(StringDecoder.decode(new byte[] {}));
                if(!extra.isNull("")) hint=extra.optString(StringDecoder.decode(new byte[] {}));
                if(!extra.isNull("let")) limitSeconds=(int)(extra.optLong(StringDecoder.decode(new byte[] {}))/1000L);
                if(!extra.isNull("")) durationSeconds=(int)(extra.optLong(StringDecoder.decode(new byte[] {}))/1000L);
                if(!extra.isNull("state")) state=extra.optString(StringDecoder.decode(new byte[] {}));
                if(!extra.isNull("")){
                    JSONObject wInfo = extra.optJSONObject(StringDecoder.decode(new byte[] {}));
                    if(!wInfo.isNull("")) remark=wInfo.optString(StringDecoder.decode(new byte[] {}));
                    // Act ids arrive the same way as flags, as a JSON array encoded in a string,
                    // and are kept in order for joinRoleNames.
                    if(!wInfo.isNull("")&&!wInfo.optString("").equals("[]")){
                        String vi = wInfo.optString(StringDecoder.decode(new byte[] {}));
                        array = new JSONArray(vi);
                        for (int i=0; i<array.length(); i++){
                            actIds.add(array.optString(i));
                        }
                    }
                }
            }
            if(!widget.isNull("")) {
                JSONObject dObject = widget.optJSONObject(StringDecoder.decode(new byte[] {}));
                if(!dObject.isNull("")){
                    String vi=dObject.getString(StringDecoder.decode(new byte[] {}));
                    // Mode "1" means editable and unlocked, and mode "2" means editable and
                    // locked; any other value leaves both hasEditPerm and locked false.
                    if(vi.equalsIgnoreCase("1")) {
                        hasEditPerm=true;
                        locked=false;
                    }else if(vi.equalsIgnoreCase("2")) {
                        hasEditPerm=true;
                        locked=true;
                    }
                }
            }
            if(!widget.isNull("") && !widget.isNull("")){
                // The whole widget object is passed in, because RBProgressBar reads its step array
                // and mode directly from it; otherwise progressBar stays null.
                progressBar = new RBProgressBar(widget);
            }
        }

        if(!json.isNull("funcPerm")){
            JSONObject funcPerm = json.optJSONObject(StringDecoder.decode(new byte[] {}));
            // Stores every key of the function-permission object; optBoolean turns a value it
            // cannot read as a boolean into false.
            LazyStream.ofIterator(funcPerm.keys()).forEach(p->{
                funcPerms.put(p,funcPerm.optBoolean(p, false));
            });
        }

        setJson(json);
    }

    /**
     * Joins the role titles with a separator between them but not after the last, so three ids
     * give t1, separator, t2, separator, t3; with no ids the default string is returned.
     */
    public String joinRoleNames(){
        String ret = StringDecoder.decode(new byte[] {});
        if(actIds.size()>0)
            for (int i=0; i<actIds.size(); i++){
                if (i+1<actIds.size()){
                    ret += roleTitle(actIds.get(i))+StringDecoder.decode(new byte[] {});
                }else{
                    ret += roleTitle(actIds.get(i));
                }
            }
        return ret;
    }

    public String getDisplayName() {
        return displayName;
    }

    public RBProgressBar getProgressBar() {
        return progressBar;
    }

    public ArrayList<Boolean> getFlags() {
        return flags;
    }

    // 1 when the first flag is set or the widget is disabled, otherwise 2 when the second flag is set
    public int getStatusCode() {
        // A disabled widget yields 1 even when the flag list is empty, and the result is 0 when
        // neither case applies.
        if((!flags.isEmpty() && flags.get(0))||!enabled) return 1;
        if(flags.size() > 1 && flags.get(1)) return 2;
        return 0;
    }

    public boolean hasFuncPerm(String perm){
        // An absent permission returns false instead of unboxing a null.
        return funcPerms.containsKey(perm)?funcPerms.get(perm):false;
    }

    public String getWorkflow() {
        return workflow;
    }

    public String getStateText() {
        // The state is lowercased before both comparisons, so "SAVED" and "saved" map to the same
        // text; any other state is returned unchanged.
        if(state==null) return StringDecoder.decode(new byte[] {});
        if(stateSaved.equals(state.toLowerCase())) return App.getInstance().getResourceString(R.string.rb_workflow_state_saved);
        if(stateUnsaved.equals(state.toLowerCase())) return App.getInstance().getResourceString(R.string.rb_workflow_state_unsaved);
        return state;
    }

    public String getLastWorkflowAct() {
        return lastWorkflowAct;
    }

    public HashMap<String, RBComment> getComments() {
        return comments;
    }

    public int getLimitSeconds() {
        return limitSeconds;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public String getRemark() {
        return remark;
    }

    public String getHint() {
        return hint;
    }

    public boolean hasEditPermFlag() {
        return hasEditPerm;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean hasExtraData(){
        // Re-parses the stored string on every call.
        return !toJsonOrNull().isNull(StringDecoder.decode(new byte[] {}));
    }

}
