/*
 * Holds the views of one media grid cell and ties them to a MediaItem. bind detaches the
 * previously bound item by clearing its host, makes this holder the new item's host, and
 * re-prepares the item's view only when its column span changes. The select marker follows the
 * item's viewable and active flags. Clicks on the root view are passed to the ItemClickListener.
 */
package com.android.carl.Media.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.carllib.util.BaseViewHolder;
import com.android.carl.carllib.util.TagLogger;

public class FileViewHolder extends BaseViewHolder implements View.OnClickListener{
	ImageView bgImage; // holds the view of the file
	TextView nameView;
	View lockView; // if set, this file will be locked
	View selectView; // if set, the select button will be visualized.
	MediaItem file;
	int position2;
	int lastId;
	ItemClickListener<FileViewHolder> clickListener;
	TextView detailView;
	
	public FileViewHolder(View v){
		super(v, 0);
		v.setOnClickListener(this);
		bgImage = (ImageView)v.findViewById(R.id.cfile_bg_img);
		nameView = (TextView)v.findViewById(R.id.cfile_name);
		lockView = v.findViewById(R.id.cfile_lock_img);
		selectView = v.findViewById(R.id.cfile_select);
		
		View view = v.findViewById(R.id.main_ac_file_detail_info);
		if(view != null){
			detailView = (TextView)view;
		}
		
		// Starts at -1, so the first bind calls resetFile unless the item's column span is itself
		// -1.
		lastId = -1;
	}
	
	public void refresh(){
		if(itemView != null){
			itemView.invalidate();
		}
	}
	
	public void setBackground(Bitmap b){
		bgImage.setImageBitmap(b);
	}
	
	public void bind(MediaItem file, int position){
		// Clears the old item's link back to this holder before rebinding, so only the current
		// item points here.
		if(this.file != null){
			this.file.setHost(null);
		}
		this.file = file;
		// A null item leaves the holder with no file and skips all view updates; the old item has
		// already been detached.
		if(file == null){
			TagLogger.logError(this, "er: holder bind CFile with null " + position);
			return;
		}
		this.file.setHost(this);
		this.position2 = position;
		
		int id = file.getColumnSpan();
		// The view is re-prepared only on a span change; binding items with span 2 and then span 2
		// again skips resetFile the second time.
		if(id != lastId){
			resetFile();
			lastId = id;
		}
		file.bind();
		
		if(detailView != null){
			detailView.setText(file.getDescription(getContext()));
		}

		updateSelection();
	}
	
	public void setClickListener(ItemClickListener<FileViewHolder> listener){
		this.clickListener = listener;
	}
	
	public void setName(String name){
		nameView.setText(name);
	}
	
	public View getNameView(){
		return nameView;
	}
	
	public ImageView getBgImage(){
		return bgImage;
	}
	
	public View getOverlayView(){
		return itemView.findViewById(R.id.cfile_video_mark);
	}
	
	public MediaItem getFile(){
		return file;
	}
	
	/**
	 * Toggling the item's mode is a side effect of this getter; the selection marker is refreshed
	 * afterwards, and 0 is returned when nothing is bound.
	 */
	public int getCount(){
		if(file != null){
			int count = file.toggleMode();
			updateSelection();
			return count;
		}
		return 0;
	}

	public void updateSelection() {
		if(file != null && file.isViewable()){
			selectView.setVisibility(View.VISIBLE);
			if(file.isActive()){
				selectView.setSelected(true);
			}else{
				selectView.setSelected(false);
			}
		}else{
			// INVISIBLE rather than GONE keeps the marker's layout space, so the cell does not
			// shift.
			selectView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Needs a bound item; bind calls it only after its null check.
	 */
	protected void resetFile(){
		file.prepareView();
	}

	@Override
	public Context getContext() {
		return itemView != null ? itemView.getContext(): null;
	}

	public View getLockView() {
		return lockView;
	}

	@Override
	public Object getItem2() {
		return getFile();
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the root item view reach the listener; clicks on child views that have
		// their own listeners do not.
		if(v == itemView && clickListener != null){
			clickListener.onItemClick(this);
		}
	}

}
