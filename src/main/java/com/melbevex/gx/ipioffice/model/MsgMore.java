package com.melbevex.gx.ipioffice.model;

/**
 * An entry of the chat screen's "more" panel.
 */
public class MsgMore {
	private int imgId;
	private String name;
	private int id;

	public MsgMore(int imgId, String name, int id) {
		this.imgId = imgId;
		this.name = name;
		this.id = id;
	}

	public int getImgId() {
		return imgId;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
