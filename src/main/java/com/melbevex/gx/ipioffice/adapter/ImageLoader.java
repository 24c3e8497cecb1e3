/*
 * Base for image loading: subclasses put a source of type T into an ImageView, and the default
 * factory gives center-cropped views.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.widget.ImageView;

/**
 *  图片加载接口
 */
public abstract class ImageLoader<T> {

    /* 返回图片 */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP scales the picture to cover the whole view and crops what overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /* 图片绑定 */
    public abstract void bindImage(Context context, ImageView imageView, T picPath);

}
