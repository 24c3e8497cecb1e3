package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/**
 * The body is six 4-byte ints, 24 bytes in all. The wire order is msgIp, msgPort, msgToken,
 * contactId, fileIp, filePort, which differs from the field order here. readBody and writeBody
 * must keep the same sequence.
 */
public class GetMsgServerInfoRsp extends MessageBody {
    private int contactId;

    private int fileIp;

    private int filePort;

    private int msgIp;

    private int msgPort;

    private int msgToken;

    @Override
    protected int getBody_Length() {
        // GetServerUrlRsp starts its own fields at this length. Changing it shifts that subclass's
        // layout.
        return 24;
    }

    /**
     * @return the contactId
     */
    public int getContactId() {
        return contactId;
    }

    /**
     * @return the fileIp
     */
    public int getFileIp() {
        return fileIp;
    }

    /**
     * @return the filePort
     */
    public int getFilePort() {
        return filePort;
    }

    /**
     * @return the msgIp
     */
    public int getMsgIp() {
        return msgIp;
    }

    /**
     * @return the msgPort
     */
    public int getMsgPort() {
        return msgPort;
    }

    /**
     * @return the msgToken
     */
    public int getMsgToken() {
        return msgToken;
    }

    @Override
    protected void readBody(byte[] data) {
        // Each NetBits call advances the one shared OffSet, so the reads land at 0, 4, 8, 12, 16
        // and 20.
        OffSet offSet = new OffSet(0);

        msgIp = NetBits.getInt(data, offSet);
        msgPort = NetBits.getInt(data, offSet);
        msgToken = NetBits.getInt(data, offSet);
        contactId = NetBits.getInt(data, offSet);
        fileIp = NetBits.getInt(data, offSet);
        filePort = NetBits.getInt(data, offSet);
    }

    /**
     * @param contactId
     *            the contactId to set
     */
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /**
     * @param fileIp
     *            the fileIp to set
     */
    public void setFileIp(int fileIp) {
        this.fileIp = fileIp;
    }

    /**
     * @param filePort
     *            the filePort to set
     */
    public void setFilePort(int filePort) {
        this.filePort = filePort;
    }

    /**
     * @param msgIp
     *            the msgIp to set
     */
    public void setMsgIp(int msgIp) {
        this.msgIp = msgIp;
    }

    /**
     * @param msgPort
     *            the msgPort to set
     */
    public void setMsgPort(int msgPort) {
        this.msgPort = msgPort;
    }

    /**
     * @param msgToken
     *            the msgToken to set
     */
    public void setMsgToken(int msgToken) {
        this.msgToken = msgToken;
    }

    @Override
    protected byte[] writeBody() {
        byte[] data = new byte[getBody_Length()];
        // This uses the same offsets and order as readBody.
        OffSet offSet = new OffSet(0);

        NetBits.putInt(data, offSet, msgIp);
        NetBits.putInt(data, offSet, msgPort);
        NetBits.putInt(data, offSet, msgToken);
        NetBits.putInt(data, offSet, contactId);
        NetBits.putInt(data, offSet, fileIp);
        NetBits.putInt(data, offSet, filePort);

        return data;
    }
}
