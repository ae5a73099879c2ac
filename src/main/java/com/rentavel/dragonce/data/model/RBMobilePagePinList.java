/*
 * Holds the pinned pages for one combination of path, uid, sub and env as a single ORMLite row,
 * with pinSeq (key order) and pinList (key to pin) stored as serialized columns. Keys come from
 * RBMobilePagePin.getKey, which joins appId with the page mpId. addPin and removePin keep both
 * collections in step, and updatePin changes only a stored pin's alias and app name. reorderPins
 * replaces the order and drops every pin whose key is missing from the new sequence.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.annimon.stream.Collectors;
import unnamed.LazyStream;

@DatabaseTable(tableName = "rb_pin_list")
public class RBMobilePagePinList {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(uniqueCombo = true)
    public String path;
    @DatabaseField(uniqueCombo = true)
    public String uid;
    @DatabaseField(uniqueCombo = true)
    public String sub;
    @DatabaseField(uniqueCombo = true)
    public String env;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> pinSeq = new ArrayList<>();

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<String, RBMobilePagePin> pinList = new HashMap<>();

    public RBMobilePagePinList() {

    }

    /**
     * Appends to pinSeq without a duplicate check. addPin checks first, so other callers must
     * ensure the key is new.
     */
    public void putPin(String pinKey, RBMobilePagePin pin){
        pinSeq.add(pinKey);
        pinList.put(pinKey, pin);
    }

    public RBMobilePagePin getPin(String appId, String pageMpId){
        String pinKey = RBMobilePagePin.combineKey(appId, pageMpId);
        return pinList.get(pinKey);
    }

    /**
     * Returns false when the key already exists, leaving the list unchanged. A non-empty pageAlias
     * replaces the alias copied from the page.
     */
    public boolean addPin(RBApp app, RBMobilePage page, String pageAlias){
        RBMobilePagePin pin = new RBMobilePagePin(app, page);

        //check uniquenes
        if (pinList.containsKey(pin.getKey())){
            return false;
        }

        if (pageAlias != null && !pageAlias.isEmpty()){
            pin.pageAlias = pageAlias;
        }

        putPin(pin.getKey(), pin);

        return true;
    }
    public boolean updatePin(RBMobilePagePin pin){
        if (!pinList.containsKey(pin.getKey())){
            return false;
        }

        // Only alias and appName are copied onto the stored instance; other fields of the passed
        // pin are ignored. The remove and put use the same key, so the mapping ends up as before.
        RBMobilePagePin tagetPin = pinList.get(pin.getKey());
        tagetPin.pageAlias = pin.pageAlias;
        tagetPin.appName = pin.appName;

        pinList.remove(pin.getKey());
        pinList.put(pin.getKey(), tagetPin);

        return true;
    }
    public boolean reorderPins(ArrayList<String> pinKeySeq){
        // Example: with pins a, b and c and the sequence [c, x, a], pinSeq becomes [c, a] and
        // pinList keeps only c and a. b is dropped and the unknown x is ignored. The method always
        // returns true.
        List<String> seq = LazyStream.of(pinKeySeq).filter(key -> pinList.containsKey(key)).collect(Collectors.toList());
        Map<String, RBMobilePagePin> hash = LazyStream.ofEntries(pinList).filter(e -> seq.contains(e.getKey())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        pinSeq.clear();
        pinSeq.addAll(seq);

        pinList.clear();
        pinList.putAll(hash);

        return true;
    }
    public boolean removePin(RBMobilePagePin pin){
        if (!pinList.containsKey(pin.getKey())){
            return false;
        }

        // ArrayList.remove(Object) drops only the first occurrence of the key.
        pinSeq.remove(pin.getKey());
        pinList.remove(pin.getKey());

        return true;
    }

    /**
     * uid and sub come from the credential, so credential must be non-null.
     */
    public RBMobilePagePinList(String path,Credential credential, String env) {
        this();

        this.path = path;
        this.uid = credential.uid;
        this.sub = credential.sub;
        this.env = env;
    }
}
