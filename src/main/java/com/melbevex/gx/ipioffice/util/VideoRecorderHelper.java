package com.melbevex.gx.ipioffice.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * MediaRecorder录像工具类
 *
 */
public class VideoRecorderHelper {
	
	private static final String tag = CameraHelper.class.getSimpleName();
	
	/**
	 * version >= 9,设置录像完成后图片展示的旋转角度
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void setOrientation(Activity activity, MediaRecorder mediaRecorder, Camera camera) {
		// Passes 0 as the display rotation. The hint is stored in the output file for playback and
		// does not rotate the recorded frames.
		mediaRecorder.setOrientationHint(CameraHelper.getDisplayOrientation(activity, 0, camera));
	}
	
	/**
	 * 停止录像，并重置MediaRecorder
	 * @param mediaRecorder
	 */
    public static void stopAndReset(MediaRecorder mediaRecorder) {
        // If stop() throws, for example when nothing was recorded, reset() is not reached and the
        // error is only logged.
        try {
            // stop recording
        	mediaRecorder.stop();

            // 清除资源
        	mediaRecorder.reset();
        } catch (Exception e) {
            Log.e(tag, "\u505c\u6b62\u5f55\u50cf\u5e76\u91cd\u7f6eMediaRecorder\u51fa\u9519: " + e);
        }
    }
    
    /**
     * 配置并准备MediaRecorder，准备失败时释放MediaRecorder资源
     * 
     * @param mediaRecorder
     * @param camera
     * @param camcorderProfile 录像参数
     * @param videoPath 视频保存路径
     * @param mHolder 预览Surface
     * @return 是否准备成功
     */
	public static boolean prepareRecorder(MediaRecorder mediaRecorder, Camera camera, 
    		CamcorderProfile camcorderProfile, String videoPath, SurfaceHolder mHolder) {
        // A null camera returns false without touching the recorder.
        if(camera!=null){
        	// From API 14 the camera must be unlocked before setCamera so MediaRecorder can take
        	// it over.
        	if(Build.VERSION.SDK_INT >= 14){
        		// Step 1: Unlock and set camera to MediaRecorder
        		camera.unlock();
        	}
        	boolean ret = false;
            try {
            	// MediaRecorder needs this order: camera, sources, profile (format and encoders),
            	// output file, preview, then prepare.
            	mediaRecorder.setCamera(camera);
            	// 设置视频音频源
            	mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);//Set the audio source to be the microphone.

            	mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);//Set the video source to be the camera
            	// Changes the caller's profile object in place, so these format and codec values
            	// remain on it after return.
            	camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;//Set output file format to MPEG-4.
                camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;//Set the audio encoder to AAC.
                camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;//Set the video encoder to H.264.
            	mediaRecorder.setProfile(camcorderProfile);//Set a CamcorderProfile (requires API Level 8 or higher).
            	mediaRecorder.setOutputFile(videoPath);//Set the path of the output file to be produced by the media recorder.
            	
            	// Step 5: Set the preview output
            	mediaRecorder.setPreviewDisplay(mHolder.getSurface());
		        } catch (Exception e) {
		        	Log.e(tag, "Exception: " + e);
		        	// 释放资源
		        	release(mediaRecorder);
		        	return false;
		        }
            
            // On a failed prepare the recorder is released, so that instance must not be reused
            // after a false return.
            try {
				// Step 6: Prepare configured MediaRecorder
				mediaRecorder.prepare();
				ret = true;
			} catch (IllegalStateException e) {
				Log.e(tag, "preparing MediaRecorder\u51fa\u9519: " + e);
				// 释放资源
				release(mediaRecorder);
				ret = false;
			} catch (IOException e) {
				Log.e(tag, "preparing MediaRecorder\u51fa\u9519: " + e);
				// 释放资源
				release(mediaRecorder);
				ret = false;
			}
            return ret;
        }
        return false;
    }
	
    /**
     * Null is ignored. Once released, the instance cannot be used again.
     */
    public static void release(MediaRecorder mediaRecorder) {
	    if(mediaRecorder != null){
	    	mediaRecorder.reset();
	        mediaRecorder.release();
	    }
    }
	
}
