/*
 * Extends the 24-byte GetMsgServerInfoRsp body with six more 4-byte ints, for 48 bytes in all.
 * readBody and writeBody first let the parent handle its six ints in bytes 0–23. They then handle
 * wapServerIp, wapServerPort and the two standby ip/port pairs from byte 24 onward. Both methods
 * use the same order, so a body written here reads back field for field.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class GetServerUrlRsp extends GetMsgServerInfoRsp {
    private int wapServerIp;

    private int wapServerPort;

    private int standbyIp1;

    private int standbyPort1;

    private int standbyIp2;

    private int standbyPort2;

    /**
     * @return the standbyIp1
     */
    public int getStandbyIp1() {
        return standbyIp1;
    }

    /**
     * @return the standbyIp2
     */
    public int getStandbyIp2() {
        return standbyIp2;
    }

    /**
     * @return the standbyPort1
     */
    public int getStandbyPort1() {
        return standbyPort1;
    }

    /**
     * @return the standbyPort2
     */
    public int getStandbyPort2() {
        return standbyPort2;
    }

    /**
     * @return the wapServerIp
     */
    public int getWapServerIp() {
        return wapServerIp;
    }

    /**
     * @return the wapServerPort
     */
    public int getWapServerPort() {
        return wapServerPort;
    }

    @Override
    protected int getBody_Length() {
        // The 24 covers the six extra ints appended after the parent's 24 bytes, giving 48.
        return super.getBody_Length() + 24;
    }

    @Override
    protected void readBody(byte[] data) {
        // The parent reads only bytes 0–23, so data must reach byte 47 to cover the reads below as
        // well.
        super.readBody(data);

        // This calls super.getBody_Length() rather than getBody_Length(), because the override
        // returns 48. The extra fields start right after the parent's part, at byte 24.
        OffSet offSet = new OffSet(super.getBody_Length());
        wapServerIp = NetBits.getInt(data, offSet);
        wapServerPort = NetBits.getInt(data, offSet);
        standbyIp1 = NetBits.getInt(data, offSet);
        standbyPort1 = NetBits.getInt(data, offSet);
        standbyIp2 = NetBits.getInt(data, offSet);
        standbyPort2 = NetBits.getInt(data, offSet);
    }

    /**
     * @param standbyIp1
     *            the standbyIp1 to set
     */
    public void setStandbyIp1(int standbyIp1) {
        this.standbyIp1 = standbyIp1;
    }

    /**
     * @param standbyIp2
     *            the standbyIp2 to set
     */
    public void setStandbyIp2(int standbyIp2) {
        this.standbyIp2 = standbyIp2;
    }

    /**
     * @param standbyPort1
     *            the standbyPort1 to set
     */
    public void setStandbyPort1(int standbyPort1) {
        this.standbyPort1 = standbyPort1;
    }

    /**
     * @param standbyPort2
     *            the standbyPort2 to set
     */
    public void setStandbyPort2(int standbyPort2) {
        this.standbyPort2 = standbyPort2;
    }

    /**
     * @param wapServerIp
     *            the wapServerIp to set
     */
    public void setWapServerIp(int wapServerIp) {
        this.wapServerIp = wapServerIp;
    }

    /**
     * @param wapServerPort
     *            the wapServerPort to set
     */
    public void setWapServerPort(int wapServerPort) {
        this.wapServerPort = wapServerPort;
    }

    @Override
    protected byte[] writeBody() {
        // The parent's writeBody sizes its array with getBody_Length(), which dispatches back to
        // this override. superData is therefore already 48 bytes long, with the parent's ints in
        // bytes 0–23.
        byte[] superData = super.writeBody();
        // The parent's bytes are copied into this fresh array of the same length, so its ints sit
        // ahead of the extra fields written below.
        byte[] data = new byte[getBody_Length()];
        // 注意 复制数组！！！
        System.arraycopy(superData, 0, data, 0, superData.length);

        // Writing starts at 24 so the copied parent ints are not overwritten.
        OffSet offSet = new OffSet(super.getBody_Length());

        NetBits.putInt(data, offSet, wapServerIp);
        NetBits.putInt(data, offSet, wapServerPort);
        NetBits.putInt(data, offSet, standbyIp1);
        NetBits.putInt(data, offSet, standbyPort1);
        NetBits.putInt(data, offSet, standbyIp2);
        NetBits.putInt(data, offSet, standbyPort2);

        return data;
    }
}
