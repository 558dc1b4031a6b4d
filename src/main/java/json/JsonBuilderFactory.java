/*
 * Makes a JsonBuilder that already holds one entry; the value comes before the key.
 */
package json;

import util.JsonBuilder;

public class JsonBuilderFactory {
    public static JsonBuilder create(Object value, String key) {
        JsonBuilder builder = new JsonBuilder();
        builder.put(value, key);
        return builder;
    }
}
