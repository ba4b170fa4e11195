/*
 * Represents a JSON object as an array of JsonPair. The array is filled either by parsing text in
 * the constructor or by queuing pairs with addPair and committing them with build. Parsing splits
 * the text on top-level commas and hands each piece to JsonPair, which comes back here for nested
 * objects. Lookups scan the pairs linearly, and appendTo writes them between braces.
 */
package com.app.cache;

import java.util.Stack;

public class JsonObject {
    JsonPair[] pairs;
    private LinkedChain<JsonPair> pendingPairs;
    
    public JsonObject() {
    }
    
    public JsonObject(String text) {
        parse(text);
    }
    
    /**
     * The text is the object body without its outer braces, as JsonPair passes it. For
     * "a":1,"b":{"c":2,"d":3} the inner comma is skipped because deepInObject is 1. That gives two
     * pieces: "a":1 and "b":{"c":2,"d":3}.
     */
    private void parse(String text) {
        // parse from json text
        int len = text.length();
        int expectInTheQuote = 1;  // 1 while outside a quoted string, 0 inside
        int deepInArray = 0;       // if ' [' , deepInArray++;  if ']' then deepInArray--;
        int deepInObject = 0;      // if '{', deepInObject++;  if '}' then  deepInObject--,
        Stack<String> pairsText = new Stack<String>();
        int start = 0;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '{' && expectInTheQuote == 1) {
                deepInObject += 1;
            } else if (c == '}' && expectInTheQuote == 1) {
                deepInObject -= 1;
            } else if (c == '[' && expectInTheQuote == 1) {
                deepInArray += 1;
            } else if (c == ']' && expectInTheQuote == 1) {
                deepInArray -= 1;
            } else if (c == '"') {
                if (expectInTheQuote == 0) {
                    expectInTheQuote = 1;
                } else {
                    expectInTheQuote = 0;
                }
            } else if (c == ',') {
                // A comma splits only when it lies outside every quoted string, array and nested
                // object.
                if (deepInArray == 0 && deepInObject == 0 && expectInTheQuote == 1) {
                    String child = text.substring(start, i);
                    start = i + 1;
                    pairsText.add(child);
                }
            }
        }
        // The text after the last split comma is the final piece. After a trailing comma start
        // equals len, so no empty piece is added. Empty text yields zero pairs.
        if (start < len) {
            String child = text.substring(start); // last item.
            pairsText.add(child);
        }
        // Pieces are read back by index in the order found, so pairs keeps the source order.
        int n = pairsText.size();
        pairs = new JsonPair[n];
        for (int i = 0; i < n; i++) {
            pairs[i] = new JsonPair(pairsText.get(i));
        }
    }
    
    public int size() {
        return pairs == null ? 0 : pairs.length;
    }
    
    public Object getValue(String key) {
        Object ret = null;
        if (key != null && pairs != null) {
            for (JsonPair pair : pairs) {
                // Null slots are skipped, and the first matching key wins when keys repeat.
                if (pair != null && key.equals(pair.key)) {
                    ret = pair.value;
                    break;
                }
            }
        }
        return ret;
    }
    
    public void addPair(JsonPair pair) {
        if (pendingPairs == null) {
            pendingPairs = new LinkedChain<>();
        }
        pendingPairs.push(pair);
    }
    
    public void appendTo(StringBuilder buf) {
        buf.append('{');
        if (pairs != null) {
            int n = pairs.length;
            for (int i = 0; i < n; i++) {
                JsonPair pair = pairs[i];
                pair.appendTo(buf);
                if (i + 1 < n) {
                    buf.append(',');
                }
            }
        }
        buf.append('}');
    }
    
    public String getString(String key) {
        String s = null;
        Object obj = getValue(key);
        if (obj != null) {
            s = (String) obj;
        }
        return s;
    }
    
    /**
     * Replaces pairs with the queued ones and clears the queue.
     */
    public void build() {
        // The queued pairs replace pairs entirely, dropping earlier parsed or built ones. With
        // nothing queued, the current pairs stay.
        if (pendingPairs != null) {
            pairs = new JsonPair[pendingPairs.size];
            pendingPairs.toArray(pairs);
            pendingPairs = null;
        }
    }
    
    public long getLong(String key) {
        Object o = null;
        if (pairs != null) {
            for (JsonPair pair : pairs) {
                if (pair != null && key.equals(pair.key)) {
                    o = pair.value;
                    break;
                }
            }
            // An Integer is returned as is and a Double is truncated toward zero, so 3.9 gives 3.
            // A String is parsed. Any other type, a missing key or a null pairs array gives -1.
            if (o instanceof Integer) {
                return (Integer) o;
            } else if (o instanceof Double) {
                return ((Double) o).longValue();
            } else if (o instanceof String) {
                try {
                    String s = (String) o;
                    return Long.parseLong(s);
                } catch (Exception e) {
                    return -1;
                }
            } else {
                return -1;
            }
        }
        return -1;
    }
    
    public int getInt(String key) {
        // to get the int .
        Object o = null;
        if (pairs != null) {
            for (JsonPair pair : pairs) {
                if (pair != null && key.equals(pair.key)) {
                    o = pair.value;
                    break;
                }
            }
            // Uses the same conversion rules as getLong, narrowed to int. A String beyond the int
            // range fails parseInt and gives -1.
            if (o instanceof Integer) {
                return (Integer) o;
            } else if (o instanceof Double) {
                return ((Double) o).intValue();
            } else if (o instanceof String) {
                try {
                    String s = (String) o;
                    return Integer.parseInt(s);
                } catch (Exception e) {
                    return -1;
                }
            } else {
                return -1;
            }
        }
        return -1;
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("JSON sz " + size() + "\n");
        buf.append("........................\n");
        if (pairs != null) {
            for (JsonPair pair : pairs) {
                if (pair != null) {
                    buf.append(pair.toString());
                } else {
                    buf.append("null");
                }
                buf.append("....\n");
            }
        }
        buf.append("........................\n");
        return buf.toString();
    }
}
