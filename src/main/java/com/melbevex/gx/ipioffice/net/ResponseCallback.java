/*
 * Receives results delivered asynchronously by a connection, as untyped objects.
 */
package com.melbevex.gx.ipioffice.net;

/**
 * 异步返回数据处理
 */
public interface ResponseCallback {

	public void onResult(Object result);
}
