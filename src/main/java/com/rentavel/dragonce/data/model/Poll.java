/*
 * Stores one poll, keyed by sub, uid, cid and poid, as a database row and turns its raw JSON
 * fields into options. The four-argument constructor fills the basic data from a first payload.
 * updateFromJson refreshes the fields that change, including the raw option strings opJSON, opSeq
 * and myChoice. getOptions parses those three strings into PollOption objects in display order,
 * and parseMmArray parses mm_array into a set of strings.
 */
package com.rentavel.dragonce.data.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

@DatabaseTable
public class Poll {

  @DatabaseField(generatedId = true)
  public int id;

  /**
   * sub, uid, cid and poid together form one unique combination in the table, so an account stores
   * a given poll only once.
   */
  @DatabaseField(uniqueCombo = true)
  public String sub;

  @DatabaseField(uniqueCombo = true)
  public String uid;

  @DatabaseField(uniqueCombo = true)
  public String cid;
  @DatabaseField(uniqueCombo = true)
  public String poid;

  @DatabaseField
  public String question;

  @DatabaseField
  public int question_type;

  @DatabaseField
  public String creator_name;

  @DatabaseField
  public boolean voted;

  /**
   * Only the value 1 makes the JSON readers load a closed time; other values leave the closed_time
   * fields as they are.
   */
  @DatabaseField
  public int cd;

  @DatabaseField
  public int my;

  /**
   * Each time is kept as whole seconds plus a microsecond part, both read from one nested JSON
   * object.
   */
  @DatabaseField
  public long creation_time_sec;
  @DatabaseField
  public long creation_time_usec;
  @DatabaseField
  public long last_edit_time_sec;
  @DatabaseField
  public long last_edit_time_usec;

  @DatabaseField(canBeNull = true)
  public long last_poll_time_sec;
  @DatabaseField(canBeNull = true)
  public long last_poll_time_usec;

  @DatabaseField(canBeNull = true)
  public int released;

  @DatabaseField(canBeNull = true)
  public long closed_time_sec;
  @DatabaseField(canBeNull = true)
  public long closed_time_usec;

  @DatabaseField(canBeNull = true)
  public String mm_array;

  @DatabaseField(canBeNull = true)
  public String opSeq;

  @DatabaseField(canBeNull = true)
  public String opJSON;

  @DatabaseField(canBeNull = true)
  public int no_of_choice;

  @DatabaseField(canBeNull = true)
  public String myChoice;

  @DatabaseField
  public boolean hidden;

  public Poll() {
  }

