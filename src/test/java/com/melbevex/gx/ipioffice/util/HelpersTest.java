/*
 * Checks three helpers against the way the app's screens use them. An AES-encrypted login is
 * written to the "config" preferences and read back, and the mobile number is recovered through
 * pickPhoneNumber. Pinyin initials, syllables and keypad digits are built from a Chinese name for
 * dial-pad search. A default avatar is chosen from a phone number. The tests share no state,
 * though the first one writes to the preferences of the application set in the Config annotation.
 */
package com.melbevex.gx.ipioffice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dao.DataLayerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTest.App.class)
public class HelpersTest {

    @Test
    public void savedLoginReadsBackWithTheKeyItWasWrittenWith() {
        // Private preferences named "config"; commit writes synchronously, so the reads below see
        // the values at once.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        // as LoginActivity's LoginCallback saves them
        prefs.edit().putString("mobile", AesUtil.encrypt("KEY_PLACEHOLDER", "13912345678"))
                .putString("password", AesUtil.encrypt("KEY_PLACEHOLDER", "pass123")).commit();
        String stored = prefs.getString("mobile", "");
        // The encrypted 11-digit number is stored as a 32-character string, which fixes the stored
        // width.
        assertEquals(32, stored.length());
        // as SplashActivity reads the mobile and ServerSession the password
        assertEquals("13912345678", OfficeTextUtil.pickPhoneNumber("KEY_PLACEHOLDER", prefs.getString("mobile", "")));
        assertEquals("pass123", AesUtil.decrypt("KEY_PLACEHOLDER", prefs.getString("password", null)));
        // The same number under another key encrypts to a different string, so the stored value
        // depends on the key.
        assertNotEquals(stored, AesUtil.encrypt("another seed", "13912345678"));
    }

    @Test
    public void pinyinAndKeypadKeysOfAChineseName() {
        // as PhoneActivity builds the dial-pad search keys of a contact
        String initials = OfficeTextUtil.toPinyinFirstLetters("张三");
        // toPinyinSyllables separates syllables with hyphens; removing them leaves the capitalised
        // syllables joined.
        String full = OfficeTextUtil.toPinyinSyllables("张三").replace("-", "");
        assertEquals("ZS", initials);
        // Letters map to phone keypad digits, Z to 9 and S to 7; the full form maps letter by
        // letter, Z9 h4 a2 n6 g4 S7 a2 n6, giving 94264726.
        assertEquals("97", OfficeTextUtil.toKeypadDigits(initials));
        assertEquals("ZhangSan", full);
        assertEquals("94264726", OfficeTextUtil.toKeypadDigits(full));
        // The vowel in the first syllable is written as "v", both in the plain lower-case form and
        // in the capitalised form.
        assertEquals("lvbu", OfficeTextUtil.toPinyinPlain("吕布"));
        assertEquals("LvBu", OfficeTextUtil.toPinyinCapitalized("吕布"));
    }

    @Test
    public void defaultAvatarIsTheSameForTheSamePhone() {
        // Collects the distinct avatars of the four numbers, to show the choice is not constant.
        Set<Integer> avatars = new HashSet<Integer>();
        for (String phone : new String[]{"13800000001", "13800000002", "13800000003", "13800000004"}) {
            int avatar = BitmapUtils.getAvatarResId(phone);
            // new String gives an equal but separate object, so the avatar must depend on the
            // number's content and not on its identity.
            assertEquals(avatar, BitmapUtils.getAvatarResId(new String(phone)));
            // Membership is checked against the text of Constants.defaultAvatars, so the result
            // must be one of the listed ids.
            assertTrue(Arrays.toString(Constants.defaultAvatars).contains(String.valueOf(avatar)));
            avatars.add(avatar);
        }
        // At least two of the four numbers must get different avatars.
        assertTrue(avatars.size() > 1);
        // A null phone gets the first default avatar instead of failing.
        assertEquals(Constants.defaultAvatars[0], BitmapUtils.getAvatarResId(null));
    }
}
