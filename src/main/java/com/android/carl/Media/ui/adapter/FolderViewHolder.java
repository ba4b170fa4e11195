/*
 * Holder for folder tag cells; bind only shows the item's title and does not call the base bind,
 * so no host, file or selection state is set.
 */
package com.android.carl.Media.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.Media.thumbnail.MediaItem;
import com.android.carl.Media.thumbnail.TypedItem;

public class FolderViewHolder extends FileViewHolder{
	TextView tagView;
	
	public FolderViewHolder(View view){
		super(view);
		tagView = (TextView) view.findViewById(R.id.main_folders_tag_tv);
	}
	
	@Override
	public void bind(MediaItem cfile, int position){
		// Throws ClassCastException for any item that is not a TypedItem.
		TypedItem file = (TypedItem) cfile;
		tagView.setText(file.getTitle());
	}
}
