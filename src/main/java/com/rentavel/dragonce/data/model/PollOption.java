/*
 * Holds one poll option as Poll.getOptions builds it: its text, its vote count, whether the
 * current user chose it, and a raw JSON array that parseChoiceIds turns into a set of strings,
 * keeping the ids read so far if parsing fails.
 */
package com.rentavel.dragonce.data.model;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.StringDecoder;

public class PollOption {
  public String optionId;

  public String text = StringDecoder.decode(new byte[]{});

  public int voteCount;

  public boolean selected;

  public String choiceIdsJson;

  public HashSet<String> parseChoiceIds() {
    HashSet<String> set = new HashSet<>();
    try {
      JSONArray ar = new JSONArray(choiceIdsJson);
      for (int i = 0; i < ar.length(); i++) {
        set.add((String) ar.get(i));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return set;
  }
}
