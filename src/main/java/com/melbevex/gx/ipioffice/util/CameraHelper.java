/*
 * Wraps the legacy android.hardware.Camera API. It opens a camera, computes the preview rotation
 * from the camera's mounting angle and the screen rotation, binds a SurfaceHolder, starts preview
 * and releases the camera. startPreview needs the non-null camera that openCamera returns on
 * success, and releaseCamera also accepts the null that a failed open yields.
 */
package com.melbevex.gx.ipioffice.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraHelper {
	private static final String TAG = CameraHelper.class.getSimpleName();
	
	/**
	 * 获取拍照预览界面正确的显示方向（用于预览） API 9
	 * @param activity
	 * @param cameraId
	 * @param camera
	 * @return
	 */
	@TargetApi(9)
	public static int getDisplayOrientation(Activity activity, int cameraId, Camera camera){
		// 获取设备当前的旋转角度
		int screenDegrees = 0;
		// 获取摄像头的信息
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		
		// An unrecognised rotation value leaves screenDegrees at 0.
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			screenDegrees = 0;
			break;
		case Surface.ROTATION_90:
			screenDegrees = 90;
			break;
		case Surface.ROTATION_180:
			screenDegrees = 180;
			break;
		case Surface.ROTATION_270:
			screenDegrees = 270;
			break;
		}
		
		int resultDegrees = 0;
		
		// A front camera is mirrored, so its angle is negated: mounting 270 with rotation 0 gives
		// 270, then (360 - 270) % 360 = 90. The back-camera branch subtracts instead: mounting 90
		// with rotation 270 gives (90 - 270 + 360) % 360 = 180, where the +360 keeps the operand
		// non-negative.
		if(info.facing == CameraInfo.CAMERA_FACING_FRONT){
			// 前置摄像头有镜像，需要做镜像补偿
			resultDegrees = ((info.orientation + screenDegrees) % 360);
			resultDegrees = (360 - resultDegrees) % 360;
		}else{
			// 后置摄像头
			resultDegrees = (info.orientation - screenDegrees + 360) % 360;
		}
		return resultDegrees;
		
	}
	
	/**
	 * 打开相机
	 * 
	 * @return
	 */
	public static Camera openCamera(){
		// Uses Camera.open() with no id. Any exception is logged and null is returned.
		Camera camera = null;
		try{
			camera = Camera.open();
		}catch (Exception e) {
			Log.e(TAG, "打开摄像头失败:" + e);
		}
		
		return camera;
	}
	
	/**
	 * 释放相机
	 * 
	 * @param camera
	 */
	public static void releaseCamera(Camera camera){
		// Accepts null so it can be called with the result of a failed openCamera.
		if(camera != null){
			// 释放资源
			camera.release();
		}
	}
	
	
	/**
	 * 设置预览的视图并开始预览
	 * 
	 * @param holder
	 * @param camera
	 */
	public static boolean startPreview(SurfaceHolder holder, Camera camera){
		// Only an IOException from setPreviewDisplay becomes false. A null camera, or a runtime
		// exception from either call, propagates to the caller.
		try {
			// 绑定SurfaceView和预览界面
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "设置预览失败:" + e);
			return false;
		}
	}
	
}
