/*
 * Holds one card read from a JSON object. Plain numbers come from optInt with defaults, while
 * data, items, a non-string extra and mark are turned into typed objects by ObjectParser according
 * to their type codes. The source JSON is kept, and the owning CardList is reachable only through
 * a weak reference that the list sets.
 */
package com.belronix.apps.card.model;

import android.graphics.Color;

import com.belronix.apps.card.ObjectParser;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Card {
    
    /** 
     * 数据类型
     */
    public int dataType;
    public Object data;
    public int itemType;
    public List<Object> items; 
    public int eventType; 
    public int showType;
    public int subShowType;
    public int hasTopBanner;
    public int extraType;
    public Object extra;
    public int bgColor;
    public List<TextItem> marks;
    
    
    
    /**
     * Weak, so a card does not keep its list alive; getParent returns null when it was never set
     * or the list has been collected.
     */
    WeakReference<CardList> parent;
    JSONObject json;
    
    /**
     * The no-argument form leaves dataType at 0, whereas a JSON card without that key gets -1.
     */
    public Card() {
        super();
    }

    public Card(JSONObject json) {
        super();
        if(json != null) {
            this.json = json;
            //dataType
            this.dataType = json.optInt("dataType", -1);
            //data
            final Object tData = json.opt("data");
            // dataType is read first because it selects how the raw data value is parsed; likewise
            // itemType is read before items.
            this.data = ObjectParser.parseItemByType(dataType, tData);
            //bgColor
            this.parseBgColor(json.optString("bgColor"));
            //itemType
            this.itemType = json.optInt("itemType");
            //items
            final JSONArray array = json.optJSONArray("items");
            if(array != null) {
                this.items = ObjectParser.parseArrayByType(itemType, array);
            }
            //eventType
            this.eventType = json.optInt("eventType", 0);
            //showType
            this.showType = json.optInt("showType", 0);
            this.subShowType = json.optInt("subShowType", 0);
            //hasTopBanner
            this.hasTopBanner = json.optInt("hasTopBanner", 0);
            //extraType
            this.extraType = json.optInt("extraType", 0);
            // a plain text extra stays text: the actions read it as the message, toast or link
            final Object tExtra = json.opt("extra");
            this.extra = tExtra instanceof String ? tExtra : ObjectParser.parseItemByType(extraType, tExtra);
            //mark
            final JSONArray marksArray = json.opt("mark") == null ? null : (JSONArray)json.opt("mark");
            if(marksArray != null) {
                // Marks are parsed as item type 4 and the list is then cast, unchecked, to
                // TextItem.
                List<?> objs = ObjectParser.parseArrayByType(4, marksArray);
                if(objs != null) {
                    this.marks = (List<TextItem>) objs;
                }
            }
        }
    }

    /**
     * @return the parent
     */
    public CardList getParent() {
        return parent == null ? null : parent.get();
    }

    /**
     * @param parent the parent to set
     */
    public void setParent(CardList parent) {
        this.parent = new WeakReference<CardList>(parent);
    }
    
    void parseBgColor(String color2) {
        // A missing key reaches here as the empty string from optString and leaves bgColor at 0. A
        // bare hex such as "ff8800" gains a leading '#'. A string Color.parseColor rejects, like a
        // name that becomes "#red", is ignored and leaves bgColor unchanged.
        if(color2 == null || color2.length() == 0)
            return;
        if(!color2.startsWith("#")) {
            color2 = "#" + color2;
        }
        
        try{
            this.bgColor = Color.parseColor(color2);
        } catch (Exception e) {// IllegalArgumentException
        }
    }

    
}
