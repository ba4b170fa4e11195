/*
 * Reads JSON from a stream or string into a CardList, then turns the list's model cards into
 * display Cards through the shared CardBuilder. A JSONException prints its stack trace and yields
 * null instead of propagating.
 */
package com.belronix.apps.card;

import com.android.carl.carllib.util.NetUtils;
import com.belronix.apps.card.model.CardList;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CardParser {
	
	
	public static CardList parse(InputStream source) {
		return parseStream(source);
	}
	
	public static CardList parse(String source) {
		return parseString(source);
	}
	
	/**
	 * Builds into a throwaway list and returns its first entry, or null when the builder added
	 * nothing.
	 */
	public static Card parseFirst(com.belronix.apps.card.model.Card source) {
		List<Card> temp = new LinkedList<Card>();
		CardBuilder.getInstance().buildCards(source, temp);
		return temp.size() > 0 ? temp.get(0) : null;
	}
	
	/**
	 * An absent or empty card list gives an empty list, never null; addParsed skips null entries.
	 */
	public static List<Card> parseAll(CardList source) {
		LinkedList<Card> dest = new LinkedList<Card>();
		List<com.belronix.apps.card.model.Card> cards = source.getCards();
		if( cards != null && cards.size() > 0) {
			for( com.belronix.apps.card.model.Card card : cards ) {
				addParsed(dest, card);
			}
		}
		return dest;
	}
	
	public static void addParsed(List<Card> dest, com.belronix.apps.card.model.Card source) {
		if( source != null) {
			CardBuilder.getInstance().buildCards(source, dest);
		}
	}
	
	
	private static CardList parseStream(InputStream is) {
		CardList result = null;

        String objectString = NetUtils.readStream(is);
        if( objectString != null ) {
            JSONTokener jsonTokener = new JSONTokener(objectString);
            try {
         	   JSONObject jsonResult = (JSONObject) jsonTokener.nextValue();
         	  result = new CardList(jsonResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;

	}

	private static CardList parseString(String objectString) {
		if( objectString != null ) {
			JSONTokener jsonTokener = new JSONTokener(objectString);
			try {
				Object result = jsonTokener.nextValue();
				// Only a top-level JSON object becomes a CardList. An array or plain value falls
				// through to return null, as do null input and malformed text.
				if (result.getClass() == JSONObject.class) {
					JSONObject jsonResult = (JSONObject) result;
					CardList cardList = new CardList(jsonResult);
					return cardList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
		}
		return null;
	}
	
}
