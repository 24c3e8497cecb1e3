/*
 * Holds the header shared by the login request bodies that extend it, and moves it to and from the
 * first 30 bytes of a buffer in one order: encrypt factor, protocol version byte, client byte,
 * client version, status, then a 16-byte password digest. Subclasses place their own fields after
 * getBase_Length(). The packed version values and their split major, minor and build fields are
 * kept in step: analyzeField runs after reads and packed setters, and buildField runs before
 * writes and packed getters.
 */
package com.melbevex.txl.protocol.message.login;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.MD5;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

/*消息LoginReq与QuickLoginReq的公共部分*/

public abstract class LoginReqBase extends MessageBody
{
    // 协议版本(高4位主版本号，低4位：协议次版本号)
    protected byte ver;
    // 客户端版本号(高4位：客户端主版本号，次4位：客户端次版本号，低8位：客户端编译号)
    protected short clientVersion;
    // 终端名称
    protected byte client;
    protected short status;
    // 密码的md5
    private String password;
    protected long encryptFactor;
    /**
     * Split copies that buildField packs. Keep the nibble fields in 0-15 and the build number in
     * 0-255, because buildField adds rather than masks and a larger value spills into the next
     * part.
     */
    private int protocolMajorVer;
    private int protocolMinorVer;
    private int clientMajorVer;
    private int clientMinorVer;
    private int clientCompiledNo;

    /**
     * Example: ver 0x21 gives protocol 2 and 1, and clientVersion 0x1203 gives client 1, 2, build
     * 3. Masking after >>> drops the sign bits that byte and short promotion add.
     */
    private void analyzeField()
    {
        protocolMajorVer = (ver >>> 4) & 0xF;
        protocolMinorVer = (ver) & 0xF;
        clientMajorVer = (clientVersion >>> 12) & 0xF;
        clientMinorVer = (clientVersion >>> 8) & 0xF;
        clientCompiledNo = (clientVersion) & 0xFF;
    }

    private void buildField()
    {
        ver = (byte) ((protocolMajorVer << 4) + protocolMinorVer);
        clientVersion = (short) ((clientMajorVer << 12) + (clientMinorVer << 8) + clientCompiledNo);
    }

    /**
     * 30 bytes, which is also the offset where subclass fields begin.
     */
    protected int getBase_Length()
    {
        return 8 + 1 + 1 + 2 + 2 + 16;
    }

    public byte getClient()
    {
        return client;
    }

    public int getClientCompiledNo()
    {
        return clientCompiledNo;
    }

    public int getClientMajorVer()
    {
        return clientMajorVer;
    }

    public int getClientMinorVer()
    {
        return clientMinorVer;
    }

    /**
     * Rebuilds first, so values set through the split-field setters show up here; getVer does the
     * same.
     */
    public short getClientVersion()
    {
        this.buildField();
        return clientVersion;
    }

    public long getEncryptFactor()
    {
        return encryptFactor;
    }

    // 不解密
    public String getPassword()
    {
        return password;
    }
    
    public String getPasswordMD5()
    {
    	return password;
    }

    public int getProtocolMajorVer()
    {
        return protocolMajorVer;
    }

    public int getProtocolMinorVer()
    {
        return protocolMinorVer;
    }

    public short getStatus()
    {
        return status;
    }

    public byte getVer()
    {
        this.buildField();
        return ver;
    }

    /**
     * buffer must hold at least 30 bytes, and the split fields are refreshed from what was read.
     */
    protected void readBaseBody(byte[] buffer)
    {
        OffSet off = new OffSet(0);

        encryptFactor = NetBits.getLong(buffer, off);
        ver = NetBits.getByte(buffer, off);
        client = NetBits.getByte(buffer, off);
        clientVersion = NetBits.getShort(buffer, off);
        status = NetBits.getShort(buffer, off);
        byte[] data = NetBits.getBytes(buffer, off, 16);
        password = NetBits.toHEXStringNoSpace(data);  //密码按16进制方式显示
        this.analyzeField();
    }

    public void setClient(byte client)
    {
        this.client = client;
    }

    public void setClientCompiledNo(int clientCompiledNo)
    {
        this.clientCompiledNo = clientCompiledNo;
    }

    public void setClientMajorVer(int clientMajorVer)
    {
        this.clientMajorVer = clientMajorVer;
    }

    public void setClientMinorVer(int clientMinorVer)
    {
        this.clientMinorVer = clientMinorVer;
    }

    /**
     * analyzeField re-splits both packed values. This also resets the protocol split fields from
     * the stored ver, dropping any setProtocol*Ver call made since ver was last rebuilt; setVer
     * behaves the same way.
     */
    public void setClientVersion(short clientVersion)
    {
        this.clientVersion = clientVersion;
        this.analyzeField();
    }

    public void setEncryptFactor(long encryptFactor)
    {
        this.encryptFactor = encryptFactor;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setProtocolMajorVer(int protocolMajorVer)
    {
        this.protocolMajorVer = protocolMajorVer;
    }

    public void setProtocolMinorVer(int protocolMinorVer)
    {
        this.protocolMinorVer = protocolMinorVer;
    }

    public void setStatus(short status)
    {
        this.status = status;
    }

    public void setVer(byte ver)
    {
        this.ver = ver;
        this.analyzeField();
    }

    /**
     * Shows ver and clientVersion as stored, without rebuilding them from the split fields.
     */
    public String toBaseString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("ver=").append(ver).append(";");

        sb.append("clientVersion=").append(clientVersion).append(";");
        sb.append("client=").append(client).append(";");

        sb.append("status=").append(status).append(";");

        sb.append("encryptFactor=0x").append(NetBits.longToHexString(encryptFactor)).append(";");
        sb.append("password=").append(password).append(";");

        return sb.toString();
    }

    protected byte[] writeBaseBody(byte[] buffer)
    {
        this.buildField();
        OffSet off = new OffSet(0);

        NetBits.putLong(buffer, off, encryptFactor);
        NetBits.putByte(buffer, off, ver);
        NetBits.putByte(buffer, off, client);
        NetBits.putShort(buffer, off, clientVersion);
        NetBits.putShort(buffer, off, status);

        // This slot gets the digest of password's bytes, whereas readBaseBody stores the received
        // slot as hex text without hashing.
        MD5 md5 = new MD5();
        byte[] b = NetBits.toBytes(password);
        NetBits.putBytes(buffer, off, md5.getMD5ofBytes(b, b.length));
        return buffer;

    }

}
