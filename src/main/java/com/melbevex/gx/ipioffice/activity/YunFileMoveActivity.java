/*
 * Lets the user pick a destination folder for cloud files already selected elsewhere, in either
 * the personal (saveType 0) or shared (saveType 1) storage, and then moves them there. The
 * starting intent supplies the selected items, the folder they came from and its path; the screen
 * then lists only folders, and in the starting folder it also hides the selected items. Folder
 * listings come from the application-wide map returned by getMyFileMap() when present, otherwise
 * from a signed JSON POST made in an AsyncTask, and each successful load is written back to that
 * map. Opening a folder, creating one and pressing back keep three pieces of navigation state in
 * step: currentId, idPath and folderPath. A successful or server-rejected move sets result code
 * 200 with the destination id and a success flag, then finishes.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.MyFileAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.TempGroupNameDialog;
import com.melbevex.gx.ipioffice.dialog.RenameDialog;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles both the toolbar clicks (back, new folder, move here) and taps on folder rows.
 */
public class YunFileMoveActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private final String tag = YunFileMoveActivity.class.getName();
    private Context context = this;
    /**
     * Folder currently shown. The personal root is 0 and the shared root is -1, and requests send
     * 0 in place of -1. It is also the key into the app-wide listing map.
     */
    private long currentId;
    /**
     * Slash-joined folder names from the root to currentId, empty at the root, e.g. "A/B". It is
     * sent as the destination path of a move.
     */
    private String folderPath = "";
    /**
     * Slash-joined folder ids from the root to currentId, e.g. "0/12/34". The back key pops its
     * last segment to find the parent.
     */
    private String idPath;
    /**
     * The list the adapter displays. It is only cleared and refilled in place, never replaced,
     * because the adapter keeps this same reference.
     */
    private List<MyFileInfo> fileList;
    private MyFileAdapter adapter;
    /**
     * The "config" preferences, where a folder password the user has entered correctly is stored
     * under the folder id as a string.
     */
    public SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private RenameDialog createDialog;
    // 加载对话框
    private DataLoadingDialog loadingDialog;
    private MainApplication app;
    /**
     * Per-item move entries. moveFiles rebuilds this list on every call.
     */
    private List<JSONObject> moveParams;
    private TextView titleView;
    /**
     * 0 for personal storage and 1 for shared storage. It picks the root id, the title, the
     * broadcast action and the request's saveType.
     */
    private int saveType;
    /**
     * Id of the folder the selected items were taken from (intent extra "fileId"). When that
     * folder is listed, the selected items are filtered out.
     */
    private long initialFolderId;
    /**
     * Path of the source folder (intent extra "fileUrl"). It prefixes each item's fileUrl in the
     * move request.
     */
    private String baseUrl;
    private TempGroupNameDialog passwordDialog;
    /**
     * Items to be moved (intent extra "data"). They are used both as the move payload and as the
     * exclusion set when listing the source folder.
     */
    private ArrayList<MyFileInfo> selectedFiles;

    /**
     * 初始化控件
     */
    private void initViews() {
        // The arrow image and its surrounding layout both go through onClick and simply finish the
        // screen.
        ImageView back = (ImageView) findViewById(R.id.img_activity_left);
        back.setImageResource(R.drawable.back_selector);
        back.setOnClickListener(this);
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_left);
        rlBack.setOnClickListener(this);
        // 根据是我的文件还是共享文件设置标题栏
        titleView = (TextView) findViewById(R.id.tv_activity_title);
        // At the root the title names the storage. Once a folder is opened the title becomes that
        // folder's name.
        if (saveType == 0) {
            titleView.setText("我的文件");
        } else if (saveType == 1) {
            titleView.setText("共享文件");
        }
        // 文件的列表
        ListView lvFile = (ListView) findViewById(R.id.lv_move);
        // The adapter must already exist here, which is why onCreate runs initData before
        // initViews.
        lvFile.setAdapter(adapter);
        lvFile.setOnItemClickListener(this);
        // 新建文件夹
        TextView createDir = (TextView) findViewById(R.id.tv_create_dir);
        createDir.setOnClickListener(this);
        // 移动至此目录
        TextView mvDir = (TextView) findViewById(R.id.tv_move_current_dir);
        mvDir.setOnClickListener(this);
    }

    // 加载文件列表
    private void loadFileList(final int type, final long id) {
        // Fetches the children of folder id. The task fields are written in doInBackground and
        // read in onPostExecute on the main thread, so the UI list and the cache change only
        // there.
        new AsyncTask<Void, Void, Void>() {
            String responseCode;
            String responseMsg;
            List<MyFileInfo> myFileInfos = new ArrayList<MyFileInfo>();

            @Override
            protected Void doInBackground(Void... params) {
                // 得到参数
                JSONObject jobj = new JSONObject();
                jobj.put("inter", "fileList");
                jobj.put("channel", "ipioa_android");
                jobj.put("eid", app.getEntId());
                jobj.put("contactId", MainApplication.contactId);
                jobj.put("version", app.getVersionName());
                jobj.put("saveType", type);
                jobj.put("sortType", 0);
                // The shared root is tracked locally as -1, but the server is asked for parent 0.
                if (id == -1) {
                    jobj.put("fileId", 0L);
                } else {
                    jobj.put("fileId", id);
                }
                jobj.put("uploadStatus", -1);
                // 得到签名
                String sign = "";
                // Only the fields named here, in this order, go into the signature. "sign" is
                // added after signing, so it is not part of its own input.
                String signKey = "inter,channel,eid,contactId,version,saveType,"
                        + "sortType,fileId,uploadStatus";
                String filepwdKey = "SIGN_KEY";
                // If signing throws, the error is logged and the request still goes out with an
                // empty sign.
                try {
                    sign = SignUtil.signParams(jobj, signKey, filepwdKey);
                } catch (JSONException e) {
                    Logger.error(tag, "获取签名错误：" + e);
                } catch (Exception e) {
                    Logger.error(tag, "获取签名错误：" + e);
                }
                jobj.put("sign", sign);
                // 请求参数格式化
                String paramsXml = JSON.toJSONString(jobj);
                // 请求网络得到请求结果
                String requestResultXml = HttpUtil.postXmlWithTokenRelogin(
                        app.getYunFileServerUrl(), paramsXml,
                        app.getSSOToken(), app);
                Logger.debug(tag, "获取文件列表返回结果：" + requestResultXml);
                // 解析结果
                if (OfficeTextUtil.isNotBlank(requestResultXml)) {
                    JSONObject jobject = JSON.parseObject(requestResultXml);
                    responseCode = jobject.getString("code");
                    // 信息提示
                    responseMsg = jobject.getString("msg");
                    if (OfficeTextUtil.isNotBlank(responseCode)
                            && "200".equals(responseCode)) {
                        // The "datas" array is mapped straight to MyFileInfo objects. This happens
                        // only for code "200".
                        String jsonArray = jobject.getString("datas");
                        myFileInfos = JSONArray.parseArray(jsonArray,
                                MyFileInfo.class);
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // 刷新列表
                if (OfficeTextUtil.isNotBlank(responseCode)
                        && "200".equals(responseCode)) {
                    // The cache keeps the full, unfiltered listing under the local id (-1 for the
                    // shared root). Filtering below affects only what is displayed.
                    app.getMyFileMap().put(id, myFileInfos);
                    fileList.clear();
                    // Items with fileLength 0 are treated as folders, so files never appear as
                    // move targets. In the source folder the selected items are dropped too.
                    if (type == 0) {// 从我的云盘入口进的
                        // 1.若打开当前文件夹=起始文件夹，则检查文件是否已被选择移动，剔除被选择移动的
                        // 2.其他情况，只显示可移动的文件夹
                        if (initialFolderId == currentId) {
                            // Example: selected ids {7} and listing [7 folder, 8 folder, 9 file of
                            // length 120]; only 8 is shown.
                            for (MyFileInfo myfileInfot : myFileInfos) {
                                boolean t = false;
                                for (MyFileInfo myfileinfo : selectedFiles) {
                                    if (myfileInfot.getId() == myfileinfo
                                            .getId()) {
                                        t = true;
                                        break;
                                    }
                                }
                                // 判断是否是文件夹
                                if (!t && myfileInfot.getFileLength() == 0) {
                                    fileList.add(myfileInfot);
                                }
                            }
                        } else {
                            for (MyFileInfo myfileInfot : myFileInfos) {
                                if (myfileInfot.getFileLength() == 0) {
                                    fileList.add(myfileInfot);
                                }
                            }
                        }
                    } else if (type == 1) {// 从共享云盘入口进的
                        // 1.若打开当前文件夹=起始文件夹，则检查文件是否已被选择移动，剔除被选择移动的
                        // 2.其他情况，只显示可移动的文件夹
                        if (initialFolderId == id) {
                            for (MyFileInfo myfileInfot : myFileInfos) {
                                boolean t = false;
                                for (MyFileInfo myfileinfo : selectedFiles) {
                                    if (myfileInfot.getId() == myfileinfo
                                            .getId()) {
                                        t = true;
                                        break;
                                    }
                                }
                                // 判断是否是文件夹
                                if (!t && myfileInfot.getFileLength() == 0) {
                                    fileList.add(myfileInfot);
                                }
                            }
                        } else {
                            for (MyFileInfo myfileInfot : myFileInfos) {
                                if (myfileInfot.getFileLength() == 0) {
                                    fileList.add(myfileInfot);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (OfficeTextUtil.isNotBlank(responseCode)
                        && "100".equals(responseCode)) {
                    // 文件夹下无文件
                    myFileInfos = new ArrayList<MyFileInfo>();
                    app.getMyFileMap().put(id, myFileInfos);
                    fileList.clear();
                    fileList.addAll(myFileInfos);
                    adapter.notifyDataSetChanged();
                } else {
                    if (OfficeTextUtil.isEmpty(responseMsg)) {
                        Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(context, responseMsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // The dialog is closed on every outcome.
                dismissLoadingDialog();
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the thread that calls execute, here the main thread, before
                // the background work starts.
                showLoadingDialog();
            }

        }.execute();
    }

    /**
     * 打开文件夹文件 1.判断某文件夹ID是否已在App状存中 2.文件夹的子文件对象存于App状存中
     */
    private void openFolder(MyFileInfo myFileInfo) {
        // Enters a child folder by updating all three navigation fields before the listing is
        // shown.
        currentId = myFileInfo.getId();
        // Example: idPath "0/12" and opening id 34 gives "0/12/34".
        idPath = idPath + "/" + currentId;
        titleView.setText(myFileInfo.getFileName());
        // 文件路径菜单栏
        if (OfficeTextUtil.isEmpty(folderPath)) {
            folderPath = myFileInfo.getFileName();
        } else {
            folderPath = folderPath + "/" + myFileInfo.getFileName();
        }
        // 获取该子文件夹的内容，若已在App状存中，则直接打开，否则请求服务器
        if (app.getMyFileMap().containsKey(currentId)) {
            fileList.clear();
            if (saveType == 0) {
                if (initialFolderId == currentId) {
                    for (MyFileInfo myfileinfot : app.getMyFileMap().get(currentId)) {
                        boolean t = false;
                        Iterator<MyFileInfo> it = selectedFiles.iterator();
                        while (it.hasNext()) {
                            MyFileInfo myfileinfo = it.next();
                            if (myfileinfot.getId() == myfileinfo.getId()) {
                                t = true;
                                break;
                            }
                        }
                        // 判断是否是文件夹
                        if (!t && myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                } else {
                    for (MyFileInfo myfileinfot : app.getMyFileMap().get(currentId)) {
                        if (myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                }
            } else if (saveType == 1) {
                if (initialFolderId == currentId) {
                    for (MyFileInfo myfileinfot : app.getMyFileMap().get(currentId)) {
                        boolean t = false;
                        Iterator<MyFileInfo> it = selectedFiles.iterator();
                        while (it.hasNext()) {
                            MyFileInfo myfileinfo = it.next();
                            if (myfileinfot.getId() == myfileinfo.getId()) {
                                t = true;
                                break;
                            }
                        }
                        // 判断是否是文件夹
                        if (!t && myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                } else {
                    for (MyFileInfo myfileinfot : app.getMyFileMap().get(currentId)) {
                        if (myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // On a cache miss the request is made, and loadFileList caches its result for later
            // visits and for the back key.
            loadFileList(saveType, currentId);
        }
    }

    /**
     * 新建文件夹
     */
    private void createFolder(final String name) {
        // Creates a folder under currentId. On success it adds it to the view, the cache and a
        // broadcast, then navigates into it.
        new AsyncTask<Void, Void, Void>() {
            String responseCode;
            String responseMsg;
            MyFileInfo myFileInfo;

            @Override
            protected Void doInBackground(Void... params) {
                // The name is built from the typed name and the cached listing of the current
                // folder.
                String fileName = buildFileName(name);
                // 得到参数
                JSONObject jobj = new JSONObject();
                jobj.put("inter", "fileAdd");
                jobj.put("channel", "ipioa_android");
                jobj.put("eid", app.getEntId());
                jobj.put("contactId", MainApplication.contactId);
                jobj.put("version", app.getVersionName());
                jobj.put("fileName", fileName);
                jobj.put("saveType", saveType);
                // Same mapping as listing: the local shared root -1 goes to the server as parent
                // 0.
                if (currentId == -1) {
                    jobj.put("parentId", 0L);
                } else {
                    jobj.put("parentId", currentId);
                }
                // Example: folderPath "A/B" and name "new" give fileUrl "A/B/new". At the root it
                // is just "new".
                jobj.put("fileUrl", OfficeTextUtil.isEmpty(folderPath) ? fileName
                        : folderPath + "/" + fileName);
                // fileLength 0 with fileType "1" marks a folder, the same convention moveFiles
                // uses when it chooses fileType.
                jobj.put("fileLength", 0);
                jobj.put("fileType", "1");
                // 得到签名
                String sign = "";
                // This signature omits fileName and fileUrl, so only the listed fields are signed.
                String signKey = "inter,channel,eid,contactId,version,saveType,"
                        + "parentId,fileLength,fileType";
                String filepwdKey = "SIGN_KEY";
                try {
                    sign = SignUtil.signParams(jobj, signKey, filepwdKey);
                } catch (JSONException e) {
                    Logger.error(tag, "获取签名错误：" + e);
                } catch (Exception e) {
                    Logger.error(tag, "获取签名错误：" + e);
                }
                jobj.put("sign", sign);
                // 请求参数格式化
                String paramsXml = JSON.toJSONString(jobj);
                Logger.debug(tag, "请求参数：" + paramsXml);
                // 请求网络得到请求结果
                String requestResultXml = HttpUtil.postXmlWithTokenRelogin(
                        app.getYunFileServerUrl(), paramsXml,
                        app.getSSOToken(), app);
                Logger.debug(tag, "获取新建文件夹返回结果：" + requestResultXml);
                // 解析结果
                if (OfficeTextUtil.isNotBlank(requestResultXml)) {
                    JSONObject jobject = JSON.parseObject(requestResultXml);
                    responseCode = jobject.getString("code");
                    // 信息提示
                    responseMsg = jobject.getString("msg");
                    if (OfficeTextUtil.isNotBlank(responseCode)
                            && "200".equals(responseCode)) {
                        // The server returns the new folder's id. The local object is then filled
                        // from known values rather than fetched again.
                        long id = jobject.getLong("id");
                        // 创建一个文件夹对象
                        myFileInfo = new MyFileInfo();
                        myFileInfo.setId(id);
                        myFileInfo.setFileName(fileName);
                        myFileInfo.setFileLength(0);
                        myFileInfo.setCreateuserName(app.getUserName());
                        myFileInfo.setCreateuserId(MainApplication.contactId);
                        // The creation time is the device's current time, formatted as shown, not
                        // a server value.
                        myFileInfo.setCreateTime(OfficeTextUtil
                                .formatChineseNow("yyyy-MM-dd HH:mm:ss"));
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // 刷新列表
                if (OfficeTextUtil.isNotBlank(responseCode)
                        && "200".equals(responseCode)) {
                    // 加入到文件列表中
                    fileList.add(0, myFileInfo);
                    adapter.notifyDataSetChanged();
                    // 把新增的文件或者文件夹的信息存起来
                    app.getMyFileMap().get(currentId).add(0, myFileInfo);
                    Intent intent = new Intent();
                    // The action is chosen by storage type. fileId here is still the parent,
                    // because currentId switches to the new folder only further down.
                    if (saveType == 0) {
                        intent.setAction("com.melbevex.gx.ipioffice.action_flush_my_file");
                    } else if (saveType == 1) {
                        intent.setAction("com.melbevex.gx.ipioffice.action_flush_share_file");
                    }
                    intent.putExtra("fileId", currentId);
                    sendBroadcast(intent);
                    Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
                    // 1.切换目录，2.刷新列表
                    currentId = myFileInfo.getId();
                    idPath = idPath + "/" + currentId;
                    titleView.setText(myFileInfo.getFileName());
                    if (OfficeTextUtil.isEmpty(folderPath)) {
                        folderPath = myFileInfo.getFileName();
                    } else {
                        folderPath = folderPath + "/"
                                + myFileInfo.getFileName();
                    }
                    // This load's onPreExecute finds the dialog still open and creates none. The
                    // dismiss call below then closes it, so the new folder loads without a visible
                    // dialog.
                    loadFileList(saveType, myFileInfo.getId());
                } else {
                    if (OfficeTextUtil.isEmpty(responseMsg)) {
                        Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(context, responseMsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // Runs after loadFileList has been started, on both success and failure.
                dismissLoadingDialog();
            }

            @Override
            protected void onPreExecute() {
                showLoadingDialog();
            }

        }.execute();

    }

    /**
     * 移动文件或者文件夹
     */
    private void moveFiles(final List<MyFileInfo> files) {
        // Sends one fileMove request for all given items, with currentId as the new parent.
        new AsyncTask<Void, Void, Void>() {
            String responseCode;
            String responseMsg;

            @Override
            protected Void doInBackground(Void... params) {

                // 得到参数
                JSONObject jobj = new JSONObject();
                jobj.put("inter", "fileMove");
                jobj.put("channel", "ipioa_android");
                jobj.put("eid", app.getEntId());
                jobj.put("contactId", MainApplication.contactId);
                jobj.put("version", app.getVersionName());
                // 批量添加参数
                moveParams = new ArrayList<JSONObject>();
                for (MyFileInfo file : files) {
                    JSONObject job = new JSONObject();
                    job.put("id", file.getId());
                    // Example: baseUrl "Docs" and name "a.txt" give "Docs/a.txt". With no baseUrl
                    // only the name is sent.
                    if (OfficeTextUtil.isEmpty(baseUrl)) {
                        job.put("fileUrl", file.getFileName());
                    } else {
                        job.put("fileUrl", baseUrl + "/" + file.getFileName());
                    }
                    // Length 0 is sent as folder type "1", and anything else as file type "0".
                    if (file.getFileLength() == 0) {
                        job.put("fileType", "1");
                    } else {
                        job.put("fileType", "0");
                    }
                    moveParams.add(job);
                }
                jobj.put("params", moveParams);
                jobj.put("saveType", saveType);
                if (currentId == -1) {
                    jobj.put("newParentId", 0L);
                } else {
                    jobj.put("newParentId", currentId);
                }
                // The destination path is folderPath, which is empty when moving into a root.
                jobj.put("newFileUrl", folderPath);

                // 得到签名
                String sign = "";
                // The per-item params array is not in the signed field list.
                String signKey = "inter,channel,eid,contactId,version,"
                        + "saveType,newParentId,newFileUrl";
                String filepwdKey = "SIGN_KEY";
                try {
                    sign = SignUtil.signParams(jobj, signKey, filepwdKey);
                } catch (JSONException e) {
                    Logger.error(tag, "获取签名错误：" + e);
                } catch (Exception e) {
                    Logger.error(tag, "获取签名错误：" + e);
                }
                jobj.put("sign", sign);
                // 请求参数格式化
                String paramsXml = JSON.toJSONString(jobj);
                Logger.debug(tag, "请求参数：" + paramsXml);
                // 请求网络得到请求结果
                String requestResultXml = HttpUtil.postXmlWithTokenRelogin(
                        app.getYunFileServerUrl(), paramsXml,
                        app.getSSOToken(), app);
                Logger.debug(tag, "获取移动文件返回结果：" + requestResultXml);
                // 解析结果
                if (OfficeTextUtil.isNotBlank(requestResultXml)) {
                    JSONObject jobject = JSON.parseObject(requestResultXml);
                    responseCode = jobject.getString("code");
                    // 信息提示
                    responseMsg = jobject.getString("msg");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Unlike the other tasks, the dialog is closed before the result is handled,
                // because the success and 422/423 paths finish the activity.
                dismissLoadingDialog();
                // 刷新列表
                if (OfficeTextUtil.isNotBlank(responseCode)
                        && "200".equals(responseCode)) {
                    // When the destination is not the source folder, the moved items are shown and
                    // added to the destination's cached listing. A move into the source folder
                    // changes neither.
                    if (initialFolderId != currentId) {
                        for (MyFileInfo file : files) {
                            // The check flag is cleared so the items do not show as selected
                            // wherever they appear next.
                            file.setCheck(false);
                        }
                        fileList.addAll(files);// 不在初始目录展示移动后的文件
                        adapter.notifyDataSetChanged();
                        // 修改App状存
                        app.getMyFileMap().get(currentId).addAll(files);
                    }
                    // The caller gets code 200, the destination id and success=true.
                    Intent intent = new Intent();
                    intent.putExtra("fileId", currentId);
                    intent.putExtra("success", true);
                    setResult(200, intent);
                    finish();
                } else if (OfficeTextUtil.isNotBlank(responseCode)
                        && ("422".equals(responseCode) || "423"
                        .equals(responseCode))) {
                    // 清空app缓存
                    app.getMyFileMap().clear();
                    // 返回更新列表
                    Intent intent = new Intent();
                    intent.putExtra("fileId", currentId);
                    intent.putExtra("success", false);
                    setResult(200, intent);
                    Toast.makeText(context, responseMsg, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {
                    // Other failures only show a message, and the screen stays open so the user
                    // can try again.
                    if (OfficeTextUtil.isEmpty(responseMsg)) {
                        Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(context, responseMsg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                showLoadingDialog();
            }

        }.execute();
    }

    /**
     * 构建同名化文件名
     */
    private String buildFileName(String sourceName) {
        // Called on the background thread of createFolder, and reads the current folder's cached
        // listing there.
        return FileUtils.getUniqueEmptyFileName(sourceName, 1, sourceName,
                app.getMyFileMap().get(currentId));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Reads the intent extras, chooses the root, and fills fileList from the cache or starts a
        // load. It ends by building the adapter over fileList.
        app = (MainApplication) getApplication();
        // The same preferences hold the folder passwords checked in onItemClick.
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // 获取intent传过来的参数
        Intent intent = getIntent();
        // 参数：要移动的文件或者文件夹、要移动文件的saveType、指定移动的id
        saveType = intent.getIntExtra("saveType", 0);
        initialFolderId = intent.getLongExtra("fileId", 0);
        baseUrl = intent.getStringExtra("fileUrl");
        // "data" must hold an ArrayList of MyFileInfo. The list is used for the move and for
        // filtering.
        selectedFiles = (ArrayList<MyFileInfo>) intent
                .getSerializableExtra("data");
        fileList = new ArrayList<MyFileInfo>();
        // Browsing always starts at the storage root: 0 for personal, -1 for shared.
        if (saveType == 0) {
            currentId = 0;
        } else if (saveType == 1) {
            currentId = -1;
        }
        // idPath starts as just the root id, e.g. "-1", which has no "/", so back at the root
        // closes the screen.
        idPath = "" + currentId;
        // 获取指定id的文件或者文件夹
        // 如果没有，则请求网络数据
        if (app.getMyFileMap().containsKey(currentId)) {
            if (saveType == 0) {
                if (initialFolderId == currentId) {
                    for (MyFileInfo myfileinfot : app.getMyFileMap()
                            .get(currentId)) {
                        boolean t = false;
                        for (MyFileInfo myfileinfo : selectedFiles) {
                            if (myfileinfot.getId() == myfileinfo.getId()) {
                                t = true;
                                break;
                            }
                        }
                        // 判断是否是文件夹
                        if (!t && myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                } else {
                    for (MyFileInfo myfileinfot : app.getMyFileMap()
                            .get(currentId)) {
                        if (myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                }
            } else if (saveType == 1) {
                if (initialFolderId == currentId) {
                    for (MyFileInfo myfileinfot : app.getMyFileMap()
                            .get(currentId)) {
                        // Wrapping in commas makes the check match whole tokens. Example:
                        // "1101,1102" becomes ",1101,1102," and matches, while "11020" does not.
                        // Without the token, no shared-root entry is listed.
                        String filepermission = "," + app.getYunFilePermission()
                                + ",";
                        // 判断云文件权限中是否包含1102
                        if (filepermission.contains(",1102,")) {
                            boolean t = false;
                            for (MyFileInfo myfileinfo : selectedFiles) {
                                if (myfileinfot.getId() == myfileinfo.getId()) {
                                    t = true;
                                    break;
                                }
                            }
                            // 判断是否是文件夹
                            if (!t && myfileinfot.getFileLength() == 0) {
                                fileList.add(myfileinfot);
                            }
                        }
                    }
                } else {
                    for (MyFileInfo myfileinfot : app.getMyFileMap()
                            .get(currentId)) {
                        String filepermission = "," + app.getYunFilePermission()
                                + ",";
                        // 判断云文件权限中是否包含1102
                        if (filepermission.contains(",1102,")
                                && myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                }
            }
        } else {
            // The load's onPostExecute is posted to the main thread and runs after onCreate
            // returns, so the adapter created below exists by then.
            loadFileList(saveType, currentId);
        }
        // 初始化适配器
        adapter = new MyFileAdapter(context, fileList, saveType, true);
    }

    /**
     * 隐藏加载对话框
     */
    private void dismissLoadingDialog() {
        // Clears the reference only when the dialog was showing, so the next showLoadingDialog
        // builds a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

    }

    /**
     * 显示加载对话框
     */
    private void showLoadingDialog() {
        // 加载对话框建立
        if (loadingDialog == null) {
            // Only one dialog exists at a time. A show request while one is open does nothing, and
            // it cannot be cancelled by the user.
            loadingDialog = new DataLoadingDialog(context, "请稍候...", false);
            loadingDialog.setCancelable(false);

            loadingDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows are looked up in fileList, the same list the adapter shows, so position maps
        // straight to the item.
        final MyFileInfo file = fileList.get(position);
        // A folder with no password opens directly. Non-folder rows do nothing here.
        if ("".equals(file.getFilePwd()) || file.getFilePwd() == null) {
            if (file.getFileLength() == 0) {
                openFolder(file);
            }
        } else {
            // 若App缓存中没有该文件夹的密码，则弹出弹出框让用户输入密码。否则，比对密码
            if ("".equals(prefs.getString(String.valueOf(file.getId()), ""))) {
                passwordDialog = new TempGroupNameDialog(context, "请输入密码");
                passwordDialog.show();
                final EditText input = (EditText) passwordDialog
                        .findViewById(R.id.et_name);
                passwordDialog.setListener(new TempGroupNameDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        // Input is trimmed and must match the folder's password exactly.
                        String pwd = input.getText().toString().trim();
                        // 验证密码
                        if (pwd.equals(file.getFilePwd())) {
                            // App存入密码
                            editor.putString(String.valueOf(file.getId()),
                                    file.getFilePwd());
                            editor.commit();

                            if (file.getFileLength() == 0) {
                                openFolder(file);
                            }
                            // After a wrong password the dialog stays open with a toast, so the
                            // user can retry or cancel.
                            passwordDialog.dismiss();
                        } else {
                            // 提示请输入正确密码
                            Toast.makeText(context, "请输入正确的密码",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                        passwordDialog.dismiss();
                    }

                    @Override
                    public void onClear() {
                        input.setText("");
                    }
                });
            } else {
                // A stored value equal to the current folder password skips the prompt.
                if (file.getFilePwd().equals(
                        prefs.getString(String.valueOf(file.getId()), ""))) {
                    if (file.getFileLength() == 0) {
                        openFolder(file);
                    }
                } else {
                    // A stored value that no longer matches the folder password triggers the
                    // prompt again, and a correct entry overwrites it.
                    passwordDialog = new TempGroupNameDialog(context, "请输入密码");
                    passwordDialog.show();
                    final EditText input = (EditText) passwordDialog
                            .findViewById(R.id.et_name);
                    passwordDialog
                            .setListener(new TempGroupNameDialog.Listener() {
                                @Override
                                public void onConfirm() {
                                    String pwd = input.getText().toString()
                                            .trim();
                                    // 验证密码
                                    if (pwd.equals(file.getFilePwd())) {
                                        // App存入密码
                                        editor.putString(
                                                String.valueOf(file.getId()),
                                                input.getText().toString()
                                                        .trim());
                                        editor.commit();
                                        if (file.getFileLength() == 0) {
                                            openFolder(file);
                                        }
                                        passwordDialog.dismiss();
                                    } else {
                                        // 提示请输入正确密码
                                        Toast.makeText(context, "请输入正确的密码",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    passwordDialog.dismiss();
                                }

                                @Override
                                public void onClear() {
                                    input.setText("");
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both back controls finish the screen directly, whatever folder depth is shown.
        switch (v.getId()) {
            // 返回按钮
            case R.id.img_activity_left:
            case R.id.rl_left:
                finish();
                break;
            case R.id.tv_create_dir:// 新建文件夹
                showCreateFolderDialog();
                break;
            case R.id.tv_move_current_dir:// 移动至文件夹
                // Moves every selected item into the folder currently shown (currentId and
                // folderPath).
                moveFiles(selectedFiles);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews: it sets saveType for the title and builds the
        // adapter that initViews attaches.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_file);
        // 管理Activity
        ActivityStackManager.getInstance().pushActivity(this);
        // 初始化数据
        initData();
        // 初始化控件
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the push done in onCreate.
        ActivityStackManager.getInstance().popActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Inside a subfolder the back key goes up one level and consumes the event. At the root
        // idPath has no "/", so default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && idPath.contains("/")) {
            String[] split = idPath.split("/");
            // Example: idPath "0/12/34" splits into ["0","12","34"], so currentId becomes 12.
            currentId = Long.valueOf(split[split.length - 2]);
            // 获取当前ID的文件
            fileList.clear();
            if (saveType == 0) {
                if (initialFolderId == currentId) {
                    for (MyFileInfo myfileinfot : app.getMyFileMap()
                            .get(currentId)) {
                        boolean t = false;
                        for (MyFileInfo myfileinfo : selectedFiles) {
                            if (myfileinfot.getId() == myfileinfo.getId()) {
                                t = true;
                                break;
                            }
                        }
                        // 判断是否是文件夹
                        if (!t && myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                } else {
                    for (MyFileInfo myfileinfot : app.getMyFileMap()
                            .get(currentId)) {
                        if (myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                }
            } else if (saveType == 1) {
                if (initialFolderId == currentId) {
                    for (MyFileInfo myfileinfot : app.getMyFileMap()
                            .get(currentId)) {
                        boolean t = false;
                        for (MyFileInfo myfileinfo : selectedFiles) {
                            if (myfileinfot.getId() == myfileinfo.getId()) {
                                t = true;
                                break;
                            }
                        }
                        // 判断是否是文件夹
                        if (!t && myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                } else {
                    for (MyFileInfo myfileinfot : app.getMyFileMap()
                            .get(currentId)) {
                        if (myfileinfot.getFileLength() == 0) {
                            fileList.add(myfileinfot);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
            // 文件路径菜单栏
            if (folderPath.contains("/")) {
                String[] split1 = folderPath.split("/");
                titleView.setText(split1[split1.length - 2]);
                folderPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
            } else {
                folderPath = "";
                // 根据是我的文件还是共享文件设置标题栏
                if (saveType == 0) {
                    titleView.setText("我的文件");
                } else if (saveType == 1) {
                    titleView.setText("共享文件");
                }
            }
            // "0/12/34" becomes "0/12", keeping idPath in step with currentId.
            idPath = idPath.substring(0, idPath.lastIndexOf("/"));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取当前上下文
        ActivityStackManager.getInstance().setContext(this);
    }

    /**
     * 显示新建文件夹的弹出框
     */
    private void showCreateFolderDialog() {
        // Asks for a name, then creates the folder inside currentId.
        createDialog = new RenameDialog(context, "新建文件夹", "确定", "取消");
        createDialog.show();
        final EditText input = (EditText) createDialog
                .findViewById(R.id.et_dialog_number);
        createDialog.setListener(new RenameDialog.RenameListener() {

            @Override
            public void onConfirm() {
                String inputName = input.getText().toString().trim();
                // A name that is empty after trimming is rejected, and the dialog stays open.
                if (OfficeTextUtil.isEmpty(inputName)) {
                    Toast.makeText(context, "文件夹名称不能为空", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    createDialog.dismiss();
                    // The dialog closes first. The text passed on is the raw input, so leading or
                    // trailing spaces are kept.
                    createFolder(input.getText().toString());
                }

            }

            @Override
            public void onCancel() {
                createDialog.dismiss();
            }
        });
    }

}
