package com.melbevex.txl.protocol.message.login;

/**
 * LoginQRReq.
 */
public class LoginQRReq extends LoginReqBase {
    /**
     * Carries the version numbers of enterprise departments, enterprises, personal groups and
     * personal contacts, plus mobileModel and qrCode. All are plain properties with matching
     * accessors.
     */
    private long entDeptVer;

    private String mobileModel;

    private long entVer;

    private long personGroupVer;

    private long personVer;

    private String qrCode;

    /*
     * (non-Javadoc)
     * 
     * @see com.melbevex.txl.protocol.message.MessageBody#getBody_Length()
     */
    @Override
    protected int getBody_Length() {
        return 0;
    }

    /**
     * @return the entDeptVer
     */
    public long getEntDeptVer() {
        return entDeptVer;
    }

    /**
     * @return the entVer
     */
    public long getEntVer() {
        return entVer;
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
     * @return qr code.
     */
    public String getQrCode() {
        return qrCode;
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
     * @param entVer
     *            the entVer to set
     */
    public void setEntVer(long entVer) {
        this.entVer = entVer;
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
     * @param qrCode
     *            the qrCode to set
     */
    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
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
        // The text from LoginReqBase's toBaseString sits directly after the opening bracket, ahead
        // of this class's fields.
        buffer.append(toBaseString());

        // Only the four version numbers are appended. mobileModel and qrCode are not printed.
        buffer.append("entDeptVer=").append(entDeptVer).append(";");

        buffer.append("entVer=").append(entVer).append(";");

        buffer.append("personGroupVer=").append(personGroupVer).append(";");

        buffer.append("personVer=").append(personVer).append(";");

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
