/*
 * Maps strings to integer numbers through a sorted tree of (text, number) pairs. A known text
 * returns its stored number, and a new text is inserted and numbered from the tree size.
 */
package com.android.carl.Media.bitmap;

import java.util.Comparator;

public class SearchCache {

	com.app.cache.SortedTreeNode<com.app.cache.Pair<String,Integer>> cache = new com.app.cache.SortedTreeNode<com.app.cache.Pair<String, Integer>>();
	
	/**
	 * Returns the value stored for key. A new key is stored under the next free number.
	 */
	public  int lookupValue(String key)
	{
		com.app.cache.Pair<String,Integer> target = new com.app.cache.Pair<String,Integer>(key,-1);
		// Matches on text only: on a match it copies o2's number into o1 and returns 0, and every
		// other pair compares as 1.
		Comparator<com.app.cache.Pair<String,Integer>> comp = new Comparator<com.app.cache.Pair<String,Integer>>(){

			@Override
			public int compare(
					com.app.cache.Pair<String, Integer> o1,
					com.app.cache.Pair<String, Integer> o2) {
				if (sameText(o1.first,o2.first))
				{
					o1.second = o2.second;
					return 0;
				}
				return 1;
			}
			
		};
		
		if (cache.insert(target, comp, false))
		{
			target.second = cache.size();
		}
		return target.second;			
	}
	
	/**
	 * Null equals only null; strings of equal length are compared character by character from the
	 * end.
	 */
	private boolean sameText(String s1, String s2)
	{
		if (s1 == s2) return true;
		if (s1 == null || s2 == null) return false;
		if (s1.length() != s2.length()) return false;
		for (int i = s1.length() - 1; i> -1; i--)
		{
			if (s1.charAt(i) != s2.charAt(i))
			{
				return false;
			}
		}
		return true;		
	}
}
