/*
 * Holds one signed-in account as an ORMLite table row: identity fields, token, feature flags,
 * server paths and a serialized tab order. updateFromJson sets most feature flags by comparing
 * response text fields against fixed strings. setTabOrder turns server tab names into a list
 * filtered by circularEnabled and envEnabled, so those flags should be updated before the tab
 * order is set. getTabOrder rebuilds the list from app resources whenever it is missing or empty.
 * toJson writes two security flags and the mapped tab order back out.
 */
package com.rentavel.dragonce.data.model;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LazyStream;
import unnamed.StringDecoder;

@DatabaseTable
public class Credential implements Serializable {
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Together with uid this forms a unique combination, so the table rejects a second row with
     * the same sub and uid pair.
     */
    @DatabaseField(uniqueCombo = true)
    public String sub;

    @DatabaseField
    public String subName;

    @DatabaseField
    public String email;

    @DatabaseField
    public String token;

    @DatabaseField(uniqueCombo = true)
    public String uid;

    @DatabaseField
    public String uname;

    @DatabaseField
    public boolean guest;

    @DatabaseField
    public int unreadCount;

    @DatabaseField
    public boolean circularEnabled;

    @DatabaseField
    public boolean watermarkEnabled;

    @DatabaseField
    public boolean discussionEnabled;

    @DatabaseField
    public boolean envEnabled;

    @DatabaseField
    public boolean devicePasscodeEnforce;

    @DatabaseField
    public boolean needBiometricUnlock;

    @DatabaseField
    public boolean deviceManagementEnabled;

    @DatabaseField
    public boolean current;

    @DatabaseField
    public boolean codeRedemptionEnabled;

    @DatabaseField
    public int appMode;

    @DatabaseField
    public String path;

    @DatabaseField
    public String slowPath;

    @DatabaseField(canBeNull = true)
    public String rbLocale;

    @DatabaseField(canBeNull = true)
    public String rbToken;

    /**
     * Not annotated, so it is not stored; it reads -1 until setIndex is called.
     */
    public int index = -1;

    @DatabaseField()
    public boolean taskEnabled;

    @DatabaseField(canBeNull = true)
    public String propicFid;

    @DatabaseField
    public String companyLogo;

    @DatabaseField
    public boolean noChangePw;

    /**
     * Stored as a serialized blob, which is why the declared type is the concrete, Serializable
     * ArrayList.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> tabOrder;

    @DatabaseField
    public String provider;

    /**
     * Each flag becomes true only when its response field, or the fallback used when the field is
     * missing, equals a fixed comparison string. Flags not listed here, such as
     * codeRedemptionEnabled, keep their previous values.
     */
    public void updateFromJson(JSONObject response) {
        discussionEnabled = response.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        taskEnabled = response.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        envEnabled = response.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        circularEnabled = response.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        watermarkEnabled = response.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        devicePasscodeEnforce = response.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        needBiometricUnlock = response.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
        deviceManagementEnabled = response.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
    }

    public boolean isCircularEnabled() {
        return circularEnabled;
    }

    public void setNeedBiometricUnlock(boolean needBiometricUnlock) {
        this.needBiometricUnlock = needBiometricUnlock;
    }

    public boolean isNoChangePw() {
        return noChangePw;
    }

    public void setNoChangePw(boolean noChangePw) {
        this.noChangePw = noChangePw;
    }

    public Credential() {

    }

    /**
     * Feature flags start false, index starts at -1, and companyLogo gets a fixed decoded default
     * instead of null.
     */
    public Credential(String sub, String subName, String email, String token, String uid, String uname, Boolean guest, int appMode) {
        this.sub = sub;
        this.subName = subName;
        this.email = email;
        this.token = token;
        this.uid = uid;
        this.uname = uname;
        this.guest = guest;
        this.appMode = appMode;
        this.companyLogo = StringDecoder.decode(new byte[]{});
    }

