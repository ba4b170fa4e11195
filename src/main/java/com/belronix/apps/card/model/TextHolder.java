/*
 * Copies a TextItem's text, colour, size, background and alignment onto the root TextView after
 * the base click setup has run.
 */
package com.belronix.apps.card.model;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TextHolder extends ClickableCardHolder{

    public TextHolder(View holder, int viewType) {
        super(holder, viewType);
        
    }

    @Override
    public void onItemBound() {
        super.onItemBound();
        
        TextItem t_item = (TextItem)item;
        TextView root = (TextView)this.root;
        if(t_item == null || root == null) 
            return;
        root.setText(t_item.text);
        root.setTextColor(t_item.textColor);
        // A size of 0 or less keeps the view's current text size, and a background colour of 0
        // leaves the background as it is.
        if(t_item.textSize > 0)
            root.setTextSize(TypedValue.COMPLEX_UNIT_DIP, t_item.textSize);
        if(t_item.bgColor != 0)
            root.setBackgroundColor(t_item.bgColor);
        // Alignment 1 centres, any other positive value right-aligns, and 0 or negative
        // left-aligns.
        if(t_item.gravity > 0) {
            int gravity = Gravity.RIGHT;
            if(t_item.gravity == 1) {
                gravity = Gravity.CENTER;
            }
            root.setGravity(gravity);
        } else {
            root.setGravity(Gravity.LEFT);
        }
    }

}
