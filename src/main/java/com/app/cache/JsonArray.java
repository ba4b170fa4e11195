/*
 * Holds a fixed array of JsonObject items. Items are filled by index with setItem, or queued with
 * addItem and swapped in by build. Key lookups scan the items in order and return the first match.
 * appendTo writes the items as a bracketed, comma-separated list.
 */
package com.app.cache;

public class JsonArray {
    int size;
    JsonObject[] items;
    private LinkedChain<JsonObject> pendingItems;
    
    public JsonArray(int size) {
        this.size = size;
        // Every slot starts null until setItem or build fills it.
        items = new JsonObject[this.size];
    }
    
    public int getSize() {
        return size;
    }
    
    public JsonObject getItem(int index) {
        if (index >= 0 && index < size) {
            return items[index];
        } else {
            // Any index outside 0..size-1, such as -1 or size itself, throws a
            // NullPointerException here instead of returning.
            throw new NullPointerException("nova add json out of bounds exception.");
        }
    }
    
    public Object getValue(String key) {
        for (JsonObject item : items) {
            Object v = item.getValue(key);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
    
    public void setItem(int i, JsonObject item) {
        if (i >= 0 && i < size) {
            items[i] = item;
        } else {
            throw new NullPointerException("nova add json out of bounds exception.");
        }
    }
    
    /**
     * Queued items do not show up in items, getSize or appendTo until build runs.
     */
    public void addItem(JsonObject item) {
        if (pendingItems == null) {
            pendingItems = new LinkedChain<>();
        }
        pendingItems.push(item);
    }
    
    public void appendTo(StringBuilder child) {
        child.append('[');
        if (items != null) {
            int n = items.length;
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    child.append(',');
                }
                items[i].appendTo(child);
            }
        }
        child.append(']');
    }
    
    public Integer getInt(String key) {
        // On an empty array the loop never runs and this 0 is returned. JsonObject.getInt returns
        // a primitive, so the boxed number is never null and the first item's result decides,
        // which is -1 when that item lacks the key.
        Integer number = 0;
        for (JsonObject item : items) {
            number = item.getInt(key);
            if (number != null) {
                return number;
            }
        }
        return number;
    }
    
    /**
     * The queued items replace the whole items array. size follows the new array length.
     */
    public void build() {
        if (pendingItems != null) {
            items = new JsonObject[pendingItems.size];
            pendingItems.toArray(items);
            size = items.length;
            // Clearing the queue makes a later addItem start a fresh one, so the next build keeps
            // only items added after this call.
            pendingItems = null;
        }
    }
    
    public String getString(String key) {
        String s = null;
        Object obj = getValue(key);
        if (obj != null) {
            // A value of any other type makes this cast throw ClassCastException.
            s = (String) obj;
        }
        return s;
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("Nova JSONArray:\n");
        buf.append("sz " + size + "\n");
        buf.append("-------------------------\n");
        for (JsonObject obj : items) {
            if (obj != null) {
                buf.append(obj.toString());
            } else {
                buf.append("null");
            }
            buf.append("------\n");
        }
        buf.append("-------------------------\n");
        buf.append("end\n");
        return buf.toString();
    }
}
