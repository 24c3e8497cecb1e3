package com.melbevex.gx.ipioffice.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melbevex.gx.ipioffice.view.photoview.PhotoViewAttacher;

/**
 * A full-screen picture that zooms by pinch and double tap and drags while zoomed; see
 * PhotoViewAttacher. A new picture starts unzoomed, and reset() unzooms the current one.
 */
public class ZoomImageView extends ImageView {

    private final PhotoViewAttacher attacher;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void reset() {
        attacher.reset();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a picture before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }
}
