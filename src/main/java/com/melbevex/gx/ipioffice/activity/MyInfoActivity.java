/*
 * Shows the signed-in user's profile and lets them replace their avatar. onCreate loads the
 * contact, the company name and the department name into fields, and initViews then fills the
 * screen from them. Tapping the profile row offers camera or gallery, and the chosen image goes
 * through the system crop activity, whose bitmap is kept in avatarBitmap. Uploading runs in two
 * chained callbacks: a network sync whose success starts the photo upload, whose own success
 * stores the bytes locally and refreshes the view and the cache. progressDialog is shared by both
 * steps and is dismissed by whichever one ends the chain.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.sync.PhotoUploadRequest;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DepartmentDao;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.EditHeadDialog;
import com.melbevex.gx.ipioffice.model.GrpContact;
import com.melbevex.gx.ipioffice.net.NetworkSyncTask;
import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapCache;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/*
 * 个人资料
 */
public class MyInfoActivity extends Activity implements View.OnClickListener {
    private GrpContact contact;
    private MainApplication app;
    /**
     * Copied from MainApplication.contactId in loadUserInfo and used as the key for the contact
     * lookup, the bitmap caches, the local photo update and the upload.
     */
    private long userId;// 当前用户ID

    private EditHeadDialog pickDialog;// 头像编辑dialog
    private String companyName;// 公司名称
    private DataLoadingDialog progressDialog;// 上传头像加载提示
    private ImageView photoView;
    /**
     * Set just before the camera is launched and read back in onActivityResult case 2, because the
     * capture is written to this file rather than returned in the result intent.
     */
    private Uri cameraUri;
    private String deptName;
    /**
     * Cropped bitmap from handleCropResult, read by uploadAvatarBitmap and recycled in onDestroy.
     */
    private Bitmap avatarBitmap;

    /* 加载用户信息 */
    private void loadUserInfo() {
        userId = MainApplication.contactId;

        app = (MainApplication) getApplication();
        // Mode 0 is private mode; a missing "entName" leaves the company text empty.
        SharedPreferences sharedPreferences = getSharedPreferences("config", 0);
        companyName = sharedPreferences.getString("entName", "");
        // The contact may be null, in which case deptName stays null and initViews leaves
        // position, phone and email unset.
        contact = new GroupContactDao(this).getBasicById(userId);
        DepartmentDao dao = new DepartmentDao(this);

        if (contact != null) {
            deptName = dao.getAllName(contact.getDept_id());
        }
    }

