package com.melbevex.txl.protocol.util;

/**
 * Logging hook of the protocol library. This default writes nothing; the app hands in its Android
 * subclass.
 */
public class LogAdapter {

	public void debug(String tag, String message) {
	}

	public void info(String tag, String message) {
	}

	public void warn(String tag, String message) {
	}

	public void error(String tag, String message) {
	}
}
