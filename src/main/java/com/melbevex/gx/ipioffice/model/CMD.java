package com.melbevex.gx.ipioffice.model;

/**
 * The command header of an IM WebSocket frame (parsed with Gson).
 */
public class CMD {
	private int cmd;

	public int getCmd() {
		return cmd;
	}
}
