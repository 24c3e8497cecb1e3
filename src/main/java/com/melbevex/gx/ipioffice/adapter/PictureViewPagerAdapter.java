/*
 * Pages of a picture viewer. Each page is a prebuilt view holding a ZoomImageView with id
 * img_picture, and the picture path at the same index supplies its image. When a page is created,
 * the bitmap comes from the shared BitmapCache3 keyed by path. On a miss, it is decoded through
 * BitmapUtils with 480 and 800 and cached. The views and paths lists must line up by index, and
 * paths must be at least as long as views.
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
public class PictureViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;
    private List<String> picturePaths;

    public PictureViewPagerAdapter(ArrayList<View> views, List<String> picturePaths) {
        this.views = views;
        this.picturePaths=picturePaths;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        ZoomImageView picture=(ZoomImageView)view.findViewById(R.id.img_picture);
       // The cache key is only the path, so a bitmap cached under that path by any other code is
       // reused as is.
       Bitmap bitmap = BitmapCache3.getInstance().getBitmap(picturePaths.get(position));
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeScaledBitmap(picturePaths.get(position), 480, 800);
            if (bitmap != null) {
                // Only a successful decode is cached, so a path that failed is decoded again the
                // next time its page is created.
                BitmapCache3.getInstance().putBitmap(picturePaths.get(position), bitmap);
            }
        }
        picture.setImageBitmap(bitmap);
        // The view itself is the page key, which makes the identity check in isViewFromObject
        // match.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal goes by index into views, so the list must not be reordered while pages are
        // shown.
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
