/*
 * Builds typed item models from JSON by a numeric data type code. parseItemByType picks the model
 * class, parseArrayByType applies one code to a whole array, and parseArray reads each record's
 * own dataType field. Unknown codes and unsupported input shapes yield null, and the array methods
 * drop those entries.
 */
package com.belronix.apps.card;

import com.android.carl.carllib.offerbar.OfferAppInfo;
import com.android.carl.carllib.offerbar.OfferMeta;
import com.app.cache.JsonObject;
import com.belronix.apps.card.model.HeaderCard;
import com.belronix.apps.card.model.ImageItem;
import com.belronix.apps.card.model.PluginItem;
import com.belronix.apps.card.model.TextItem;
import com.belronix.apps.data.Topic;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectParser {
	
	static String TAG = "ObjectParser" ;
	
	public static OfferMeta parseItemByType(int type, Object obj) {
		
		OfferMeta result = null ;
		switch (type) {
		case 2: {
			OfferAppInfo info;
			// Only an exact JsonObject takes the first constructor; any other object is cast to
			// JSONObject, and a null obj throws at getClass.
			if(obj.getClass() == JsonObject.class) {
				 info = new OfferAppInfo(((JsonObject)obj));
			} else {
				 info = new OfferAppInfo((JSONObject) obj);
			}
			result = info;
			
			info.setDataType(type);
			break;
		}

		case 1: {
			Topic topic;
			if( obj.getClass() == JsonObject.class) {
				topic = new Topic((JsonObject) obj);
			}else {
				topic = new Topic((JSONObject) obj);
			}
			result = topic;
			topic.setDataType(type);
			break;
		}
		case 6: {
			ImageItem item;
			if( obj instanceof JSONObject) {
				item = new ImageItem((JSONObject) obj);
				result = item;
				item.setDataType(type);
				 
			}else if( obj.getClass() == JsonObject.class) {
				item = new ImageItem(((JsonObject)obj));
				result = item;
				item.setDataType(type);
				
			}
			
			
			break;	
		}
		// Plugin items are built only from an org.json JSONObject; a JsonObject input leaves
		// result null.
		case 10:
			 if( obj instanceof JSONObject ) { 
	               
	                PluginItem plugin = new PluginItem((JSONObject) obj);
	                result = plugin;
	           
	                plugin.setDataType(type);
	            } 
			
			break;
			
		
		case 3:
		case 4:
		case 8: {
			TextItem text = null;
			if( obj instanceof String) {
				text = new TextItem((String)obj);
			}else if(obj instanceof JsonObject) {
				text = new TextItem((JsonObject)obj);
			}else if( obj instanceof JSONObject) {
				text = new TextItem((JSONObject)obj);
			}
			result = text;
			
			// A String, JsonObject or JSONObject yields a TextItem; anything else leaves text
			// null, so setDataType is skipped.
			if( result != null) {
				text.setDataType(type);
			}
			
			break;
		}
			
		case 5:
			if( obj instanceof JSONObject) {
				// Unlike the other branches, HeaderCard gets no setDataType call.
				result = new HeaderCard((JSONObject)obj);
			}
			
			break;
			
		default:
			
			
			break;
		}
		
		return result;
	}
	
	public static List<Object> parseArrayByType(int type , JSONArray array){

		List<Object> result ;

		// A null or empty array returns null rather than an empty list. Elements that are not
		// objects, or that parse to null, are skipped.
		if( array != null && array.length() > 0) {
			
			int length = array.length();
			result = new ArrayList<Object>(length);
			for( int i = 0; i < length ; i ++ ) {
				try {
					OfferMeta obj = parseItemByType(type,  array.getJSONObject(i));
					if( obj != null) {
						result.add(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else {
			result = null;
		}
	
		
		return result;
	}
	
	public static List<OfferMeta> parseArray(JSONArray array) {
		List<OfferMeta> result = null;
		if( array != null && array.length() != 0) {
			int length  = array.length();
			result = new LinkedList<OfferMeta>();
			for( int i = 0; i< length ; i++) {
				try {
					JSONObject record = array.getJSONObject(i);
					// optInt gives 0 when dataType is absent or not numeric. That hits the default
					// case, so such records are dropped.
					OfferMeta card = parseItemByType(record.optInt("dataType"), record);
					
					if( card != null) {
						result.add(card);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		}
		return result;
	}

}
