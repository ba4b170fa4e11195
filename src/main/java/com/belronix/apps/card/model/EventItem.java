/*
 * Adds an event type, an optional event payload and an in-row flag to OfferMeta. These can be read
 * from either the cache JsonObject or an org.json JSONObject under the same keys. eventData is
 * filled, as a string, only for event types 6, 7, 9 and 10, and stays null otherwise.
 */
package com.belronix.apps.card.model;

import com.android.carl.carllib.offerbar.OfferMeta;
import com.app.cache.JsonObject;

import org.json.JSONObject;

/**
 * 具有Event的item
 */
public class EventItem extends OfferMeta{

    static String eventTypeKey = "eventType";
    static String eventDataKey = "eventData";
    static String inRowKey = "inRow";
    
    /**
     * 事件类型 
     */
    public int eventType;
    public Object eventData;
    public boolean inRow;
    

    public EventItem() {
        super();
    }

    public EventItem(JsonObject json) {
        super();
        this.eventType = json.getInt(eventTypeKey);
        this.inRow = json.getInt(inRowKey) > 0;
        switch (this.eventType) {
        case 6:
        case 7:
        case 9:
        case 10:
            this.eventData = json.getString(eventDataKey);
            break;
        default:
            break;
        }
    }

    public EventItem(JSONObject json) {
        super();
        this.eventType = json.optInt(eventTypeKey);
        // optInt gives 0 for a missing key, so a missing inRow means false.
        this.inRow = json.optInt(inRowKey) > 0;
        switch (this.eventType) {
        case 6:
        case 7:
        case 9:
        case 10:
            this.eventData = json.optString(eventDataKey);
            break;
        default:
            break;
        }
    }
    
    public String getStringData() {
        // eventType is checked first, so items of other types, whose eventData may be null, get
        // null without eventData being touched.
        return this.eventType == 6 && eventData.getClass() == String.class ?
                (String)eventData : null;
    }

}
