/*
 * Describes one skin entry: a version short, a name, preview and download URLs, a file name, an
 * 8-byte file length and a font color, with each string bounded by its own byte limit. It is not a
 * message body itself. readBody reads from a caller's buffer at a caller's offset and leaves the
 * offset just after the entry, so several entries can be read one after another from one body.
 * writeBody produces a standalone array sized by getData_Length, which a list message can copy
 * into its own body.
 */
package com.melbevex.txl.protocol.message.set;

import com.melbevex.txl.protocol.message.MessageConstant;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.io.Serializable;

public class GetSkinVersionInfo implements MessageConstant,Serializable {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1992496938415272784L;
    private short skinVersion;
    private String skinName;
    private String previewUrl;
    private String downloadUrl;
    private String fileName;
    private long fileLength;
    private String fontColor;

    /**
     * The 2 version bytes and 8 length bytes are fixed. The five strings use the NetBits length
     * for their limits of 50, 200, 200, 200 and 60, the same limits that readBody and writeBody
     * pass.
     */
    public int getData_Length() {
        return (2 + NetBits.getUnfixedStringLen(skinName,50) + NetBits
                .getUnfixedStringLen(previewUrl,200)
                + NetBits.getUnfixedStringLen(downloadUrl,200)
                + NetBits.getUnfixedStringLen(fileName,200) + 8
                + NetBits.getUnfixedStringLen(fontColor,60));
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getSkinName() {
        return skinName;
    }

    public short getSkinVersion() {
        return skinVersion;
    }

    /**
     * Reads in the exact order that writeBody writes. The shared offset is advanced past every
     * field, and the caller relies on that to find the next entry.
     */
    public void readBody(byte[] body, OffSet offSet) {
        skinVersion = NetBits.getShort(body, offSet);
        skinName = NetBits.getString_MaxLen(body, offSet, 50, (byte) 0x00);
        previewUrl = NetBits.getString_MaxLen(body, offSet, 200, (byte) 0x00);
        downloadUrl = NetBits.getString_MaxLen(body, offSet, 200, (byte) 0x00);
        fileName = NetBits.getString_MaxLen(body, offSet, 200, (byte) 0x00);
        // The file length sits between the file name and the font color, so its position depends
        // on the encoded lengths of the four strings before it.
        fileLength = NetBits.getLong(body, offSet);
        fontColor = NetBits.getString_MaxLen(body, offSet, 60, (byte) 0x00);
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public void setSkinVersion(short skinVersion) {
        this.skinVersion = skinVersion;
    }

    @Override
    public String toString() {
        // Uses parentheses and no class name; the list response appends these strings directly
        // after its own field label.
        StringBuffer buffer = new StringBuffer();
        buffer.append("(").append("skinVersion=").append(skinVersion).append(
                ";").append("skinName=").append(skinName).append(";").append(
                "previewUrl=").append(previewUrl).append(";").append(
                "downloadUrl=").append(downloadUrl).append(";").append("fileName=").append(
                fileName).append(";").append("fileLength=").append(fileLength).append(";").append(
                "fontColor=").append(fontColor).append(";").append(")");
        return buffer.toString();
    }

    public byte[] writeBody() {
        // Starts a fresh offset at 0, unlike readBody, because the result is a separate array.
        byte[] body = new byte[getData_Length()];
        OffSet offSet = new OffSet(0);
        NetBits.putShort(body, offSet, skinVersion);
        NetBits.putString_MaxLen(body, offSet, skinName, 50, (byte) 0x00);
        NetBits.putString_MaxLen(body, offSet, previewUrl, 200, (byte) 0x00);
        NetBits.putString_MaxLen(body, offSet, downloadUrl, 200, (byte) 0x00);
        NetBits.putString_MaxLen(body, offSet, fileName, 200, (byte) 0x00);
        NetBits.putLong(body, offSet, fileLength);
        NetBits.putString_MaxLen(body, offSet, fontColor, 60, (byte) 0x00);
        return body;
    }
}
