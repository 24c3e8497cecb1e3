/*
 * Works like a picture viewer adapter whose decode bounds are chosen by the caller. Each page view
 * holds a ZoomImageView with id img_picture and shows the picture at the path with the same index.
 * On a cache miss in BitmapCache3, the path is decoded through BitmapUtils with targetWidth and
 * targetHeight, and a non-null result is cached. Views and picturePaths must line up by index.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.util.BitmapCache3;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看ViewPagerAdapter
  */
public class SizedPictureViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;
    private List<String> picturePaths;
    /**
     * targetWidth and targetHeight are used only when a path is not yet in the cache.
     */
    private int targetWidth;
    private int targetHeight;

    public SizedPictureViewPagerAdapter(ArrayList<View> views, List<String> picturePaths, int targetWidth, int targetHeight) {
        this.views = views;
        this.picturePaths=picturePaths;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        ZoomImageView picture=(ZoomImageView)view.findViewById(R.id.img_picture);
        // The key is only the path, so a bitmap cached earlier with other bounds is returned
        // unchanged. For example, a bitmap PictureViewPagerAdapter decoded with 480 and 800 wins
        // over new targets.
        Bitmap bitmap = BitmapCache3.getInstance().getBitmap(picturePaths.get(position));
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeScaledBitmap(picturePaths.get(position), targetWidth, targetHeight);
            if (bitmap != null) {
                BitmapCache3.getInstance().putBitmap(picturePaths.get(position), bitmap);
            }
        }
        // A failed decode leaves bitmap null, and that null is still passed on.
        picture.setImageBitmap(bitmap);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return views.size();
    }

}
