/*
 * The file transmission request used for small video, adding one free text field to every field of
 * FileTransmissionReq.
 */
package com.melbevex.txl.protocol.message.filetransmission;

public class SmallVideoReq extends FileTransmissionReq{


    private String contant;
	public SmallVideoReq(int cmd, int seq, int token) {
		super(cmd, seq, token);
	}
	public String getContant() {
		return contant;
	}
	public void setContant(String contant) {
		this.contant = contant;
	}
}
