package com.belronix.apps.card;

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
		return LayoutInflater.from(parent.getContext()).inflate(AppResources.Layout.card_erro_banner, parent, false);
	}
	
	public void setCards(List<Card> list) {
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
	
	@Override
	public int getItemViewType(int position) {
		Card card = (Card) getItem(position); 
		return card.getType();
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
			
			BaseViewHolder holder = (BaseViewHolder) result.getTag(AppResources.Id.view_holder_tag_id);
			card.setData(holder);
			
			int viewType = getItemViewType(location);
			holder.bind(card.getData(),  viewType);
		}
	
		
		return result;
	}



}
