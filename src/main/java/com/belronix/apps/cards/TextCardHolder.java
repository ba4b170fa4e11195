/*
 * Shows a card in one TextView that is the item view itself, taking either a plain String or a
 * TextItem styled through bindLabel.
 */
package com.belronix.apps.cards;

import android.view.View;
import android.widget.TextView;

import com.belronix.apps.card.model.Card;
import com.belronix.apps.card.model.TextItem;

public class TextCardHolder extends BaseCardHolder {
    TextView textView;

    public TextCardHolder(View itemView, int type) {
        super(itemView, type);
        // The item view must itself be a TextView, or this cast fails.
        textView = (TextView) itemView;
    }

    @Override
    public void onItemBound() {
        super.onItemBound();
        Card card = getItem();
        if (card != null) {
            Object obj = card.data;
            // Data of any other type leaves the text unchanged.
            if (obj instanceof String) {
                textView.setText((String) obj);
            } else if (obj instanceof TextItem) {
                TextItem textItem = (TextItem) obj;
                bindLabel(textView, textItem);
            }
        }
    }


}
