/*
 * Assigns ids to sequences of event items. Each item of data type 6, 7 or 8 adds the digit 2, 3 or
 * 1; the digits form an integer key, and each new key gets the next counter value starting at 1. A
 * null stack, or one with no such types, returns 0.
 */
package com.belronix.apps.card;

import android.util.SparseIntArray;

import com.belronix.apps.card.model.EventItem;

import java.util.List;

public class TypeIdAllocator {
	
	SparseIntArray idMap;
	int counter;
	
	public TypeIdAllocator() {
		super();
		counter = 0;
		idMap = new SparseIntArray();
	}
	
	public int getNextTypeId() {
		return idMap.size() + 1;
	}
	
	/**
	 * use the stack like structure to calculate the key of id
	 */
	public int getTypeIdFor(List<EventItem> stack) {
		int result = 0;

		if( stack == null) {
			return result;
		}
		
		StringBuilder builder = new StringBuilder();
		
		for( EventItem item : stack) {
			switch( item.dataType ) {
				case 6:
					builder.append(2);
					break;
				case 7:
					builder.append(3);
					break;
				case 8:
					builder.append(1);
					break;
			}
		}
		
		
		if( builder.length() > 0) {
			// Example: types 8, 6, 6 give key 122. About ten digits exceed int range, and parseInt
			// then throws NumberFormatException.
			int key = Integer.parseInt(builder.toString());
			result = idMap.get(key);
			if (result == 0) {
				counter ++ ;
				idMap.put(key, counter);
				result = counter;
			}
		}
		
		return result;
	}
	

}
