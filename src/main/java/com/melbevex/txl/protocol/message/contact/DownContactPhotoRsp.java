/*
 * Photo download response that extends DownPhotoRsp with a contact id; it keeps the photo string
 * from the parent and adds the id through its own accessors.
 */
package com.melbevex.txl.protocol.message.contact;

public class DownContactPhotoRsp extends DownPhotoRsp {
    private long contactId;

    @Override
    protected int getBody_Length() {
        return 0;
    }

    public long getContactId() {
        return this.contactId;
    }

    @Override
    protected void readBody(byte[] body) {
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    @Override
    protected byte[] writeBody() {
        return null;
    }
}
