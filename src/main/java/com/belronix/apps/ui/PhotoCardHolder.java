/*
 * Extends the feed card with an image grid: onItemBound fills the grid from the post's image URLs
 * after the feed fields are bound, and a tap on a grid cell looks up the URL at that position and
 * hands the cell view, URL and the post's providerKey to BitmapLoader.
 */
package com.belronix.apps.ui;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.carl.carllib.loader.ImageLoader;
import com.android.carl.carllib.view.QYImageGridView;
import com.belronix.apps.AppResources;
import com.belronix.apps.data.Post;
import com.belronix.apps.player.BitmapLoader;

/**
 * Feed card that also shows the post's images in a grid. Tapping one loads that image at
 * item.providerKey.
 */
public class PhotoCardHolder extends FeedCardHolder {

	public PhotoCardHolder(View itemView, int requestType, Handler handler) {
		super(itemView, requestType, handler);
		photoGrid = (QYImageGridView) itemView.findViewById(AppResources.id.card_item_photoes);
		// ImageLoader is initialised with the card's context each time a holder is created.
		ImageLoader.init(itemView.getContext());
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPhotoClick(view, position);
			}
		});
	}
	
	private void onPhotoClick(View photoItem, int position) {
		String[] urls = item.getImageUrls();
		String curUrl = urls[position];
		
		BitmapLoader.getInstance().load(photoItem, curUrl, item.providerKey);
	}

	QYImageGridView photoGrid;
	@Override
	public boolean bind(Post feed, int find) {
		
		return super.bind(feed, find);
	}
	
	
	@Override
	public void onItemBound() {
		super.onItemBound();
		photoGrid.setPictures(item.getImageUrls());
	}
}
