/*
 * Copies one record's fields out of a JsonObject by fixed keys, normalising type and count.
 */
package com.belronix.apps.data;

import com.app.cache.JsonObject;

/**
 * record read from a json object
 * */
public class UpdateRecord {
	public String iconUrl; 
	
	public String userName;
	
	public int taskId;
	
	public long categoryId;
	
	public long userId;
	
	public long userCode;
	
	public int providerKey;
	
	public boolean pending;

	/** Set once the user has opened the message. */
	public boolean read;
	
	public int count ;
	
	public int type;
	
	public long recordId;
	
	public UpdateRecord(JsonObject object){
		taskId=object.getInt("tid");
		categoryId=object.getLong("cid");
		userId =object.getLong("uid");
		userCode=object.getInt("uidc");
		count=object.getInt("count");
		type=object.getInt("type");  
		recordId=object.getLong("_id");
		if(type<0){
			type=0;
		}
		// A count of 1 or less, negatives included, becomes 1, and only such single records read
		// uname, icon and providerKey; larger counts leave them null and 0.
		if(count<=1){
			count=1;
			userName=object.getString("uname");
			iconUrl=object.getString("icon");
			providerKey=object.getInt("providerKey");
		}
		
	}
	
	

}
