/*
 * Gzips and un-gzips whole byte arrays in memory, rethrowing any IOException as
 * UncheckedIOException.
 */
package com.melbevex.txl.protocol.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip of message bodies whose header carries zip = 1.
 */
public class ZipUtil {

	public static byte[] gZip(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The array is read only after the try block has closed the stream, because closing is
		// what writes the gzip trailer.
		return out.toByteArray();
	}

	public static byte[] unGZip(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Malformed input raises an IOException, which is rethrown unchecked.
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the data, which ends the loop.
			for (int n; (n = gzip.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
