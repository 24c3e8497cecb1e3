/*
 * Shows a hold-to-record video panel over a container and hands finished clips to a
 * RecordListener. createView inflates the panel, slides it up and wires the touch handlers.
 * SurfaceCallback opens the camera, creates a MediaRecorder and prepares it with a fresh output
 * file once the surface exists, then releases both when the surface goes away. Holding the record
 * button for 500 ms starts recording, and a background countdown advances the progress bar once a
 * second for up to 120 ticks, auto-stopping when the bar reaches its max. Releasing keeps the
 * clip; releasing after sliding up 200 px discards it, and a discarded or too-short clip is
 * deleted and a new file prepared. The prepared and recording flags change only inside
 * synchronized methods, and countdownId lets a newer countdown silence older ones.
 */
package com.melbevex.gx.ipioffice.backup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.util.VideoRecorderHelper;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.CameraHelper;

import java.io.File;

/**
 * 视频录制组件
 */
public class VideoRecorder {
    private static final String TAG = VideoRecorder.class.getSimpleName();
    private RecordListener listener;
    private Activity activity;
    private SurfaceHolder holder;
    private Context context;
    private ViewGroup container;
    private SurfaceView preview;
    private ImageView backView;
    private TextView recordText;
    private TextView cancelText;
    private TextView countText;
    private ProgressBar progressBar;
    private MediaRecorder recorder;
    private Camera camera;
    /**
     * True only after VideoRecorderHelper.prepareRecorder succeeded for the current outputFile;
     * each stop clears it.
     */
    private boolean prepared;
    private boolean recording;
    /**
     * Read by the countdown thread, hence volatile; resetProgress clears it to end the loop and
     * skip pending text updates.
     */
    private volatile boolean running = true;
    /**
     * Incremented for each countdown; a countdown thread stops once its captured id no longer
     * matches.
     */
    private volatile int countdownId;
    private File outputFile;
    private String saveDir;
    private long startTime;
    private Handler handler;
    private View rootView;
    private CamcorderProfile profile;
    public interface RecordListener {
        /**
         * 录制结束，返回视频文件和时长
         * @param file     视频文件
         * @param timespan 时长：秒 sec
         */
        public void onRecordFinished(File file, short timespan);
    }
    /**
     * new Handler() binds to the calling thread's Looper, so this must be built on a looper
     * thread, such as the activity's UI thread.
     */
    public VideoRecorder(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        handler = new Handler();
        saveDir = StorageUtil.getVideoPath(context);
        File saveDirFile = new File(saveDir);
        if (!saveDirFile.exists()) {
            saveDirFile.mkdirs();
        }
        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
    }
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Does nothing unless recording. Flags are cleared before prepareRecorder runs so it can set
     * prepared again. Example: a 5,700 ms recording is kept and reported as 5 seconds, because the
     * integer division truncates.
     */
    private synchronized void stopRecording(boolean ignore) {
        if (recording) {
            VideoRecorderHelper.stopAndReset(recorder);
            resetProgress();
            recording = false;
            prepared = false;
            if (ignore) { // 如果要忽略该视频
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                prepareRecorder();
                cancelText.setVisibility(View.GONE);
            } else {
                long recordSpan = System.currentTimeMillis() - startTime;
                if (recordSpan < 2000) { // 视频时间太短，不保存
                    showToast("拍摄时间太短");
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    cancelText.setVisibility(View.GONE);
                    prepareRecorder();
                } else {
                    // 输出视频缩略图
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(outputFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                    String fileName = outputFile.getName();
                    File thumbFile = new File(saveDir, "preview_" + OfficeTextUtil.stripFileExtension(fileName)+ ".png");
                    if (thumb != null) {
                        BitmapUtils.saveBitmap(thumb, thumbFile.getAbsolutePath());
                        thumb.recycle();
                    }
                    if (listener != null) {
                        listener.onRecordFinished(outputFile, (short) (recordSpan / 1000L));
                    }
                    container.removeView(rootView);
                }
            }
        }
    }
    /**
     * Each call names a new file after the current milliseconds, so every attempt records to a
     * fresh file. It needs camera, recorder and holder, which surfaceCreated sets first.
     */
    private void prepareRecorder() {
        outputFile = new File(saveDir, System.currentTimeMillis() + ".mp4");
        VideoRecorderHelper.setOrientation(activity, recorder, camera);
        prepared = VideoRecorderHelper.prepareRecorder(recorder, camera, profile, outputFile.getAbsolutePath(), holder);
    }

    /**
     * startTime is set before start(), so the span checks in stopRecording and ACTION_UP measure
     * from this moment.
     */
    private synchronized void beginRecording() {
        if (!recording) {
            if (prepared) { // 准备好了，允许开始录像
                startTime = System.currentTimeMillis();
                recorder.start();
                startCountdown();
                recording = true;
                cancelText.setText(context.getResources().getString(R.string.video_recorder_move_cancel));
                cancelText.setVisibility(View.VISIBLE);
            } else {
                showToast("无法拍摄视频！请重试");
            }
        }
    }
    /**
     * Ticks once a second, up to 120 times, on a ThreadUtil thread. count starts at 120,000 ms and
     * drops 1,000 each tick, so the first update shows 119,000 ms left. Auto-stop is posted only
     * if this countdown is still current and the bar has reached the max set by the layout.
     */
    private synchronized void startCountdown() {
        running = true;
        final int id = ++countdownId;
        ThreadUtil.execute(new Runnable() {
            long count = 120 * 1000L;
            @Override
            public void run() {
                for (int i = 0; i < 120; i++) {
                    ThreadUtil.sleep(1000L);
                    count -= 1000L;
                    if (!running || id != countdownId) {
                        break;
                    }
                    progressBar.setProgress(i + 1);
                    // Front-of-queue posting lets the time text jump ahead of other queued
                    // messages; the posted runnable reads count when it runs.
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            if (running && id == countdownId) {
                                countText.setText(OfficeTextUtil.formatTimestamp(count, "m分ss秒"));
                            }
                        }
                    });
                }
                if (id == countdownId && progressBar.getProgress() == progressBar.getMax()) {
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording(false);
                        }
                    });
                }
            }
        });
    }
    private synchronized void resetProgress() {
        countText.setText("");
        running = false;
        progressBar.setProgress(0);
    }
    /**
     * The container and root view are kept so stopRecording can remove the panel after a kept
     * clip.
     */
    public View createView(final ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.view_media_record, container, false);
        container.addView(view);
        // 滑动面板动画效果
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(500);
        anim.setFillAfter(true);
        view.startAnimation(anim);

        this.container = container;
        this.rootView = view;

        preview = (SurfaceView) view.findViewById(R.id.surfaceview);
        // Both z-order calls place the preview surface above the window's own content.
        preview.setZOrderOnTop(true);
        preview.setZOrderMediaOverlay(true);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_video);
        backView = (ImageView) view.findViewById(R.id.img_video_back);
        cancelText = (TextView) view.findViewById(R.id.tv_video_cancel);
        recordText = (TextView) view.findViewById(R.id.tv_video_recorder);
        countText = (TextView) view.findViewById(R.id.tv_video_count);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_record_container);
        // Returning true consumes touches on the panel's layout, so they do not reach views
        // beneath it.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        holder = preview.getHolder();

        // Push-buffer type is what camera preview needed on older platform versions; newer
        // versions set it on their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setKeepScreenOn(true);
        holder.addCallback(new SurfaceCallback());
        // Removing the panel destroys the preview surface, so surfaceDestroyed then releases the
        // camera and recorder.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(view);
            }
        });
        // 按住“拍摄”按钮录制，松手结束，上滑取消
        recordText.setOnTouchListener(new View.OnTouchListener() {
            private float rawStartY = 0f;
            private boolean pressed = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        // 延迟500毫秒响应录制事件
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pressed) {
                                    beginRecording();
                                }
                            }
                        }, 500);
                        // 记录手指开始按下的Y坐标
                        rawStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 如果录制时间<1秒，先等待1秒
                        long span = System.currentTimeMillis() - startTime;
                        if (span < 1000) {
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                Logger.error(TAG, "InterruptedException:" + e);
                            }
                        }
                        pressed = false;
                        // Raw Y grows downward, so for example a press at 1,500 and a release at
                        // 1,250 give -250, and the clip is discarded.
                        if (event.getRawY() - rawStartY <= -200f) { // 上滑超过200像素，取消录制
                            stopRecording(true);
                        } else {
                            stopRecording(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getRawY() - rawStartY <= -200f) { // 移动距离超过200像素时，显示放手取消录制
                            cancelText.setText(context.getResources().getString(R.string.video_recorder_release_cancel));
                        } else {
                            cancelText.setText(context.getResources().getString(R.string.video_recorder_move_cancel));
                        }
                        break;
                }
                return true;
            }
        });
        return view;
    }
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // A null camera means CameraHelper.openCamera failed in surfaceCreated; only a toast
            // reports it here.
            if (camera == null) {
                showToast("打开摄像头失败！无法拍摄视频");
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The camera and a new MediaRecorder are created each time the surface is created and
            // released when it is destroyed.
            camera = CameraHelper.openCamera();
            recorder = new MediaRecorder();
            // 根据录像的分辨率比例对SurfaceView的长宽作相应的调整，以保证预览画面的比例正常
            ViewGroup.LayoutParams params = preview.getLayoutParams();
            params.width = preview.getWidth();
            // Sizes the preview to the recorded frame ratio tall for its width, e.g. 720 px wide
            // becomes 1080 px high at 720x480. Without a 480P profile the layout's height stays.
            if (profile != null) {
                params.height = (params.width * profile.videoFrameWidth / profile.videoFrameHeight);
            }
            preview.setLayoutParams(params);
            try {
                // The preview is set to the 480P frame size with auto scene and focus modes and
                // rotated for the back camera's display orientation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    int degree = CameraHelper.getDisplayOrientation(activity, Camera.CameraInfo.CAMERA_FACING_BACK, camera);
                    CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
                    parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(parameters);
                    camera.setDisplayOrientation(degree);
                }
                CameraHelper.startPreview(holder, camera);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Camera.unlock() in Android SDK before API 14
                    camera.unlock();
                }
                // First preparation for this surface. If anything above throws, it is skipped and
                // prepared stays false, so a press shows the retry toast.
                prepareRecorder();
            } catch (Exception e) {
                Logger.errorWithThrowable(TAG, "surfaceChanged-->给camera设置参数时出错:", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // 视图销毁时停止录制
            if (recording) {
                // Discarding calls prepareRecorder again, creating a new output file; the check
                // below deletes that unused file after the release.
                stopRecording(true);
            }
            CameraHelper.releaseCamera(camera);
            VideoRecorderHelper.release(recorder);
            if (prepared && outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
        }
    }
    /**
     * Optional; with no listener a kept clip still gets its thumbnail and the panel is still
     * removed.
     */
    public void setListener(RecordListener listener) {
        this.listener = listener;
    }
}
