/*
 * Shows a camera preview and reads QR codes from it, or from a picture chosen in a picker
 * activity, then acts on the decoded text. Camera frames are handled by a CaptureActivityHandler
 * created once the preview surface exists; a picked picture is decoded on a background thread and
 * the result is handed back to the UI thread. Either way the text goes to processScanResult, which
 * sends a group join request over the shared WebSocketManager, or opens a login or result screen.
 * The activity closes on a server response delivered to onResult or on a broadcast caught by
 * AddSuccessReceiver. Listener and receiver are added in onCreate and removed in onDestroy, and
 * the camera is reopened on each onResume and closed on each onPause.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.qrcode.support.BeepManager;
import com.melbevex.gx.ipioffice.qrcode.support.InactivityTimer;
import com.melbevex.gx.ipioffice.qrcode.camera.CameraManager;
import com.melbevex.gx.ipioffice.qrcode.decod.CameraErrorListener;
import com.melbevex.gx.ipioffice.qrcode.decod.CaptureActivityHandler;
import com.melbevex.gx.ipioffice.qrcode.decod.CaptureController;
import com.melbevex.gx.ipioffice.qrcode.decod.BitmapLuminanceSource;
import com.melbevex.gx.ipioffice.qrcode.view.ViewfinderView;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.txl.protocol.message.group.GroupInfoChangeReq;
import com.melbevex.txl.protocol.message.group.TempGroupChange;
import com.melbevex.txl.protocol.message.group.TempGroupChangeReq;
import com.melbevex.txl.protocol.message.group.TempGroupChangeRsp;
import com.melbevex.txl.protocol.message.im.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Scans QR codes from the camera or from a picked picture.
 */
public class MipcaCaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, ResultCallback {

