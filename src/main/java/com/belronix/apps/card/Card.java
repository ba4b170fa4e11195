/*
 * Wraps a card model for display: subclasses inflate the view, and getType turns the model's
 * showType and subShowType, plus a holder name or holder object, into a view type through
 * ViewTypeRegistry. data starts null. getType then fills it with the holder name that a
 * createView(null) call records, while CardAdapter overwrites it with the bound view holder.
 */
package com.belronix.apps.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.carl.carllib.util.TagLogger;
import com.belronix.apps.AppResources;
import com.belronix.apps.cards.BaseCardHolder;

public abstract class Card {
	
	boolean closed;
	
	
	/**
	 * Holds either a holder-name String or the view holder object. ViewTypeRegistry keys on the
	 * String itself or on the object's simple class name.
	 */
	Object data;
	
	com.belronix.apps.card.model.Card info;

	
	
	
	public Card(com.belronix.apps.card.model.Card model) {
		super();
		this.info = model;
	}

	public static View createErrorView(ViewGroup parent) {
		
		// Set before the null check, so a createView(null) probe still records the name that
		// getType reads next.
		ViewTypeRegistry.holderName = "ErroViewCardBaseHolder";
		
		if( parent == null) {
			return null;
		}
		
		View result = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.card_erro_banner, parent, false);
		
		BaseCardHolder viewHolder = new BaseCardHolder(result, ViewTypeRegistry.makeViewType(1000, 1000));
		result.setTag(AppResources.id.view_holder_tag_id, viewHolder); // store in view
		return result;
	}
	
	
	public View createView(ViewGroup parent) {
		return inflateView(parent);
	}
	
	public Object getData() {
		return info;
	}
	
	public void setInfo(com.belronix.apps.card.model.Card model) {
		this.info = model;
	}
	
	public void setData(Object data) {
		this.data = data;
	}
	
	public int getType() { // custom view type
		TagLogger.logDebug(this, "get Type of " + info.data);
		if( data == null) { // only create hold to get its class
			createView(null);
			data = ViewTypeRegistry.holderName;
		}
		return ViewTypeRegistry.getViewType(info.showType, info.subShowType , data);
	}
	
	protected abstract View inflateView(ViewGroup parent);
	
	public int getSpanX() {
		return this.info.showType;
	}
	
	public int getSpanY() {
		return this.info.subShowType;
	}

	public void dismiss() {
		this.closed = true;
	}
	
	
}
