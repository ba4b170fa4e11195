/*
 * Binds a Card to a list item view: it sets the root background, fills up to two corner mark
 * labels from the card's marks and, on click, hands the card and its event type to
 * CardActionHandler. Subclasses that show marks assign rightTopMark and rightBottomMark in their
 * constructors. Each subclass calls super.onItemBound() before binding its own views. Mark
 * backgrounds are rounded rectangles whose radius is read from a dimension resource when a holder
 * is built.
 */
package com.belronix.apps.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.carl.carllib.util.BaseViewHolder;
import com.belronix.apps.AppResources;
import com.belronix.apps.card.CardActionHandler;
import com.belronix.apps.card.model.Card;
import com.belronix.apps.card.model.TextItem;

public class BaseCardHolder extends BaseViewHolder<Card> {
    protected TextView rightTopMark;
    protected TextView rightBottomMark;
    /**
     * Shared by every holder; each constructor overwrites it with the pixel size of the same
     * dimension resource.
     */
    static int cornerRadius = 0;
    /**
     * Last color applied to root, so rebinding a card with an unchanged color skips
     * setBackgroundColor; it starts at 0, so a card whose bgColor is 0 leaves a fresh holder's
     * background untouched.
     */
    int currentBgColor;

    public BaseCardHolder(View itemView, int type) {
        super(itemView, type);
        itemView.setOnClickListener(this);
        cornerRadius = itemView.getContext().getResources().getDimensionPixelSize(AppResources.dimen.mark_bg_radius);
    }

    // slot 0 is the bottom-right mark, slot 1 the top-right mark
    private TextView getMarkView(int paragraphSpacing) {
        // Any slot other than 0 or 1 yields null, so callers must null-check the result.
        if (paragraphSpacing == 0) {
            return rightBottomMark;
        } else if (paragraphSpacing == 1) {
            return rightTopMark;
        }
        return null;
    }

    protected Drawable createMarkBackground(Context context, int bgColor) {
        // A new drawable is built on each call, so no two labels share one background instance.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(cornerRadius);
        shape.setColor(bgColor);
        return shape;
    }

    /**
     * Text is always applied, but a color of 0 or a size of 0 or less counts as unset and leaves
     * the view's current value; for example, textSize 14 becomes 14dp.
     */
    protected void bindLabel(TextView textView, TextItem textItem) {
        if (textView == null || textItem == null) {
            return;
        }
        textView.setText(textItem.text);
        if (textItem.bgColor != 0) {
            textView.setBackgroundColor(textItem.bgColor);
        }
        if (textItem.textColor != 0) {
            textView.setTextColor(textItem.textColor);
        }
        if (textItem.textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textItem.textSize);
        }
    }

    protected void bindMarks(Card card) {
        // marks which slots received a mark; unused slots are hidden
        int[] markFlags = new int[]{0, 0};
        if (card == null || card.marks == null) {
            //do nothing
        } else {
            for (TextItem mark : card.marks) {
                // Skips out-of-range slots before they index markFlags, so such marks neither show
                // nor count as used.
                if (mark.paragraphSpacing < 0 || mark.paragraphSpacing > 1) {
                    continue;
                }
                // The flag is set before the null check, so a slot without a view still counts as
                // used.
                markFlags[mark.paragraphSpacing] = 1;
                TextView label = getMarkView(mark.paragraphSpacing);
                if (label == null) {
                    continue;
                }
                label.setVisibility(View.VISIBLE);
                label.setText(mark.text);
                // Unlike bindLabel, the color is applied even when it is 0.
                label.setTextColor(mark.textColor);
                if (mark.textSize > 0) {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mark.textSize);
                }
                // A bgColor of 0 keeps whatever background the label already has.
                if (mark.bgColor != 0) {
                    label.setBackground(createMarkBackground(label.getContext(), mark.bgColor));
                }
            }
        }
        // Hides each slot that got no mark; a card with only a slot-1 mark shows top-right and
        // hides bottom-right, and a null card hides both.
        if (markFlags[0] == 0) {
            View label = getMarkView(0);
            if (label != null) {
                label.setVisibility(View.GONE);
            }
        }
        if (markFlags[1] == 0) {
            View label = getMarkView(1);
            if (label != null) {
                label.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onItemBound() {
        super.onItemBound();
        Card card = getItem();
        // A null card skips the background, but bindMarks still runs and hides both marks.
        if (card != null && card.bgColor != currentBgColor) {
            currentBgColor = card.bgColor;
            root.setBackgroundColor(currentBgColor);
        }
        bindMarks(card);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        Card card = getItem();
        if (card != null) {
            CardActionHandler.handleAction(getContext(), card.eventType, card);
        }
    }
}
