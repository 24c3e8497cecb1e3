/*
 * Describes one chat message on top of the BaseMessage date, direction, status and order fields.
 * It adds the peer's id, phone and name, the text content, attached file details, the message id
 * and mode, read receipts and a sync flag. The type field takes one of the MSG_TYPE constants,
 * which cover text, sound, picture, location, group changes, video, calls and file sends. The
 * peer's avatar is held as a Bitmap, and every field is reached through a getter and a setter.
 */
package com.melbevex.gx.ipioffice.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Chat extends BaseMessage implements Serializable {
	/**
	 * Type codes stored in type. The values are not contiguous, and the negative codes -1, -2 and
	 * -3 sit beside the non-negative ones, so code that switches on type must name each constant
	 * rather than assume a range.
	 */
	public static final int MSG_TYPE_TEXT = 0;
	public static final int MSG_TYPE_SOUND = 1;
	public static final int MSG_TYPE_PICTURE = 2;
	public static final int MSG_TYPE_LOCATION = 3;
	public static final int MSG_TYPE_NET_GROUP_CHANGE = 4;
	public static final int MSG_TYPE_TEMP_GROUP_CHANGE = 6;
	public static final int MSG_TYPE_SEND_VIDEO = 7;
	/* 音频呼叫对方记录 */
	public static final int MSG_TYPE_AUDIO_CALL = 8;
	/* 视频呼叫对方记录 */
	public static final int MSG_TYPE_VIDEO_CALL = 9;
	/* 发送离线文件对方记录 */
	public static final int MSG_TYPE_SEND_OFFLINE_FILE = 10;
	// 临时组改名信息
	public static final int MSG_TYPE_TEMP_GROUP_CHANGE_INFO = -2;

	public static final int MSG_TYPE_SEND_FILE = -1;
	public static final int MSG_TYPE_NEW_MSG_FOLLOW = -3;

   private long cid; // 联系人id，对方的id
	private String phone; // 对方电话号码
	private String name; // 对方名称
	private String content; // 信息内容
	/**
	 * Starts as an empty FileSendInfo, so getFile returns an object even for non-file messages
	 * until setFile replaces it.
	 */
	private FileSendInfo file = new FileSendInfo(); // 文件信息
	private String msgId; // 消息id
	private int msgMode; // 消息模式
	private String readContactIDs; // 已读用户ID列表
	private String readTime; // 已读时间列表
	/**
	 * isRead and read are separate flags that both start at 0. Per its comment, read applies to
	 * group chats.
	 */
	private int isRead = 0; // 是否已读
	private int type ; // 消息类型
	private int read=0;// 群组是否已读
	/**
	 * A boxed Integer, so unlike the int fields it stays null until setSync is called.
	 */
	private Integer sync; // 是否同步
	private int id;//数据库存储id
	public Bitmap getUserImg() {
		return userImg;
	}

	public void setUserImg(Bitmap userImg) {
		this.userImg = userImg;
	}

	private Bitmap userImg;//对方的头像

	
	public Chat() {
	}
	
	

	@Override
	public String toString() {
		// Lists only Chat's own fields; the inherited date, isCome, status, seq and tbId are not
		// printed.
		return "Chat [id=" + id + ", cid=" + cid + ", phone=" + phone
				+ ", name=" + name + ", content=" + content + ", file=" + file
				+ ", msgId=" + msgId + ", msgMode=" + msgMode
				+ ", readContactIDs=" + readContactIDs + ", readTime="
				+ readTime + ", isRead=" + isRead + ", type=" + type
				+ ", read=" + read + ", sync=" + sync + ", userImg=" + userImg
				+ "]";
	}

	public long getCid() {
		return cid;
	}

	public String getContent() {
		return content;
	}

	public FileSendInfo getFile() {
		return file;
	}

	public int getId() {
		return id;
	}

	public int getIsRead() {
		return isRead;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getMsgMode() {
		return msgMode;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public int getRead() {
		return read;
	}

	public String getReadContactIDs() {
		return readContactIDs;
	}

	public String getReadTime() {
		return readTime;
	}

	public Integer getSync() {
		return sync;
	}

	public int getType() {
		return type;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFile(FileSendInfo file) {
		this.file = file;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setMsgMode(int msgMode) {
		this.msgMode = msgMode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setReadContactIDs(String readContactIDs) {
		this.readContactIDs = readContactIDs;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public void setSync(Integer sync) {
		this.sync = sync;
	}

	public void setType(int type) {
		this.type = type;
	}

	

}
