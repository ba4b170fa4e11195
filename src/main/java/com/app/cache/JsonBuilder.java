/*
 * Collects key/value pairs into a JsonObject through put and serializes them with toJson. toJson
 * first calls build, so queued pairs become the object's pairs.
 */
package com.app.cache;

public class JsonBuilder {
    JsonObject json;
    
    public JsonBuilder() {
        json = new JsonObject();
    }
    
    public JsonBuilder(JsonObject json) {
        this.json = json;
    }
    
    public String toJson() {
        String result = null;
        json.build();
        if (json != null) {
            StringBuilder buf = new StringBuilder();
            json.appendTo(buf);
            result = buf.toString();
        }
        return result;
    }
    
    public void put(String key, Object value) {
        // Null values are dropped, so their key never appears in the output.
        if (value != null) {
            JsonPair pair = new JsonPair(key, value);
            json.addPair(pair);
        }
    }
}
