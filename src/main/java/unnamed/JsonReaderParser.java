/*
 * Supplies one shared JsonConverter.Factory whose parse hands each JsonReader to
 * JsonConverter.read and returns the result.
 */
package unnamed;

import android.util.JsonReader;

import java.io.IOException;

public final class JsonReaderParser implements JsonConverter.Factory {
    public static final JsonReaderParser instance = new JsonReaderParser();
    public static JsonConverter.Factory getInstance() {
        return instance;
    }
    @Override
    public Object parse(JsonReader reader) throws IOException {
        return JsonConverter.read(reader);
    }

}
