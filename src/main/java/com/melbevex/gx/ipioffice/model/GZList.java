package com.melbevex.gx.ipioffice.model;

import com.alibaba.fastjson.JSONObject;

/**
 * A picture picked for a work-circle post or a sign-in.
 */
public class GZList {
	public int id;
	public int count;
	public int position;
	public int status;
	public String path;
	private JSONObject jsonObject;

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
