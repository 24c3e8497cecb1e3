/*
 * Checks XorBase64Codec in two ways. Mixed Chinese and ASCII text must survive a GBK plus Base64
 * encode and decode, and a null input must pass through unchanged. XOR with a fixed key must
 * change the bytes and give them back when applied a second time.
 */
package com.melbevex.gx.ipioffice.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XorBase64CodecTest {

    @Test
    public void chineseTextSurvivesEncodeAndDecode() {
        String text = "你好，今天下午三点开会 meeting";
        String encoded = XorBase64Codec.encodeGbkBase64(text);
        assertNotEquals(text, encoded);
        assertEquals(text, XorBase64Codec.decodeGbkBase64(encoded));
        // A null input encodes to null rather than throwing.
        assertNull(XorBase64Codec.encodeGbkBase64(null));
    }

    @Test
    public void xorTwiceGivesTheSameBytesBack() {
        byte[] original = "0123456789abcdef!".getBytes();
        byte[] bytes = original.clone();
        // xorWithKey changes the array in place and also returns it; the line below compares the
        // changed array.
        XorBase64Codec.xorWithKey(bytes);
        assertNotEquals(new String(original), new String(bytes));
        // the key repeats every 8 bytes
        assertEquals((byte) (bytes[0] ^ original[0]), (byte) (bytes[8] ^ original[8]));
        // Applying the same key again restores the original bytes.
        assertArrayEquals(original, XorBase64Codec.xorWithKey(bytes));
    }
}
