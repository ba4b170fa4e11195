/*
 * Binds a card whose data is an OfferSource to a poster image, a title and a meta line, plus the
 * two corner marks. The title comes from the offer's payload, the meta text from its tag, and the
 * image URL from its label, loaded through ImageLoader.
 */
package com.belronix.apps.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.offerbar.OfferSource;
import com.belronix.apps.AppResources;
import com.belronix.apps.card.model.Card;

public class PosterCardHolder extends BaseCardHolder {
    ImageView poster;
    TextView title;
    TextView meta;

    public PosterCardHolder(View itemView, int type) {
        super(itemView, type);
        poster = (ImageView) itemView.findViewById(AppResources.id.card_poster);
        title = (TextView) itemView.findViewById(AppResources.id.card_title);
        meta = (TextView) itemView.findViewById(AppResources.id.card_meta);
        rightTopMark = (TextView) itemView.findViewById(AppResources.id.card_mark_rt);
        // Assigned after the base constructor, so BaseCardHolder.bindMarks can fill these slots.
        rightBottomMark = (TextView) itemView.findViewById(AppResources.id.card_mark_rb);
    }

    @Override
    public void onItemBound() {
        super.onItemBound();
        Card card = getItem();
        if(card == null)
            return;
        // Attaches a listener to root only for positive event types, in addition to the one the
        // base constructor sets on itemView.
        if(card.eventType > 0){
            root.setOnClickListener(this);
        }
        if (card.data != null) {
            // Any other data type throws ClassCastException here.
            OfferSource offer = (OfferSource) card.data;
            title.setText(offer.getPayload().toString());
            meta.setText(offer.getTag().toString());
            String url = offer.getLabel();
            // With no URL nothing is loaded, and the poster keeps its current image.
            if (url != null) {
                ImageLoader.getInstance().display(poster, url, new ImageLoader.LoadCallback() {
                    @Override
                    public void onLoadFailed(ImageView imageView) {
                    }
                });
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
