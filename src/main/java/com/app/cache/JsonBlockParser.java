/*
 * Splits JSON text into its top-level brace-delimited blocks and wraps the text inside each outer
 * pair of braces in a JsonObject, collected in order into a JsonArray. parseReader reads 100
 * characters at a time into a buffer. extractBlocks scans only the newly appended part, while
 * depth, inString and escaped carry the scan state between chunks. Text outside the outer braces,
 * such as array brackets and commas, is dropped. parseObject separately turns one string into an
 * org.json JSONObject.
 */
package com.app.cache;

import com.android.carl.carllib.util.PackageAuthorizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonBlockParser {
	
	/**
	 * Per instance, so brace depth is carried across chunks of one parse. It is reset at
	 * the start of each parse.
	 */
	private int depth=0;
	private boolean inString=false;
	private boolean escaped=false;

	public JsonBlockParser() {
		if (!PackageAuthorizer.getInstance().isAuthorized()) {
			throw new NullPointerException("Un Athorized usage Exception"); 
		}
	}
	private JsonArray parseReader(Reader reader) {
		final int SIZE = 100;

		char[] cache = new char[SIZE];
		StringBuilder bc = new StringBuilder();
		Stack<String> json = new Stack<String>();
		// State is reset here, so one instance can parse several inputs in turn but not two at
		// once.
		depth=0;
		inString=false;
		escaped=false;
		int sz;
		try {
			while ((sz = reader.read(cache)) != -1) {
				int start = bc.length();
				// start marks where the new characters begin; earlier characters were already
				// scanned and are kept only because a block is still open.
				bc.append(cache, 0, sz);
				extractBlocks(json, bc, start);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		final int SZ = json.size();
		JsonArray array = new JsonArray(SZ);
		String result;
		for (int n = 0; n < SZ; n++) {
			// The Stack is used as a list here: get(n) returns blocks in the order they were
			// found.
			result = json.get(n);
			array.setItem(n, new JsonObject(result));
		}
		
		return array;
	}

	private void extractBlocks(Stack<String> jsonList, StringBuilder bc,
			int start) {
		if (bc == null || bc.length()==0)
			return;

		char c;
		final int SZ = bc.length();
		int lastPos = 0;
		String block;

		// Braces inside string values are not counted.
		for (int x = start; x < SZ; x++) {
			c = bc.charAt(x);
			// Characters inside a string, including escaped quotes such as \", never change depth.
			if (inString) {
				if (escaped) {
					escaped = false;
				} else if (c == '\\') {
					escaped = true;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{') {
				if(depth == 0)
				{
					lastPos = x;
				}
				depth++;
			} else if (c == '}') {
				depth--;
				if (depth == 0) {
					// Takes the text between the braces, excluding both; an empty {} is skipped.
					block = bc.substring(lastPos+1, x);
					lastPos = x+1;
					if (block!=null && !block.equals("")){
						jsonList.add(block);
					}
				}
			}
		}

		// Drops the consumed prefix. If a block is still open, lastPos marks its opening brace, so
		// after the delete that brace sits at index 0, which matches lastPos starting at 0 on the
		// next call. Example: with "x{a" buffered, "x" is deleted and "{a" remains.
		if (lastPos != 0)
			bc.delete(0, lastPos);
	}
	
	public static JSONObject parseObject(String raw)
	{
		JSONObject jo;
		JSONTokener tk = new JSONTokener(raw);
		try {
			
			Object objectRoot = tk.nextValue();
			// Exact class check: any other top-level value, such as an array or a string, gives
			// null.
			if(objectRoot.getClass()==JSONObject.class)
			{
				jo = (JSONObject)objectRoot;
			}else {
				jo = null;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			jo = null;
		}
		return jo;
	}

	public JsonArray parse(InputStream stream) {
		if (stream == null)
			return null;

		// Decodes with the platform default charset.
		Reader reader = new InputStreamReader(stream);
		return parseReader(reader);
	}

	public JsonArray parse(String raw) {
		return parseReader(new StringReader(raw));
	}
}
