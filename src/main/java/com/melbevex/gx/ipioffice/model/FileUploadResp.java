/*
 * Holds the response with code 23 to an upload chunk: a result, a file id and a contact id. The
 * body has a fixed size. The layout is the same as the start of the download response, with no
 * data part.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileUploadResp extends FileUploadBase {

    public FileUploadResp() {
        super(23);
    }

    /**
     * 结果
     */
    private int result;
    private long fileId;
    private long contactId;

    public long getContactId() {
        return contactId;
    }

    public int getData_Length() {
        // 4 bytes for the int result plus 8 each for fileId and contactId gives 20.
        return 20;
    }

    public long getFileId() {
        return fileId;
    }

    public int getResult() {
        return result;
    }

    @Override
    protected void readBody(byte[] data) {
        OffSet offSet = new OffSet(0);
        // result is read first, matching the write order. A change to either side shifts the two
        // ids.
        result = NetBits.getInt(data, offSet);
        fileId = NetBits.getLong(data, offSet);
        contactId = NetBits.getLong(data, offSet);
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "FileUploadResp [result=" + result + ", fileId="
                + fileId + ", contactId=" + contactId + "]";
    }

    @Override
    protected byte[] writeBody() {

        OffSet offSet = new OffSet(0);
        byte[] body = new byte[getData_Length()];
        NetBits.putInt(body, offSet, result);
        NetBits.putLong(body, offSet, fileId);
        NetBits.putLong(body, offSet, contactId);
        return body;

    }

}
