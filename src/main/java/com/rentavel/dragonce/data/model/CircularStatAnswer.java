/*
 * Turns one question definition and its statistic entry into display values. These are a count
 * from a nested answer object, a label, a summary, and an answer whose form depends on the
 * question type.
 */
package com.rentavel.dragonce.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class CircularStatAnswer {
    public int type;

    public int getCount() {
        return count;
    }

    public int count;
    public String label;

    public String getLabel() {
        return label;
    }

    public String getSummary() {
        return summary;
    }

    public String summary;
    public String answer;

    public String getAnswer() {
        return answer;
    }


    /**
     * Types 0 to 2 copy the answer text from statChild. Types 3 and 4 map choice keys to labels
     * and join them. Any other type leaves answer null.
     */
    public CircularStatAnswer(String s, JSONObject questionChild, JSONObject statChild) {



        this.type = questionChild.optInt(StringDecoder.decode(new byte[]{}));
        JSONObject answerJSON = statChild.optJSONObject(StringDecoder.decode(new byte[]{}));
        this.count = answerJSON.optInt(StringDecoder.decode(new byte[]{}));
        answerJSON.optInt(StringDecoder.decode(new byte[]{}));

        this.label  = statChild.optString(StringDecoder.decode(new byte[]{}));
        this.summary = statChild.optString(StringDecoder.decode(new byte[]{}));



        switch (this.type) {
            case 0:
            case 1:
            case 2:
                this.answer = statChild.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));

                break;
            case 3:
            case 4:

                // Example: keys [a, b] with labels mapping a to Yes and b to No give Yes,
                // separator, No. The separator goes only between items, and a key with no label
                // adds an empty string. A null key array leaves answer at its decoded start value.
                JSONObject chooseLabels = questionChild.optJSONObject(StringDecoder.decode(new byte[]{}));
                JSONArray choiceKeys = statChild.optJSONArray(StringDecoder.decode(new byte[]{}));
                this.answer = StringDecoder.decode(new byte[]{});
                if (choiceKeys != null) {
                    for (int i = 0; i < choiceKeys.length(); i++) {
                        String one = choiceKeys.optString(i);
                        this.answer = this.answer + chooseLabels.optString(one);
                        if (i != choiceKeys.length() - 1) {
                            answer = this.answer + StringDecoder.decode(new byte[]{});

                        }
                    }
                }

                break;
        }

    }






}
