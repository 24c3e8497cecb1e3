/*
 * A GLSurfaceView that ignores its parent's measure specs and always measures to a stored point, x
 * as width and y as height. updateDisplaySize swaps the point, which takes effect on the next
 * measure.
 */
package com.melbevex.gx.ipioffice.view;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;

/**
 * GLSurfaceView with forced dimensions.
 */
public class AppRTCGLView extends GLSurfaceView {
private Point screenDimensions;

 public AppRTCGLView(Context context, Point dimensions) {
 super(context);
 screenDimensions = dimensions;
 }

 @Override
 protected void onAttachedToWindow() {
 super.onAttachedToWindow();
 }

 @Override
 protected void onMeasure(int widthSpec, int heightSpec) {
	 setMeasuredDimension(screenDimensions.x, screenDimensions.y);
 }
 
 public void updateDisplaySize(Point dimensions) {
	 screenDimensions = dimensions;
 }
}
