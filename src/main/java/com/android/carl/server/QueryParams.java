/*
 * Splits a raw URL query into trimmed name-value pairs at construction and serves them by name.
 * getInt falls back to 0, and a null or empty query leaves the map empty.
 */
package com.android.carl.server;

import com.android.carl.carllib.util.StringHandle;

import java.util.HashMap;
import java.util.Map;

public class QueryParams {
	String query;
	HashMap<String, String> params = new HashMap<String, String> ();
	public QueryParams(String query) {
		this.query = query;
		if (!StringHandle.isEmpty(this.query)) {
			parseQuery(this.query);
		}
	}
	
	private void parseQuery(String query) {
		String[] tmp = query.split("&");
		if (tmp != null && tmp.length > 0) {
			for (String t : tmp) {
				if (query != null) {
					parsePair(t);
				}
			}
		}
	}
	
	private void parsePair(String pair) {
		String[] tmp = pair.split("=");
		// Pairs without exactly one '=' or with an empty name are dropped, so "a=1=2" and "=x" are
		// ignored while "zip=0" stores "0" under "zip". A repeated name keeps its last value.
		if (tmp != null && tmp.length == 2 && !StringHandle.isEmpty(tmp[0])) {
			params.put(tmp[0].trim(),  tmp[1]!= null?tmp[1].trim() : tmp[1]);
		}		
	}
	
	public String getParam(String name) {
		return params.get(name);
	}
	
	public int getInt(String name) { 
		String value = getParam(name);
		// Missing, empty and non-numeric values all yield 0, so callers can't tell them apart from
		// a real 0.
		if (!StringHandle.isEmpty(value)) {
			try {
				return Integer.parseInt(value);	
			} catch (Exception e) {
			}						
		}
		return 0;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey());
			sb.append(" ");
			sb.append(entry.getValue());
			sb.append("\n");
		}
		return sb.toString();
	}


}