    private final int defaultMode = 1;
    /**
     * Null whenever the camera is not running: built in initCamera after the driver opens, and
     * cleared in onPause and onResume.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Tells onResume whether the preview surface already exists, so it either opens the camera at
     * once or waits for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Holds a decoded result that arrived before a handler existed, so sendDecodeResult can
     * deliver it later.
     */
    private Result lastResult;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    /**
     * Replaced on every onResume and shared with the viewfinder and the inactivity timer, so all
     * three always use the same instance.
     */
    private CameraManager cameraManager;
    /**
     * Holds the picked picture only while decodeFromFile runs on its background thread; it is
     * cleared again in that method's finally block.
     */
    private Bitmap scanBitmap;
    private CaptureController captureController;
    private ProgressDialog progressDialog;
    private Context context = this;
    private SurfaceView previewView;
    private MainApplication application;
    private WebSocketManager connection;
    private AddSuccessReceiver addSuccessReceiver;
    private Map<DecodeHintType, ?> decodeHints;
    /**
     * Shown only while a temporary group join request is pending; dismissed from onResult or
     * AddSuccessReceiver.
     */
    private DataLoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        captureController = new CaptureController(this);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        initView();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.img_activity_left)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_activity_right)).setOnClickListener(this);
        hasSurface = false;
        captureController = new CaptureController(this);
        beepManager = new BeepManager(this);
        inactivityTimer = new InactivityTimer(this);
        application = (MainApplication) getApplication();
        connection = WebSocketManager.getInstance();
        // Responses to join requests arrive in onResult through this listener; it must be removed
        // in onDestroy, which holds a reference back to this activity.
        connection.addListener(this);
        // Paired with unregisterReceiver in onDestroy; the receiver closes the activity once a
        // join succeeds.
        registerScanReceiver();
    }

    @Override
    protected void onDestroy() {
        captureController.shutdown();
        viewfinderView.recycleLineDrawable();
        unregisterReceiver(addSuccessReceiver);
        connection.removeListener(this);
        super.onDestroy();
    }

    /**
     * Builds and sends a join request for the group named by conversationId. For isNetGroup 0 a
     * TempGroupChange list request is serialised with Gson and a loading dialog is shown; for 1 a
     * GroupInfoChangeReq is serialised with fastjson and no dialog is shown; any other value sends
     * nothing. A non-numeric conversationId with isNetGroup 1 makes Long.parseLong throw, which
     * the caller's catch swallows.
     */
    private void addToGroup(int isNetGroup, String conversationId, int nameType) {
        if (isNetGroup == 0) {
            TempGroupChange change = new TempGroupChange();
            change.setSeq(SequenceGenerator.getInstance().nextId());
            change.setConversationId(conversationId);
            change.setType(5);
            change.setRecipientIds(null);
            change.setTargetId(null);
            change.setSenderId((int) MainApplication.contactId);
            change.setImGroupName("");
            change.setImGroupNameType(nameType);
            TempGroupChangeReq req = new TempGroupChangeReq(275);
            List<TempGroupChange> list = new ArrayList<>();
            list.add(change);
            req.setList(list);
            req.setSeq(SequenceGenerator.getInstance().nextId());
            // The dialog is shown only when the request is actually sent; otherwise a toast
            // reports that the server cannot be reached and the activity stays open.
            if (connection.ensureConnected()) {
                loadingDialog = new DataLoadingDialog(this, "正在申请加入...", false);
                loadingDialog.show();
                // Being cancelable lets the user dismiss the dialog with back if no response or
                // broadcast ever arrives.
                loadingDialog.setCancelable(true);
                req.setToken(0);
                connection.sendText(new Gson().toJson(req));
            } else {
                Toast.makeText(this, "连不上服务器,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        } else if (isNetGroup == 1) {
            GroupInfoChangeReq req = new GroupInfoChangeReq(280);
            req.setTargetId(null);
            req.setGroupId(Long.parseLong(conversationId));
            req.setGroupName("");
            req.setType(5);
            req.setSeq(SequenceGenerator.getInstance().nextId());
            req.setToken(0);
            if (connection.ensureConnected()) {
                connection.sendText(JSONObject.toJSONString(req));
            } else {
                Toast.makeText(context, "连不上服务器,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * With no handler the result is only stored. With a handler, a new non-null result replaces
     * the stored one, any stored result is posted as a decode_succeeded message, and the slot is
     * cleared. initCamera calls this with nulls so a result saved earlier is flushed once the
     * handler exists.
     */
    private void sendDecodeResult(Bitmap barcode, Result result) {
        if (handler == null) {
            lastResult = result;
        } else {
            if (result != null) {
                lastResult = result;
            }
            if (lastResult != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, lastResult);
                handler.sendMessage(message);
            }
            lastResult = null;
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            return;
        }
        // Both onResume and surfaceCreated can reach here, so an already open camera is left as it
        // is.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            sendDecodeResult(null, null);
        } catch (IOException ioe) {
            showCameraError();
        } catch (RuntimeException e) {
            showCameraError();
        }
    }

    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("警告");
        builder.setMessage("抱歉，相机出现问题，您可能需要重启设备");
        builder.setPositiveButton("确定", new CameraErrorListener(this));
        builder.setOnCancelListener(new CameraErrorListener(this));
        builder.show();
    }

    @Override
    protected void onPause() {
        // Decoding is stopped before the driver is closed below, so no frame is requested from a
        // closed camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        captureController.onPause();
        inactivityTimer.stop();
        beepManager.close();
        cameraManager.closeDriver();
        // The callback was added in onResume only when no surface existed, so it is removed only
        // in that case.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh manager is made because onPause closed the previous driver.
        cameraManager = new CameraManager(getApplication());
        viewfinderView.setCameraManager(cameraManager);
        // Forces initCamera to build a new handler for the new camera manager.
        handler = null;
        showViewfinder();
        SurfaceHolder surfaceHolder = previewView.getHolder();
        if (hasSurface) {
            // Camera initialization
            initCamera(surfaceHolder);
        } else {
            //There is no surface, waiting for the call back in surfaceCreated()
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        beepManager.prepare();
        inactivityTimer.start(cameraManager);
        captureController.onResume();
        decodeFormats = null;
        characterSet = null;
    }

    private void showViewfinder() {
        viewfinderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if the callback fires while a surface is already
        // recorded.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Lets the next onResume wait for surfaceCreated instead of opening the camera on a
        // surface that is gone.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i2, int i3) {

    }

    public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
        // The capture controller is told about the decode first, then the beep plays, then the
        // text is routed by processScanResult.
        captureController.onDecoded();
        beepManager.playBeep();
        processScanResult(result);
    }

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Scan picture results processing
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request finishing with result code 200 is treated as a picked picture whose file
        // path is in the "path" extra.
        if (resultCode == 200) {
            final String path = data.getStringExtra("path");
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在扫描...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Decoding runs off the UI thread; the result is posted back with runOnUiThread
            // because processScanResult shows toasts and starts activities.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Result result = decodeFromFile(path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                processScanResult(result);
                                progressDialog.dismiss();
                                // The activity finishes after a picture decodes, unless a group join
                                // code is handled, which ends the activity itself or on the response.
                                // It stays open on failure so the user can try again.
                                String text = result.getText();
                                if (text == null || !text.contains("conversationId")) {
                                    finish();
                                }
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(context, "未发现二维码", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Routes decoded text. Text containing "conversationId" is parsed as JSON, e.g.
     * {"conversationId":"123","entId":7,"isNetGroup":1,"nameType":0}: if 7 equals the
     * application's entId and the group is not known locally, addToGroup(1, "123", 0) runs. Text
     * starting like "1_3_" opens the login screen and closes this one; any other text opens
     * QRCodeActivity and leaves the scanner open underneath.
     */
    private void processScanResult(Result result) {
        String resultString = result.getText();
        if (resultString != null && !"".equals(resultString)) {
            try {
                if (resultString.contains("conversationId")) {
                    JSONObject jsonObject = JSON.parseObject(resultString);
                    // fastjson's getIntValue gives 0 for a missing key, so a code without entId
                    // only passes when the own entId is also 0.
                    int entId = jsonObject.getIntValue("entId");
                    int ownEntId = (int) application.getEntId();
                    if (entId != ownEntId) {
                        Toast.makeText(context, "只能加入同企业的群聊", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String conversationId = jsonObject.getString("conversationId");
                        int isNetGroup = jsonObject.getIntValue("isNetGroup");
                        // A blank conversationId does nothing at all, leaving the scanner open.
                        if (OfficeTextUtil.isNotBlank(conversationId)) {
                            MessageDao dao = new MessageDao(context);
                            // A request is sent only if no local chat uses this id and, for
                            // network groups only, NetGroupDao does not already hold it;
                            // short-circuiting means Long.parseLong runs only when isNetGroup is
                            // 1.
                            boolean submitFlag = !dao.chatExists(conversationId) && !(isNetGroup == 1 && new NetGroupDao(context).hasGroup(Long.parseLong(conversationId)));
                            if (submitFlag) {
                                addToGroup(isNetGroup, conversationId, jsonObject.getIntValue("nameType"));
                            } else {
                                Toast.makeText(context, "您已是群聊成员", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }
                } else {
                    // The pattern matches exactly four characters, such as "1_3_", so only the
                    // start of the text is tested.
                    boolean qRCodeResult = Pattern.compile("[0-1]_[0-9]_").matcher(resultString).lookingAt();
                    if (qRCodeResult) {
                        Intent resultIntent = new Intent(context, QRCodeLoginActivity.class);
                        resultIntent.putExtra("result", resultString);
                        startActivity(resultIntent);
                        finish();
                    } else {
                        Intent resultIntent = new Intent(context, QRCodeActivity.class);
                        resultIntent.putExtra("result", resultString);
                        startActivity(resultIntent);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a bad id ends here without any message to the user, and the
                // activity stays open.
                return;
            }
        } else {
            Toast.makeText(context, "无法识别", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scan the picture to get a QR code
     */
    public Result decodeFromFile(String path) {
        // Returns null for an empty path, which onActivityResult reports as no QR code found.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MultiFormatReader formatReader = new MultiFormatReader();
        // These hints, with the UTF8 character set, are also passed to the QRCodeReader decode
        // call below.
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // Set the character encoding is utf-8
        formatReader.setHints(hints);
        // Get the resources of the picture
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // Read the size only
        scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // Decode the pixels this time
        // Shrinks the picture to about 200 pixels high: a 1000-pixel-high image gives 1000 / 200 =
        // 5, while a 150-pixel-high one gives 0, which is raised to 1 below.
        options.inSampleSize = (int) (options.outHeight / 200f);
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1; //Let the sampling rate is not less than 1
        }
        scanBitmap = BitmapFactory.decodeFile(path, options);
        BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        // Not-found, checksum and format errors are logged and leave result null, so the caller
        // shows its no-code toast.
        try {
            result = reader.decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            Logger.error("MipcaCaptureActivity", "NotFoundException:" + e);
        } catch (ChecksumException e) {
            Logger.error("MipcaCaptureActivity", "ChecksumException:" + e);
        } catch (FormatException e) {
            Logger.error("MipcaCaptureActivity", "FormatException:" + e);
        } finally {
            // Runs whether decoding succeeded or not, so the luminance source is recycled and the
            // bitmap reference dropped on every path.
            source.recycle();
            scanBitmap = null;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
            case R.id.img_activity_left:
                finish();
                break;
            case R.id.tv_activity_right:
                // The picker's answer comes back through onActivityResult with the chosen
                // picture's path.
                startActivityForResult(new Intent(context, QRCodePicSelectActivity.class), 1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming the camera key stops it from reaching the default key handling while the
            // scanner is open.
            case KeyEvent.KEYCODE_CAMERA:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void onResult(int messageType, Object data) {
        switch (messageType) {
            // Every response of this type closes the activity; result 6 adds a toast first.
            case 33048:
                Response response = (Response) data;
                if (response.getResult() == 6) {
                    Toast.makeText(context, "群聊已存在", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            case 33043:
                // Only result 6 closes the activity here; for other results the loading dialog
                // stays up and the activity waits for the success broadcast.
                TempGroupChangeRsp groupChangeRsp = (TempGroupChangeRsp) data;
                if (groupChangeRsp.getResult() == 6) {
                    Toast.makeText(context, "群聊已存在", Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog();
                    finish();
                }
            default:
                break;
        }
    }

    /**
     * Listens only for the join-success action, registered through the AppUtils helper.
     */
    private void registerScanReceiver() {
        addSuccessReceiver = new AddSuccessReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melbevex.gx.ipioffice.action_qecode_add_success");
        AppUtils.registerPrivateReceiver(this, addSuccessReceiver, filter);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Whatever intent is delivered, the loading dialog is dismissed and the activity finishes; the
     * success toast appears only for the matching action.
     */
    private class AddSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.melbevex.gx.ipioffice.action_qecode_add_success")) {
                // The outer activity's context field is named explicitly because onReceive's own
                // context parameter has the same name.
                Toast.makeText(MipcaCaptureActivity.this.context, "加入成功", Toast.LENGTH_SHORT).show();
            }
            dismissLoadingDialog();
            finish();
        }
    }
}
