/*
 * Commits an attendance sign-in. The page shows the date, time, address and place name, and lets
 * the user attach pictures from the camera or a picture picker. Each picture is uploaded in the
 * background as soon as it is added, and each removed picture is deleted on the server. Tapping
 * submit sends a token request over the WebSocket. When the token reply arrives as a broadcast,
 * commitSign waits for every upload and deletion to settle, retries the failed ones, and posts the
 * sign-in. The lists pictures and uploadItems stay index-aligned. Item status ints are changed on
 * worker threads and polled by the background loops in commitSign and deletePictures.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.WorkPictureAdapter;
import com.melbevex.gx.ipioffice.backup.PictureViewer;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.model.GZList;
import com.melbevex.gx.ipioffice.model.Location;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.txl.protocol.message.im.GetTokenReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements the adapter's add, item and remove callbacks, so taps in the picture grid come back
 * here. Every change to pictures must be mirrored at the same index in uploadItems, because
 * removal uses one index for both lists.
 */
public class SigninCommitActivity extends Activity implements View.OnClickListener, WorkPictureAdapter.OnAddClickListener, WorkPictureAdapter.OnItemClickListener, WorkPictureAdapter.OnRemoveClickListener
{
    @Override
    public void onAddClick()
    {
        // Opens the picker with request code 1 and passes cameraCount and selectedList, so the
        // picker can account for earlier choices; onActivityResult handles the reply.
        hideKeyboard();
        Intent intent = new Intent();
        intent.putExtra("in_type", 1);
        intent.putExtra("count", cameraCount);
        intent.putIntegerArrayListExtra("selectedList", selectedList);
        intent.setClass(context, SelectPictureActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick2(String path, int position)
    {
        // Lays a full-screen viewer over rootLayout; onKeyDown removes it again when Back is
        // pressed.
        pictureViewer = new PictureViewer(SigninCommitActivity.this.context, pictures, position);
        pictureView = pictureViewer.createView(rootLayout);
    }

    @Override
    public void onRemoveClick(int position)
    {
        hideKeyboard();
        // Ignores a position outside the current list instead of throwing.
        if(pictures.size() > 0 && pictures.size() > position)
        {
            // Camera pictures are counted separately because cameraCount is passed to the picker
            // on the next add.
            if(cameraPictures.contains(pictures.get(position)))
            {
                cameraCount--;
            }
            pictures.remove(position);
            adapter.notifyDataSetChanged();
            List<GZList> list = new ArrayList<GZList>();
            // Removes the GZList at the same index, which relies on uploadItems being parallel to
            // pictures. The item goes into deletedItems so that commitSign can wait for its
            // deletion or retry it.
            GZList item = uploadItems.remove(position);
            deletedItems.add(item);
            list.add(item);
            // Rebuilds selectedList from the picker positions of the remaining items and skips
            // camera items, which hold -1. For example, positions [3, -1, 7] with index 0 removed
            // give [7].
            selectedList.clear();
            for(int i=0; i<uploadItems.size(); i++)
            {
                if(uploadItems.get(i).position != -1)
                {
                    selectedList.add(uploadItems.get(i).position);
                }
            }
            // deletePictures first waits while this item's upload is still pending, and skips it
            // if the upload failed, because then there is nothing on the server to delete.
            deletePictures(list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cleared on every result so that only the items added below are uploaded; commitSign
        // later reuses the same list.
        pendingItems.clear();
        // Result code 4 carries one camera path. The new item takes the next id, which becomes its
        // "sort" key on the server, and position -1 marks it as not chosen in the picker.
        if(resultCode == 4)
        {
            idCounter++;
            cameraCount++;
            String picPath = intent.getStringExtra("picPath");
            cameraPictures.add(picPath);
            pictures.add(picPath);
            GZList item = new GZList();
            item.path = picPath;
            item.id = idCounter;
            item.position = -1;
            item.status = pendingStatus;
            uploadItems.add(item);
            pendingItems.add(item);
        }
        else if ((resultCode == 200)
                && (requestCode == 1))
        {
            // The picker returns its whole current selection, so the code below removes pictures
            // that were deselected and adds the new ones.
            List<FileInfoForSend> tmp_list = (List<FileInfoForSend>) intent.getSerializableExtra("data");
            List<String> pathList = new ArrayList<String>();
            for(int i=0; i<tmp_list.size(); i++)
            {
                pathList.add(tmp_list.get(i).filePath);
            }
            // Collects the indexes of picker pictures that are missing from the returned
            // selection; camera pictures are exempt because the picker does not list them.
            List<Integer> indexes = new ArrayList<Integer>();
            for (int i=0; i<pictures.size(); i++)
            {
                if(!pathList.contains(pictures.get(i)))
                {
                    if(!cameraPictures.contains(pictures.get(i)))
                    {
                        indexes.add(i);
                    }
                }
            }
            List<GZList> uploadList = new ArrayList<GZList>();
            // Removes from the highest index down so the lower indexes stay valid. With indexes
            // [1, 3], index 3 goes first; removing 1 first would shift the item at 3 down to 2.
            for (int i=indexes.size()-1; i >= 0; i--)
            {
                int index = indexes.get(i);
                pictures.remove(index);
                GZList item = uploadItems.remove(index);
                deletedItems.add(item);
                uploadList.add(item);
            }
            if(uploadList.size() > 0)
            {
                deletePictures(uploadList);
            }
            selectedList.clear();
            // Paths already in pictures are skipped, so a picture that is selected again is not
            // uploaded a second time.
            for(int i=0; i<tmp_list.size(); i++)
            {
                selectedList.add(tmp_list.get(i).position);
                if(!pictures.contains(tmp_list.get(i).filePath))
                {
                    idCounter++;
                    pictures.add(tmp_list.get(i).filePath);
                    GZList item = new GZList();
                    item.path = tmp_list.get(i).filePath;
                    item.id = idCounter;
                    item.position = tmp_list.get(i).position;
                    item.status = pendingStatus;
                    uploadItems.add(item);
                    pendingItems.add(item);
                }
            }
        }
        // Runs for every result code. A cancelled result leaves pendingItems empty, so no upload
        // starts.
        adapter.notifyDataSetChanged();
        uploadPictures(pendingItems);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_commit);
        // Pushed here and popped in onDestroy.
        ActivityStackManager.getInstance().pushActivity(this);
        // initData must run before initViews, because initViews reads date, time, location and
        // adapter.
        initData();
        initViews();
        registerTokenReceiver();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ActivityStackManager.getInstance().popActivity(this);
        unregisterReceiver(tokenReceiver);
        // Cancels the shared Timer, dropping any pending 30-second timeout tasks.
        timer.cancel();
    }

    private void initData()
    {
        app = (MainApplication) getApplication();
        webSocketManager = WebSocketManager.getInstance();
        Intent intent = getIntent();
        signId = intent.getStringExtra("signId");
        eid = intent.getStringExtra("entId");
        date = intent.getStringExtra("sysDate");
        time = intent.getStringExtra("sysTime");
        placeName = intent.getStringExtra("signinName");
        // initViews reads location.address directly, so the caller must supply this extra.
        location = (Location) intent.getSerializableExtra("loc");
        // The contact id is read from a static on the application class, not from the intent.
        contactId = MainApplication.contactId;
        pictures = new ArrayList<String>();
        cameraPictures = new ArrayList<String>();
        uploadedObjects = new Vector<JSONObject>();
        uploadItems = new ArrayList<GZList>();
        deletedItems = new ArrayList<GZList>();
        pendingItems = new ArrayList<GZList>();
        selectedList = new ArrayList<Integer>();
        // context is a field set to this at construction, so it is already usable here.
        adapter = new WorkPictureAdapter(context, pictures);
        adapter.setOnAddClickListener(this);
        adapter.setOnRemoveClickListener(this);
        adapter.setOnItemClickListener(this);
        // One Timer serves both the submit-wait timeout in onClick and the settle timeout in
        // commitSign.
        timer = new Timer();
    }

    private void registerTokenReceiver()
    {
        tokenReceiver = new TokenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melbevex.gx.ipioffice.action_get_token_back");
        filter.addAction("com.melbevex.gx.ipioffice.action_get_token_again");
        // One action delivers the token reply and the other asks for the token to be requested
        // again; the receiver is unregistered in onDestroy.
        AppUtils.registerPrivateReceiver(this, tokenReceiver, filter);
    }

    private void initViews()
    {
        rootLayout = (ViewGroup) findViewById(R.id.rl_main);
        rootLayout.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_activity_title);
        textView.setText("考勤签到");
        submitView = (TextView) findViewById(R.id.tv_activity_right);
        submitView.setText("提交");
        submitView.setOnClickListener(this);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_right);
        relativeLayout.setOnClickListener(this);
        textView = (TextView) findViewById(R.id.tv_date);
        textView.setText(date);
        textView = (TextView) findViewById(R.id.tv_time);
        textView.setText(time);
        addressView = (TextView) findViewById(R.id.tv_address);
        addressView.setText(location.address);
        nameView = (TextView) findViewById(R.id.tv_signin_name);
        nameView.setText(placeName);
        ImageView imageView = (ImageView) findViewById(R.id.img_activity_left);
        imageView.setImageResource(R.drawable.back_selector);
        imageView.setOnClickListener(this);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_left);
        relativeLayout.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_img_send);
        gridView.setAdapter(adapter);
        editText = (EditText) findViewById(R.id.et_edit_text);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_edit);
        layout.setOnClickListener(this);

        RelativeLayout nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        View line_1 = findViewById(R.id.line_1);
        // A sign-address check of "0" hides the place-name row and its divider; onPostExecute also
        // tests this setting for "1".
        if(app.getSignAddrCheck().equals("0"))
        {
            nameLayout.setVisibility(View.GONE);
            line_1.setVisibility(View.GONE);
        }
        else
        {
            nameLayout.setVisibility(View.VISIBLE);
            line_1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_activity_left:
            case R.id.rl_left:
                hideKeyboard();
                finish();
                break;
            case R.id.rl_right:
            case R.id.tv_activity_right:
                // Set on every tap. TokenReceiver only starts a commit while this is true, and the
                // timer clears it if no reply comes.
                waitingForToken = true;
                // committed becomes true after a successful submit, and committing is true from
                // the token reply until onPostExecute, so taps in those states send nothing.
                if(!committed && !committing)
                {
                    showLoading();
                    hideKeyboard();
                    // Resets the timeout flag that commitSign's waiting loops share.
                    timedOut = false;
                    requestToken();
                    // Without a token reply in 30 seconds the wait ends, so the page is not left
                    // blocked.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(waitingForToken)
                                    {
                                        waitingForToken = false;
                                        hideLoading();
                                        Toast.makeText(context, "无法连接服务器，请检查您的网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }, 30000);
                }
                break;
            case R.id.ll_edit:
                // Tapping the text area focuses the editor and forces the soft keyboard open.
                editText.requestFocus();
                showKeyboard(context, editText);
                break;
            case R.id.rl_main:
                hideKeyboard();
                break;
        }
    }

    private void showKeyboard(Context context, View v)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The background step waits for uploads and deletions that are in flight, collects the failed
     * ones, retries them with fresh attempts, and sends CommitMySign only when everything settled
     * in time. onPostExecute then reports the result and clears committing.
     */
    private void commitSign(final String textContent, final String address)
    {
        new AsyncTask<Void, Void, Void>()
        {
            String resultCode;
            String resultMsg;

            @Override
            protected void onPreExecute()
            {
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                // Clears the flag before the task below can set it; every waiting loop in this
                // method checks it.
                timedOut = false;
                // Stop waiting for pending uploads and deletions after 30 seconds
                TimerTask timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        timedOut = true;
                    }
                };
                timer.schedule(timeoutTask, 30000);
                // Reused here to collect the items whose upload has failed, whether they had
                // failed already or fail while this loop waits.
                pendingItems.clear();
                for(int i=0; i<uploadItems.size(); i++)
                {
                    if(uploadItems.get(i).status == uploadFailedStatus)
                    {
                        // Resetting count to 0 gives uploadImage three new attempts, since it
                        // stops once count reaches 3.
                        uploadItems.get(i).count = 0;
                        uploadItems.get(i).status = pendingStatus;
                        pendingItems.add(uploadItems.get(i));
                    }
                    else if(uploadItems.get(i).status == pendingStatus)
                    {
                        // Polls once a second while a worker thread is still uploading this item.
                        while(uploadItems.get(i).status == pendingStatus && !timedOut)
                        {
                            try
                            {
                                Thread.sleep(1000);
                            } catch (InterruptedException e)
                            {
                                Logger.error(tag, "InterruptedException:" + e);
                            }
                        }
                        if(uploadItems.get(i).status == uploadFailedStatus)
                        {
                            uploadItems.get(i).count = 0;
                            uploadItems.get(i).status = pendingStatus;
                            pendingItems.add(uploadItems.get(i));
                        }
                    }
                }
                // Collects the deletions that failed; deletePictures resets each item's count and
                // status before it tries again.
                List<GZList> list = new ArrayList<GZList>();
                for(int i=0; i<deletedItems.size(); i++)
                {
                    if(deletedItems.get(i).status == deleteFailedStatus)
                    {
                        list.add(deletedItems.get(i));
                    }
                    else if(deletedItems.get(i).status == deletingStatus)
                    {
                        while (deletedItems.get(i).status == deletingStatus && !timedOut)
                        {
                            try
                            {
                                Thread.sleep(1000);
                            } catch (InterruptedException e)
                            {
                                Logger.error(tag, "InterruptedException:" + e);
                            }
                        }
                        if (deletedItems.get(i).status == deleteFailedStatus)
                        {
                            list.add(deletedItems.get(i));
                        }
                    }
                }
                boolean hasUploadFailed = false;
                if(pendingItems.size() > 0)
                {
                    // Retries the failed uploads, then waits on each item until it leaves pending
                    // or the timeout fires.
                    uploadPictures(pendingItems);
                    for(int i=0; i<pendingItems.size(); i++)
                    {
                        while(pendingItems.get(i).status == pendingStatus && !timedOut)
                        {
                            try
                            {
                                Thread.sleep(1000);
                            } catch (InterruptedException e)
                            {
                                Logger.error(tag, "InterruptedException:" + e);
                            }
                        }
                        if(pendingItems.get(i).status == uploadFailedStatus)
                        {
                            hasUploadFailed = true;
                        }
                    }
                }
                boolean hasDeleteFailed = false;
                if(list.size() > 0)
                {
                    deletePictures(list);
                    for(int i=0; i<list.size(); i++)
                    {
                        while (list.get(i).status == deletingStatus && !timedOut)
                        {
                            try
                            {
                                Thread.sleep(1000);
                            } catch (InterruptedException e)
                            {
                                Logger.error(tag, "InterruptedException:" + e);
                            }
                        }
                        if(list.get(i).status == deleteFailedStatus)
                        {
                            hasDeleteFailed = true;
                        }
                    }
                }
                // Posts only if every shown picture has an upload record. For example, 3 uploads
                // with 1 picture removed leave pictures at 2 and uploadedObjects at 3 until the
                // deletion succeeds and removes that entry.
                if (pictures.size() == uploadedObjects.size() && !hasUploadFailed && !hasDeleteFailed && !timedOut)
                {
                    JSONObject body = new JSONObject();
                    body.put("requestInter", "CommitMySign");
                    body.put("channel", "ipioa_android");
                    body.put("eid", eid);
                    body.put("contactId", contactId);
                    body.put("token", app.getSSOToken());
                    body.put("signId", signId);
                    body.put("textContent", textContent);
                    body.put("gpsX", location.latitude);
                    body.put("gpsY", location.longitude);
                    body.put("addr", address);
                    body.put("placeName", placeName);
                    String sign = null;

                    try
                    {
                        // The signature covers only the named fields in this order, and it is
                        // computed before "sign" itself is added; placeName is sent but is not in
                        // the signed list.
                        sign = SignUtil.signParams(body, "requestInter,channel,eid,contactId,token,signId,textContent,gpsX,gpsY,addr", "SIGN_KEY_PLACEHOLDER");
                    }
                    catch (JSONException e)
                    {
                        Logger.error(tag, "JSONException" + e);
                    }
                    catch (Exception e)
                    {
                        Logger.error(tag, "Exception" + e);
                    }
                    body.put("sign", sign);
                    String s = JSON.toJSONString(body);
                    // A blocking network call, made here on the AsyncTask's background thread.
                    String temp = HttpUtil.postXml(app.getOaServerUrl() + "/oa_api", s);
                    Logger.debug(tag, "提交签到返回结果：" + temp);
                    if (OfficeTextUtil.isNotBlank(temp))
                    {
                        JSONObject a = JSON.parseObject(temp);
                        resultCode = a.getString("resultCode");
                        resultMsg = a.getString("resultMsg");
                    }
                }
                // Cancelled so that the task cannot set timedOut during a later attempt.
                timeoutTask.cancel();
                return null;
            }

            @Override
            protected void onPostExecute(Void unused)
            {
                hideLoading();
                // Checked first, so when address checking is "1" and placeName holds this fixed
                // text, the page shows this toast and closes whatever the server answered.
                if (placeName.equals("不在签到范围") && OfficeTextUtil.isNotBlank(app.getSignAddrCheck()) &&
                        app.getSignAddrCheck().equals("1"))
                {
                    Toast.makeText(context, "不在签到范围内，签到无效", Toast.LENGTH_LONG).show();
                    finish();
                }
                else if (OfficeTextUtil.isNotBlank(resultCode) && resultCode.equals("200"))
                {
                    // Setting committed blocks any later taps and token replies before finish
                    // takes effect.
                    committed = true;
                    Toast.makeText(context, "签到成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                else
                {
                    Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
                }
                // Cleared in every branch so the user can submit again after a failure.
                committing = false;
            }
        }.execute();
    }

    /**
     * Starts one ThreadUtil task per item. item.id is sent as "sort", the key that DelSignImg
     * later uses to name the same picture.
     */
    private void uploadPictures(List<GZList> list)
    {
        for(int i=0; i<list.size(); i++)
        {
            final GZList item = list.get(i);
            JSONObject body = new JSONObject();
            body.put("channel", "ipioa_android");
            body.put("eid", eid);
            body.put("contactId", contactId);
            body.put("token", app.getSSOToken());
            body.put("signId", signId);
            body.put("sort", item.id);
            String sign = null;
            try
            {
                sign = SignUtil.signParams(body, "channel,eid,contactId,token,signId,sort", "SIGN_KEY_PLACEHOLDER");
            }
            catch (JSONException e)
            {
                Logger.error(tag, "JSONException" + e);
            }
            catch (Exception e)
            {
                Logger.error(tag, "Exception" + e);
            }

            // sign is a local value, so it is built into this string now, before the worker
            // thread starts.
            final String url = app.getOaServerUrl() + "/uploadMySignImg?channel=ipioa_android&sign=" + sign + "&eid=" + eid +
                    "&contactId=" + contactId + "&token=" + app.getSSOToken() + "&signId=" + signId + "&sort=" + item.id;
            ThreadUtil.execute(new Runnable()
            {
                @Override
                public void run()
            {
                    // Runs off the UI thread; its status changes are what the polling loops in
                    // commitSign and deletePictures watch for.
                    uploadImage(url, item);
                }
            });
        }
    }

    // Retries the upload until it succeeds or has failed three times
    private void uploadImage(String url, GZList item)
    {
        // count counts failed attempts. With three blank replies, count goes 1, 2, 3; the third
        // sets uploadFailedStatus, and the next recursive call does nothing because count < 3 is
        // false.
        if(item.count < 3)
        {
            String temp = HttpUtil.uploadImage(url, item.path);
            Logger.debug(tag, "签到上传图片返回结果：" + temp);
            if(OfficeTextUtil.isNotBlank(temp))
            {
                JSONObject a = JSON.parseObject(temp);
                String resultCode = a.getString("resultCode");
                if(OfficeTextUtil.isNotBlank(resultCode) && resultCode.equals("200"))
                {
                    JSONObject object = new JSONObject();
                    object.put("sort", item.id);
                    // uploadedObjects is a Vector, a synchronized list, because entries are added
                    // here and removed in deleteImage from other threads. Storing the same object
                    // on item lets deleteImage remove exactly this entry.
                    uploadedObjects.add(object);
                    item.setJsonObject(object);
                    item.status = uploadedStatus;

                }
                else
                {
                    item.count++;
                    if(item.count == 3)
                    {
                        item.status = uploadFailedStatus;
                    }
                    uploadImage(url, item);
                }
            }
            else
            {
                item.count++;
                if(item.count == 3)
                {
                    item.status = uploadFailedStatus;
                }
                uploadImage(url, item);
            }
        }
    }

    /**
     * One thread works through the list in order. It waits while an item is still pending upload,
     * because the server has no record for it yet, and skips items whose upload failed.
     */
    private void deletePictures(final List<GZList> list)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                for(int i=0; i<list.size(); i++)
                {
                    while (list.get(i).status == pendingStatus)
                    {
                        try
                        {
                            Thread.sleep(1000);
                        } catch (InterruptedException e)
                        {
                            Logger.error(tag, "InterruptedException:" + e);
                        }
                    }
                    if(list.get(i).status == uploadFailedStatus)
                    {
                        continue;
                    }
                    // Marking the item as deleting before the request makes commitSign wait for
                    // it; resetting count gives deleteImage three fresh attempts.
                    list.get(i).status = deletingStatus;
                    list.get(i).count = 0;
                    // The entry this item added to uploadedObjects, which deleteImage removes on
                    // success.
                    JSONObject jsonObject = list.get(i).getJsonObject();
                    JSONObject body = new JSONObject();
                    body.put("requestInter", "DelSignImg");
                    body.put("channel", "ipioa_android");
                    body.put("eid", eid);
                    body.put("contactId", contactId);
                    body.put("token", app.getSSOToken());
                    body.put("signId", signId);
                    body.put("sort", list.get(i).id);
                    String sign = null;

                    try
                    {
                        sign = SignUtil.signParams(body, "requestInter,channel,eid,contactId,token,signId,sort", "SIGN_KEY_PLACEHOLDER");
                    }
                    catch (JSONException e)
                    {
                        Logger.error(tag, "JSONException" + e);
                    }
                    catch (Exception e)
                    {
                        Logger.error(tag, "Exception" + e);
                    }
                    body.put("sign", sign);
                    String s = JSON.toJSONString(body);
                    deleteImage(s, jsonObject, list.get(i));
                }
            }
        }.start();
    }

    // Retries the deletion until it succeeds or has failed three times
    private void deleteImage(String content, JSONObject jsonObject, GZList item)
    {
        // Follows the same scheme as uploadImage: the third failure sets deleteFailedStatus, and
        // the recursive call that follows returns at once.
        if(item.count < 3)
        {
            String temp = HttpUtil.postXml(app.getOaServerUrl() + "/oa_api", content);
            Logger.debug(tag, "签到删除图片返回结果：" + temp);
            if(OfficeTextUtil.isNotBlank(temp))
            {
                JSONObject a = JSON.parseObject(temp);
                String resultCode = a.getString("resultCode");
                if(OfficeTextUtil.isNotBlank(resultCode) && resultCode.equals("200"))
                {
                    item.status = deletedStatus;
                    // Removing the entry keeps uploadedObjects the same size as pictures, which
                    // the final check in commitSign compares.
                    uploadedObjects.remove(jsonObject);
                }
                else
                {
                    item.count++;
                    if(item.count == 3)
                    {
                        item.status = deleteFailedStatus;
                    }
                    deleteImage(content, jsonObject, item);
                }
            }
            else
            {
                item.count++;
                if(item.count == 3)
                {
                    item.status = deleteFailedStatus;
                }
                deleteImage(content, jsonObject, item);
            }
        }
    }

    private void requestToken()
    {
        GetTokenReq getTokenReq = new GetTokenReq();
        getTokenReq.setCmd(605);
        getTokenReq.setMobile(MainApplication.mobile);
        getTokenReq.setEntId(app.getEntId());
        getTokenReq.setSeq(SequenceGenerator.getInstance().nextId());
        // Sends only when the connection can be ensured; otherwise nothing is sent and the
        // 30-second timer from onClick ends the wait.
        if (webSocketManager.ensureConnected())
        {
            webSocketManager.sendText(new Gson().toJson(getTokenReq));
        }
    }

    private void showLoading()
    {
        // Keeps at most one dialog and creates none once the activity is finishing.
        if(loadingDialog == null && !isFinishing())
        {
            loadingDialog = new DataLoadingDialog(context, "请稍候...", false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    private void hideLoading()
    {
        if(loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            // Reset to null so that showLoading can create a new dialog next time.
            loadingDialog = null;
        }
    }

    private void hideKeyboard()
    {
        View view = getWindow().peekDecorView();
        // peekDecorView returns null before the window has a decor view, so the call is skipped
        // then.
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    class TokenReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Commits only for a pending submit tap while nothing is committed or in progress.
            // waitingForToken is cleared first so that a second reply or the timeout does nothing
            // more. The receiver reads no extras; commitSign takes the token from app.
            if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_get_token_back") && !committed && !committing && waitingForToken)
            {
                waitingForToken = false;
                committing = true;
                commitSign(editText.getText().toString(), addressView.getText().toString());
            }
            else if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_get_token_again"))
            {
                // Sends another token request without checking any of the submit flags.
                requestToken();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Back first closes a picture viewer attached to rootLayout; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && pictureView != null && rootLayout.indexOfChild(pictureView) != -1)
        {
            rootLayout.removeView(pictureView);
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityStackManager.getInstance().setContext(this);
    }

    private final String tag = SigninCommitActivity.class.getName();
    // Status values of a picture item
    private final int uploadedStatus = 1;
    private final int defaultStatus = 1;
    /**
     * An item starts at pending and moves to uploaded or upload-failed. After it is removed it
     * moves to deleting, then to deleted or delete-failed.
     */
    private final int pendingStatus = 2;
    private final int uploadFailedStatus = 3;
    private final int deletingStatus = 4;
    private final int deletedStatus = 5;
    private final int deleteFailedStatus = 6;
    /**
     * Bound to this activity when the object is constructed, before onCreate runs.
     */
    private Context context = SigninCommitActivity.this;
    private MainApplication app;
    private TextView submitView;
    private ViewGroup rootLayout;
    private TextView addressView;
    private TextView nameView;
    private String date;
    private String time;
    private Location location;
    private WorkPictureAdapter adapter;
    /**
     * Holds the shown picture paths in grid order, index-aligned with uploadItems.
     */
    private List<String> pictures;
    private List<String> cameraPictures;
    private GridView gridView;
    private PictureViewer pictureViewer;
    private View pictureView;
    private EditText editText;
    /**
     * Incremented for each new item, so ids start at 1 and never repeat within this activity; the
     * id is sent as "sort".
     */
    private int idCounter = 0;
    private int cameraCount = 0;
    /**
     * Declared as ArrayList because putIntegerArrayListExtra needs that type.
     */
    private ArrayList<Integer> selectedList;
    private Vector<JSONObject> uploadedObjects;
    private List<GZList> uploadItems;
    private List<GZList> deletedItems;
    /**
     * Holds the items to upload after a picker result, and is reused in commitSign for retries.
     */
    private List<GZList> pendingItems;
    private String eid;
    private long contactId;
    private String sign;
    private String signId;
    private Timer timer;
    /**
     * Set by commitSign's timer task and read by its waiting loops.
     */
    private boolean timedOut = false;
    private boolean committed = false;
    private boolean committing = false;
    /**
     * True from a submit tap until a token reply or the 30-second timeout.
     */
    private boolean waitingForToken = false;
    private TokenReceiver tokenReceiver;
    private WebSocketManager webSocketManager;
    private String placeName;
    private DataLoadingDialog loadingDialog;
}
