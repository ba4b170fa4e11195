/*
 * Turns each source card model into one CardViewFactory and appends it to the caller's list. It
 * works through a lazily created shared instance, and getInstance is synchronized so only one
 * instance is made.
 */
package com.belronix.apps.card;

import java.util.List;

public class CardBuilder {
	
	private static CardBuilder instance;
	
	protected static CardBuilder create() {
		return new CardBuilder();
	}
	
	public synchronized static CardBuilder getInstance() {
		if(instance == null) {
			instance = create();
		}
		
		return instance;
	}
	
	public List<Card> buildCards(com.belronix.apps.card.model.Card source, List<Card> dest) {
		
		addCard(dest, source);

		return dest;
	}
	
	protected void addCard(List<Card> list, com.belronix.apps.card.model.Card source) {
		Card obj = new CardViewFactory(source);
		
		list.add( obj);
		
	}
	

}
