/*
 * Shows pictures full screen over a given container, in one of two modes. The second constructor
 * plus createSingleView shows one file. It takes the bitmap from BitmapCache3 or decodes and
 * caches it, then sizes the image view to fit the screen without changing the picture's aspect
 * ratio. The first constructor plus createPagerView builds one page per path and hands the pages,
 * the paths and the screen size to SizedPictureViewPagerAdapter. Each mode adds its view to the
 * container itself, and a tap on the picture or its background removes that view again.
 * createSingleView needs fileUrl, which only the second constructor sets, and createPagerView
 * needs paths, which only the first sets.
 */
package com.melbevex.gx.ipioffice.backup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.SizedPictureViewPagerAdapter;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.BitmapCache3;
import com.melbevex.gx.ipioffice.view.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片显示组件
 */
public class PictureViewer2 {
    private Context context;
    private List<String> paths;
    private ViewPager pager;
    private View singleView;
    private View pagerView;
    private ImageView pictureView;
    private int startIndex;
    private int screenWidth;
    private int screenHeight;
    private MyFileInfo fileInfo;
    private String fileUrl;
    public PictureViewer2(Context context, int startIndex, List<String> paths) {
        this.context = context;
        this.startIndex = startIndex;
        this.paths = paths;
        // The context is cast to Activity to read the display size, so any other Context type
        // throws ClassCastException.
        this.screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        this.screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
    }

    public PictureViewer2(Context context, MyFileInfo fileInfo) {
        this.context = context;
        this.fileInfo = fileInfo;
        this.fileUrl = fileInfo.getClientFileUrl();
        this.screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        this.screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Pages are inflated without a parent because the adapter attaches them. A tap on any page
     * removes the whole pager view from the container.
     */
    private View createPageView(int i, final ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View pageView = inflater.inflate(R.layout.view_full_screen_img, null, false);
        RelativeLayout relativeLayout = (RelativeLayout) pageView.findViewById(R.id.full_screen_img_layout);
        // Each page overwrites the pictureView field, so after createPagerView it holds the last
        // page's image view.
        pictureView = (ImageView) pageView.findViewById(R.id.img_picture);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(pagerView);
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(pagerView);
            }
        });
        return pageView;
    }

    public View createSingleView(final ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        singleView = inflater.inflate(R.layout.view_full_screen_img, container, false);
        RelativeLayout relativeLayout = (RelativeLayout) singleView.findViewById(R.id.full_screen_img_layout);
        pictureView = (ImageView) singleView.findViewById(R.id.img_picture);
        Bitmap bitmap = BitmapCache3.getInstance().getBitmap(fileUrl);
        // On a cache miss the file is decoded via BitmapUtils with bounds 360 and 600. Only a
        // non-null result is cached, so a failed decode is tried again on the next call.
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeScaledBitmap(fileUrl, 360, 600);
            if (bitmap != null) {
                BitmapCache3.getInstance().putBitmap(fileUrl, bitmap);
            }
        }
        // With no bitmap the layout's own size is kept and setImageBitmap receives null.
        if (bitmap != null) {
            int picWidth = bitmap.getWidth();
            int picHeight = bitmap.getHeight();
            RelativeLayout.LayoutParams layoutParams;
            // Ratios are compared by cross-multiplying. Example: screen 720x1280 and picture
            // 360x600 give 720*600 <= 1280*360, so the width fills and the view is 720 x 1200.
            if ((long) screenWidth * picHeight <= (long) screenHeight * picWidth) {
                int scaledHeight = screenWidth * picHeight / picWidth;
                layoutParams = new RelativeLayout.LayoutParams(screenWidth, scaledHeight);
            } else {
                // Height-filling case example: screen 720x1280 and picture 300x800 give 720*800 >
                // 1280*300, so the width is 1280*300/800 = 480 and the view is 480 x 1280.
                int scaledWidth = screenHeight * picWidth / picHeight;
                layoutParams = new RelativeLayout.LayoutParams(scaledWidth, screenHeight);
            }
            // -1 is RelativeLayout.TRUE, which centres the sized image inside the full-screen
            // layout.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            pictureView.setLayoutParams(layoutParams);
        }
        pictureView.setImageBitmap(bitmap);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(singleView);
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(singleView);
            }
        });
        // The view is added here as well as returned, so callers must not add it to a parent
        // again.
        container.addView(singleView);
        return singleView;
    }
    public View createPagerView(final ViewGroup mainLayout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        pagerView = inflater.inflate(R.layout.picture_view_pager, mainLayout, false);
        pager = (ViewPager) pagerView.findViewById(R.id.vp_img_picture);
        final ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < paths.size(); i++) {
            views.add(createPageView(i, mainLayout));
        }
        SizedPictureViewPagerAdapter adapter = new SizedPictureViewPagerAdapter(views, paths, screenWidth, screenHeight);
        pager.setAdapter(adapter);
        // Called after setAdapter so the start index is resolved against the adapter's pages.
        pager.setCurrentItem(startIndex);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page list is indexed by adapter position, one view per path in order. The
                // layout's img_picture must be a ZoomImageView for this cast to succeed.
                View view = views.get(position);
                ZoomImageView zImgView = (ZoomImageView) view.findViewById(R.id.img_picture);
                zImgView.reset();
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        mainLayout.addView(pagerView);
        return pagerView;
    }
}