    public void setPaths(String path, String slowPath) {
        this.path = path;
        this.slowPath = slowPath;
    }

    public void setRbLocale(String rbLocale) {
        this.rbLocale = rbLocale;
    }

    public void setRbToken(String rbToken) {
        this.rbToken = rbToken;
    }

    public String getRbLocale() {
        return rbLocale;
    }

    public String getRbToken() {
        return rbToken;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Always replaces the previous list, and a null array counts as empty. Each entry is
     * recognized through hash and text into an index from 0 to 3. Known entries are stored under
     * fixed names; entry 0 is dropped unless circularEnabled and entry 2 unless envEnabled.
     * Unrecognized names are kept verbatim, so ["x"] gives ["x"].
     */
    public void setTabOrder(JSONArray order) {
        tabOrder = new ArrayList<>();
        if (order != null)
            for (int i = 0; i < order.length(); i++) {
                String tab = order.optString(i);
                // -1 means unrecognized and reaches the default branch below, which keeps the text
                // unchanged.
                int tabIndex = -1;
                // match by hash first, then by text
                switch (tab.hashCode()) {
                    case -1498085729:
                        if (tab.equals("circular"))
                            tabIndex = 0;
                        break;
                    case 3364:
                        if (tab.equals(""))
                            tabIndex = 1;
                        break;
                    case 413653721:
                        if (tab.equals("form_integration"))
                            tabIndex = 2;
                        break;
                    case -567451565:
                        if (tab.equals("contacts"))
                            tabIndex = 3;
                        break;
                }
                switch (tabIndex) {
                    case 0:
                        if (circularEnabled)
                            tabOrder.add(StringDecoder.decode(new byte[]{}));
                        break;
                    case 1:
                        tabOrder.add(StringDecoder.decode(new byte[]{}));
                        break;
                    case 2:
                        if (envEnabled)
                            tabOrder.add(StringDecoder.decode(new byte[]{}));
                        break;
                    case 3:
                        tabOrder.add(StringDecoder.decode(new byte[]{}));
                        break;
                    default:
                        tabOrder.add(tab);
                        break;
                }
            }
        // Runs when nothing survived, either because the input was empty or null or because every
        // entry was filtered out. The list is then refilled from the app_tab_position resource
        // array, where two recognized entries depend on envEnabled and circularEnabled and all
        // other entries are kept.
        if (tabOrder.size() < 1) {
            ArrayList<String> apppositions = new ArrayList<>();
            apppositions.addAll(Arrays.asList(App.getInstance().getResourceStringArray(R.array.app_tab_position)));
            LazyStream.of(apppositions).forEach(tab -> {
                int tabIndex = -1;
                // match by hash first, then by text
                switch (tab.hashCode()) {
                    case 2608:
                        if (tab.equals(""))
                            tabIndex = 0;
                        break;
                    case 66732:
                        if (tab.equals(""))
                            tabIndex = 1;
                        break;
                }
                switch (tabIndex) {
                    case 0:
                        if (envEnabled)
                            tabOrder.add(tab);
                        break;
                    case 1:
                        if (circularEnabled)
                            tabOrder.add(tab);
                        break;
                    default:
                        tabOrder.add(tab);
                        break;
                }
            });
        }
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    /**
     * With checkNull true, a null or empty path is replaced by the app's selected cloud URL; with
     * false, the stored value comes back as is.
     */
    public String getPath(boolean checkNull) {
        return this.checkUrl(checkNull, path);
    }

    public String getSlowPath(boolean checkNull) {
        return this.checkUrl(checkNull, slowPath);
    }

    private String checkUrl(boolean checkNull, String value) {
        if (checkNull)
            return value == null || value.isEmpty() ? App.getInstance().getSelectedCloudUrl() : value;
        return value;
    }

    /**
     * Two credentials match only when uid, sub, email and token are all equal. This object's four
     * fields must be non-null, or the comparison throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Credential) {
            Credential acc = (Credential) obj;
            return this.uid.equals(acc.uid) && this.sub.equals(acc.sub)
                    && this.email.equals(acc.email) && this.token.equals(acc.token);
        }
        return false;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Builds the list on first use by passing an empty array, which goes straight to the resource
     * fallback, so the result depends on the flags at the time of the call.
     */
    public ArrayList<String> getTabOrder() {
        if (tabOrder == null || tabOrder.size() < 1)
            setTabOrder(new JSONArray());
        return tabOrder;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Reads tabOrder directly rather than through getTabOrder, so no rebuild happens here. Four
     * recognized tab names are written out under fixed replacement names, and all others are
     * written verbatim. A JSONException is only printed, so the string returned can lack the keys
     * that were not yet added.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringDecoder.decode(new byte[]{}), devicePasscodeEnforce);
            jsonObject.put(StringDecoder.decode(new byte[]{}), needBiometricUnlock);
            JSONArray tabOrderJSON = new JSONArray();
            LazyStream.of(tabOrder).forEach(
                    tab -> {
                        int tabIndex = -1;
                        // match by hash first, then by text
                        switch (tab.hashCode()) {
                            case 66732:
                                if (tab.equals(""))
                                    tabIndex = 0;
                                break;
                            case 2340:
                                if (tab.equals(""))
                                    tabIndex = 1;
                                break;
                            case 2608:
                                if (tab.equals(""))
                                    tabIndex = 2;
                                break;
                            case 2653:
                                if (tab.equals(""))
                                    tabIndex = 3;
                                break;
                        }
                        switch (tabIndex) {
                            case 0:
                                tabOrderJSON.put(StringDecoder.decode(new byte[]{}));
                                break;
                            case 1:
                                tabOrderJSON.put(StringDecoder.decode(new byte[]{}));
                                break;
                            case 2:
                                tabOrderJSON.put(StringDecoder.decode(new byte[]{}));
                                break;
                            case 3:
                                tabOrderJSON.put(StringDecoder.decode(new byte[]{}));
                                break;
                            default:
                                tabOrderJSON.put(tab);
                                break;
                        }
                    }
            );
            jsonObject.put(StringDecoder.decode(new byte[]{}), tabOrderJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Checks only for null, so an empty path counts as present here, while getPath(true) treats it
     * as missing.
     */
    public boolean hasPath() {
        return path != null;
    }

    public boolean isCodeRedemptionEnabled() {
        return codeRedemptionEnabled;
    }

    public boolean isDeviceManagementEnabled() {
        return deviceManagementEnabled;
    }

    public boolean isDevicePasscodeEnforce() {
        return devicePasscodeEnforce;
    }

    public boolean isDiscussionEnabled() {
        return discussionEnabled;
    }

    /**
     * Mode 0 counts as the default; every other appMode value does not.
     */
    public boolean isDefaultAppMode() {
        return appMode == 0;
    }

    public boolean isEnvEnabled() {
        return envEnabled;
    }

    public boolean isGuest() {
        return guest;
    }


    @Override
    public String toString() {
        // Joins fixed labels with the identity fields; string fields are wrapped in single quotes
        // and guest is written without them.
        return StringDecoder.decode(new byte[]{}) +
                StringDecoder.decode(new byte[]{}) + sub + '\'' +
                StringDecoder.decode(new byte[]{}) + subName + '\'' +
                StringDecoder.decode(new byte[]{}) + email + '\'' +
                StringDecoder.decode(new byte[]{}) + token + '\'' +
                StringDecoder.decode(new byte[]{}) + uid + '\'' +
                StringDecoder.decode(new byte[]{}) + uname + '\'' +
                StringDecoder.decode(new byte[]{}) + guest +
                '}';
    }

    public void setCodeRedemptionEnabled(boolean codeRedemptionEnabled) {
        this.codeRedemptionEnabled = codeRedemptionEnabled;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isNeedBiometricUnlock() {
        return needBiometricUnlock;
    }
}
