/*
 * Shows an OfferSource card's payload as the title and its tag as the meta line. Its mark slots
 * stay null, so the base class's mark binding changes nothing here.
 */
package com.belronix.apps.cards;

import android.view.View;
import android.widget.TextView;

import com.android.carl.carllib.offerbar.OfferSource;
import com.belronix.apps.AppResources;
import com.belronix.apps.card.model.Card;

public class TitleMetaCardHolder extends BaseCardHolder {
    TextView title;
    TextView meta;

    public TitleMetaCardHolder(View itemView, int type) {
        super(itemView, type);
        title = (TextView) itemView.findViewById(AppResources.id.card_title);
        meta = (TextView) itemView.findViewById(AppResources.id.card_meta);
    }

    @Override
    public void onItemBound() {
        super.onItemBound();
        Card card = getItem();
        // Expects getItem() to return a card; only its data is checked for null.
        if (card.data != null) {
            OfferSource offer = (OfferSource) card.data;
            // Both payload and tag are converted with toString, so each must be non-null.
            title.setText(offer.getPayload().toString());
            meta.setText(offer.getTag().toString());
        }
    }
}
