/*
 * Extends BaseMessage with what one row of the recent list needs: the conversation's ids, its
 * display name and member text, its last content, its pin time, its unread count, its head bitmap,
 * a list of ids and four boolean flags. All fields are reached through getters and setters.
 */
package com.melbevex.gx.ipioffice.model;

import android.graphics.Bitmap;
import java.util.List;

/**
 * A conversation of the recent list (table Msg_RecentUser): uid is the conversation id,
 * read the count of unread messages; date and isCome come from BaseMessage.
 */
public class Recent extends BaseMessage {
	/**
	 * Fixed at 1 so stored instances stay readable while this value is unchanged; fields added
	 * later come back with their default values.
	 */
	private static final long serialVersionUID = 1L;
	private int uid;
	private long cid;
	private String name;
	private String members;
	private String content;
	private String topTime;
	private int type;
	private int nameType;
	private int read;
	/**
	 * Bitmap is not Serializable, so this field is transient. A deserialized Recent has head null,
	 * and the image must be loaded again before it is shown.
	 */
	private transient Bitmap head;
	/**
	 * Serialized together with the rest, so the list set here must be a serializable List
	 * implementation such as ArrayList.
	 */
	private List<Long> idList;
	/**
	 * The four flags default to false until their setters are called.
	 */
	private boolean disturbing;
	private boolean ring;
	private boolean single;
	private boolean stick;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopTime() {
		return topTime;
	}

	public void setTopTime(String topTime) {
		this.topTime = topTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNameType() {
		return nameType;
	}

	public void setNameType(int nameType) {
		this.nameType = nameType;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public Bitmap getHead() {
		return head;
	}

	public void setHead(Bitmap head) {
		this.head = head;
	}

	public List<Long> getIdList() {
		return idList;
	}

	public void setIdList(List<Long> idList) {
		this.idList = idList;
	}

	public boolean isDisturbing() {
		return disturbing;
	}

	public void setDisturbing(boolean disturbing) {
		this.disturbing = disturbing;
	}

	public boolean isRing() {
		return ring;
	}

	public void setRing(boolean ring) {
		this.ring = ring;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	public boolean isStick() {
		return stick;
	}

	public void setStick(boolean stick) {
		this.stick = stick;
	}
}