  /**
   * Parses mm_array as a JSON array of strings; a parse error is logged and the set collected so
   * far is returned, and a non-string element makes the cast throw ClassCastException.
   */
  public HashSet<String> parseMmArray() {
    HashSet<String> set = new HashSet<>();
    try {
      JSONArray ar = new JSONArray(mm_array);
      for (int i = 0; i < ar.length(); i++) {
        set.add((String) ar.get(i));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return set;
  }

  public ArrayList<PollOption> getOptions() {

    ArrayList<PollOption> optionsArrayList = new ArrayList<>();

    // Without option data it returns an empty list and never looks at opSeq or myChoice.
    if (opJSON == null || opJSON.length() == 0) return optionsArrayList;

    JSONObject jsonMap = new JSONObject();
    JSONArray jsonArrayOpSeq = new JSONArray();
    JSONArray jsonMyChoice = new JSONArray();

    // The three strings are parsed in this order inside one try, so a failure skips the rest: bad
    // opJSON or opSeq leaves no options, while bad myChoice only loses the selections.
    try {
      jsonMap = new JSONObject(this.opJSON);
      jsonArrayOpSeq = new JSONArray(this.opSeq);
      jsonMyChoice = new JSONArray(this.myChoice);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Used as a set of the chosen option ids; only the keys are read.
    HashMap<String, String> selectedMap = new HashMap<>();
    for (int i = 0; i < jsonMyChoice.length(); i++) {
      selectedMap.put(jsonMyChoice.optString(i), StringDecoder.decode(new byte[]{}));
    }

    // Options follow the order in opSeq, not the key order of opJSON; each id from opSeq is looked
    // up in opJSON.
    for (int i = 0; i < jsonArrayOpSeq.length(); i++) {
      PollOption option = new PollOption();
      option.optionId = jsonArrayOpSeq.optString(i);

      JSONObject opObject = jsonMap.optJSONObject(option.optionId);
      opObject.optInt(StringDecoder.decode(new byte[]{}), 0);
      option.text = opObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
      JSONArray casters = opObject.optJSONArray(StringDecoder.decode(new byte[]{}));
      // The vote count is the length of the caster array, or 0 when that array is absent.
      option.voteCount = casters == null ? 0 : casters.length();
      option.choiceIdsJson = opObject.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
      option.selected = selectedMap.containsKey(option.optionId);

      optionsArrayList.add(option);
    }

    return optionsArrayList;
  }

  /**
   * Refreshes the changing poll data in place, leaving the key fields, voted and hidden alone; a
   * missing plain field is overwritten with its default, while the nested time objects are applied
   * only when present.
   */
  public void updateFromJson(JSONObject json) {
    myChoice = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    question = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    if (!json.optString("").equals("null")) {
      JSONObject jsonLS = json.optJSONObject(StringDecoder.decode(new byte[]{}));
      if (jsonLS != null) {
        last_poll_time_sec = jsonLS.optLong(StringDecoder.decode(new byte[]{}), 0);
        last_poll_time_usec = jsonLS.optLong(StringDecoder.decode(new byte[]{}), 0);
      }
    } else {
      // When the check above fails, the last poll time is cleared to zero instead of being left as
      // it was.
      last_poll_time_sec = 0;
      last_poll_time_usec = 0;
    }
    question_type = json.optInt(StringDecoder.decode(new byte[]{}), 0);

    opJSON = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    opSeq = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    no_of_choice = json.optInt(StringDecoder.decode(new byte[]{}), 0);
    mm_array = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

    cd = json.optInt(StringDecoder.decode(new byte[]{}), 0);
    my = json.optInt(StringDecoder.decode(new byte[]{}), 0);
    released = json.optInt(StringDecoder.decode(new byte[]{}), 0);
    creator_name = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

    JSONObject jsonCI = json.optJSONObject(StringDecoder.decode(new byte[]{}));
    if (jsonCI != null) {
      creation_time_sec = jsonCI.optLong(StringDecoder.decode(new byte[]{}), 0);
      creation_time_usec = jsonCI.optLong(StringDecoder.decode(new byte[]{}), 0);
    }
    JSONObject jsonLE = json.optJSONObject(StringDecoder.decode(new byte[]{}));
    if (jsonLE != null) {
      last_edit_time_sec = jsonLE.optLong(StringDecoder.decode(new byte[]{}), 0);
      last_edit_time_usec = jsonLE.optLong(StringDecoder.decode(new byte[]{}), 0);
    }

    // The closed time is read only when cd is 1; otherwise the stored closed time stays unchanged.
    if (cd == 1) {
      JSONObject jsonCT = json.optJSONObject(StringDecoder.decode(new byte[]{}));
      if (jsonCT != null) {
        closed_time_sec = jsonCT.optLong(StringDecoder.decode(new byte[]{}), 0);
        closed_time_usec = jsonCT.optLong(StringDecoder.decode(new byte[]{}), 0);
      }
    }
  }

  /**
   * Creates a poll that holds only its key, with sub and uid taken from the credential.
   */
  public Poll(Credential currentCredential, String cid, String poid) {
    this.sub = currentCredential.sub;
    this.uid = currentCredential.uid;
    this.cid = cid;
    this.poid = poid;
  }

  /**
   * Fills the basic data from a first payload; opJSON, opSeq, myChoice and mm_array stay null
   * until updateFromJson runs, so getOptions returns an empty list before that.
   */
  public Poll(Credential currentCredential, String cid, String poid, JSONObject json) {
    this.sub = currentCredential.sub;
    this.uid = currentCredential.uid;
    this.cid = cid;
    this.poid = poid;

    this.question = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    this.question_type = json.optInt(StringDecoder.decode(new byte[]{}), 0);
    this.creator_name = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
    // voted is true only when this field's value equals the decoded constant it is compared with.
    this.voted = json.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
    this.cd = json.optInt(StringDecoder.decode(new byte[]{}), 0);
    this.my = json.optInt(StringDecoder.decode(new byte[]{}), 0);

    JSONObject jsonCI = json.optJSONObject(StringDecoder.decode(new byte[]{}));
    if (jsonCI != null) {
      this.creation_time_sec = jsonCI.optLong(StringDecoder.decode(new byte[]{}), 0);
      this.creation_time_usec = jsonCI.optLong(StringDecoder.decode(new byte[]{}), 0);
    }
    JSONObject jsonLE = json.optJSONObject(StringDecoder.decode(new byte[]{}));
    if (jsonLE != null) {
      this.last_edit_time_sec = jsonLE.optLong(StringDecoder.decode(new byte[]{}), 0);
      this.last_edit_time_usec = jsonLE.optLong(StringDecoder.decode(new byte[]{}), 0);
    }
    if (this.cd == 1) {
      JSONObject jsonCT = json.optJSONObject(StringDecoder.decode(new byte[]{}));
      if (jsonCT != null) {
        this.closed_time_sec = jsonCT.optLong(StringDecoder.decode(new byte[]{}), 0);
        this.closed_time_usec = jsonCT.optLong(StringDecoder.decode(new byte[]{}), 0);
      }
    }
    // hidden is set only here, and is true only when the int field equals 1.
    this.hidden = json.optInt(StringDecoder.decode(new byte[]{}), 0) == 1 ? true : false;
  }
}
