/*
 * Event item describing an image by icon, providerKey and pixel size (keys "iwd" and "iht"),
 * readable from either JSON form. createImageView makes the CLImageView that ImageHolder casts to,
 * and scaleTo shrinks the stored size in place.
 */
package com.belronix.apps.card.model;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.carl.carllib.loader.CLImageView;
import com.app.cache.JsonObject;

import org.json.JSONObject;

public class ImageItem extends EventItem {

    String icon;
    int providerKey;
    public int imageWidth;
    public int imageHeight;
    
    public ImageItem(JsonObject json) {
        super(json);
        this.icon = json.getString("icon");
        this.providerKey = json.getInt("providerKey");
        this.imageWidth = json.getInt("iwd");
        this.imageHeight = json.getInt("iht");
    }

    public ImageItem(JSONObject json) {
        super(json);
        this.icon = json.optString("icon");
        this.providerKey = json.optInt("providerKey");
        this.imageWidth = json.optInt("iwd");
        this.imageHeight = json.optInt("iht");
    }

    public static ImageView createImageView(ViewGroup parent) {
        return new CLImageView(parent.getContext());
    }

    /**
     * Shrinks the image size to fit into the given bounds, keeping the aspect ratio.
     */
    public void scaleTo(int width, int height) {
        // An unknown width (0 or less) leaves both sizes untouched; both factors start at 1, so an
        // image already inside the bounds keeps its size.
        if(imageWidth > 0) {
            float scaleX = 1;
            float scaleY = 1;
            if(imageHeight > height) 
                scaleY = height * 1f/imageHeight;
            
            if(imageWidth > width) 
                scaleX = width * 1f/imageWidth;
            
            // The smaller factor keeps both sides in bounds. For example, 400x300 into 200x200
            // gives scaleX 0.5 and scaleY about 0.67, so 0.5 is used and the result is 200x150;
            // the int cast truncates.
            float scale = scaleX < scaleY ? scaleX : scaleY;
            imageWidth = (int) (scale * imageWidth);
            imageHeight = (int) (scale * imageHeight);
        }
    }
    
    
    
    
}
