/*
 * Wraps a JSONObject as an Apache string entity whose content type reports application/json. The
 * JSON text is first URL-decoded as UTF-8, so percent sequences become characters and '+' becomes
 * a space. A malformed '%' sequence makes URLDecoder throw IllegalArgumentException.
 */
package com.zentezo.strangecallssdk.jsonrpc;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 为RPC功能服务的JSON实体
 */
class JSONEntity extends StringEntity
{

    /**
     * 构造JSONEntity，将json对象的字符串通过"UTF-8"解码
     * 
     * @param jsonobj 编码成"UTF-8"的jsonObject对象
     * @throws UnsupportedEncodingException 编码格式异常
     */
    public JSONEntity(JSONObject jsonobj) throws UnsupportedEncodingException
    {
        super(URLDecoder.decode(jsonobj.toString(), "UTF-8"));
    }

    public Header getContentType()
    {
        return (new BasicHeader("Content-Type", "application/json"));
    }

}
