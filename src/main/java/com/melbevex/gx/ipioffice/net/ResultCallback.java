/*
 * Callback contract that receives a command id together with an untyped response object.
 */
package com.melbevex.gx.ipioffice.net;

public interface ResultCallback {

    void onResult(int cmdId, Object rsp);

}
