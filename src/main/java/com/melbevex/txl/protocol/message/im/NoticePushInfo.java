/*
 * A persistable, serializable record of one notice pushed to a recipient: identifiers (id, seq,
 * eid, recipientId), display text (title, issuer, issuedTime, content), links (url, pc_url,
 * imageUrl) and integer codes for business type, source and open type. All state is plain fields
 * set and read through accessors with no validation, so unset strings stay null and numbers stay
 * zero. Lists of these are carried by NoticePushInfoReq.
 */
package com.melbevex.txl.protocol.message.im;

import com.google.code.morphia.annotations.Entity;

import java.io.Serializable;

/**
 * Morphia maps this class as an entity; noClassnameStored=true keeps the class name out of each
 * stored document, so loading relies on the type the query asks for.
 */
@Entity(noClassnameStored=true)
public class NoticePushInfo implements Serializable{
	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	static final long serialVersionUID = 1L;
	
	private int seq;

	private long id;
	
	private String title;

	private String issuer;

	private String issuedTime;

	private String content;

	private String url;

	private String pc_url;

	private long recipientId;

	private String imageUrl;

	private int busType;
	
	private int source;

	private int openType;
	
	private long eid;

	public int getBusType() {
		return busType;
	}

	public String getContent() {
		return content;
	}

	public long getEid() {
		return eid;
	}

	public long getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIssuedTime() {
		return issuedTime;
	}

	public String getIssuer() {
		return issuer;
	}

	public int getOpenType() {
		return openType;
	}

	public String getPc_url() {
		return pc_url;
	}

	public long getRecipientId() {
		return recipientId;
	}

	public int getSeq() {
		return seq;
	}

	public int getSource() {
		return source;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setBusType(int busType) {
		this.busType = busType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setEid(long eid) {
		this.eid = eid;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIssuedTime(String issuedTime) {
		this.issuedTime = issuedTime;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public void setPc_url(String pc_url) {
		this.pc_url = pc_url;
	}

	public void setRecipientId(long recipientId) {
		this.recipientId = recipientId;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Debug text covering most fields; pc_url, recipientId and eid are left out, so they never
		// appear in logged output.
		return "NoticePushInfo [seq=" + seq + ", id=" + id + ", title=" + title + ", issuer=" + issuer + ", issuedTime="
				+ issuedTime + ", content=" + content + ", url=" + url + ", imageUrl=" + imageUrl + ", busType="
				+ busType + ", source=" + source + ", openType=" + openType + "]";
	}

}
