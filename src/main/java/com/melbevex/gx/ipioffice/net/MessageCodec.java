/*
 * Converts protocol objects to and from byte streams, one message per decode or encode call.
 */
package com.melbevex.gx.ipioffice.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 基础的消息解析和编码规则
 * 
 */
public interface MessageCodec {
	Object decode(InputStream inputStream) throws IOException;

	void encode(Object obj, OutputStream outputStream) throws IOException;

	String getName2();
}
