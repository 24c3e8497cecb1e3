package com.melbevex.gx.ipioffice.util;

import android.content.Context;

/**
 * Finds emoji typed from an input method's own emoji keyboard, which the app can't show or send
 * (its own emoji are "[e]" codes, see EmojiUtil).
 */
public class ImeChecker {
	private static final ImeChecker instance = new ImeChecker();

	public static ImeChecker getInstance(Context context) {
		return instance;
	}

	/** True when the text holds an emoji: a character outside the basic plane or a symbol one. */
	public boolean hasImeEmoji(String text) {
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}
}
