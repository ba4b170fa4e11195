/*
 * Describes a topic and exposes it to offer bar code through OfferMeta and OfferSource: the
 * payload is the name, the tag is the description and the label is the icon URL. A topic can be
 * built empty, copied from another topic, or read from either the app's JsonObject or an org.json
 * JSONObject, and it serialises back to JSON text for a query.
 */
package com.belronix.apps.data;

import com.android.carl.carllib.offerbar.OfferMeta;
import com.android.carl.carllib.offerbar.OfferSource;
import com.android.carl.carllib.util.StringHandle;
import com.app.cache.JsonObject;
import com.app.cache.JsonPair;

import java.io.Serializable;

import org.json.JSONObject;

public class Topic extends OfferMeta implements OfferSource, Serializable {
    public int tid;
    public long latest;
    public String name;
    public String description;
    public String icon;
    public int type;
    public int providerKey;
    public boolean hasNew;

    public Topic(){

    }

    public Topic(Topic other){
        // Every field except hasNew is copied; a null source leaves all defaults.
        if (other != null) {
            tid = other.tid;
            latest = other.latest;
            name = other.name;
            description = other.description;
            icon = other.icon;
            type = other.type;
            providerKey = other.providerKey;
        }
    }

    public Topic(JsonObject map){
        tid = map.getInt("tid");
        latest = map.getLong("latest");
        name = map.getString("name");
        description = map.getString("description");
        icon = map.getString("icon");
        type = map.getInt("type");
        providerKey = map.getInt("providerKey");
        hasNew = map.getInt("hasNew") > 0;
    }

    public Topic(JSONObject json){
        tid = json.optInt("tid");
        latest = json.optLong("latest");
        // Missing name and description become empty strings, while icon stays null and missing
        // numbers become 0. hasNew is true only for a positive value.
        name = json.optString("name", "");
        description = json.optString("description", "");
        icon = json.optString("icon", null);
        type = json.optInt("type");
        providerKey = json.optInt("providerKey");
        hasNew = json.optInt("hasNew", 0) > 0;
    }

    @Override
    public Object getPayload() {
        return getName();
    }

    @Override
    public Object getTag() {
        return getDescription2();
    }

    @Override
    public String getLabel() {
        // The icon path is expanded with the topic's providerKey, the same call Post uses for
        // image URLs.
        return StringHandle.withSchemeAndPort(icon, 1, providerKey);
    }

    @Override
    public String getDescription() {
        // Always returns null; the description text is available from getDescription2 and getTag.
        return null;
    }

    public String toQueryString(){
        StringBuilder builder = new StringBuilder();
        JsonObject object = new JsonObject();
        // tid is always written, while name and description are written only when non-null.
        object.addPair(new JsonPair("tid", tid));
        if (name != null) object.addPair(new JsonPair("name", name));
        if (description != null) object.addPair(new JsonPair("description", description));
        object.build();
        object.appendTo(builder);

        return builder.toString();
    }

    @Override
    public String toString() {
        return tid + " topic Info " + name;
    }

    public String getName() {
        return name;
    }

    public String getDescription2() {
        return description;
    }
}
