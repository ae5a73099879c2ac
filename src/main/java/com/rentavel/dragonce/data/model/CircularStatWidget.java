/*
 * Builds a widget description from two JSON objects: the setting object gives the label, the type
 * and the type-specific keys, and the value object gives the numbers or the per-option data. The
 * constructor reads the type first and then branches. Type 2 fills the text value, the enabled
 * flag and four range numbers. Types 3 and 4 build an OptionSequenceMap with one Option per listed
 * title, plus one trailing entry. If the value object is null, only name, label and type are set;
 * public fields and getters then expose the parsed state.
 */
package com.rentavel.dragonce.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class CircularStatWidget {
    public String name;
    public String label;
    public String value;

    /**
     * Fallback for the text value of type 2 widgets when the setting object lacks that key.
     */
    public static final String defaultText = StringDecoder.decode(new byte[]{});
    public double minValue;
    public double maxValue;
    public int type;
    public double startValue;
    public double endValue;
    public boolean enabled;
    /**
     * Created only for types 3 and 4; it stays null for every other type and whenever the value
     * object is null.
     */
    public OptionSequenceMap options;

    static {
        // decoded at class load, result unused
        StringDecoder.decode(new byte[]{});
    }

    public class Option {
        public String title;
        public int position;
        public double weight;

        /**
         * The name argument is not read; every field comes from the value object. Weight stays 0
         * when its key is absent or JSON null, because isNull reports true for both cases.
         */
        public Option(String name, JSONObject value) {
            title = value.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
            position = value.optInt(StringDecoder.decode(new byte[]{}), 0);
            if (!value.isNull(StringDecoder.decode(new byte[]{})))
                weight = value.optDouble(StringDecoder.decode(new byte[]{}), 0);
        }

        public String getTitle() {
            return title;
        }

        public int getPosition() {
            return position;
        }

        public double getWeight() {
            return weight;
        }
    }

    /**
     * Binds SequenceMap to Option, so options can be appended together with the key they were
     * found under.
     */
    public static class OptionSequenceMap extends SequenceMap<Option> {

    }

    public CircularStatWidget(String name, JSONObject setting, JSONObject value) {
        this.name = name;
        this.label = setting.optString(StringDecoder.decode(new byte[]{}));
        this.type = setting.optInt(StringDecoder.decode(new byte[]{}));
        String general = setting.optString(StringDecoder.decode(new byte[]{}));
        String interaction = setting.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{}));
        boolean isGeneral = interaction.equals(StringDecoder.decode(new byte[]{}));

        // Returning here leaves the numbers at 0.0, enabled false, and value and options null.
        if (value == null)
            return;

        // Type values other than 2, 3 and 4 leave the range fields and options at their defaults.
        switch (type) {
            case 2:
                this.value = setting.optString(StringDecoder.decode(new byte[]{}), defaultText);
                enabled = setting.optString(StringDecoder.decode(new byte[]{}), StringDecoder.decode(new byte[]{})).equals(StringDecoder.decode(new byte[]{}));
                // optDouble without a fallback yields NaN for a missing or non-numeric key, so
                // range fields can hold NaN rather than 0.
                minValue = value.optDouble(StringDecoder.decode(new byte[]{}));
                maxValue = value.optDouble(StringDecoder.decode(new byte[]{}));
                startValue = value.optDouble(StringDecoder.decode(new byte[]{}));
                endValue = value.optDouble(StringDecoder.decode(new byte[]{}));
                break;
            case 3:
            case 4:
                options = new OptionSequenceMap();
                JSONArray optionTitles = setting.optJSONArray(StringDecoder.decode(new byte[]{}));
                // Each title serves both as the key for its JSON object in value and as its map
                // key, so options keep the order of the setting array.
                for (int i = 0; i < optionTitles.length(); i++) {
                    String title = optionTitles.optString(i);
                    options.append(
                            new Option(title, value.optJSONObject(title)),
                            title
                    );
                }
                // One more option is appended after the listed ones, under a fixed key, and its
                // data comes from the value object.
                options.append(
                        new Option(StringDecoder.decode(new byte[]{}), value.optJSONObject(StringDecoder.decode(new byte[]{}))),
                        StringDecoder.decode(new byte[]{})
                );
                break;
        }
    }

    public double getEndValue() {
        return endValue;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public OptionSequenceMap getOptions() {
        return options;
    }

    public double getStartValue() {
        return startValue;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
