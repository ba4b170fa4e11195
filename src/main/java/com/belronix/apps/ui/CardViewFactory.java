/*
 * Builds feed card views by type: 5 gives a photo card, 6 an audio card, anything else a
 * placeholder text view. Both real cards inflate a shared frame, add the short content layout into
 * it, insert their media view at index 1 of the frame's second child, and tag the root with the
 * matching holder. The type passed to each holder matches its switch case, and holders get this
 * factory's handler.
 */
package com.belronix.apps.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.carl.carllib.util.BaseViewHolder;
import com.android.carl.carllib.view.QYImageGridView;
import com.belronix.apps.AppResources;
import com.belronix.apps.data.Post;

public class CardViewFactory{
	protected LayoutInflater inflater;
	Handler handler;
	
	public CardViewFactory(LayoutInflater inflater,Handler handler){
		this.inflater = inflater;
		this.handler = handler;
	}
	
	public View inflateCard(ViewGroup parent){
		// attachToRoot is false, so the card isn't added to parent; parent only supplies layout
		// params.
		return inflater.inflate(AppResources.layout.view_card_cc, parent,	false);
	}
	
	public View createUnknownView(Post item, ViewGroup parent){
		Context ctx = parent.getContext();
		TextView unkownView = new TextView(ctx);
		unkownView.setText(ctx.getResources().getString(AppResources.string.txt_unknow_type));
		unkownView.setBackgroundColor(0xDCDCDC);
		unkownView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)ctx.getResources().getDimension(AppResources.dimen.card_text_unknow_type)));
		unkownView.setGravity(Gravity.CENTER);
		unkownView.setTag(new BaseViewHolder(unkownView, 4));
		return unkownView;
	}
	
	public View createView(Post item, ViewGroup parent, int viewType) {
		View v = null;
		switch (viewType) {
		case 5:
			v = createPhotoCard(item, parent);
			break;
		case 6:
			v = createAudioCard(item, parent);
			break;
		default:
			v = createUnknownView(item,parent);
			break;
		}
		return v;
	}
	
	
	public View inflateBaseCard(ViewGroup parent){
		ViewGroup itemView = (ViewGroup) inflateCard(parent);
		// attachToRoot is true here, so the content joins the frame, and the frame itself is
		// returned.
		inflater.inflate(AppResources.layout.card_short_cc,itemView, true);
		return itemView;
	}
	
	public View createAudioCard(Post item,ViewGroup parent){
		LinearLayout itemView = (LinearLayout) inflateBaseCard(parent);
		// Relies on the layout: the frame's second child must be a LinearLayout body, and index 1
		// places the media after that body's first child.
		LinearLayout cardBody = (LinearLayout) itemView.getChildAt(1);
		Context ctx = parent.getContext();

		int audioPaddingLeft = (int) ctx.getResources().getDimension(AppResources.dimen.card_item_adu_pd_le);
		int audioPaddingRight = (int) ctx.getResources().getDimension(AppResources.dimen.card_item_adu_pd_ri);
		int audioHeight = (int) ctx.getResources().getDimension(AppResources.dimen.card_item_adu_ht);
		// Width wraps the text; height comes from the audio card dimension.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, audioHeight);
		int pd =(int) ctx.getResources().getDimension(AppResources.dimen.card_item_imges_margin);
		params.bottomMargin = pd;
		params.leftMargin = pd;
		params.rightMargin = pd;
		
		AudioDurationView audio = new AudioDurationView(ctx);
		audio.setTextColor(Color.GRAY);
		audio.setPadding(audioPaddingLeft,0, audioPaddingRight, 0);
		audio.setGravity(Gravity.CENTER);
		cardBody.addView(audio, 1, params);
		// The id must be set before the holder is built, because the AudioCardHolder constructor
		// looks the view up by this id.
		audio.setId(AppResources.id.card_item_audio);
		itemView.setTag(new AudioCardHolder(itemView, 6, handler));
		return itemView;
	}
	
	public View createPhotoCard(Post item,ViewGroup parent){
		LinearLayout  itemView = (LinearLayout) inflateBaseCard(parent);
		LinearLayout cardBody = (LinearLayout) itemView.getChildAt(1);
		Context ctx = parent.getContext();
		QYImageGridView imgsContainer = new QYImageGridView(ctx);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int pd =(int) ctx.getResources().getDimension(AppResources.dimen.card_item_imges_margin);
		params.bottomMargin = pd;
		params.leftMargin = pd;
		params.rightMargin = pd;
		cardBody.addView(imgsContainer, 1, params);
		// Set before PhotoCardHolder is created, as in the audio card.
		imgsContainer.setId(AppResources.id.card_item_photoes);
		itemView.setTag(new PhotoCardHolder(itemView, 5, handler));
		return itemView;
	}
}
