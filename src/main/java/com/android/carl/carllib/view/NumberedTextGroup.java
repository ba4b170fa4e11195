/*
 * Shows a number between a prefix and a suffix label, built from a template that holds a "%d"
 * placeholder. The three TextViews sit in one horizontal row in reading order. setText splits the
 * template and hides any empty side. setNumber fills the middle label and reveals the group, which
 * starts hidden.
 */
package com.android.carl.carllib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberedTextGroup extends LinearLayout {
    /**
     * Holds the last value given to setNumber(int); setNumber(String) leaves it unchanged, so
     * getNumber may then report an older value.
     */
    int number;
    TextView prefixText;
    TextView suffixText;
    TextView numberText;

    float density;

    public NumberedTextGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefixText = new TextView(context);
        suffixText = new TextView(context);
        numberText = new TextView(context);

        // addViewInLayout adds the children without asking for a new layout pass. The indexes 0,
        // 1, 2 fix the order prefix, number, suffix.
        addViewInLayout(prefixText, 0, generateDefaultLayoutParams());
        addViewInLayout(numberText, 1, generateDefaultLayoutParams());
        addViewInLayout(suffixText, 2, generateDefaultLayoutParams());

        density = context.getResources().getDisplayMetrics().density;

        // TextView.setTextSize(float) reads these values as scaled pixels, so they are 13sp and
        // 16sp.
        prefixText.setTextSize(13);
        suffixText.setTextSize(13);
        numberText.setTextSize(16);

        numberText.setTextColor(Color.RED);

        // The group stays GONE until a number is set; setText on its own never shows it.
        setVisibility(GONE);
    }

    public void setTextColors(int numberColor, int textColor) {
        prefixText.setTextColor(textColor);
        suffixText.setTextColor(textColor);
        numberText.setTextColor(numberColor);
    }

    public void setTextSizes(int numberSize, int textSize) {
        prefixText.setTextSize(textSize);
        suffixText.setTextSize(textSize);
        numberText.setTextSize(numberSize);
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
        // Appending to "" turns the int into its decimal string, e.g. 42 gives "42".
        numberText.setText(number + "");
        setVisibility(VISIBLE);
    }

    public void setNumber(String number) {
        numberText.setText(number);
        setVisibility(VISIBLE);
    }

    public void setText(String text) {
        if (text == null) {
            return;
        }
        // Only the first "%d" is split on; any later "%d" stays as literal text in the suffix.
        int index = text.indexOf("%d");
        if (index == -1) {
            prefixText.setText(text);
            if (prefixText.getVisibility() != VISIBLE) {
                prefixText.setVisibility(VISIBLE);
            }
            // With no placeholder, the whole text goes to the prefix and the number label is
            // cleared. The stored number and the group's visibility are left as they were.
            suffixText.setText("");
            numberText.setText("");
        } else {
            String prefix = text.substring(0, index);
            // index + 2 skips the two placeholder characters. For "You have %d items" the prefix
            // is "You have " and the suffix is " items"; a trailing "%d" gives an empty suffix.
            String suffix = text.substring(index + 2);
            // An empty side is set to GONE so it takes no space. For example, "%d left" hides the
            // prefix and sets the suffix to " left".
            if ("".equals(prefix)) {
                prefixText.setVisibility(GONE);
            } else {
                if (prefixText.getVisibility() != VISIBLE) {
                    prefixText.setVisibility(VISIBLE);
                }
                prefixText.setText(prefix);
            }
            if ("".equals(suffix)) {
                suffixText.setVisibility(GONE);
            } else {
                if (suffixText.getVisibility() != VISIBLE) {
                    suffixText.setVisibility(VISIBLE);
                }
                suffixText.setText(suffix);
            }
        }
    }
}
