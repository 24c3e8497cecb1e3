/*
 * Shows one folder of the user's cloud files in a list, lets the user open folders and files and
 * pick items, and drives uploads of new files over a FileTransactionSender. An upload runs in this
 * order: uploadFiles finds or creates the sender kept in YunFileFragmentActivity.netTaskMap under
 * the app's manager key. startUpload then sends a cmd 20 notification and registers it in
 * fileInfoByKey and pathList with a 30 second timeout. onResult handles cmd 21 by starting a
 * FileCheckTask in taskMap, and cmd 23 by waking that task or finishing the upload. Worker threads
 * report to FragmentHandler through messages 1 to 4, and it redraws the affected rows on the UI
 * thread. State is shared through this class's static fields and the activity's static maps, and
 * releaseClientIfIdle disconnects the sender once all of those maps are empty.
 */
package com.melbevex.gx.ipioffice.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.YunFileDetailActivity;
import com.melbevex.gx.ipioffice.activity.YunFileFragmentActivity;
import com.melbevex.gx.ipioffice.adapter.MyFileAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.FileDao;
import com.melbevex.gx.ipioffice.fileThread.FileCheckTask;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationResp;
import com.melbevex.gx.ipioffice.model.FileUploadResp;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.util.BackgroundExecutor;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.melbevex.txl.protocol.message.fileupload.FileUploadBase;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.ConnectionClosedException;

/**
 * 我的文件界面
 */
