/*
 * For each entry of the JSON result's ws array, appends the w string of the first item in that
 * entry's cw array. Any exception stops parsing and returns the text built so far, so bad input
 * gives a partial or empty string.
 */
package com.melbevex.gx.ipioffice.util.speech;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechResultParser {

	public static String parseTranscript(String data) {
		StringBuffer sbf = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(data);
			JSONObject joResult = new JSONObject(tokener);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				sbf.append(obj.getString("w"));
			}
		} catch (Exception e) {
		}
		return sbf.toString();
	}
}
