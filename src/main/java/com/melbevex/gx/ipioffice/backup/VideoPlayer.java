/*
 * Plays a video file from the app's video folder in a full-screen overlay with play, pause and
 * close controls and a seconds-based progress bar. createView inflates and attaches the overlay,
 * prepares the MediaPlayer synchronously and starts playback. The surface callbacks then attach
 * the display or, once the surface is destroyed, notify the ReleaseListener and release the
 * player. A background thread advances currentSecond each second and posts UI updates through the
 * Handler. The volatile paused flag and progressThread field are how clicks, completion and
 * stopPlayer stop that thread, and any setup error closes the overlay and shows a toast.
 */
package com.melbevex.gx.ipioffice.backup;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.StorageUtil;

import java.io.File;
import java.io.IOException;

public class VideoPlayer implements SurfaceHolder.Callback, View.OnClickListener {

	private MediaPlayer player;
	private View playView;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Context context;
	private final String tag = VideoPlayer.class.getName();
	private String filePath;
	private LinearLayout progressLayout;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ViewGroup parentGroup;
	private ImageView closeButton;
	private ImageView playButton;
	private ImageView pauseButton;
	/**
	 * Length in seconds given by the caller; it is also the progress bar's maximum.
	 */
	private short totalSeconds;
	/**
	 * Seconds counted by the progress thread, not read from the player; only completion resets it
	 * to zero.
	 */
	private short currentSecond;
	private ProgressBar progressBar;
	/**
	 * Volatile because the progress thread reads it while the main thread sets it.
	 */
	private volatile boolean paused = false;
	private volatile Thread progressThread;
	private ImageView playOutButton;
	/**
	 * Bound to the thread that constructs the player; it runs progress updates and the auto-hide
	 * there.
	 */
	private Handler handler;
	private ReleaseListener releaseListener;
	// 隐藏播放控制栏
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			progressLayout.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
		}
	};

	public VideoPlayer(String fileName, Context context) {
		this.context = context;
		// Only the file name is passed in; the folder comes from StorageUtil.
		this.filePath = StorageUtil.getVideoPath(context) + File.separator + fileName;
		handler = new Handler();
	}

	/**
	 * Each call starts a new thread that runs until paused is set or a newer thread replaces it.
	 * It adds one to currentSecond
	 * per second but updates the UI only below totalSeconds. For example, with a total of 10 the
	 * display stops at 0:09.
	 */
	private void startProgressThread() {
		progressThread = new Thread() {
			public void run() {
				while (!paused && progressThread == this) {
					try {
						// 休眠1秒钟
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Logger.error(tag, "InterruptedException:" + e);
					}
					// Checked again after sleeping, so a pause or a replacement thread during the
					// sleep prevents one more tick.
					if (paused || progressThread != this) {
						break;
					}
					// 更新播放进度
					currentSecond++;
					if (currentSecond < totalSeconds && !paused) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Posted to the Handler because views may be changed only on the
								// UI thread.
								currentTimeText.setText(OfficeTextUtil.formatDuration(currentSecond));
								progressBar.setProgress(currentSecond);
							}
						});
					}
				}
			}
		};
		progressThread.start();

	}

	private void handlePlayError(ViewGroup parentGroup, View playView) {
		// The player is released before the overlay is removed, so nothing keeps playing behind
		// it.
		stopPlayer();
		parentGroup.removeView(playView);
		Toast.makeText(context, "视频播放异常!", Toast.LENGTH_SHORT).show();
	}

	private void stopPlayer() {
		if (player != null) {
			// Setting paused makes the progress thread quit at its next check.
			paused = true;
			player.stop();
			player.release();
			player = null;
		}
	}

	private void toggleControls() {
		// Hiding also cancels the pending auto-hide; showing schedules one for 3000 ms later.
		if (progressLayout.getVisibility() == View.VISIBLE) {
			progressLayout.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			handler.removeCallbacks(hideControlsTask);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			handler.postDelayed(hideControlsTask, 3000);
		}
	}

	public View createView(ViewGroup parentGroup, short total) {
		this.parentGroup = parentGroup;
		// Set before playback starts, because the progress thread compares against it.
		this.totalSeconds = total;
		playView = LayoutInflater.from(context).inflate(R.layout.view_full_screen_play, parentGroup, false);
		// Attached first so that handlePlayError has a view to remove if setup fails.
		parentGroup.addView(playView);
		RelativeLayout layout = (RelativeLayout) playView.findViewById(R.id.video_play_layout);
		layout.setOnClickListener(this);
		surfaceView = (SurfaceView) playView.findViewById(R.id.full_surfaceView);
		surfaceView.setZOrderOnTop(true);
		surfaceView.setZOrderMediaOverlay(true);
		surfaceView.setOnClickListener(this);
		progressLayout = (LinearLayout) playView.findViewById(R.id.layout_progress);
		currentTimeText = (TextView) playView.findViewById(R.id.tv_play_time);
		currentTimeText.setText("0:00");
		totalTimeText = (TextView) playView.findViewById(R.id.tv_total_time);
		totalTimeText.setText(OfficeTextUtil.formatDuration(total));
		closeButton = (ImageView) playView.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		playButton = (ImageView) playView.findViewById(R.id.iv_play);
		playButton.setOnClickListener(this);
		playOutButton = (ImageView) playView.findViewById(R.id.iv_play_out);
		playOutButton.setOnClickListener(this);
		pauseButton = (ImageView) playView.findViewById(R.id.iv_pause);
		pauseButton.setOnClickListener(this);
		progressBar = (ProgressBar) playView.findViewById(R.id.progress_video);
		progressBar.setMax(total);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// surfaceCreated and surfaceDestroyed on this object attach the display and release the
		// player.
		surfaceHolder.addCallback(this);
		player = new MediaPlayer();
		try {
			player.setDataSource(filePath);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					// On completion the player rewinds and progress resets; paused ends the
					// progress thread, and the start buttons are shown.
					VideoPlayer.this.player.seekTo(0);
					currentSecond = 0;
					paused = true;
					currentTimeText.setText("0:00");
					progressBar.setProgress(0);
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.GONE);
					playOutButton.setVisibility(View.VISIBLE);
				}
			});
			// prepare blocks until the file is ready, and a failure here lands in one of the
			// catches below.
			player.prepare();
			player.start();
			pauseButton.setVisibility(View.VISIBLE);
			playOutButton.setVisibility(View.GONE);
			startProgressThread();
		} catch (IllegalArgumentException e) {
			Logger.error(tag, "IllegalArgumentException:" + e);
			handlePlayError(parentGroup, playView);
		} catch (SecurityException e) {
			Logger.error(tag, "SecurityException:" + e);
			handlePlayError(parentGroup, playView);
		} catch (IllegalStateException e) {
			Logger.error(tag, "IllegalStateException:" + e);
			handlePlayError(parentGroup, playView);
		} catch (IOException e) {
			Logger.error(tag, "IOException:" + e);
			handlePlayError(parentGroup, playView);
		}
		return playView;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// surfaceDestroyed released the player, e.g. while the app was in the background, so the
		// overlay closes and the video can be opened again from the chat.
		if (player == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					parentGroup.removeView(playView);
				}
			});
			return;
		}
		player.setDisplay(holder);
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = surfaceView.getWidth();
		// Height keeps a 144:176 width-to-height ratio, so a 720-pixel-wide surface becomes 880
		// pixels tall.
		params.height = params.width * 176 / 144;
		surfaceView.setLayoutParams(params);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Requires setReleaseListener to have been called first; the listener is told before the
		// player is stopped and released.
		releaseListener.onRelease();
		stopPlayer();
	}

	public void setReleaseListener(ReleaseListener listener) {
		this.releaseListener = listener;
	}

	public interface ReleaseListener {
		public void onRelease();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.video_play_layout:
		case R.id.full_surfaceView:
			toggleControls();
			break;
		case R.id.iv_close:
			// Close removes the overlay and releases the player.
			parentGroup.removeView(playView);
			stopPlayer();
			break;
		case R.id.iv_play:
			// Shown after completion; playback restarts with currentSecond back at zero and a new
			// progress thread.
			player.start();
			playButton.setVisibility(View.GONE);
			paused = false;
			pauseButton.setVisibility(View.VISIBLE);
			playOutButton.setVisibility(View.GONE);
			startProgressThread();
			break;
		case R.id.iv_pause:
			// The counter keeps its value, so resuming continues from the same second.
			player.pause();
			pauseButton.setVisibility(View.GONE);
			playOutButton.setVisibility(View.VISIBLE);
			paused = true;
			break;
		case R.id.iv_play_out:
			// Resume after pause; a fresh progress thread takes over, and any older one exits
			// because it is no longer progressThread.
			player.start();
			pauseButton.setVisibility(View.VISIBLE);
			playOutButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			paused = false;
			startProgressThread();
			break;
		}
	}
}
