package com.melbevex.gx.ipioffice.model;

import java.util.List;

/**
 * The work-notification list from the office server (parsed with Gson).
 */
public class RspWorkNotification {
	public String resultCode;
	public List<Data> data;

	public static class Data {
		public String itemType;
		public String itemUrl;
		public String itemTypeName;
		public String itemTime;
		public String itemTile;
	}
}
