/*
 * Appends the elements of the second JSON array to the end of the first one in place, keeping
 * their order.
 */
package com.obberel.mrbee.activity.utils;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils {

	public static void concat(JSONArray data,JSONArray toappend){
		final int len = data.length()+toappend.length();
		final int start = data.length();
		for (int i = start;i<len;i++){
			try {
				data.put(i,toappend.opt(i-start));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
