/*
 * Feeds a list of Card wrappers to a list view. When no recycled view is given, getView inflates
 * one through the card; it then takes the view holder stored under view_holder_tag_id, records it
 * on the card, and binds the card's model with its type. getItemViewType turns the process-wide
 * ids from ViewTypeRegistry into small per-adapter numbers.
 */
package com.belronix.apps.card;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.carl.carllib.util.BaseViewHolder;
import com.belronix.apps.AppResources;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter {
	
	List<Card> cards;
	
	private View createErrorView(ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.card_erro_banner, parent, false);
	}
	
	public void setCards(List<Card> list) {
		// An ArrayList is kept by reference, so later changes the caller makes to it show up here;
		// any other list is copied into the adapter's own list.
		if( list instanceof ArrayList) {
			this.cards = list;
		}else { // copy into an ArrayList
			if( this.cards == null) { 
				this.cards= new ArrayList<Card>(list.size());
			}else {
				this.cards.clear();
			}
			this.cards.addAll(list);
		}

		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		
		return cards == null ? 0 : cards.size();
	}

	@Override
	public Object getItem(int location) {
		
		return cards == null ? null: ((Object)cards.get(location));
	}

	@Override
	public long getItemId(int location) {
		
		return location;
	}
	
	// ViewTypeRegistry ids grow across every adapter; each one gets the next type of this adapter.
	private final SparseIntArray localTypes = new SparseIntArray();

	@Override
	public int getItemViewType(int position) {
		Card card = (Card) getItem(position); 
		// Example: global types 7, 3, 7 become local 0, 1, 0, in order of first appearance. With
		// getViewTypeCount at 10, local ids must stay within 0 to 9.
		int type = card.getType();
		int local = localTypes.get(type, -1);
		if (local < 0) {
			local = localTypes.size();
			localTypes.put(type, local);
		}
		return local;
	}
	
	@Override
	public int getViewTypeCount() {
		return 10;
	}

	@Override
	public View getView(int location, View content, ViewGroup parent) {
		
		Object obj = getItem(location);
		View result ;
		if( obj == null) {
			result = createErrorView(parent);
		}else {
			Card card = (Card) obj;
			if( content == null ) {
				result = card.createView(parent);
			}else {
				result = content;
			}
			
			BaseViewHolder holder = (BaseViewHolder) result.getTag(AppResources.id.view_holder_tag_id);
			card.setData(holder);
			
			holder.bind(card.getData(), card.getType());
		}
	
		
		return result;
	}



}
