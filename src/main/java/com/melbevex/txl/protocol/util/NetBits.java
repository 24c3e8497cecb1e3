package com.melbevex.txl.protocol.util;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Byte codec of the protocol: numbers big-endian, strings GBK. A string travels either in a fixed
 * width (zero-padded, cut at the first 0 when read) or zero-terminated within a cap that counts the
 * terminator. The OffSet forms move the cursor past what they read or write.
 */
public class NetBits {

	private static final Charset GBK = Charset.forName("GBK");

	private static long get(byte[] b, OffSet off, int width) {
		int pos = off.getOff();
		long v = 0;
		for (int i = 0; i < width; i++) {
			v = (v << 8) | (b[pos + i] & 0xFF);
		}
		off.setOff(pos + width);
		return v;
	}

	private static void put(byte[] b, OffSet off, long v, int width) {
		int pos = off.getOff();
		for (int i = 0; i < width; i++) {
			b[pos + i] = (byte) (v >>> ((width - 1 - i) * 8));
		}
		off.setOff(pos + width);
	}

	public static byte getByte(byte[] b, OffSet off) {
		return (byte) get(b, off, 1);
	}

	public static boolean getBoolean(byte[] b, OffSet off) {
		return get(b, off, 1) != 0;
	}

	public static short getShort(byte[] b, int pos) {
		return getShort(b, new OffSet(pos));
	}

	public static short getShort(byte[] b, OffSet off) {
		return (short) get(b, off, 2);
	}

	public static int getInt(byte[] b, int pos) {
		return getInt(b, new OffSet(pos));
	}

	public static int getInt(byte[] b, OffSet off) {
		return (int) get(b, off, 4);
	}

	public static long getLong(byte[] b, OffSet off) {
		return get(b, off, 8);
	}

	public static double getDouble(byte[] b, OffSet off) {
		return Double.longBitsToDouble(get(b, off, 8));
	}

	public static int[] getInts(byte[] b, OffSet off, int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = getInt(b, off);
		}
		return values;
	}

	public static void putByte(byte[] b, OffSet off, byte v) {
		put(b, off, v, 1);
	}

	public static void putBoolean(byte[] b, OffSet off, boolean v) {
		put(b, off, v ? 1 : 0, 1);
	}

	public static void putShort(byte[] b, int pos, short v) {
		put(b, new OffSet(pos), v, 2);
	}

	public static void putShort(byte[] b, OffSet off, short v) {
		put(b, off, v, 2);
	}

	public static void putInt(byte[] b, OffSet off, int v) {
		put(b, off, v, 4);
	}

	public static void putLong(byte[] b, OffSet off, long v) {
		put(b, off, v, 8);
	}

	public static void putDouble(byte[] b, OffSet off, double v) {
		put(b, off, Double.doubleToLongBits(v), 8);
	}

	public static void putInts(byte[] b, OffSet off, int[] values) {
		if (values != null) {
			for (int v : values) {
				putInt(b, off, v);
			}
		}
	}

	/** The bytes from pos to the end. */
	public static byte[] getBytes(byte[] b, int pos) {
		return getBytes(b, new OffSet(pos));
	}

	public static byte[] getBytes(byte[] b, OffSet off) {
		return getBytes(b, off, b.length - off.getOff());
	}

	public static byte[] getBytes(byte[] b, int pos, int len) {
		return getBytes(b, new OffSet(pos), len);
	}

	public static byte[] getBytes(byte[] b, OffSet off, int len) {
		int pos = off.getOff();
		off.setOff(pos + len);
		return Arrays.copyOfRange(b, pos, pos + len);
	}

	public static void putBytes(byte[] b, int pos, byte[] src) {
		putBytes(b, new OffSet(pos), src);
	}

	public static void putBytes(byte[] b, OffSet off, byte[] src) {
		putBytes(b, off, src, src == null ? 0 : src.length);
	}

	public static void putBytes(byte[] b, int pos, byte[] src, int count) {
		putBytes(b, new OffSet(pos), src, count);
	}

	public static void putBytes(byte[] b, OffSet off, byte[] src, int count) {
		if (count > 0) {
			System.arraycopy(src, 0, b, off.getOff(), count);
			off.setOff(off.getOff() + count);
		}
	}

	/** Reads exactly len bytes; the string ends at the first 0 among them. */
	public static String getString(byte[] b, OffSet off, int len) {
		byte[] raw = getBytes(b, off, len);
		int end = 0;
		while (end < len && raw[end] != 0) {
			end++;
		}
		return new String(raw, 0, end, GBK);
	}

	/** Writes s in exactly len bytes, cut or zero-padded. */
	public static void putString(byte[] b, OffSet off, String s, int len) {
		byte[] raw = Arrays.copyOf(toBytes(s), len);
		putBytes(b, off, raw, len);
	}

	/** Writes all bytes of s, without terminator. */
	public static void putString(byte[] b, OffSet off, String s) {
		putBytes(b, off, toBytes(s));
	}

	/**
	 * Reads up to the end byte within max bytes and moves past it; without one, takes the max
	 * bytes (or what is left).
	 */
	public static String getString_MaxLen(byte[] b, OffSet off, int max, byte end) {
		int pos = off.getOff();
		int limit = Math.min(max, b.length - pos);
		int len = 0;
		while (len < limit && b[pos + len] != end) {
			len++;
		}
		off.setOff(pos + Math.min(len + 1, limit));
		return new String(b, pos, len, GBK);
	}

	/** Writes at most max - 1 bytes of s, then the end byte. */
	public static void putString_MaxLen(byte[] b, OffSet off, String s, int max, byte end) {
		byte[] raw = toBytes(s);
		putBytes(b, off, raw, Math.min(raw.length, max - 1));
		putByte(b, off, end);
	}

	/** The bytes putString_MaxLen writes for s under max, terminator included. */
	public static int getUnfixedStringLen(String s, int max) {
		return Math.min(toBytes(s).length, max - 1) + 1;
	}

	/** GBK bytes of s; null gives none. */
	public static byte[] toBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(GBK);
	}

	public static long toUnsignedLong(int v) {
		return v & 0xFFFFFFFFL;
	}

	public static int toSignedInt(long v) {
		return (int) v;
	}

	/** "A3 14 00 71" */
	public static String toHEXString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	/** "A3140071" */
	public static String toHEXStringNoSpace(byte[] b) {
		return toHEXString(b).replace(" ", "");
	}

	public static String shortToHexString(short v) {
		return String.format("%04X", v & 0xFFFF);
	}

	public static String longToHexString(long v) {
		return String.format("%016X", v);
	}

	public static String shortToBinaryString(short v) {
		return binary(v & 0xFFFF, 16);
	}

	public static String byteToBinaryString(byte v) {
		return binary(v & 0xFF, 8);
	}

	private static String binary(int v, int width) {
		return Integer.toBinaryString((1 << width) | v).substring(1);
	}
}
