/*
 * Parses a list of cards from JSON and gives each card this list as its parent. It also keeps a
 * substitute card for types the view side cannot show. getCard checks a position against both the
 * declared count and the cards actually parsed.
 */
package com.belronix.apps.card.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardList {

    public int cardCount;
    public EmptyCard blank;
    public List<Card> cards;
    //处理有兼容性的card
    public Card unsupportedCard;
    
    JSONObject json;

    public CardList() {
        super();
    }

    public CardList(JSONObject json) {
        super();
        if(json != null) {
            this.json = json;

            // Built even when "unsupported" is absent, then as a default Card with nothing parsed,
            // so it is non-null after this constructor; it is given no parent.
            this.unsupportedCard = new Card(json.optJSONObject("unsupported"));

            final JSONArray array = json.optJSONArray("cards");
            if (array != null) {
                this.cardCount = array.length();
                this.cards = new ArrayList<Card>(cardCount);
            } else {
                // Without a cards array, cards stays null and cardCount stays 0.
                return;
            }

            for (int i = 0; i < cardCount; i++) {
                // An entry that is not an object is logged and skipped, so cards can end up
                // shorter than cardCount.
                try {
                    final JSONObject card = array.getJSONObject(i);
                    Card c = new Card(card);
                    c.setParent(this);
                    this.cards.add(c);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
    
    public Card getCard(int position) {
        // With no cards array, cardCount 0 fails the test before cards.size() is reached, so null
        // comes back instead of an exception.
        return position >= 0 && position < cardCount && position < cards.size() ? cards.get(position) : null;
    }
    
    public List<Card> getCards() {
        return cards;
    }

}