    /**
     * Requests a square crop (aspect 1:1) scaled to rx by ry pixels, returned inline as a bitmap
     * because return-data is true; the result comes back under request code 3. Both callers pass
     * 100 by 100.
     */
    private void startCrop(Uri uri, int rx, int ry) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", rx);
        intent.putExtra("outputY", ry);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    private void handleCropResult(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            // With return-data set, the crop activity puts the bitmap under the "data" extra.
            avatarBitmap = bundle.getParcelable("data");
            if (avatarBitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                // Upload begins as soon as a cropped bitmap exists, with no confirmation step.
                checkNetworkAndUpload();
            }
        }
    }

    /* 初始化view */
    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.img_activity_left);
        backBtn.setImageResource(R.drawable.back_selector);
        backBtn.setOnClickListener(this);

        RelativeLayout layoutBack = (RelativeLayout) findViewById(R.id.rl_left);
        layoutBack.setOnClickListener(this);

        RelativeLayout rl_my_info = (RelativeLayout) findViewById(R.id.rl_my_info);
        rl_my_info.setOnClickListener(this);

        TextView headText = (TextView) findViewById(R.id.tv_activity_title);
        headText.setText("我的资料");

        photoView = (ImageView) findViewById(R.id.img_photo);
        // The first avatar shown comes from the application's memory cache, keyed by userId.
        photoView.setImageBitmap(app.getBitmapFromMemCache(userId));

        TextView nametext = (TextView) findViewById(R.id.tv_name);
        nametext.setText(app.getUserName());

        TextView companyNameTxt = (TextView) findViewById(R.id.tv_company);
        companyNameTxt.setText(companyName);

        TextView deptNameText = (TextView) findViewById(R.id.tv_dept);
        deptNameText.setText(deptName);

        TextView positionText = (TextView) findViewById(R.id.tv_position);
        if (contact != null) {
            positionText.setText(contact.getPosition());
        }

        TextView phoneText = (TextView) findViewById(R.id.tv_phone);
        if (contact != null) {
            phoneText.setText(contact.getPhone());
        }

        TextView emailText = (TextView) findViewById(R.id.tv_email);
        if (contact != null) {
            emailText.setText(contact.getEmail());
        }
    }

    private void checkNetworkAndUpload() {
        // A network type of -1 is treated as no connection: a toast is shown, nothing is uploaded,
        // and avatarBitmap is kept.
        if (-1 == NetworkUtil.getNetworkType(this)) {
            DialogUtils.showToast(this, "网络连接失败，请检查网络！");
        } else {
            progressDialog = new DataLoadingDialog(this, "正在上传头像...", false);
            progressDialog.show();
            progressDialog.setCancelable(true);

            NetworkSyncTask syncTask = new NetworkSyncTask(app, new ProgressTask() {

                @Override
                public void run() {
                    // Only a callback reporting 100 percent with status 1 goes on to the upload;
                    // anything else counts as failure and dismisses the dialog here, since the
                    // upload that would dismiss it never starts.
                    if (getPercent() == 100 && getStatus() == 1) {
                        uploadAvatarBitmap();
                    } else {
                        Toast.makeText(MyInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }
            });

            // A false return means the sync did not start, so its callback will not run to dismiss
            // the dialog.
            if (syncTask.checkNetworkAndSync(null) == false) {// 同步离线数据
                progressDialog.dismiss();
            }
        }
    }

    /* 上传图片 */
    private void uploadAvatarBitmap() {
        // Without a cropped bitmap there is nothing to send, and the dialog opened by
        // checkNetworkAndUpload is left to the caller.
        if (avatarBitmap == null) {
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 JPEG; the same bytes are sent, written to the local store and decoded into
        // the cache, so all three hold one image.
        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte bytes[] = stream.toByteArray();

        PhotoUploadRequest request = new PhotoUploadRequest(app, new ProgressTask() {
            @Override
            public void run() {
                progressDialog.dismiss();
                // The upload result is read as an Integer; 0 means success.
                int result = (Integer) getData();
                if (result == 0) {
                    // The local copy is updated only after the upload reports success, so a failed
                    // upload leaves the stored photo unchanged.
                    app.getGrpContactDao().updatePhoto(userId, bytes);

                    photoView.setImageBitmap(avatarBitmap);
                    // 修改缓存中当前用户头像信息
                    BitmapCache.getInstance().put(String.valueOf(userId), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                } else {
                    Toast.makeText(MyInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same pattern as the sync step: if the request does not start, its callback never
        // dismisses the dialog.
        if (request.uploadPhoto(userId, bytes) == false) {
            progressDialog.dismiss();
        }
    }

    /* 相册、相机、裁剪结果回调 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 (gallery), 2 (camera) and 3 (crop) are started by this class; 106 is handled
        // here but not started in it.
        switch (requestCode) {
            case 1:
                // Gallery results are checked only for a null intent, so a cancelled pick that
                // returns no data is skipped.
                if (data != null) {
                    Uri uri = data.getData();
                    startCrop(uri, 100, 100);
                }
                break;

            case 2:
                // -1 is RESULT_OK; the camera returns no URI, so the saved cameraUri is cropped
                // instead.
                if (resultCode == -1) {
                    startCrop(cameraUri, 100, 100);
                }
                break;

            case 3:
                if (data != null) {
                    handleCropResult(data);
                }
                break;

            // A 106 request answered with result 107 opens the contact chooser with these type
            // flags.
            case 106:
                if (resultCode == 107) {
                    Intent intent = new Intent(this, ChooseContactActivity.class);
                    intent.putExtra("choose_type", 2);
                    intent.putExtra("msg_type", 3);
                    intent.putExtra(Constants.APP_MAIN, true);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 返回
            case R.id.img_activity_left:
            case R.id.rl_left:
                finish();
                break;

            // 编辑头像
            case R.id.rl_my_info:
                // A new dialog is built on each tap, and the listener is attached after show.
                pickDialog = new EditHeadDialog(this, "编辑头像", "相机", "相册");
                pickDialog.show();
                pickDialog.setListener(new EditHeadDialog.Listener() {
                    @Override
                    public void onPhoto() {// 相册
                        pickDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onCamera() {// 相机
                        pickDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The file name carries the thread time in milliseconds and sits in the
                        // app's temporary directory; the URI is kept in the field for case 2.
                        cameraUri = Uri.fromFile(new File(app.getTmpDir(), "tmp_head_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg"));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        startActivityForResult(intent, 2);
                    }
                });
                break;

            default:
                break;
        }
    }

    /* 周期方法 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // Pushed here and popped in onDestroy, so the stack manager holds this activity only while
        // it exists.
        ActivityStackManager.getInstance().pushActivity(this);

        // loadUserInfo must run first because initViews reads app, contact, companyName and
        // deptName from it.
        loadUserInfo();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the bitmap's pixel memory; the field is cleared so later code sees null
        // rather than a recycled bitmap.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }

        cameraUri = null;
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Each resume registers this activity as the stack manager's current context.
        ActivityStackManager.getInstance().setContext(this);
        super.onResume();
    }

}
