/*
 * An AnimationDrawable whose current frame is the one at its stored frame index.
 */
package com.melbevex.gx.ipioffice.emoticon;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

public class EmoticonAnimation extends AnimationDrawable {
    private int frameIndex;

    public Drawable currentFrame() {
        return getFrame(frameIndex);
    }
}
