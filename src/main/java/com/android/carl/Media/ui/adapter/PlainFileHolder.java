package com.android.carl.Media.ui.adapter;

import android.view.View;

/**
 * Just a wrapper for viewhold of CFile.
 */
public class PlainFileHolder extends FileViewHolder{

	/**
	 * Adds nothing to FileViewHolder. Its layout must contain the ids the parent looks up.
	 */
	public PlainFileHolder(View v){
		super(v);
	}
	
}
