/*
 * Draws its text by hand and scrolls it leftward by speed pixels per frame while isStarting is
 * set, calling invalidate after each such draw to get the next frame. paint is only assigned in
 * init, which must run once the text and size are known. Each pass pauses for waitTime near the
 * start, then moves off the left edge, then either tells the listener or re-enters from the right.
 */
package com.melbevex.gx.ipioffice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class AutoScrollTextView extends TextView {

	public static final String TAG = AutoScrollTextView.class.getSimpleName();

	private float textLength = 0f;// 文本长度
	private float viewWidth = 0f;
	private float step = 0f;// 文字滚动偏移量
	private float y = 0f;// 文字的纵坐标
	private float temp_view_plus_text_length = 0.0f;// 用于计算开始滚动的距离
	private float temp_view_plus_two_text_length = 0.0f;// 用于计算结束滚动的距离
	public boolean isStarting = false;// 是否开始滚动
	private Paint paint = null;// 绘图样式
	private String text = "";// 文本内容
	private float marginLeft = 16f;// text初始位置与textview最左边间距
	private float delay = 30f;// text最右侧出现与textview最左边到消失间隔
	private float speed = 0.7f;// 滚动速度
	private boolean isWait = false;
	private ScrollEndListener listener;
	private int textColor = 0xff966f21;// 字体颜色
	private long waitTime = 3000;//滚动暂停多久

	public interface ScrollEndListener {
		void onScrollEnd();
	}

	public void init(WindowManager windowManager) {
		paint = getPaint();
		paint.setColor(textColor);
		text = getText().toString();
		textLength = paint.measureText(text);

		viewWidth = getWidth();
		// getWidth is 0 before layout, so the display width stands in; with no WindowManager the
		// width stays 0.
		if (viewWidth == 0f) {
			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				viewWidth = display.getWidth();
			}
		}
		temp_view_plus_text_length = viewWidth + textLength;
		// Chosen so the drawn x, which is temp_view_plus_text_length minus step, starts at
		// marginLeft: with viewWidth 300 and textLength 100, step is 384 and x is 16.
		step = temp_view_plus_text_length - marginLeft;
		temp_view_plus_two_text_length = viewWidth + textLength * 2 ;
		y = getTextSize() + getPaddingTop();
		isWait = false;
	}

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Recomputed on each draw, so the y from init is not used; this roughly centers the text
		// vertically.
		y = getHeight() /2 + getTextSize() /2 ;
		canvas.drawText(text, temp_view_plus_text_length - step, y, paint);

		if (!isStarting) {
			return;
		}
		step += speed;
		// The pause window is x at or below 18, which the start position of 16 already meets, so
		// scrolling pauses on its first frame; isWait limits this to one pause per pass.
		if(step >= (temp_view_plus_text_length - 18) && step < temp_view_plus_two_text_length && !isWait){
			stopScroll();
			isWait = true;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					startScroll();
				}
			}, waitTime);
		}
		// Ends a pass once the text is delay pixels past the left edge; in the example that is
		// step 530 and x -130.
		if (step >= temp_view_plus_two_text_length + delay) {//取消滚动间隔
			isWait = false;
			if(listener != null){
				listener.onScrollEnd();
			}else{
				// With no listener, setting step to textLength puts x at viewWidth, so the text
				// re-enters from the right edge.
				step = textLength;
			}
		}
		invalidate();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {

		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// init resets step, so the restored position is kept only if init is not called afterward.
		this.step = ss.step;
		this.isStarting = ss.isStarting;
	}

	@Override
	public Parcelable onSaveInstanceState() {

		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);

		ss.step = this.step;
		ss.isStarting = this.isStarting;

		return ss;
	}

	public static class SavedState extends View.BaseSavedState {
		public float step = 0f;
		public boolean isStarting = false;

		private SavedState(Parcel source) {
			super(source);
			boolean[] activeArray = new boolean[1];
			// The read order must mirror writeToParcel: the boolean array first, then the float.
			source.readBooleanArray(activeArray);
			if (activeArray != null && activeArray.length > 0) {
				isStarting = activeArray[0];
			}
			step = source.readFloat();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeBooleanArray(new boolean[] { isStarting });
			dest.writeFloat(step);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
	public void setListener(ScrollEndListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始滚动
	 */
	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	/**
	 * 停止滚动
	 */
	public void stopScroll() {
		isStarting = false;
		invalidate();
	}
}
