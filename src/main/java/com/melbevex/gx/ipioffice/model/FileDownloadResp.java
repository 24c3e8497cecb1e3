/*
 * Holds the response with code 27 that carries a result, a file id, a contact id and a block of
 * file bytes, and converts it to and from a byte body. The base class FileUploadBase calls
 * readBody and writeBody. Both methods walk one OffSet cursor through the fields in the same
 * order: result, fileId, contactId, then the data. Any change to that order must be made in both
 * methods.
 */
package com.melbevex.gx.ipioffice.model;

import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

public class FileDownloadResp extends FileUploadBase {
    public FileDownloadResp() {
        super(27);
    }

    private int result;
    private long fileId;
    private long contactId;
    private byte[] fileData;

    public long getContactId() {
        return contactId;
    }

    /**
     * The fixed part is 4 bytes for the int result plus 8 each for the two longs, so 20 in all. A
     * 100-byte fileData gives 120. fileData must be set first, or reading its length fails.
     */
    public int getData_Length() {
        return 20 + this.fileData.length;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public long getFileId() {
        return fileId;
    }

    public int getResult() {
        return result;
    }

    @Override
    protected void readBody(byte[] data) {
        // Every NetBits call moves the shared cursor forward, so the field order here has to match
        // the write order exactly.
        OffSet offSet = new OffSet(0);
        result = NetBits.getInt(data, offSet);
        fileId = NetBits.getLong(data, offSet);
        contactId = NetBits.getLong(data, offSet);
        // The file bytes are read last because they have no fixed size. They take whatever
        // NetBits.getBytes returns from the current offset.
        fileData = NetBits.getBytes(data, offSet);

    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    protected byte[] writeBody() {
        OffSet offSet = new OffSet(0);
        // The buffer is sized from getData_Length, so the four writes below fill it exactly.
        byte[] body = new byte[getData_Length()];

        NetBits.putInt(body, offSet, result);
        NetBits.putLong(body, offSet, fileId);
        NetBits.putLong(body, offSet, contactId);
        NetBits.putBytes(body, offSet, fileData, fileData.length);

        return body;
    }

}