@SuppressLint("ValidFragment")
public class MyFileFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        MyFileAdapter.TipClickListener, MyFileAdapter.UploadClickListener,
        FileTransactionSender.ResultHandler {
    private final String TAG = MyFileFragment.class.getName();
    /**
     * Static, so every instance and the activity see the same location; 0 is the root folder, set
     * by initData.
     */
    public static long currentFolderId; // 当前路径文件夹id
    public static String currentPath;   // 当前路径
    /**
     * Starts as the root label set in initData and gains one "-"-separated name for each folder
     * opened in onItemClick.
     */
    public static String pathNames;     // 拼接每层文件夹的名称，用"-"分隔
    public static String pathIds;       // 拼接每层文件夹的id，用"-"分隔
    /**
     * Chain of list positions, "-"-separated, that starts as "0"; onItemClick appends the position
     * of each folder row it opens.
     */
    public static String pathPositions;
    private MainApplication app;
    /**
     * The list and adapter are static so the static handler can reach the adapter
     * directly. The most recently created instance replaces them.
     */
    private static List<MyFileInfo> fileList;// 要显示的文件列表
    /**
     * Set in initData from getActivity(); onClick, openFolder and the item handlers call back into
     * it.
     */
    private YunFileFragmentActivity activity;
    private Context context;
    private Handler uiHandler;// 更新UI的句柄
    /**
     * Filled by checkbox clicks, by selectAll, and by the operation menu, which replaces the
     * contents with the single menu target.
     */
    private ArrayList<MyFileInfo> selectedFiles; // 选中的文件列表
    /**
     * Holds the files handed to updateList as new; the same list object is passed to uploadFiles.
     */
    private List<MyFileInfo> pendingUploads;// 待上传文件信息
    /**
     * Bound to the ListView in onCreateView; every change to fileList becomes visible only after
     * notifyDataSetChanged on it.
     */
    private static MyFileAdapter adapter;
    /**
     * While true, long clicks do not open the operation menu; setCheckMode sets it.
     */
    private boolean checkMode = false; // 复选框是否显示
    private ListView listView;
    private TextView emptyView; // 后台无数据的提示

    /**
     * Inflated on first use by showOperatePopup and reused for every later menu.
     */
    private View operateView; // 显示文件操作项
    /**
     * The file the menu was last opened for; each onClick branch acts on it.
     */
    private MyFileInfo operateTarget; // 操作对象
    private FileDao uploadDb;// 上传表操作接口
    /**
     * A single timer carries every notification timeout; onDestroy cancels it, and after that
     * schedule throws IllegalStateException, which startUpload catches.
     */
    private Timer timer;// 上传通知超时检测

    /**
     * With this constructor, context and app stay null until initData fills them from the
     * activity.
     */
    public MyFileFragment() {
    }

    /**
     * This constructor sets context and app. initData and the upload code use both; with the
     * no-argument constructor initData takes them from the activity.
     */
    public MyFileFragment(Context context) {
        this.context = context;
        // The application object is cast to MainApplication; it holds the per-folder file cache,
        // the server address and the manager key.
        this.app = (MainApplication) context.getApplicationContext();
    }

    /**
     * 创建客户端,并发起连接
     */
    private FileTransactionSender createClient(String host, int port,
                                               final FileTransactionSender.ConnectListener listener) {
        // The sender is returned before it is connected, because connect runs on a ThreadUtil
        // thread. The listener later receives onConnected or onConnectFailed on that thread.
        final FileTransactionSender sender = new FileTransactionSender(host, port);
        sender.setResultHandler(this);// 监听通信结果
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                sender.connect(listener);
            }
        });

        return sender;
    }

    private void initData() {
        // Runs from onCreate, so the fragment is attached; the host must be a
        // YunFileFragmentActivity or the cast fails.
        activity = (YunFileFragmentActivity) getActivity();
        // Only the no-argument constructor leaves context null; otherwise the context given to the
        // constructor is kept.
        if (context == null) {
            context = activity;
            app = (MainApplication) activity.getApplicationContext();
        }
        // Each instance replaces the static list, so a new fragment also replaces what the static
        // adapter of an older one showed.
        fileList = new ArrayList<>();
        // Resets navigation to the root: folder id 0, empty path, and an id chain and a position
        // chain that each hold the single entry "0".
        currentFolderId = 0;
        currentPath = "";
        pathNames = "\u6211\u7684\u6587\u4ef6";
        pathIds = "0";
        pathPositions = "0";
        // Fills the list from the cached root listing if there is one; otherwise it stays empty
        // until updateList brings data.
        if (app.getMyFileMap().containsKey(currentFolderId)) {
            fileList.addAll(app.getMyFileMap().get(currentFolderId));
        }
        selectedFiles = new ArrayList<>();
        pendingUploads = new ArrayList<>();
        // The adapter keeps a reference to fileList, so later clear/addAll on fileList change what
        // it shows.
        adapter = new MyFileAdapter(context, fileList, 0, false);
        adapter.setOnTipClickListener(this);
        adapter.setOnUploadClickListener(this);
        uploadDb = new FileDao(context);
        timer = new Timer();
    }

    private void initHandler() {
        // Created in onCreate on the main thread, so handleMessage and every runnable posted to it
        // run on the UI thread.
        uiHandler = new FragmentHandler(this);
    }

    /**
     * Holds the fragment weakly so queued messages don't keep it alive; once it is collected,
     * messages are dropped. what 1 is progress, 2 a failed transfer, 3 a timed-out transfer, and 4
     * a failed notification found by seq.
     */
    private static class FragmentHandler extends Handler {
        WeakReference<MyFileFragment> fragmentRef;

        public FragmentHandler(MyFileFragment fragment) {
            fragmentRef = new WeakReference<MyFileFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFileFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Bundle data = msg.getData();
                // Cases 1 to 3 locate the row by server file id; a message without that key yields
                // 0 and finds no row.
                long fileId = data.getLong("fileId");
                switch (msg.what) {
                    case 1:// 文件上传进度
                        // progress posted before the upload was stopped does not show it running again
                        MyFileInfo shown = fragment.findFileById(fileId);
                        // Status 3 is the stopped state set by onUploadClick and the failure
                        // paths, so late progress for a stopped file is ignored.
                        if (shown != null && shown.getUploadStatus() == 3) {
                            break;
                        }
                        // The lookup returns a view only when the row is on screen; for an
                        // off-screen row nothing happens here, including the status change below.
                        View progressView = fragment.findItemViewById(fileId);
                        int progress = data.getInt("progress");
                        if (progressView != null) {
                            MyFileInfo uploadFile = fragment
                                    .findFileById(fileId);
                            TextView stopText = (TextView) progressView
                                    .findViewById(R.id.tv_stop_upload);
                            TextView waittingText = (TextView) progressView
                                    .findViewById(R.id.tv_waiting_upload);
                            ProgressBar progressBar = (ProgressBar) progressView
                                    .findViewById(R.id.progressbar);
                            stopText.setVisibility(View.VISIBLE);
                            // Writes the same label that onUploadClick treats as the stop action,
                            // so a click on it during a transfer pauses the upload.
                            stopText.setText("\u6682\u505c\u4e0a\u4f20");
                            progressBar.setVisibility(View.VISIBLE);
                            waittingText.setVisibility(View.GONE);
                            // Below 100 the file is marked uploading and the bar advances. At 100,
                            // which onResult sends once position reaches file length, it is marked
                            // complete and the whole list redraws so the row leaves its upload
                            // state.
                            if (progress < 100) {
                                if (uploadFile != null) {
                                    // 设为上传中
                                    uploadFile.setUploadStatus(2);
                                }
                                progressBar.setProgress(progress);
                            } else {
                                if (uploadFile != null) {
                                    // 设为上传完成
                                    uploadFile.setUploadStatus(1);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;

                    // Posted by removeUploadById when the server rejects a notification or a
                    // chunk. The row shows the resume label, and the sender is released if nothing
                    // else is pending.
                    case 2:// 上传发生连接异常
                        View exceptionView = fragment.findItemViewById(fileId);
                        if (exceptionView != null) {
                            // 显示 继续上传
                            TextView stopText = (TextView) exceptionView
                                    .findViewById(R.id.tv_stop_upload);
                            TextView waittingText = (TextView) exceptionView
                                    .findViewById(R.id.tv_waiting_upload);
                            ProgressBar progressBar = (ProgressBar) exceptionView
                                    .findViewById(R.id.progressbar);
                            stopText.setVisibility(View.VISIBLE);
                            // This label is not the one onUploadClick compares with, so the next
                            // click takes its resume branch and starts a new notification.
                            stopText.setText("\u7ee7\u7eed\u4e0a\u4f20");
                            progressBar.setVisibility(View.GONE);
                            waittingText.setVisibility(View.VISIBLE);
                            waittingText.setText("\u6682\u505c\u4e0a\u4f20");
                        }
                        fragment.releaseClientIfIdle();
                        Logger.debug(fragment.TAG, "\u4e0a\u4f20\u5f02\u5e38\u5931\u8d25");
                        break;
                    // Unlike case 2, this case itself removes the timed-out task from taskMap
                    // before the release check, because nothing else in this class drops it for a
                    // timeout.
                    case 3:// 超出上传单个文件的规定时间
                        View sendTimeoutView = fragment.findItemViewById(fileId);
                        if (sendTimeoutView != null) {
                            // 显示 继续上传
                            TextView stopText = (TextView) sendTimeoutView
                                    .findViewById(R.id.tv_stop_upload);
                            TextView waittingText = (TextView) sendTimeoutView
                                    .findViewById(R.id.tv_waiting_upload);
                            ProgressBar progressBar = (ProgressBar) sendTimeoutView
                                    .findViewById(R.id.progressbar);
                            stopText.setVisibility(View.VISIBLE);
                            stopText.setText("\u7ee7\u7eed\u4e0a\u4f20");
                            progressBar.setVisibility(View.GONE);
                            waittingText.setVisibility(View.VISIBLE);
                            waittingText.setText("\u6682\u505c\u4e0a\u4f20");
                        }
                        if (YunFileFragmentActivity.taskMap.get(fileId) != null) {
                            YunFileFragmentActivity.taskMap
                                    .remove(fileId);
                            fragment.releaseClientIfIdle();
                        }
                        Logger.debug(fragment.TAG, "\u4e0a\u4f20\u8d85\u65f6");
                        break;
                    // No server file id exists yet at this stage, so the row is found through the
                    // notification seq stored on the file by startUpload. Posted by
                    // removeUploadBySeq and by the notification timeout.
                    case 4:// 获取上传客户端失败
                        int seq = data.getInt("seq");
                        View uploadFailView = fragment.findViewBySeq(seq);
                        if (uploadFailView != null) {
                            TextView stopText = (TextView) uploadFailView
                                    .findViewById(R.id.tv_stop_upload);
                            TextView waittingText = (TextView) uploadFailView
                                    .findViewById(R.id.tv_waiting_upload);
                            stopText.setVisibility(View.VISIBLE);
                            waittingText.setVisibility(View.VISIBLE);
                            stopText.setText("\u91cd\u65b0\u4e0a\u4f20");
                            waittingText.setText("\u4e0a\u4f20\u5931\u8d25");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 释放客户端
     */
    private void releaseClientIfIdle() {
        // The sender is disconnected only when no upload task, no file thread and no unanswered
        // notification (pathList) remain and a sender is registered. remove both unregisters it
        // and returns it for disconnect. Called from UI, timer and connection threads.
        if (YunFileFragmentActivity.taskMap.size() == 0
                && YunFileFragmentActivity.fileThreadMap.size() == 0
                && YunFileFragmentActivity.netTaskMap.get(app.getManagerKey()) != null
                && YunFileFragmentActivity.pathList.size() == 0) {
            YunFileFragmentActivity.netTaskMap.remove(app.getManagerKey())
                    .disconnect();
        }
    }

    /**
     * 将上传的监听畅通重新绑定句柄
     */
    public void attachUploadHandler() {
        // Tasks started by an earlier instance still post to that instance's handler; rebinding
        // sends their progress to this fragment's rows.
        if (!YunFileFragmentActivity.taskMap.isEmpty()) {
            for (FileCheckTask task : YunFileFragmentActivity.taskMap.values()) {
                task.setHandler(uiHandler);
            }
        }
    }

    /**
     * 打开文件夹
     *
     * @param folderId     文件id(已添加到服务器的文件夹)
     * @param isFromSelect 上级目录
     */
    public void openFolder(long folderId, boolean isFromSelect, int position) {
        // Moves only when the id differs and isFromSelect is false: currentFolderId becomes
        // folderId and the last "/" segment is dropped, e.g. "a/b" becomes "a" and "a" becomes "".
        // With isFromSelect true, the unchanged current folder is redisplayed.
        if (currentFolderId != folderId) {
            if (!isFromSelect) {
                currentFolderId = folderId;
                if (currentPath.contains("/")) {
                    currentPath = currentPath.substring(0,
                            currentPath.lastIndexOf("/"));
                } else {
                    currentPath = "";
                }
            }
        }

        // A cached folder is shown at once and scrolled to position; an uncached one is fetched by
        // the activity with the saved sort mode.
        if (app.getMyFileMap().get(currentFolderId) != null) {
            fileList.clear();
            fileList.addAll(app.getMyFileMap().get(currentFolderId));
            // 模拟点击事件后需要考虑排序方式
            if (activity.sortPrefs.getInt("sortme", 0) == 0) {
                activity.sortByCreateTime(fileList);
            } else {
                activity.sortByName(fileList);
            }
            adapter.notifyDataSetChanged();
            listView.setSelection(position);
        } else {
            // 跳转上级目录时该列表已经被修改过，需要重新获取
            activity.loadFileList(currentFolderId, activity.sortPrefs.getInt("sortme", 0));
        }
    }

    /**
     * 显示上传操作界面，供外部引用的方法
     */
    @Override
    public void onTipClick(MyFileInfo myFile) {
        showOperatePopup(myFile);
    }

    /**
     * 点击暂停上传或者继续上传
     */
    @Override
    public void onUploadClick(MyFileInfo myFileInfo, View uploadView) {
        // The current label picks the action. The label written while uploading stops the task and
        // sets status 3. Any other label sets status 2 and sends a fresh notification, so the
        // server's reply decides where the transfer restarts.
        TextView uploadText = (TextView) uploadView;
        String text = uploadText.getText().toString();
        if (text.equals("\u6682\u505c\u4e0a\u4f20")) {
            myFileInfo.setUploadStatus(3);
            uploadText.setText("\u7ee7\u7eed\u4e0a\u4f20");
            stopUpload(myFileInfo.getId());// 暂停上传，销毁线程实例
        } else {
            myFileInfo.setUploadStatus(2);
            uploadText.setText("\u6682\u505c\u4e0a\u4f20");
            adapter.notifyDataSetChanged();
            // A fresh one-item list, so the connect listener in uploadFiles iterates a list
            // nothing else touches.
            List<MyFileInfo> list = new ArrayList<>();

            list.add(myFileInfo);
            uploadFiles(list);
        }
    }

    @Override
    public void onResult(Object result) {
        // Every result is a FileUploadBase; its cmd decides which subtype the object is cast to.
        MyFileInfo fileInfo = null;
        // 当前通信的命令号
        FileUploadBase base = (FileUploadBase) result;
        switch (base.getCmd()) {
            case 21://上传通知响应
                FileUploadNotificationResp notificationResp = (FileUploadNotificationResp) result;
                Logger.debug(TAG, "\u6587\u4ef6\u4e0a\u4f20\u901a\u77e5\u54cd\u5e94\uff1a" + notificationResp);
                // Matches the reply to its request by seq. Removing the entry also disarms the 30
                // second timeout, which acts only while the entry exists; a reply arriving after
                // the timeout finds nothing and is ignored.
                if (YunFileFragmentActivity.fileInfoByKey.containsKey(notificationResp.getSeq())) {
                    fileInfo = YunFileFragmentActivity.fileInfoByKey.remove(notificationResp
                            .getSeq());
                }
                if (fileInfo == null) {
                    break;
                }
                // On result 0 the server assigns the file id. The file is stored under that id so
                // cmd 23 replies can find it. A task starts only if none runs for that id yet,
                // beginning at the position the server returned and using the current sender.
                if (notificationResp.getResult() == 0) {//申请上传成功
                    fileInfo.setId(notificationResp.getFileId());
                    YunFileFragmentActivity.fileInfoByFileId.put(notificationResp.getFileId(), fileInfo);
                    if (YunFileFragmentActivity.taskMap != null) {
                        if (YunFileFragmentActivity.taskMap
                                .get(notificationResp.getFileId()) == null) {
                            FileCheckTask cTask = new FileCheckTask(fileInfo,
                                    notificationResp.getPosition(), context, uiHandler,
                                    YunFileFragmentActivity.netTaskMap.get(app.getManagerKey()),
                                    YunFileFragmentActivity.taskMap, notificationResp.getContactId());
                            YunFileFragmentActivity.taskMap.put(notificationResp.getFileId(),
                                    cTask);
                            BackgroundExecutor.execute(cTask);// 开启上传线程
                        }
                    }
                    // 移除Key的HashMap
                    YunFileFragmentActivity.pathList.remove("" + notificationResp.getSeq());

                    // The file row and the upload record are written only once per server file id,
                    // so a resumed upload doesn't duplicate them.
                    if (!uploadDb.hasFileInfo(notificationResp.getFileId())) {
                        uploadDb.insertFileInfo(fileInfo, 0);
                    }
                    if (!uploadDb.hasUploadRecord(notificationResp.getFileId())) {
                        uploadDb.insertUploadRecord(notificationResp.getFileId(), fileInfo.getClientFileUrl());
                    }
                } else {
                    // A rejected notification marks the file stopped, clears its pending entry,
                    // and through removeUploadById shows the resume label and stops any task for
                    // that id.
                    fileInfo.setUploadStatus(3);
                    YunFileFragmentActivity.pathList.remove("" + notificationResp.getSeq());
                    removeUploadById(notificationResp.getFileId());
                    if (notificationResp.getResult() == 46) {//云盘空间已达到上限
                        // the answer comes on the connection's thread: the toast goes to the UI thread
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "\u8d35\u516c\u53f8\u7684\u4e91\u76d8\u7a7a\u95f4\u5df2\u8fbe\u5230\u4e0a\u9650\uff0c\u8bf7\u8054\u7cfb\u670d\u52a1\u63d0\u4f9b\u5546", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                break;
            // One reply arrives per chunk the task sends; the task waits between chunks for this
            // reply.
            case 23: {// 文件上传响应
                FileUploadResp fileUploadResp = (FileUploadResp) result;
                Logger.debug(TAG, "\u6587\u4ef6\u4e0a\u4f20\u54cd\u5e94\uff1a" + fileUploadResp);
                // 这个文件是用户添加的文件，在执行上传时在文件链表加入
                MyFileInfo uploadFile = YunFileFragmentActivity.fileInfoByFileId
                        .get(fileUploadResp.getFileId());
                if (fileUploadResp.getResult() == 0) {
                    if (YunFileFragmentActivity.taskMap.get(fileUploadResp.getFileId()) != null) {
                        // 当前一段上传成功，通知下一轮的上传分包动作
                        synchronized (YunFileFragmentActivity.taskMap.get(fileUploadResp.getFileId())) {
                            YunFileFragmentActivity.taskMap.get(fileUploadResp.getFileId()).notify();
                            // 当前已上传记录位置大与等与上传文件长度，则已上传完毕，否则继续
                            if (uploadFile.getPosition() >= uploadFile.getFileLength()) {
                                // 设为上传完成
                                uploadFile.setUploadStatus(1);
                                YunFileFragmentActivity.taskMap.remove(fileUploadResp.getFileId());
                                // The completion is drawn by posting progress 100 as message 1, so
                                // the change happens on the UI thread.
                                Message message = uiHandler.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putLong("fileId", fileUploadResp.getFileId());
                                bundle.putInt("progress", 100);
                                message.what = 1;
                                message.setData(bundle);
                                uiHandler.sendMessage(message);// 通知UI主线程显示上传进度

                                // 上传成功后，更新动态记录
                                int dynamicId = uploadDb.getFileDynamicId(uploadFile.getId());
                                if (dynamicId > 0) {
                                    // 设置文件上传完成
                                    uploadDb.updateUploadFinish(uploadFile.getId(), 1);
                                    // 统计动态已传完文件数
                                    int completeNum = uploadDb.countFinishedFiles(dynamicId);
                                    uploadDb.updateFileDynamic(dynamicId, completeNum, OfficeTextUtil.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
                                    Intent dynamicRecordIntent = new Intent("com.melbevex.gx.ipioffice.action_flush_file_dynamic");
                                    context.sendBroadcast(dynamicRecordIntent);
                                }
                                releaseClientIfIdle();
                            }
                        }
                    }
                } else {
                    // A rejected chunk marks the file stopped and tears down its task with a case
                    // 2 message.
                    uploadFile.setUploadStatus(3);
                    removeUploadById(fileUploadResp.getFileId());
                }
            }
            break;
        }
    }

    /**
     * Sets stopped on each task in taskMap and wakes it. It then drops the seq from pathList,
     * releases the sender if idle, and posts message 4 so the row identified by seq shows the
     * retry state.
     */
    private void removeUploadBySeq(int seq) {
        if (YunFileFragmentActivity.taskMap.size() > 0) {
            for (FileCheckTask t : YunFileFragmentActivity.taskMap.values()) {
                t.setStopped(true);
                synchronized (t) {
                    t.notify();// 退出当前循环
                }
            }
        }

        YunFileFragmentActivity.pathList.remove(seq + "");
        releaseClientIfIdle();

        Message message = uiHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("seq", seq);
        message.what = 4;
        message.setData(bundle);
        uiHandler.sendMessage(message);
    }

    /**
     * 删除上传的线程 在网络异常情况使用
     */
    private void removeUploadById(long fileId) {
        // The case 2 message is queued before the task is stopped and removed; the handler runs
        // later on the UI thread.
        Message message = uiHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putLong("fileId", fileId);
        message.what = 2;
        message.setData(bundle);
        uiHandler.sendMessage(message);// 通知UI主线程更改上传进度控件

        if (YunFileFragmentActivity.taskMap.get(fileId) != null) {
            // 销毁current task，退出上传文件动作
            YunFileFragmentActivity.taskMap.get(fileId).setStopped(true);
            synchronized (YunFileFragmentActivity.taskMap.get(fileId)) {
                YunFileFragmentActivity.taskMap.get(fileId).notify();// 退出当前循环
            }
            YunFileFragmentActivity.taskMap.remove(fileId);
        }
    }

    /**
     * 删除选中的文件，供外部引用的方法
     */
    public void deleteFiles(List<MyFileInfo> selectedFiles) {
        // The cache must hold a list for currentFolderId. Each file leaves both the shown list and
        // the cache, and its upload task, if any, is stopped.
        for (MyFileInfo myFileInfo : selectedFiles) {
            fileList.remove(myFileInfo);
            app.getMyFileMap().get(currentFolderId).remove(myFileInfo);

            // 删除文件的同时，暂停删除文件的上传
            stopUpload(myFileInfo.getId());
        }

        // The empty view is shown only for an emptied root folder; subfolders keep showing an
        // empty list.
        if (fileList.size() == 0 && currentFolderId == 0) {
            showEmptyView(true, "\u67e5\u8be2\u65e0\u6570\u636e");
        }
        setCheckMode(false);
    }

    /**
     * 停止文件上传，移除相关状态
     */
    private void stopUpload(long fileId) {
        // Setting the flag before notify lets the woken task thread see that it must exit its loop
        // instead of sending another chunk.
        if (YunFileFragmentActivity.taskMap.get(fileId) != null) {
            // 销毁current task，退出上传文件动作
            YunFileFragmentActivity.taskMap.get(fileId).setStopped(true);
            synchronized (YunFileFragmentActivity.taskMap.get(fileId)) {
                YunFileFragmentActivity.taskMap.get(fileId).notify();// 退出当前循环
            }
            // 移除task
            YunFileFragmentActivity.taskMap.remove(fileId);
        }
        // 当前用户已不存在等待耗时操作的上传文件，释放连接
        releaseClientIfIdle();
    }

    /**
     * 更新文件列表，外部引用的方法
     */
    public void updateList(List<MyFileInfo> newList, boolean isAddFile) {
        // New files are uploaded first and then placed in front of the existing rows. The caller's
        // list is mutated, e.g. new [c] with shown [a, b] becomes [c, a, b], and it also replaces
        // the cached folder listing.
        if (isAddFile) {// 是否为新添加的文件
            pendingUploads.clear();
            pendingUploads.addAll(newList);

            uploadFiles(pendingUploads);
            newList.addAll(fileList);
            fileList.clear();
            fileList.addAll(newList);
            // 同步缓存中当前目录的文件列表
            app.getMyFileMap().get(currentFolderId).clear();
            app.getMyFileMap().get(currentFolderId).addAll(newList);
        } else {
            // A plain reload replaces the shown list and leaves the cache as it is.
            fileList.clear();
            fileList.addAll(newList);
        }
        adapter.notifyDataSetChanged();
        if (isAddFile) {
            // 将新添加文件的列表置顶
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        }

        // 列表有数据时隐藏空视图
        if (fileList.size() > 0) {
            showEmptyView(false, "");
        }
    }

    /**
     * 设置复选框显隐，供外部引用的方法
     */
    public void setCheckMode(boolean isShow) {
        // Clears the check flag of every selected file before emptying the list, so no row stays
        // checked when the boxes reappear.
        for (MyFileInfo myFileInfo : selectedFiles) {
            myFileInfo.setCheck(false);
        }
        selectedFiles.clear();
        checkMode = isShow;
        adapter.setIsShowCheckbox(isShow);
    }

    /**
     * 当前界面无数据时显示界面，供外部引用的方法
     */
    public void showEmptyView(boolean isShow, String noDataTip) {
        // Needs the views from onCreateView; the list and the empty view are always swapped
        // together.
        if (isShow) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(noDataTip);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新列表，供外部引用的方法
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 新增文件
     */
    public void addFile(MyFileInfo file) {
        // New files go to the top of both the shown list and the cache; the empty view is hidden
        // only at the root, where deleteFiles shows it.
        fileList.add(0, file);
        adapter.notifyDataSetChanged();


        if (fileList.size() > 0 && currentFolderId == 0) {
            showEmptyView(false, "");
        }
        app.getMyFileMap().get(currentFolderId).add(0, file);
    }

    /**
     * 全选或全不选，供外部引用的方法
     */
    public void selectAll(boolean isSelect) {
        // Every row gets the check flag. selectedFiles receives all rows only if the permission
        // list contains 1102 as a whole comma-separated item: "1101,1102" becomes ",1101,1102,"
        // and matches, while "11020" does not. Without that item, rows show checked while
        // selectedFiles stays empty.
        for (MyFileInfo myFileInfo : fileList) {
            myFileInfo.setCheck(isSelect);
        }
        if (isSelect) {
            selectedFiles.clear();
            for (MyFileInfo info : fileList) {
                if (("," + app.getYunFilePermission() + ",").contains(",1102,")) {
                    selectedFiles.add(info);
                }
            }
        } else {
            selectedFiles.clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 剪切用到的方法，供外部引用的方法
     */
    public void removeSelected() {
        // Removes the selected files from the cache, then rebuilds the shown list from the cache.
        // The adapter is not notified here; refresh() does that.
        for (MyFileInfo myFileInfo : selectedFiles) {
            myFileInfo.setCheck(false);
            app.getMyFileMap().get(currentFolderId).remove(myFileInfo);
        }
        selectedFiles.clear();
        fileList.clear();
        fileList.addAll(app.getMyFileMap().get(currentFolderId));
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public long getCurrentFolderId() {
        return currentFolderId;
    }

    /**
     * Returns the live list, so changes made by the caller change this fragment's selection.
     */
    public ArrayList<MyFileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    public View getOperateView() {
        return operateView;
    }

    /**
     * 显示文件操作菜单
     */
    private void showOperatePopup(MyFileInfo file) {
        operateTarget = file;
        // The menu view is inflated once and reused. A file length of 0 marks a folder: the
        // attribute entry is hidden, and rename and move are shown for folders or for completed
        // uploads, each time the menu opens.
        if (operateView == null) {
            operateView = LayoutInflater.from(context).inflate(
                    R.layout.view_yunfile_operate, null);
            View gray = operateView.findViewById(R.id.view_gray);
            gray.setOnClickListener(this);

            // 重命名
            TextView renameText = (TextView) operateView
                    .findViewById(R.id.tv_rename);
            renameText.setOnClickListener(this);

            // 移动
            TextView moveText = (TextView) operateView
                    .findViewById(R.id.tv_move);
            moveText.setOnClickListener(this);

            // 删除
            TextView deleteText = (TextView) operateView
                    .findViewById(R.id.tv_delete);
            deleteText.setOnClickListener(this);

            // 属性
            TextView infoText = (TextView) operateView
                    .findViewById(R.id.tv_attribute);
            infoText.setOnClickListener(this);
        }
        // the reused menu shows the entries of the file it is opened for
        TextView infoText = (TextView) operateView.findViewById(R.id.tv_attribute);
        TextView renameText = (TextView) operateView.findViewById(R.id.tv_rename);
        TextView moveText = (TextView) operateView.findViewById(R.id.tv_move);
        if (file.getFileLength() == 0) {
            infoText.setVisibility(View.GONE);
        } else {
            infoText.setVisibility(View.VISIBLE);
        }

        if (file.getFileLength() == 0 || file.getUploadStatus() == 1) {
            renameText.setVisibility(View.VISIBLE);
            moveText.setVisibility(View.VISIBLE);
        } else {
            renameText.setVisibility(View.GONE);
            moveText.setVisibility(View.GONE);
        }
        // The menu is attached to the activity's main layout, and every branch of onClick detaches
        // it again.
        activity.getMainLayout().addView(operateView);
    }

    /**
     * 发起文件上传
     */
    private void uploadFiles(final List<MyFileInfo> files) {
        // One sender serves all uploads, found under the app's current manager key. When there is
        // none, a new one is created, the key is incremented and the sender is stored under the
        // new key, e.g. key 4 stores it under 5 and later calls find it there.
        FileTransactionSender sender = YunFileFragmentActivity.netTaskMap
                .get(app.getManagerKey());
        if (sender == null) {
            sender = createClient(app.getFileServerIp(),
                    app.getFileServerPort(), new FileTransactionSender.ConnectListener() {
                        @Override
                        public void onConnectFailed() {
                            // On connect failure each file of this call is marked stopped, and the
                            // toast and redraw run on the UI thread. The half-made sender is
                            // unregistered and disconnected so the next upload creates a fresh
                            // one.
                            for (MyFileInfo info : files) {
                                info.setUploadStatus(3);
                            }
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "\u8fde\u63a5\u6587\u4ef6\u670d\u52a1\u5668\u5931\u8d25", Toast.LENGTH_SHORT).show();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // 移除Key的HashMap
                            if (YunFileFragmentActivity.netTaskMap.get(app.getManagerKey()) != null) {
                                YunFileFragmentActivity.netTaskMap.remove(
                                        app.getManagerKey()).disconnect();
                            }
                        }

                        @Override
                        public void onConnected(final FileTransactionSender sender) {
                            // 将任务加入到线程中执行
                            for (final MyFileInfo uploadFile : files) {
                                ThreadUtil.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        startUpload(sender, uploadFile);
                                    }
                                });
                            }
                        }
                    });
            app.setManagerKey(app.getManagerKey() + 1);
            YunFileFragmentActivity.netTaskMap.put(app.getManagerKey(),
                    sender);
        } else {
            // 将任务加入到线程中执行
            for (final MyFileInfo uploadFile : files) {
                // Here the sender is looked up when the runnable runs, not when it is queued.
                ThreadUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        startUpload(YunFileFragmentActivity.netTaskMap
                                        .get(app.getManagerKey()),
                                uploadFile);
                    }
                });
            }
        }
    }

    /**
     * 启动上传流程
     *
     * @param client   上传客户端
     * @param fileInfo 文件信息
     */
    private void startUpload(final FileTransactionSender client,
                             final MyFileInfo fileInfo) {
        // Builds the cmd 20 request; the seq from SequenceGenerator pairs the request with its cmd
        // 21 reply.
        FileUploadNotificationReq notificationReq = new FileUploadNotificationReq();
        notificationReq.setCmd(20);
        notificationReq.setSeq(SequenceGenerator.getInstance().nextId());// 设置消息序号
        notificationReq.seteId((int) app.getEntId());
        notificationReq.setFileId(fileInfo.getId());
        notificationReq.setFileLength(fileInfo.getFileLength());
        // The server path is the folder URL plus the name, or the name alone when there is no
        // folder URL, e.g. "docs" and "a.txt" give "docs/a.txt".
        if (OfficeTextUtil.isEmpty(fileInfo.getFileUrl())) {
            notificationReq.setFileUrl(fileInfo.getFileName());
        } else {
            notificationReq.setFileUrl(fileInfo.getFileUrl() + "/"
                    + fileInfo.getFileName());
        }

        notificationReq.setFilePath(fileInfo.getClientFileUrl());
        notificationReq.setContactId(MainApplication.contactId);
        // The parent is the folder shown when this runs on the worker thread, not necessarily when
        // the user added the file.
        notificationReq.setParentId(currentFolderId);
        notificationReq.setSaveType(0);
        // 将客户端消息序号和对应的上传文件登记起来
        fileInfo.setSeq(notificationReq.getSeq());
        try {
            // 加入到文件链表中，保存此时的文件信息对象 (before sending: a quick answer must find it)
            YunFileFragmentActivity.pathList.add(fileInfo.getSeq() + "");
            YunFileFragmentActivity.fileInfoByKey.put(notificationReq.getSeq(), fileInfo);
            client.sendFileUploadNotification(notificationReq);

            // 设定定时器，单位：毫秒
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (YunFileFragmentActivity.fileInfoByKey.containsKey(fileInfo.getSeq())) {
                        YunFileFragmentActivity.fileInfoByKey.remove(fileInfo.getSeq());
                        YunFileFragmentActivity.pathList.remove(fileInfo.getSeq() + "");
                        releaseClientIfIdle();
                        fileInfo.setUploadStatus(3);
                        Message message = uiHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putInt("seq", fileInfo.getSeq());
                        message.what = 4;
                        message.setData(bundle);
                        uiHandler.sendMessage(message);
                    }
                }
            }, 30000);
            Logger.debug(TAG, "\u53d1\u9001\u4e0a\u4f20\u901a\u77e5\uff1a" + notificationReq);
        } catch (ConnectionClosedException e) {
            // A failed send is treated like a rejected notification that has no server id yet, so
            // the cleanup goes by seq.
            fileInfo.setUploadStatus(3);
            removeUploadBySeq(fileInfo.getSeq());
            Logger.error(TAG, "\u4e0a\u4f20\u63e1\u624b\u5931\u8d25\uff1a"+e);
        } catch (IOException e) {
            fileInfo.setUploadStatus(3);
            removeUploadBySeq(fileInfo.getSeq());
            Logger.error(TAG, "\u4e0a\u4f20\u63e1\u624b\u5931\u8d25\uff1a"+e);
        } catch (IllegalStateException e) {
            // the screen was closed while connecting and its timer cancelled: the answer settles it
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before onCreateView, which binds the adapter it creates; the handler
        // exists before any upload can start.
        super.onCreate(savedInstanceState);
        initData();
        initHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling discards pending notification timeouts; replies that arrive later are still
        // handled by onResult.
        timer.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the static adapter from initData is bound here.
        View view = inflater.inflate(R.layout.fragment_my_file, null);
        listView = (ListView) view.findViewById(R.id.lv_my_file);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        emptyView = (TextView) view.findViewById(R.id.tv_no_data);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each branch first removes the menu overlay; the gray backdrop only closes it.
        switch (v.getId()) {
            case R.id.view_gray:
                activity.getMainLayout().removeView(operateView);
                break;
            case R.id.tv_rename:
                activity.getMainLayout().removeView(operateView);
                activity.showRenameDialog(currentPath, operateTarget,
                        currentFolderId);
                break;
            case R.id.tv_move:
                activity.getMainLayout().removeView(operateView);
                // Move and delete replace the selection with the single menu target so the
                // activity acts on that file alone.
                selectedFiles.clear();
                selectedFiles.add(operateTarget);
                activity.moveFiles();
                break;
            case R.id.tv_delete:
                activity.getMainLayout().removeView(operateView);
                selectedFiles.clear();
                selectedFiles.add(operateTarget);
                activity.checkPasswordAndDelete(selectedFiles);
                break;
            case R.id.tv_attribute:
                activity.getMainLayout().removeView(operateView);
                activity.showFileInfo(operateTarget);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A visible checkbox means selection mode. The check flag becomes the opposite of the box
        // state before the click, and the box and selectedFiles follow.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select_move);
        MyFileInfo myFile = fileList.get(position);
        if (checkBox.getVisibility() == View.VISIBLE) {
            myFile.setCheck(!checkBox.isChecked());
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                selectedFiles.remove(myFile);
            } else {
                checkBox.setChecked(true);
                selectedFiles.add(myFile);
            }
        } else {
            // A file length of 0 marks a folder. Opening one extends each chain, e.g. ids "0" with
            // folder 17 at position 3 gives "0-17", positions "0-3", and an empty path becomes the
            // folder's name.
            if (myFile.getFileLength() == 0) {
                currentFolderId = myFile.getId();
                pathIds = pathIds + "-" + currentFolderId;
                pathPositions = pathPositions + "-" + position;
                pathNames = pathNames + "-" + myFile.getFileName();
                if (OfficeTextUtil.isEmpty(currentPath)) {
                    currentPath = myFile.getFileName();
                } else {
                    currentPath = currentPath + "/" + myFile.getFileName();
                }

                // A cached folder listing is shown at once; otherwise the activity loads it with
                // the saved sort mode.
                if (app.getMyFileMap().containsKey(myFile.getId())) {
                    fileList.clear();
                    fileList.addAll(app.getMyFileMap().get(myFile.getId()));
                    adapter.notifyDataSetChanged();
                } else {
                    activity.loadFileList(myFile.getId(), activity.sortPrefs.getInt("sortme", 0));
                }
                activity.setTitleText(myFile.getFileName());
            } else {
                // For type 9 from FileUtils.getFileType, a copy present at the recorded local path
                // opens the activity's file menu. Every other case opens YunFileDetailActivity.
                if (FileUtils.getFileType(myFile.getFileName()) == 9) {
                    if (OfficeTextUtil.isNotBlank(myFile.getClientFileUrl())) {
                        File file = new File(myFile.getClientFileUrl());
                        if (file.exists()) {
                            activity.showFileMenu(myFile);
                        } else {
                            // The detail screen receives the file, the current folder id, save
                            // type 0, and the display path: the root label alone or the root label
                            // plus "/" and currentPath.
                            Intent intent = new Intent();
                            intent.putExtra("fileInfo", myFile);
                            intent.putExtra("fileId", currentFolderId);
                            intent.putExtra("saveType", 0);
                            if (OfficeTextUtil.isEmpty(currentPath)) {
                                intent.putExtra("fileUrl", "\u6211\u7684\u6587\u4ef6");
                            } else {
                                intent.putExtra("fileUrl", "\u6211\u7684\u6587\u4ef6" + "/" + currentPath);
                            }
                            intent.setClass(context, YunFileDetailActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("fileInfo", myFile);
                        intent.putExtra("fileId", currentFolderId);
                        intent.putExtra("saveType", 0);
                        if (OfficeTextUtil.isEmpty(currentPath)) {
                            intent.putExtra("fileUrl", "\u6211\u7684\u6587\u4ef6");
                        } else {
                            intent.putExtra("fileUrl", "\u6211\u7684\u6587\u4ef6" + "/" + currentPath);
                        }
                        intent.setClass(context, YunFileDetailActivity.class);
                        startActivity(intent);
                    }

                } else {
                    // 跳转到文件内容显示界面
                    Intent intent = new Intent();
                    intent.putExtra("fileInfo", myFile);
                    intent.putExtra("fileId", currentFolderId);
                    intent.putExtra("saveType", 0);
                    if (OfficeTextUtil.isEmpty(currentPath)) {
                        intent.putExtra("fileUrl", "\u6211\u7684\u6587\u4ef6");
                    } else {
                        intent.putExtra("fileUrl", "\u6211\u7684\u6587\u4ef6" + "/" + currentPath);
                    }
                    intent.setClass(context, YunFileDetailActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Returning true consumes the long press, so no item click follows it; in check mode
        // nothing opens.
        if (!checkMode) {
            showOperatePopup(fileList.get(position));
        }
        return true;
    }

    /**
     * 通过消息序号查找list中对应位置对象的ListItem绑定的View
     */
    private View findViewBySeq(int seq) {
        // An adapter position becomes a child index by subtracting the first visible position,
        // e.g. row 12 with row 10 first gives child 2. getChildAt returns null for rows not laid
        // out.
        int num = fileList.size();
        for (int i = 0; i < num; i++) {
            if (fileList.get(i).getSeq() == seq) {
                return listView.getChildAt(i
                        - listView.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /**
     * 通过ID查找list中对应位置对象的ListItem绑定的View
     */
    private View findItemViewById(long id) {
        // Same mapping as findViewBySeq, keyed by file id; returns null for off-screen rows or
        // unknown ids.
        int num = fileList.size();
        for (int i = 0; i < num; i++) {
            if (fileList.get(i).getId() == id) {
                return listView.getChildAt(i
                        - listView.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /**
     * 根据文件ID查找文件实例
     */
    private MyFileInfo findFileById(long id) {
        // Searches every cached folder, not just the shown one, so status changes reach a file
        // while another folder is on screen; the loop variable shadows the static fileList.
        Collection<List<MyFileInfo>> list = app.getMyFileMap().values();
        for (List<MyFileInfo> fileList : list) {
            for (MyFileInfo file : fileList) {
                if (file.getId() == id) {
                    return file;
                }
            }
        }
        return null;
    }
}
