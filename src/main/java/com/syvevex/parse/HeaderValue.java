/*
 * Splits one header line at its first colon. The text before it is stored untrimmed in value, and
 * the rest is cut on semicolons into key=value params and bare flags. Example:
 * `Content-Disposition: form-data; name="f"` yields the flag form-data and the param name → f.
 */
package com.syvevex.parse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class HeaderValue {
	public HeaderValue(String valueIn) {
		if(valueIn == null || valueIn.length() <= 0) return;
		String[] spl = valueIn.split(":", 2);
		if(spl != null) {
			if(spl.length > 0) value = spl[0];
			if(spl.length > 1) parseParams(spl[1]);
		}
	}
	public HeaderValue(String value, List<String> params) {
		this.value = value;
		if(params != null) {
			Iterator<String> it = params.iterator();
			while(it.hasNext()) {
				String param = it.next();				
				parseParams(param);
			}
		}
	}
	
	private void parseParams(String paramsStr) {
		if(paramsStr != null) {
			String[] ps = paramsStr.split(";");
			if(ps != null && ps.length > 0) {
				for(int i = 0; i < ps.length; i++) {
					parseParam(ps[i]);
				}
			} 
		}
	}
	
	private void parseParam(String spl) {
		// split drops trailing empty strings, so "a=" gives one part and becomes the flag "a=".
		// "a=b=c" gives three parts and is also a flag. Only exact pairs become params, with their
		// quotes removed.
		String[] parts = spl.split("=");
		if(parts.length == 2 && parts[0] != null) {
			if(parts[1] != null){
				parts[1] = parts[1].trim();
				parts[1] = parts[1].replaceAll("\"", "");
			}
			this.params.put(parts[0].trim(), parts[1]);
		} else {
			this.flags.add(spl.trim());
		}
	}
	
	List<String> flags = new LinkedList<String>();
	HashMap<String,String> params = new HashMap<String,String>();
	String value;
	
	public boolean hasFlag(String flagValue) {
		return flags.contains(flagValue);
	}
	
	public String getParam(String key) {
		return params.get(key);
	}
	
}
