/*
 * Collects values for each field and later writes each field's values into the target as one
 * array. addFieldValue creates one ValueCollector per field, and the type of the first call sets
 * its element type. applyValues first puts the named entries into the target, treated as a Map. It
 * then turns each field's collector into an array with Types.toArray and stores it through
 * FieldInfo.setFieldValue.
 */
package unnamed;

import com.google.api.client.util.ArrayMap;
import com.google.api.client.util.FieldInfo;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.Types;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public final class FieldMapBuilder {

  public final Object target;
  public final Map<String, ValueCollector> namedValues = ArrayMap.create();
  public final Map<Field, ValueCollector> fieldValues = ArrayMap.create();

  public FieldMapBuilder(Object target) {
    this.target = target;
  }

  public void addFieldValue(Field field, Class<?> type, Object value) {
    ValueCollector collector = fieldValues.get(field);
    if (collector == null) {
      collector = new ValueCollector(type);
      fieldValues.put(field, collector);
    }
    collector.addValue(type, value);
  }

  public void applyValues() {
    for (Map.Entry<String, ValueCollector> entry : namedValues.entrySet()) {
      ((Map)target).put(entry.getKey(), entry.getValue().buildValue());
    }
    for (Map.Entry<Field, ValueCollector> entry : fieldValues.entrySet()) {
      FieldInfo.setFieldValue(entry.getKey(), target, entry.getValue().buildValue());
    }
  }

  public static class ValueCollector {

    public final ArrayList<Object> values = new ArrayList<Object>();
    public final Class<?> valueType;

    public ValueCollector(Class<?> valueType) {
      this.valueType = valueType;
    }

    public void addValue(Class<?> testType, Object value) {
      // Every value for a field must come with the same Class as the first one; a different Class
      // throws IllegalArgumentException.
      Preconditions.checkArgument(testType == valueType);
      values.add(value);
    }

    public Object buildValue() {
      // For example, values [1, 2] with valueType int.class become int[]{1, 2}.
      return Types.toArray(values, valueType);
    }
  }
}
