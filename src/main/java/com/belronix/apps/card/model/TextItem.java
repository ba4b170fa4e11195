/*
 * Event item carrying text and its styling. It is read from either JSON form under the keys txt,
 * color, size, psi, bgColor and gravity, or made from a plain string with black text. Both colours
 * from JSON go through parseColor, which falls back to transparent. As an OfferSource it gives the
 * text as payload and tag, the type-6 string event payload as description, and no label.
 */
package com.belronix.apps.card.model;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.carl.carllib.offerbar.OfferSource;
import com.app.cache.JsonObject;

import org.json.JSONObject;

public class TextItem extends EventItem implements OfferSource{

    public String text;
    /**
     * 指定颜色
     */
    public int textColor;
    /**
     * 指定字体大小
     */
    public int textSize;
    /**
     * 段间距缩进
     */
    public int paragraphSpacing;
    /**
     * 指定背景颜色
     */
    public int bgColor;
    /**
     * 0左对齐 1居中对齐 2右对齐
     */
    public int gravity;
    
    public TextItem(JsonObject json) {
        super(json);
        this.text = json.getString("txt");
        this.textColor = parseColor(json.getString("color"));
        this.textSize = json.getInt("size");
        this.paragraphSpacing = json.getInt("psi");
        this.bgColor = parseColor(json.getString("bgColor"));
        this.gravity = json.getInt("gravity");
    }

    public TextItem(JSONObject json) {
        super(json);
        this.text = json.optString("txt");
        this.textColor = parseColor(json.optString("color"));
        this.textSize = json.optInt("size");
        this.paragraphSpacing = json.optInt("psi");
        this.bgColor = parseColor(json.optString("bgColor"));
        this.gravity = json.optInt("gravity");
    }

    /**
     * The background colour stays 0 here, which TextHolder treats as no background.
     */
    public TextItem(String text) {
        super();
        this.text = text;
        this.textColor = Color.BLACK;
    }

    public static View createTextView(ViewGroup parent) {
        return new TextView(parent.getContext());
    }

    int parseColor(String colorString) {
        // A missing colour is transparent. "336699" gets a leading '#', and a string
        // Color.parseColor rejects, such as "red" turned into "#red", also gives transparent.
        if (colorString == null || colorString.length() == 0)
            return Color.TRANSPARENT;
        if (!colorString.startsWith("#")) {
            colorString = "#" + colorString;
        }
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {// IllegalArgumentException
            return Color.TRANSPARENT;
        }

    }
    
    @Override
    public Object getPayload() {
        return getText();
    }

    @Override
    public Object getTag() {
        return getDisplayText();
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getDescription() {
        // Non-null only for event type 6 with a String payload, via getStringData.
        return super.getStringData();
    }
    

    public String getText() {
        return text;
    }

    public String getDisplayText() {
        return text;
    }

    @Override
    public String toString() {
        // Null when the item was made from a null string.
        return text;
    }

    
    
}
