/*
 * Hands out process-wide view type ids. For each show and sub pair, getViewType keeps an ordered
 * list of holder names, and a name's index becomes an extra value. resolveType merges some show
 * 200 sub types, and registerType packs show, sub and that value into a key, numbering each new
 * key from 1. holderName is shared static state, written when a view is created and read by
 * Card.getType.
 */
package com.belronix.apps.card;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ViewTypeRegistry {
	
	private static SparseIntArray typeIdByKey = new SparseIntArray();
	
	private static SparseArray<List<String>> typeNamesByKey = new SparseArray<List<String>> ();
	
	private static int nextTypeId = 0;
	
	static int defaultType = 0;
	
	static SparseArray<WeakReference<Drawable>> drawableCache = new SparseArray< WeakReference<Drawable>>();



    static SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray< WeakReference<Bitmap>>();
	
	static String holderName; // its class name

    static float scale = 1.0f;

    static float density;
	
	/**
	 * density stays 0 until assigned, so every result is 0 before then; fractions are truncated.
	 */
	public static int scaleDimension(int dimension) {
		return (int) (dimension * density);
	}
	
	/**
	 * Example: makeViewType(1000, 1000) gives 1000 * 65536 + 1000 = 65537000.
	 */
	public static int makeViewType(int show, int sub) {
		if ( show> 65535 || sub > 65535)
		 throw new IllegalArgumentException("show & sub are to large");
		
			int result = show;
			result = (result << 16) + sub;
		
		return  result;
	}
	
	private static int registerType(int show, int sub, int attachedValue ) {
		
		int key = (show << 24) + ((sub & 0xFFF) << 12) + attachedValue;
		int result = typeIdByKey.get(key);
		
		if( result <= 0) {
			
			nextTypeId ++;
			
			typeIdByKey.put(key, nextTypeId);
			
			result = nextTypeId;
		}
		
		return result;
	}
	
	/**
	 * Returns the view type id for the given show types and view holder
	 * (or view holder class name).
	 */
	public static int getViewType(int show, int sub, Object holder) {
			int key = (show << 16) + ((sub & 0xFFF) << 12);
			int attachedValue = 0;
			List<String> names = typeNamesByKey.get(key);
			// A String holder is used as is, any other object by its simple class name, and null
			// as the text null.
			String holderName = holder != null && holder.getClass() == String.class 
					? (String) holder
					: ( holder != null ? holder.getClass().getSimpleName() : "null");
			if( names != null) {
				int index = 0;
				for( String name : names) {
					if( name.equals(holderName)) {
						return resolveType(show, sub, index);
					}
					
					index ++;
				}
				
				// A new holder name is appended at the end, so its index equals the old list size.
				attachedValue = names.size();
				names.add(holderName);
			}else {
				names = new LinkedList<String>();
				names.add(holderName);
				
				typeNamesByKey.put(key, names);
			}
			
			
			return resolveType(show, sub, attachedValue);
	}

	// some sub types of show type 200 share a view type
	private static int resolveType(int show, int sub, int attached) {
	    // Example: getViewType(200, 11, A) stores A at index 0, maps sub to 4 and registers the
	    // same key as getViewType(200, 4, A), so both calls return one id.
	    switch(show) {
            case 200:
                switch(sub) {
                    case 4:
                        sub = 3;

                        break;

                    case 7:

                        sub = 6;
                        break;
                    case 11:
                        sub = 4;
                        break;
                    case 14:

                        sub = 4;
                        break;

                }
                break;


            default:
                break;

        }
		return registerType(show, sub, attached);
	}


}
