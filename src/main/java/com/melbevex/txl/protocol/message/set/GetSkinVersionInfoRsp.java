/*
 * Returns a list of skin entries, framed as a two-byte count followed by each entry's own encoding
 * back to back. On reading, the count decides how many entries to parse, and every entry advances
 * one shared offset. On writing, the count is recomputed from the list and each entry's standalone
 * bytes are copied into the body. The list must be set, through the setter or readBody, before
 * sizing, writing or printing.
 */
package com.melbevex.txl.protocol.message.set;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

public class GetSkinVersionInfoRsp extends MessageBody {

    private short count;
    private List<GetSkinVersionInfo> skinVersionInfoList;

    @Override
    protected int getBody_Length() {
        int body_length = 0;
        // Sums the entries' own lengths, which must match the arrays their writeBody returns.
        for (int i = 0; i < skinVersionInfoList.size(); i++) {
            body_length += skinVersionInfoList.get(i).getData_Length();
        }
        return (2 + body_length);
    }

    public short getCount() {
        // Takes the size from the list instead of the count field, so it stays current after the
        // list is changed.
        return (short) skinVersionInfoList.size();
    }

    public List<GetSkinVersionInfo> getSkinVersionInfoList() {
        return skinVersionInfoList;
    }

    @Override
    protected void readBody(byte[] body) {
        OffSet offSet = new OffSet(0);
        // The count is a signed short, so a stored value above 32767 reads as negative and the
        // loop below builds an empty list.
        count = NetBits.getShort(body, offSet);
        skinVersionInfoList = new ArrayList<GetSkinVersionInfo>();
        for (int i = 0; i < count; i++) {
            GetSkinVersionInfo skinVersionInfo = new GetSkinVersionInfo();
            skinVersionInfo.readBody(body, offSet);
            skinVersionInfoList.add(skinVersionInfo);
        }
    }

    public void setSkinVersionInfoList(List<GetSkinVersionInfo> skinVersionInfoList) {
        this.skinVersionInfoList = skinVersionInfoList;
        // The cast keeps only the low 16 bits of the list size.
        count = (short) skinVersionInfoList.size();
    }

    @Override
    public String toString() {
        count = (short) skinVersionInfoList.size();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(this.getClass().getSimpleName() + "[").append(
                "count=").append(count).append(";").append(
                "skinVersionInfoList=");
        for (int i = 0; i < count; i++) {
            stringBuffer.append(skinVersionInfoList.get(i).toString());
        }
        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    @Override
    protected byte[] writeBody() {
        // Recomputed here because the list may have changed since it was set.
        count = (short) skinVersionInfoList.size();
        byte[] body = new byte[getBody_Length()];
        OffSet offSet = new OffSet(0);
        NetBits.putShort(body, offSet, count);
        for (int i = 0; i < count; i++) {
            // Each entry's bytes are copied in at the current offset, which then moves past them.
            NetBits.putBytes(body, offSet, skinVersionInfoList.get(i)
                    .writeBody());
        }
        return body;
    }
}
