/*
 * Header card model built from JSON. The title becomes a TextItem with its own colour and size,
 * and the description a TextItem with a size and the default black colour. "content" is parsed by
 * ObjectParser, filtered to data types 3, 4, 6 and 8, and cast to EventItem. As an OfferSource it
 * offers the title item as payload and the description item as tag, with no label or description
 * string.
 */
package com.belronix.apps.card.model;

import android.graphics.Color;

import com.android.carl.carllib.offerbar.OfferMeta;
import com.android.carl.carllib.offerbar.OfferSource;
import com.belronix.apps.card.ObjectParser;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeaderCard extends OfferMeta implements OfferSource {
    
    TextItem titleItem;
    TextItem descItem;
    //App header 卡片可以放置任意的EventItim
    List<EventItem> content;

    public HeaderCard(JSONObject json) {
        super(json);
        // With null JSON the title, description and content all stay null.
        if(json != null) {
            String title = json.optString("title");
            int titleColor = parseColor(json.optString("titleColor"));
            int titleSize = json.optInt("titleSize");
            String desc = json.optString("description");
            int descSize = json.optInt("descSize");
            //title
            this.titleItem = new TextItem(title);
            this.titleItem.textColor = titleColor;
            this.titleItem.textSize = titleSize;
            //Desc 
            this.descItem = new TextItem(desc);
            this.descItem.textSize = descSize;
            
            final JSONArray contentArray = json.optJSONArray("content");
            // content is set, possibly empty, whenever the array exists, and stays null when it
            // does not; hasContent treats both as no content. For example, parsed items typed 8, 5
            // and 6 leave two entries.
            if(contentArray != null) {
                List<OfferMeta> contentList = ObjectParser.parseArray(contentArray);
                List<EventItem> l = new LinkedList<EventItem>();
                if(contentList != null && contentList.size() > 0) {
                    for(OfferMeta t : contentList) {
                        switch(t.dataType) {
                        case 3:
                        case 4:
                        case 6:
                        case 8:
                            l.add((EventItem)t);
                            break;
                        default:
                            break;
                        }
                    }
                }
                this.content = l;
            }
        }
    }

    int parseColor(String colorString) {
        // Unlike TextItem.parseColor, a missing or unparseable colour falls back to black, not
        // transparent.
        if (colorString == null || colorString.length() == 0)
            return Color.BLACK;
        if (!colorString.startsWith("#")) {
            colorString = "#" + colorString;
        }
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {// IllegalArgumentException
            return Color.BLACK;
        }

    }
    
    @Override
    public Object getPayload() {
        return getTitleItem();
    }

    @Override
    public Object getTag() {
        return getDescItem();
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * @return the titleItem
     */
    public TextItem getTitleItem() {
        return titleItem;
    }

    /**
     * @return the descItem
     */
    public TextItem getDescItem() {
        return descItem;
    }

    public boolean hasContent() {
        return content != null && content.size() > 0;
    }
    
    public List getContent() {
        return content;
    }

    
}
