/*
 * Lists the contents of one cloud-storage folder passed in the launching intent, and lets the user
 * walk into subfolders, go back up, open files in a detail screen, and rename, move or delete
 * items. Folder contents are cached in a map shared from MainApplication, keyed by folder id;
 * visibleFiles is a filtered copy of one cached list and is the list the adapter shows. Navigation
 * state is held in two parallel strings: navPath, the folder ids joined by "-", and currentPath,
 * the folder names joined by "/". Entering a folder appends to both, and going back trims both.
 * Each server call runs in an AsyncTask that builds and signs a JSON request off the UI thread,
 * then updates the cache, the visible list and the adapter in onPostExecute.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.melbevex.gx.ipioffice.dao.FileDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.FileLongClickDialog;
import com.melbevex.gx.ipioffice.dialog.TempGroupNameDialog;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.dialog.RenameDialog;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索到的文件详情
 */
public class YunFileSearchDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, MyFileAdapter.TipClickListener {

    private final String TAG = YunFileSearchDetailActivity.class.getName();
    private Context context = this;
    private MainApplication mainApplication;
    private TextView titleView;
    private ListView listView;
    /**
     * The adapter is given this list object when it is built, so every refresh clears and refills
     * this same instance before notifyDataSetChanged instead of assigning a new list.
     */
    private List<MyFileInfo> visibleFiles; // 显示的文件列表
    /**
     * The map comes from MainApplication, so removals and puts made here also change the app-wide
     * cache seen by other screens.
     */
    private Map<Long, List<MyFileInfo>> myFileMap; // key为文件id
    /**
     * In this class the list only ever holds the single item chosen in the long-press menu; it is
     * sent to the move screen and cleared after a successful move.
     */
    private ArrayList<MyFileInfo> selectedFiles; // 选择的文件列表
    private ViewGroup popupContainer;
    private View popupView;
    private long currentFolderId;// 当前文件夹ID
    /**
     * Shared by startActivityForResult and onActivityResult; the callback's parameter of the same
     * name shadows it, which is why that method compares against this.requestCode.
     */
    private final int requestCode = 3;// 文件夹迁移
    public SharedPreferences configPrefs;
    private SharedPreferences.Editor prefsEditor;
    private MyFileAdapter fileAdapter;
    private OkCancelDialog confirmDialog;
    private RenameDialog renameDialog;
    private TempGroupNameDialog passwordDialog;
    private FileLongClickDialog fileActionDialog;
    private DataLoadingDialog loadingDialog;
    private FileDao recordDb; // 文档传输记录数据库操作对象
    // 文件夹信息
    private MyFileInfo folderInfo;
    /**
     * Rebuilt for every delete request, and always holds exactly one item.
     */
    private List<JSONObject> requestParams; // 请求参数列表
    /**
     * Slash-joined folder names below the root, for example "Docs/Reports", or empty at the root;
     * the root label is added only when opening a file's detail screen.
     */
    private String currentPath; // 当前路径
    /**
     * The -1 default never survives initData, which reads the intent extra with a default of 0.
     */
    private int saveType = -1; // 文件请求类型：0-我的文件请求，1-共享文件请求
    /**
     * For example "12-34-56" means folder 56 was entered from 34, which was entered from 12; back
     * removes the last id, and a value with no "-" means back leaves the screen.
     */
    public String navPath = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews, because initViews reads folderInfo and installs
        // fileAdapter, and both are created in initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yunfile_search_detail);
        ActivityStackManager.getInstance().pushActivity(YunFileSearchDetailActivity.this);
        initData();
        initViews();
    }

    private void initData() {
        // The "config" preferences hold passwords the user has already entered, keyed by folder id
        // as a string.
        configPrefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        prefsEditor = configPrefs.edit();
        Intent intent = getIntent();
        saveType = intent.getIntExtra("saveType", 0);
        // The "fileInfo" extra is required; if it is absent, folderInfo.getId() below throws.
        folderInfo = (MyFileInfo) intent.getSerializableExtra("fileInfo");
        currentPath = intent.getStringExtra("fileUrl");
        mainApplication = (MainApplication) getApplication();
        visibleFiles = new ArrayList<MyFileInfo>();
        currentFolderId = folderInfo.getId();
        // navPath starts as the single starting id, so back from this first level finishes the
        // activity.
        navPath = String.valueOf(currentFolderId);
        myFileMap = mainApplication.getMyFileMap();
        if (myFileMap.containsKey(currentFolderId)) {
            List<MyFileInfo> files = myFileMap.get(currentFolderId);
            for (MyFileInfo fileInfo : files) {
                // Only entries with upload status 1 or -1 are listed; other entries stay in the
                // cache but are hidden. The same filter is repeated wherever visibleFiles is
                // rebuilt.
                if (fileInfo.getUploadStatus() == 1 || fileInfo.getUploadStatus() == -1)
                    visibleFiles.add(fileInfo);
            }
        }
        selectedFiles = new ArrayList<MyFileInfo>();
        fileAdapter = new MyFileAdapter(context, visibleFiles, saveType, false);
        fileAdapter.setOnTipClickListener(this);
        recordDb = new FileDao(context);
        // Without a cached entry the list starts empty and is filled when the fetch returns; the
        // fetch is started after fileAdapter exists because its onPostExecute notifies the
        // adapter.
        if (!myFileMap.containsKey(currentFolderId)) {
            fetchFileList(currentFolderId);
        }
    }

    private void initViews() {
        RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        leftLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The title is set only here, so it keeps the starting folder's name while the user
        // browses subfolders.
        titleView.setText(folderInfo.getFileName());
        listView = (ListView) findViewById(R.id.lv_file);
        listView.setAdapter(fileAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    // 打开文件夹,点击事件
    private void openFolder(long newFolderId) {
        // Called only on the way back up, with the parent id taken from navPath; the caller trims
        // navPath itself. When the id changes, the last path segment is dropped, so "A/B" becomes
        // "A" and "A" becomes "".
        if (this.currentFolderId != newFolderId) {
            this.currentFolderId = newFolderId;
            if (currentPath.contains("/")) {
                currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
            } else {
                currentPath = "";
            }
        }
        // A null cache entry is treated as missing and triggers a fetch, the same as an absent
        // key.
        if (myFileMap.get(currentFolderId) != null) {
            visibleFiles.clear();
            List<MyFileInfo> files = myFileMap.get(currentFolderId);
            for (MyFileInfo fileInfo : files) {
                if (fileInfo.getUploadStatus() == 1 || fileInfo.getUploadStatus() == -1)
                    visibleFiles.add(fileInfo);
            }
            fileAdapter.notifyDataSetChanged();
        } else {
            fetchFileList(currentFolderId);
        }
    }

    /**
     * Precondition: onItemClick has already set folderInfo to the folder being entered. Example:
     * navPath "12" and currentPath "" when entering folder 34 named "Docs" give navPath "12-34"
     * and currentPath "Docs".
     */
    private void enterSelectedFolder() {
        currentFolderId = folderInfo.getId();
        navPath = navPath + "-" + currentFolderId;
        if (OfficeTextUtil.isEmpty(currentPath))
            currentPath = folderInfo.getFileName();
        else
            currentPath = currentPath + "/" + folderInfo.getFileName();
        if (myFileMap.containsKey(folderInfo.getId())) {
            visibleFiles.clear();
            List<MyFileInfo> files = myFileMap.get(currentFolderId);
            for (MyFileInfo fileInfo : files) {
                if (fileInfo.getUploadStatus() == 1 || fileInfo.getUploadStatus() == -1)
                    visibleFiles.add(fileInfo);
            }
            fileAdapter.notifyDataSetChanged();
        } else {
            fetchFileList(folderInfo.getId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A file length of 0 is what marks an entry as a folder, here and in the rename and delete
        // requests.
        final MyFileInfo fileInfo = visibleFiles.get(position);
        if (fileInfo.getFileLength() == 0) {
            // 文件夹，还要判断密码
            folderInfo = fileInfo;
            // A folder with a null or empty password opens without a prompt.
            if ("".equals(fileInfo.getFilePwd()) || fileInfo.getFilePwd() == null) {
                // 直接打开文件夹
                enterSelectedFolder();
            } else {
                // 文件夹要设置密码才能打开
                // 检测历史密码
                if ("".equals(configPrefs
                        .getString(String.valueOf(fileInfo.getId()), ""))) {
                    // 无可用历史密码
                    passwordDialog = new TempGroupNameDialog(context, "请输入密码");
                    passwordDialog.show();
                    final EditText pwdField = (EditText) passwordDialog.findViewById(R.id.et_name);
                    passwordDialog.setListener(new TempGroupNameDialog.Listener() {

                        @Override
                        public void onConfirm() {
                            // The input is trimmed before it is compared with the server-side
                            // password carried in the file entry.
                            if (pwdField.getText().toString().trim()
                                    .equals(fileInfo.getFilePwd())) {
                                passwordDialog.dismiss();
                                // Saving the correct password lets later taps on this folder skip
                                // the prompt while its password stays the same.
                                prefsEditor.putString(String.valueOf(fileInfo.getId()), fileInfo.getFilePwd());
                                prefsEditor.commit();
                                enterSelectedFolder();
                            } else {
								// 密码不一致
                                Toast.makeText(context, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancel() {
                            passwordDialog.dismiss();
                        }

                        @Override
                        public void onClear() {
                            pwdField.setText("");
                        }
                    });
                } else {
                    // 有历史密码
                    String pwd = configPrefs.getString(String.valueOf(fileInfo.getId()), "");
                    // If the folder's password has changed since it was saved, the stored value no
                    // longer matches and the user is prompted again; a correct entry then
                    // overwrites the old stored value.
                    if (pwd.equals(fileInfo.getFilePwd())) {
                        // 直接进入文件夹
                        enterSelectedFolder();
                    } else {
                        // 弹出输入框
                        passwordDialog = new TempGroupNameDialog(context, "请输入密码");
                        passwordDialog.show();
                        final EditText pwdField = (EditText) passwordDialog.findViewById(R.id.et_name);
                        passwordDialog.setListener(new TempGroupNameDialog.Listener() {

                            @Override
                            public void onConfirm() {
                                if (pwdField.getText().toString().trim()
                                        .equals(fileInfo.getFilePwd())) {
                                    passwordDialog.dismiss();
                                    // 保存密码
                                    prefsEditor.putString(String
                                                    .valueOf(fileInfo.getId()),
                                            pwdField.getText().toString().trim());
                                    prefsEditor.commit();
                                    //进入文件夹
                                    enterSelectedFolder();
                                } else {
                                    Toast.makeText(context, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancel() {
                                passwordDialog.dismiss();
                            }

                            @Override
                            public void onClear() {
                                pwdField.setText("");
                            }
                        });
                    }
                }
            }
        } else {
            // A non-folder entry opens the detail screen, which gets the entry, the current folder
            // id, saveType and a display path. For example, saveType 0 and currentPath "Docs" give
            // "我的文件/Docs". Any saveType other than 0 or 1 sends no "fileUrl" extra.
            Intent intent = new Intent();
            intent.putExtra("fileInfo", fileInfo);
            intent.putExtra("fileId", currentFolderId);
            intent.putExtra("saveType", saveType);
            if (saveType == 0) {
                if (OfficeTextUtil.isEmpty(currentPath))
                    intent.putExtra("fileUrl", "我的文件");
                else
                    intent.putExtra("fileUrl", "我的文件/" + currentPath);
            } else if (saveType == 1) {
                if (OfficeTextUtil.isEmpty(currentPath))
                    intent.putExtra("fileUrl", "共享文件");
                else
                    intent.putExtra("fileUrl", "共享文件/" + currentPath);
            }
            intent.setClass(context, YunFileDetailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MyFileInfo fileInfo = visibleFiles.get(position);
        showFileActions(fileInfo);
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    // 移动文件返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the result code the move screen uses here. A missing "fileId" extra reads as 0.
        if (resultCode == 200 && requestCode == this.requestCode) {
            long targetFolderId = data.getLongExtra("fileId", 0);
            boolean success = data.getBooleanExtra("success", false);
            if (success) {
                // Items moved into a different folder no longer belong here and are removed
                // locally; a move into this same folder leaves the list as it is.
                if (targetFolderId != currentFolderId) {
                    // 需要删除选中的文件
                    removeSelectedFiles();
                }
            } else {
                // After a failed move the folder is fetched again so the list matches the server.
                fetchFileList(currentFolderId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:// 返回上级
                // Example: navPath "12-34-56" splits into [12, 34, 56]; openFolder(34) shows the
                // parent, and navPath becomes "12-34". openFolder never reads navPath, so trimming
                // it afterwards is fine.
                if (navPath.contains("-")) {
                    String[] navId = navPath.split("-");//根据“-”分割字符串，得到数组
                    openFolder(Long.valueOf(navId[navId.length - 2]));
                    navPath = navPath.substring(0, navPath.lastIndexOf("-"));
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current context with the stack manager each time it returns
        // to the foreground.
        ActivityStackManager.getInstance().setContext(YunFileSearchDetailActivity.this);
    }

    // 移动选中的文件
    public void moveSelectedFiles() {
        Intent intent = new Intent();
        intent.putExtra("saveType", saveType);
        // Only this method checks for an empty selection; the long-press path always adds one item
        // first.
        if (selectedFiles.size() == 0) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
        } else {
            intent.putExtra("fileUrl", currentPath);
            intent.putExtra("fileId", currentFolderId);
            // The list is sent as a Serializable extra along with the current path and folder id,
            // so the move screen knows the source folder.
            intent.putExtra("data", selectedFiles);
            intent.setClass(context, YunFileMoveActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    // 删除选中的文件
    private void removeSelectedFiles() {
        // List.remove matches entries by MyFileInfo.equals. This needs a cached list for
        // currentFolderId; a missing entry would make get() return null here.
        for (MyFileInfo fileInfo : selectedFiles) {
            fileInfo.setCheck(false);
            List<MyFileInfo> files = myFileMap.get(currentFolderId);
            files.remove(fileInfo);
        }
        selectedFiles.clear();
        visibleFiles.clear();
        // The visible list is rebuilt from the updated cache with the same status filter, not
        // patched item by item.
        List<MyFileInfo> files = myFileMap.get(currentFolderId);
        for (MyFileInfo fileInfo : files) {
            if (fileInfo.getUploadStatus() == 1 || fileInfo.getUploadStatus() == -1)
                visibleFiles.add(fileInfo);
        }
        // 刷新
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().popActivity(YunFileSearchDetailActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An attached popup view is closed first, and that press does nothing else.
            if (popupView != null && popupContainer.indexOfChild(popupView) != -1) {
                // 弹出视图存在，则直接去掉
                popupContainer.removeView(popupView);
                return true;
            }
            // 文件夹操作
            if (navPath.contains("-")) {
                String[] navId = navPath.split("-");//根据“-”分割字符串，得到数组
                openFolder(Long.valueOf(navId[navId.length - 2]));
                navPath = navPath.substring(0, navPath.lastIndexOf("-"));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 文件夹或文件操作
    private void showFileActions(final MyFileInfo fileInfo) {
        // The dialog is built with four actions, but the send row is hidden right after show() and
        // its callback only closes the dialog.
        fileActionDialog = new FileLongClickDialog(context, "发送给联系人", "重命名", "移动", "删除");
        fileActionDialog.show();
        //隐藏“发送给联系人”的按钮布局
        RelativeLayout rl_send = (RelativeLayout) fileActionDialog.findViewById(R.id.rl_send);
        rl_send.setVisibility(View.GONE);
        fileActionDialog.setListener(new FileLongClickDialog.Listener() {

            @Override
            public void onSend() {
                fileActionDialog.dismiss();
            }

            @Override
            public void onRename() {
                fileActionDialog.dismiss();
                showRenameDialog(currentPath, fileInfo, currentFolderId);
            }

            @Override
            public void onMove() {
                fileActionDialog.dismiss();
                // Move works on exactly this one item: any earlier selection is replaced before
                // the move screen starts.
                selectedFiles.clear();
                selectedFiles.add(fileInfo);
                moveSelectedFiles();
            }

            @Override
            public void onDelete() {
                fileActionDialog.dismiss();
                showDeleteConfirm(fileInfo); // 显示确认删除对话框
            }
        });
    }

    // 显示重命名对话框
    private void showRenameDialog(final String parentPath, final MyFileInfo fileInfo, final long currentFolderId) {
        // 名称重命名
        renameDialog = new RenameDialog(context, "重命名", "确定", "取消");
        renameDialog.show();
        final EditText nameField = (EditText) renameDialog.findViewById(R.id.et_dialog_number);
        String originalName = "";
        // Files are shown without their extension, so the user edits only the base name;
        // renameFile adds the original extension back. Folder names are shown whole.
        if (fileInfo.getFileLength() == 0)
            originalName = fileInfo.getFileName();
        else
            originalName = OfficeTextUtil.stripFileExtension(fileInfo.getFileName());
        nameField.setText(originalName);
        final String finalOriginalName = originalName;
        renameDialog.setListener(new RenameDialog.RenameListener() {

            @Override
            public void onConfirm() {
                // The empty check trims the input, but the equality test and the request below use
                // the untrimmed text, so "a " and "a" count as different names.
                if (OfficeTextUtil.isEmpty(nameField.getText().toString().trim())) {
                    Toast.makeText(context, "文件夹名称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // An unchanged name just closes the dialog and sends no request.
                    if (nameField.getText().toString().equals(finalOriginalName)) {
                        renameDialog.dismiss();
                    } else {
                        renameDialog.dismiss();
                        renameFile(parentPath, nameField.getText().toString(), fileInfo, currentFolderId);
                    }
                }
            }

            @Override
            public void onCancel() {
                renameDialog.dismiss();
            }
        });
    }

    // 删除文件提示框
    private void showDeleteConfirm(final MyFileInfo fileInfo) {
        confirmDialog = new OkCancelDialog(context, "文件夹或文件将被彻底删除", "确定", "取消");
        confirmDialog.show();
        confirmDialog.setListener(new OkCancelDialog.OkCancelListener() {

            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                // The delete uses the current folder's path to build the item's full server path.
                deleteFile(currentPath, fileInfo);
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
    }

    // 显示加载动画
    private void showLoading() {
        // Only one loading dialog exists at a time; if tasks overlap they share it, and the first
        // hideLoading closes it for all of them.
        if (loadingDialog == null) {
            loadingDialog = new DataLoadingDialog(context, "请稍候...", false);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    // 隐藏加载动画
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the reference lets the next showLoading create a fresh dialog.
            loadingDialog = null;
        }
    }

    // 刷新列表
    private void refreshList() {
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * 获取文件列表
     *
     * @param fileId     文件id
     */
    public void fetchFileList(final long fileId) {
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes these
            // background writes visible on the UI thread.
            String code, msg;
            List<MyFileInfo> files = new ArrayList<MyFileInfo>();

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("inter", "fileList");
                dataObj.put("channel", "ipioa_android");
                dataObj.put("eid", mainApplication.getEntId());
                dataObj.put("contactId", MainApplication.contactId);
                dataObj.put("version", mainApplication.getVersionName());
                dataObj.put("saveType", saveType);
                dataObj.put("sortType", 0);
                // An id of -1 is sent as 0, but the reply is still cached under -1, the key that
                // was requested.
                if (fileId == -1)
                    dataObj.put("fileId", 0);
                else
                    dataObj.put("fileId", fileId);
                dataObj.put("uploadStatus", -1);
                //生成签名数据
                String sign = "";
                try {
                    // The signature covers the listed fields with the "OA_IPI" key; if signing
                    // throws, the error is logged and the request is sent with an empty sign.
                    sign = SignUtil.signParams(dataObj, "inter,channel,eid,contactId,version,saveType,sortType,fileId,uploadStatus", "OA_IPI");
                } catch (JSONException e) {
                    Logger.error(TAG, "获取签名错误：" + e);
                } catch (Exception e) {
                    Logger.error(TAG, "获取签名错误：" + e);
                }
                dataObj.put("sign", sign);// 添加签名
                String jsonString = JSON.toJSONString(dataObj);
                Logger.debug(TAG, "请求参数：" + jsonString);
                String result = HttpUtil.postXmlWithTokenRelogin(mainApplication.getYunFileServerUrl(), jsonString,
                        mainApplication.getSSOToken(), mainApplication);
                Logger.debug(TAG, "获取文件列表返回结果：" + result);
                if (OfficeTextUtil.isNotBlank(result)) {
                    JSONObject responseJSON = JSON.parseObject(result);
                    code = responseJSON.getString("code");
                    msg = responseJSON.getString("msg");
                    if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
                        String v = responseJSON.getString("datas");
                        files = JSONArray.parseArray(v, MyFileInfo.class);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {// 服务端数据
                    // 更新文件列表
                    myFileMap.put(fileId, files);
                    visibleFiles.clear();
                    List<MyFileInfo> files = myFileMap.get(fileId);
                    for (MyFileInfo fileInfo : files) {
                        if (fileInfo.getUploadStatus() == 1 || fileInfo.getUploadStatus() == -1)
                            visibleFiles.add(fileInfo);
                    }
                    fileAdapter.notifyDataSetChanged();
                } else if (OfficeTextUtil.isNotBlank(code) && "100".equals(code)) {
                    // 更新文件列表
                    List<MyFileInfo> files = new ArrayList<MyFileInfo>(); // 空文件列表
                    myFileMap.put(fileId, files);
                    visibleFiles.clear();
                    visibleFiles.addAll(files);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    if (OfficeTextUtil.isEmpty(msg))
                        Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                // The loading dialog is hidden on every branch, including failures.
                hideLoading();
            }
        }.execute();

    }

    @Override
    public void onTipClick(MyFileInfo fileInfo) {
        showFileActions(fileInfo);
    }

    /**
     * 删除文件夹或文件
     */
    public void deleteFile(final String parentPath, final MyFileInfo fileInfo) {
        new AsyncTask<Void, Void, Void>() {
            String code, msg;

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("inter", "fileDelete");
                dataObj.put("channel", "ipioa_android");
                dataObj.put("eid", mainApplication.getEntId());
                dataObj.put("contactId", MainApplication.contactId);
                dataObj.put("version", mainApplication.getVersionName());
                requestParams = new ArrayList<>();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", fileInfo.getId());
                // Example: parentPath "Docs" and name "a.txt" give "Docs/a.txt"; at the root, just
                // "a.txt".
                jsonObject.put("fileUrl", OfficeTextUtil.isEmpty(parentPath) ? fileInfo.getFileName() : parentPath + "/" + fileInfo.getFileName());
                // fileType is "1" for a folder (length 0) and "0" for a file.
                if (fileInfo.getFileLength() == 0)
                    jsonObject.put("fileType", "1");
                else
                    jsonObject.put("fileType", "0");
                requestParams.add(jsonObject);
                dataObj.put("params", requestParams);
                dataObj.put("saveType", saveType);
                //生成签名数据
                String sign = "";
                try {
                    sign = SignUtil.signParams(dataObj, "inter,channel,token,eid,contactId,version,saveType", "OA_IPI");
                } catch (JSONException e) {
                    Logger.error(TAG, "获取签名错误：" + e);
                } catch (Exception e) {
                    Logger.error(TAG, "获取签名错误：" + e);
                }
                dataObj.put("sign", sign);// 添加签名
                String jsonString = JSON.toJSONString(dataObj);
                Logger.debug(TAG, "请求参数：" + jsonString);
                String result = HttpUtil.postXmlWithTokenRelogin(mainApplication.getYunFileServerUrl(), jsonString,
                        mainApplication.getSSOToken(), mainApplication);
                Logger.debug(TAG, "获取删除文件返回结果：" + result);
                if (OfficeTextUtil.isNotBlank(result)) {
                    JSONObject responseJSON = JSON.parseObject(result);
                    code = responseJSON.getString("code");
                    msg = responseJSON.getString("msg");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
                    // 服务端删除成功
                    // 删除文件
                    visibleFiles.remove(fileInfo);
                    // The item is removed from the cache list for currentFolderId, the folder that
                    // was open when the delete finished.
                    myFileMap.get(currentFolderId).remove(fileInfo);
                    // 刷新
                    fileAdapter.notifyDataSetChanged();
                    //添加动态
                    String content = "";
                    if (saveType == 0)
                        content = "我的文件";
                    else if (saveType == 1)
                        content = "共享文件";
                    // The returned id links the file-info row written next to this activity
                    // record.
                    int dynamicId = recordDb.insertFileDynamicWithTime(0, content, 1,
                            OfficeTextUtil.formatChineseNow("yyyy-MM-dd HH:mm:ss"), 1);
                    recordDb.insertFileInfo(fileInfo, dynamicId);
                    Intent intent = new Intent();
                    ArrayList<MyFileInfo> deleteList = new ArrayList<MyFileInfo>();
                    deleteList.add(fileInfo);
                    intent.putExtra("deleteList", deleteList);
                    // Other components that listen for this action receive the deleted item in
                    // "deleteList" and can update their own lists.
                    intent.setAction("com.melbevex.gx.ipioffice.action_delete_file");
                    context.sendBroadcast(intent);
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    // 简单提示
                    if (OfficeTextUtil.isEmpty(msg))
                        Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                hideLoading();
            }

        }.execute();

    }

    /**
     * Sends a "fileRename" request with both the old name and the new one. A folder keeps the new
     * name as typed; a file gets its original extension back. For example, if getFileExtension
     * returns ".docx" for "report.docx", entering "summary" gives "summary.docx", and fileUrl
     * becomes parentPath plus that name.
     */
    public void renameFile(final String parentPath, final String newName, final MyFileInfo fileInfo, final long currentFolderId) {
        new AsyncTask<Void, Void, Void>() {
            // newFullName is set in the background and applied on the UI thread only if the server
            // reports success.
            String code, msg, newFullName;

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Void doInBackground(Void... params) {
                JSONObject dataObj = new JSONObject();
                dataObj.put("inter", "fileRename");
                dataObj.put("channel", "ipioa_android");
                dataObj.put("eid", mainApplication.getEntId());
                dataObj.put("contactId", MainApplication.contactId);
                dataObj.put("version", mainApplication.getVersionName());
                dataObj.put("saveType", saveType);
                dataObj.put("id", fileInfo.getId());
                dataObj.put("fileName", fileInfo.getFileName());
                dataObj.put("newName", newName);
                if (fileInfo.getFileLength() == 0) {
                    dataObj.put("fileType", "1");
                    newFullName = newName;
                    dataObj.put("fileUrl", OfficeTextUtil.isEmpty(parentPath) ? newName : parentPath + "/" + newName);
                } else {
                    dataObj.put("fileType", "0");
                    newFullName = newName + OfficeTextUtil.getFileExtension(fileInfo.getFileName());
                    dataObj.put("fileUrl", OfficeTextUtil.isEmpty(parentPath) ? newFullName : parentPath + "/" + newFullName);
                }
                //生成签名数据
                String sign = "";
                try {
                    // This signature covers a different set of fields than the list request; on
                    // failure the request is still sent with an empty sign.
                    sign = SignUtil.signParams(dataObj, "inter,channel,eid,contactId,version,saveType,id,fileType", "OA_IPI");
                } catch (JSONException e) {
                    Logger.error(TAG, "获取签名错误：" + e);
                } catch (Exception e) {
                    Logger.error(TAG, "获取签名错误：" + e);
                }
                dataObj.put("sign", sign);// 添加签名
                String jsonString = JSON.toJSONString(dataObj);
                Logger.debug(TAG, "请求参数：" + jsonString);
                String result = HttpUtil.postXmlWithTokenRelogin(mainApplication.getYunFileServerUrl(), jsonString,
                        mainApplication.getSSOToken(), mainApplication);
                Logger.debug(TAG, "获取文件列表返回结果：" + result);
                if (OfficeTextUtil.isNotBlank(result)) {
                    JSONObject responseJSON = JSON.parseObject(result);
                    code = responseJSON.getString("code");
                    msg = responseJSON.getString("msg");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
                    // fileInfo is the same object held in visibleFiles and in the cached folder
                    // list, so this one rename updates both before the list is redrawn.
                    fileInfo.setFileName(newFullName);
                    refreshList();
                } else {
                    // 简单提示
                    if (OfficeTextUtil.isEmpty(msg))
                        Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                hideLoading();
            }

        }.execute();

    }

}
