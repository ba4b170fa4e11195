/*
 * Cell holder with an extra count label; setCount hides the label when total is 0 and otherwise
 * shows total, ignoring count.
 */
package com.android.carl.Media.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.carl.Media.R;
import com.android.carl.Media.thumbnail.MediaItem;

public class FolderCountHolder extends FileViewHolder{
	TextView countView;
	
	public FolderCountHolder(View view){
		super(view);
		countView = (TextView) view.findViewById(R.id.cfile_folder_info);
	}
	
	@Override
	public void bind(MediaItem cfile, int position){
		super.bind(cfile, position);		
	}
	
	public void setCount(int count, int total){
		if(total == 0){
			// INVISIBLE keeps the label's space in the layout.
			countView.setVisibility(View.INVISIBLE);
			return;
		}
		countView.setVisibility(View.VISIBLE);
		countView.setText("" + total);
	}
}
