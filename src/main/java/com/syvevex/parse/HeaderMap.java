/*
 * Keeps parsed header lines keyed by the text before the first colon; a repeated name replaces the
 * earlier entry, and lookups are case-sensitive.
 */
package com.syvevex.parse;

import java.util.HashMap;

public class HeaderMap {
	HashMap<String, HeaderValue> parts = new HashMap<String,HeaderValue>();
	public void addHeaderLine(String line) {
		HeaderValue value = new HeaderValue(line);
		if(value.value != null && value.value.length() > 0)
			parts.put(value.value, value);
	}
	
	public HeaderValue getHeader(String key) {
		return parts.get(key);
	}
}
