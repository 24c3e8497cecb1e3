/*
 * Quick login request body: the 30-byte shared header from LoginReqBase, then the enterprise id as
 * a 4-byte int, the user id, four 8-byte values (entDeptVer, entVer, personGroupVer, personVer)
 * and the mobileModel string capped at 1000 bytes. readBody and writeBody let the base class
 * handle the header at offset 0 and continue from getBase_Length(), so both sides depend on that
 * split point.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class QuickLoginReq extends LoginReqBase
{
    private long userId;
    private long entDeptVer;
    private long entVer;
    private long personGroupVer;
    private long personVer;
    private String mobileModel; // 机型型号
    private long entId;
    /**
     * Wire form of entId, touched only in readBody and writeBody.
     */
    private int entId_i;

    public QuickLoginReq()
    {
    }

    /**
     * 30 + 4 + 5 × 8 = 74 fixed bytes, plus the length NetBits.getUnfixedStringLen gives for
     * mobileModel with a 1000-byte cap.
     */
    protected int getBody_Length()
    {
        return this.getBase_Length() + 4 + 8 + 8 + 8 + 8 + 8 + NetBits.getUnfixedStringLen(mobileModel, 1000);
    }

    public long getEntDeptVer()
    {
        return entDeptVer;
    }

    public long getEntId()
    {
        return entId;
    }

    public long getEntVer()
    {
        return entVer;
    }

    public String getMobileModel()
    {
        return mobileModel;
    }

    public long getPersonGroupVer()
    {
        return personGroupVer;
    }

    public long getPersonVer()
    {
        return personVer;
    }

    public long getUserId()
    {
        return userId;
    }

   
    /**
     * The header is read first from offset 0. A fresh OffSet at 30 then reads the rest, because
     * the base method's offset is local to it.
     */
    protected void readBody(byte[] buffer)
    {
        this.readBaseBody(buffer);
        OffSet off = new OffSet(this.getBase_Length());

        this.entId_i = NetBits.getInt(buffer, off);
        userId = NetBits.getLong(buffer, off);
        entDeptVer = NetBits.getLong(buffer, off);
        entVer = NetBits.getLong(buffer, off);
        personGroupVer = NetBits.getLong(buffer, off);
        personVer = NetBits.getLong(buffer, off);

        entId = NetBits.toUnsignedLong(entId_i);

        mobileModel = NetBits.getString_MaxLen(buffer, off, 1000, (byte) 0);
    }

    public void setEntDeptVer(long entDeptVer)
    {
        this.entDeptVer = entDeptVer;
    }

    public void setEntId(long entId)
    {
        this.entId = entId;
    }

    public void setEntVer(long entVer)
    {
        this.entVer = entVer;
    }

    public void setMobileModel(String mobileModel)
    {
        this.mobileModel = mobileModel;
    }

    public void setPersonGroupVer(long personGroupVer)
    {
        this.personGroupVer = personGroupVer;
    }

    public void setPersonVer(long personVer)
    {
        this.personVer = personVer;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getClass().getSimpleName() + "[");
        sb.append(this.toBaseString());

        sb.append("entId=").append(entId).append(";");

        sb.append("userId=").append(userId).append(";");
        sb.append("entDeptVer=").append(entDeptVer).append(";");
        sb.append("entVer=").append(entVer).append(";");

        sb.append("personGroupVer=").append(personGroupVer).append(";");
        sb.append("personVer=").append(personVer).append(";");

        sb.append("mobileModel=").append(mobileModel).append(";");

        sb.append("]");

        return sb.toString();
    }

    
    /**
     * entId is narrowed to its 4-byte form first. The buffer is allocated at full size before
     * writeBaseBody fills bytes 0-29, and the fields below then start at offset 30.
     */
    protected byte[] writeBody()
    {
        entId_i = NetBits.toSignedInt(entId);
        byte[] buffer = new byte[this.getBody_Length()];
        this.writeBaseBody(buffer);
        OffSet off = new OffSet(this.getBase_Length());

        NetBits.putInt(buffer, off, entId_i);
        NetBits.putLong(buffer, off, userId);
        NetBits.putLong(buffer, off, entDeptVer);
        NetBits.putLong(buffer, off, entVer);
        NetBits.putLong(buffer, off, personGroupVer);
        NetBits.putLong(buffer, off, personVer);
        // This field is last and variable-length, so nothing follows it at a fixed offset.
        NetBits.putString_MaxLen(buffer, off, mobileModel, 1000, (byte) 0);

        return buffer;
    }

}
