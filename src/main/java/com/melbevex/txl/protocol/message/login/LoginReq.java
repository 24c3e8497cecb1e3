package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.util.NetBits;

/**
 * Login request.
 */
public class LoginReq extends LoginReqBase {
    /**
     * entId and type are held as properties. getBody_Length does not count them and toString does
     * not print them.
     */
    private String mobile;

    private long entDeptVer;

    private String mobileModel;

    private long entVer;

    private long personGroupVer;

    private long personVer;

    /**
     * 企业id
     */
    private long entId;

    private String type;

    /*
     * (non-Javadoc)
     * 
     * @see com.melbevex.txl.protocol.message.MessageBody#getBody_Length()
     */
    @Override
    protected int getBody_Length() {
        // Length is the mobileModel size reported by NetBits.getUnfixedStringLen with 1000, plus
        // the base length and 48 fixed bytes. The 48 bytes have the widths of a 16-byte mobile and
        // four 8-byte versions. Example: with base length B, the total is B + 48 + that
        // mobileModel size.
        return NetBits.getUnfixedStringLen(mobileModel, 1000)
                + (super.getBase_Length() + 16 + 8 + 8 + 8 + 8);
    }

    /**
     * @return the entDeptVer
     */
    public long getEntDeptVer() {
        return entDeptVer;
    }

    /**
     * @return the entId
     */
    public long getEntId() {
        return entId;
    }

    /**
     * @return the entVer
     */
    public long getEntVer() {
        return entVer;
    }

    /**
     * @return the mobile
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * @return the mobileModel
     */
    public String getMobileModel() {
        return mobileModel;
    }

    /**
     * @return the personGroupVer
     */
    public long getPersonGroupVer() {
        return personGroupVer;
    }

    /**
     * @return the personVer
     */
    public long getPersonVer() {
        return personVer;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melbevex.txl.protocol.message.MessageBody#readBody(byte[])
     */
    @Override
    protected void readBody(byte[] data) {

    }

    /**
     * @param entDeptVer
     *            the entDeptVer to set
     */
    public void setEntDeptVer(long entDeptVer) {
        this.entDeptVer = entDeptVer;
    }

    /**
     * @param entId
     *            the entId to set
     */
    public void setEntId(long entId) {
        this.entId = entId;
    }

    /**
     * @param entVer
     *            the entVer to set
     */
    public void setEntVer(long entVer) {
        this.entVer = entVer;
    }

    /**
     * @param mobile
     *            the mobile to set
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * @param mobileModel
     *            the mobileModel to set
     */
    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    /**
     * @param personGroupVer
     *            the personGroupVer to set
     */
    public void setPersonGroupVer(long personGroupVer) {
        this.personGroupVer = personGroupVer;
    }

    /**
     * @param personVer
     *            the personVer to set
     */
    public void setPersonVer(long personVer) {
        this.personVer = personVer;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melbevex.txl.protocol.message.MessageBody#toString()
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getClass().getSimpleName() + "[");
        // Base fields come first, then mobile, the four versions and mobileModel.
        buffer.append(toBaseString());

        buffer.append("mobile=").append(mobile).append(";");

        buffer.append("entDeptVer=").append(entDeptVer).append(";");

        buffer.append("entVer=").append(entVer).append(";");

        buffer.append("personGroupVer=").append(personGroupVer).append(";");

        buffer.append("personVer=").append(personVer).append(";");

        buffer.append("mobileModel=").append(mobileModel).append(";");

        buffer.append("]");
        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melbevex.txl.protocol.message.MessageBody#writeBody()
     */
    @Override
    protected byte[] writeBody() {
        return null;
    }

}
