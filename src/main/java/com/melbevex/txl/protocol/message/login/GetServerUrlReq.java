/*
 * Carries the same 16-byte mobile body as GetMsgServerInfoReq, and every override only delegates
 * to the parent.
 */
package com.melbevex.txl.protocol.message.login;

public class GetServerUrlReq extends GetMsgServerInfoReq {

    @Override
    protected int getBody_Length(){
        return super.getBody_Length();
    }

    @Override
    protected void readBody(byte[] data){
        super.readBody(data);
    }

    @Override
    protected byte[] writeBody(){
        return super.writeBody();
    }

}
