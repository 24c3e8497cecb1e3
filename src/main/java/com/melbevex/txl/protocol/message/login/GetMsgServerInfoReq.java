/*
 * Encodes and decodes a body that holds one mobile string in a fixed 16-byte field at offset 0.
 * getBody_Length sizes the array that writeBody fills, and readBody reads the same slot back.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class GetMsgServerInfoReq extends MessageBody {
    /**
     *手机号
     */
    private String  mobile;

    /**
     * @return the mobile
     */
    public String getMobile() {
        return mobile;
    }

    @Override
    protected int getBody_Length() {
        return 16;
    }

    @Override
    protected void readBody(byte[] data) {
        mobile = NetBits.getString(data, new OffSet(0), 16);
    }

    /**
     * @param mobile
     *            the mobile to set
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    protected byte[] writeBody() {
        // getBody_Length() is dispatched to the runtime class, so a subclass that overrides it
        // changes the size of this array.
        byte[] data = new byte[getBody_Length()];
        NetBits.putString(data, new OffSet(0), mobile, 16);
        return data;
    }
}
