package com.app.cache;

public class JsonPair {
    public String key;
    public Object value;
    /** The parsed value was written without quotes (a number, true, false or null). */
    boolean bare;
    
    public JsonPair(String text) {
        parse(text);
    }
    
    public JsonPair(String key, Object value) {
        this.key = key;
        this.value = value;
    }
    
    /**
     * Scans backward down to and including index start. Returns
     * -1 when there is no match.
     */
    private int lastIndexOf(String text, char c, int start) {
        if (text != null) {
            for (int i = text.length() - 1; i >= start; i--) {
                char ch = text.charAt(i);
                if (ch == c) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Splits at the first colon. The key is the first quoted run before it. With no colon, both
     * key and value stay null. With no quoted key, the value is not parsed.
     */
    private void parse(String text) {
        if (text == null) {
            throw new NullPointerException("nova json pair is is null");
        }
        int pos = text.indexOf(":");
        if (pos == -1) {
            key = null;
            value = null;
        } else {
            String k = text.substring(0, pos);
            k = extractQuoted(k);
            key = k;
            if (k != null) {
                // try to parse the value;
                pos += 1;
                if (pos < text.length()) {
                    String v = text.substring(pos);
                    parseValue(v);
                }
            }
        }
    }
    
    /**
     * Returns the text between the first two double quotes, or null when there are fewer than two.
     */
    private String extractQuoted(String text) {
        String quoted = null;
        if (text != null) {
            int n = text.indexOf("\"");
            if (n != -1) {
                int a = text.indexOf("\"", n + 1);
                if (a != -1) {
                    if (n <= a) {
                        quoted = text.substring(n + 1, a);
                    }
                }
            }
        }
        return quoted;
    }
    
    /**
     * Leading characters decide the kind of value. A digit ends the scan in state 0, so " 42" is
     * stored trimmed as the String "42". Other non-space characters set state 4 but scanning goes
     * on. So "-5" stays state 4 and is stored trimmed.
     */
    private void parseValue(String text) {
        if (text == null || text.equals("")) {
            return;
        }
        int state = 0; // 0 unknown ; 1 string, 2 json, 3 array.4, maybe pure value;
        int len = text.length();
        int i = 0;
        for (; i < len; i++) {
            char ch = text.charAt(i);
            if (ch == '[') {
                state = 3;
                i += 1;
                break;
            } else if (ch == '{') {
                state = 2;
                i += 1;
                break;
            } else if (ch == '"') {
                state = 1;
                i += 1;
                break;
            } else if (ch >= '0' && ch <= '9') {
                break;
            } else if (ch != ' ') {
                state = 4;
            }
        }
        if (state == 1) {
            int a = lastIndexOf(text, '"', i);
            if (a == -1) {
                value = null;
            } else {
                String s = text.substring(i, a);
                value = s;
            }
        } else if (state == 2) {
            // The content between the first '{' and the last '}' is passed without braces, which
            // matches what JsonObject parsing expects.
            int a = lastIndexOf(text, '}', i);
            if (a == -1) {
                value = null;
            } else {
                String s = text.substring(i, a);
                value = new JsonObject(s);
            }
        } else if (state == 3) {
            int a = lastIndexOf(text, ']', i);
            if (a == -1) {
                value = null;
            } else {
                JsonBlockParser parser = new JsonBlockParser();
                String s = text.substring(i, a);
                value = parser.parse(s);
            }
        } else if (state == 4) {
            value = text.trim();
            bare = true;
        } else {
            text = text.trim();
            value = text;
            bare = text.length() > 0;
        }
    }
    
    /**
     * A null value is written as an empty string. The type checks use the exact class, so Long,
     * String and any other type are quoted via toString(), except a value parsed without quotes,
     * which is written back as it was read.
     */
    public void appendTo(StringBuilder buf) {
        buf.append('"');
        buf.append(key);
        buf.append('"');
        buf.append(':');
        if (value == null) {
            buf.append("\"\"");
        } else {
            Class<?> clazz = value.getClass();
            if (clazz == JsonObject.class) {
                JsonObject obj = (JsonObject) value;
                obj.appendTo(buf);
            } else if (clazz == JsonArray.class) {
                JsonArray array = (JsonArray) value;
                array.appendTo(buf);
            } else if (clazz == Integer.class) {
                buf.append(value);
            } else if (clazz == Double.class) {
                buf.append(value);
            } else if (clazz == Float.class) {
                buf.append(value);
            } else if (clazz == Boolean.class || bare) {
                buf.append(value);
            } else {
                buf.append("\"");
                buf.append(value.toString());
                buf.append("\"");
            }
        }
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("key: " + key + "\n");
        if (value != null) {
            buf.append(value.toString() + "\n");
        } else {
            buf.append("null\n");
        }
        return buf.toString();
    }
}
