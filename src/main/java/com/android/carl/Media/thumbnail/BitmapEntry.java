/*
 * One cached bitmap with its lookup key, rank and decode sample size; entries compare equal by key
 * alone.
 */
package com.android.carl.Media.thumbnail;

import android.graphics.Bitmap;

public class BitmapEntry {
	public String key;
	public int rank;
	public Bitmap bitmap;
	public int sampleSize;
	public BitmapEntry(){
		
	}
	public BitmapEntry(String key,int rank,Bitmap bitmap,int sampleSize){
		this.key=key;
		this.rank=rank;
		this.bitmap=bitmap;
		this.sampleSize=sampleSize;
	}
	int cachedSize=-1;
	private int computeBytes(){
		if(bitmap==null||bitmap.isRecycled())return 0;
		else			
			return bitmap.getWidth()*bitmap.getHeight()*4;
	}
	/**
	 * Four bytes per pixel, computed once: 100 by 50 gives 20000, and a missing or recycled bitmap
	 * counts as 0.
	 */
	public int getBytes(){
		if(cachedSize!=-1)return cachedSize;
		cachedSize=computeBytes();
		return cachedSize;
	}
	@Override
	public boolean equals(Object o){
		return ((BitmapEntry)o).key.equals(key);
	}
}
