/*
 * Collects key-value pairs in a HashMap and renders them as a JSON object string, so key order is
 * not fixed; put takes the value first, and a repeated key replaces the earlier value.
 */
package util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JsonBuilder {
    public final Map<String, Object> values = new HashMap<>();

    public void put(Object value, String key) {
        values.put(key, value);
    }

    public String toJson() {
        return new JSONObject(values).toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
