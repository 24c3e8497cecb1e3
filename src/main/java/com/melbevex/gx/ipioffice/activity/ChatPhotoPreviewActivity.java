/*
 * Obtains a photo for a chat, from the gallery when the intent's type is 1 or from the camera
 * otherwise, shows it in a zoomable preview and returns its path. onCreate launches the picker,
 * and onActivityResult handles its answer by filling bitmap and attaching PhotoViewAttacher.
 * Sending returns picPath with result code 4, while back, the left button or a cancelled picker
 * return result code 3. picPath survives recreation through onSaveInstanceState.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.view.photoview.PhotoViewAttacher;

import java.io.File;

public class ChatPhotoPreviewActivity extends Activity implements OnClickListener{
	private String picPath;
	private ImageView previewImage;
	private PhotoViewAttacher photoViewer;
	private Bitmap bitmap;
	private String conversationId;
	private String fromSource;//来源于哪个模块
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置为无标题
		setContentView(R.layout.activity_chat_photo_preview);
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 0);
		fromSource = intent.getStringExtra("isFrom");
		conversationId = intent.getStringExtra("conversationId");
		// After recreation the saved path is restored and no new picker is launched, so a camera
		// capture in progress keeps its target file.
		if(savedInstanceState != null){
			picPath = savedInstanceState.getString("picPath");
		}else if(type == 1){
			Intent intent2 = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent2, 1);
		}else{
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a new file, named by the current millisecond time, under the
			// conversation's picture cache directory.
			picPath = FileCache.getInstance().getCachePath(ChatPhotoPreviewActivity.this,conversationId,"picture")+"/"+System.currentTimeMillis()+".jpg";
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
			startActivityForResult(intent2, 2);
		}
		initViews();
	}
	
	private void initViews(){
		previewImage = (ImageView)findViewById(R.id.previewPhoto);
		ImageView img_left = (ImageView)findViewById(R.id.img_activity_left);
		img_left.setImageResource(R.drawable.back_selector);
		img_left.setOnClickListener(this);
		RelativeLayout rl_left = (RelativeLayout)findViewById(R.id.rl_left);
		rl_left.setOnClickListener(this);
		TextView tv_right = (TextView)findViewById(R.id.tv_activity_right);
		tv_right.setText(getString(R.string.chat_send));
		tv_right.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 &&  resultCode == Activity.RESULT_OK && data != null){
			Uri uri = data.getData();
			// The picked content URI is resolved to a file path through its DATA column. If no
			// path can be read, the screen ends with result 3.
			String[] proj = {MediaStore.Images.Media.DATA};  
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);  
            String path = null;
            if(cursor != null){
                if(cursor.moveToFirst()){
                    int column_index = cursor.getColumnIndex(proj[0]);  
                    if(column_index >= 0){
                        path = cursor.getString(column_index);
                    }
                }
                cursor.close();
            }
            if(path == null){
                setResult(3);
                finish();
                return;
            }
            picPath = path;
			// Decoded with bounds 480 and 800, then re-encoded at quality 100 and decoded again.
			// Gallery images are not rotated, unlike camera shots.
			bitmap = BitmapUtils.decodeScaledBitmap(picPath,480,800);
			bitmap = BitmapUtils.bytesToBitmap(BitmapUtils.bitmapToBytes(bitmap, 100));
			previewImage.setImageBitmap(bitmap);
			photoViewer = new PhotoViewAttacher(previewImage);
		}else if(requestCode == 2 && resultCode == Activity.RESULT_OK){
			// The new file is announced to the media scanner before it is used.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(new File(picPath)));
			sendBroadcast(intent); // 发送广播通知媒体库刷新图片
			if(OfficeTextUtil.isNotBlank(fromSource)){
				// From the "work" source the path is returned at once with result 4, skipping the
				// preview.
				if(fromSource.equals("work")){
					Intent intent_result = new Intent();
					intent_result.putExtra("picPath", picPath);
					setResult(4,intent_result);
					finish();
				}else{
					// The rotation is read from the file, then the scaled copy is re-encoded and
					// rotated by that degree before display. If decoding yields null, the preview
					// stays empty but the attacher is still created.
					int degree = BitmapUtils.getRotationDegree(picPath);
					Bitmap scaled = BitmapUtils.decodeScaledBitmap(picPath,480,800);
					if(scaled != null){
						bitmap = BitmapUtils.bytesToBitmap(BitmapUtils.bitmapToBytes(scaled, 100));
						bitmap = BitmapUtils.rotateBitmap(degree,bitmap);
						previewImage.setImageBitmap(bitmap);
					}
					photoViewer = new PhotoViewAttacher(previewImage);
				}
			}else{
				int degree = BitmapUtils.getRotationDegree(picPath);
				Bitmap scaled = BitmapUtils.decodeScaledBitmap(picPath,480,800);
				if(scaled != null){
					bitmap = BitmapUtils.bytesToBitmap(BitmapUtils.bitmapToBytes(scaled, 100));
					bitmap = BitmapUtils.rotateBitmap(degree,bitmap);
					previewImage.setImageBitmap(bitmap);
				}
				photoViewer = new PhotoViewAttacher(previewImage);
			}
		}else if(resultCode == 0){
			setResult(3);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path, or the picked path, across recreation.
		outState.putString("picPath", picPath);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
		case R.id.tv_activity_right:
			Intent intent = new Intent();
			intent.putExtra("picPath", picPath);
			setResult(4,intent);
			finish();
			break;
		case R.id.img_activity_left:
		case R.id.rl_left:
			setResult(3);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the zoom helper and the pixels of the bitmap last assigned to the field.
		if(photoViewer != null){
			photoViewer.cleanup();
		}
		if(bitmap != null){
			bitmap.recycle();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen with result 3. Other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(3);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
