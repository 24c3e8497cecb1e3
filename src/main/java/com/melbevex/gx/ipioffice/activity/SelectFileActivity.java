/*
 * Lets the user pick items from one of several categories (installed apps, media, pictures,
 * documents, or any file browsed from the external storage root) and returns the picks to the
 * caller in an Intent extra. onCreate runs initData before initViews, because the adapters are
 * handed lists that initData creates. initData builds the app list on the UI thread and starts
 * three worker tasks for media, pictures and documents. Each task posts a message, and
 * MessageHandler fills the view only if that category is still checked. The categories share
 * displayList and selectedPictures, the browse-all mode keeps its own selectedFiles, and sendType
 * decides which list returnResult sends and how the back key behaves.
 */
package com.melbevex.gx.ipioffice.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.AllFileForSendAdapter;
import com.melbevex.gx.ipioffice.adapter.FileForSendAdapter;
import com.melbevex.gx.ipioffice.adapter.PictureForSendAdapter;
import com.melbevex.gx.ipioffice.base.BaseActivity;
import com.melbevex.gx.ipioffice.constants.Constants;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.BitmapUtils;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.gx.ipioffice.util.ThreadUtil;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initData, so it is bound to the UI thread's looper. The worker loaders post to
     * it, and onDestroy removes its pending 1001–1003 messages.
     */
    private Handler messageHandler;
    /**
     * Holds 0 until the radio group reports a check. 0 matches no radio id, so until then
     * updateConfirmButton and returnResult fall to the selectedPictures branch.
     */
    private int sendType;// 当前选中的文件类型(单选按钮id)
    /**
     * Stays null when external storage is not mounted. In that case initData skips loadDirectory,
     * and collectFiles returns at once on the empty path.
     */
    private String rootPath;
    private Button confirmButton;
    private ProgressBar progressBar;
    /**
     * displayList is the one list that both fileAdapter and pictureAdapter read, and showList
     * copies a category into it. mediaList, pictureList and docList stay null until their worker
     * finishes, and the radio listener checks for that null to decide whether to show the progress
     * bar.
     */
    private List<FileInfoForSend> displayList, appList, mediaList, docList, pictureList, currentDirFiles;
    // 存放选中的文件、图片
    private ArrayList<FileInfoForSend> selectedPictures, selectedFiles;
    private ListView fileListView, currentPathListView;
    private GridView pictureGridView;
    private FileForSendAdapter fileAdapter;
    /**
     * Null until a folder is opened. onKeyDown treats null, or a value equal to rootPath, as the
     * top level and lets back leave the screen.
     */
    private String currentPath;
    private AllFileForSendAdapter allFileAdapter;
    private PictureForSendAdapter pictureAdapter;
    private RelativeLayout allFileLayout;
    private TextView currentPathView;
    /**
     * Kept in a field so the anonymous listener callbacks can dismiss the same dialog they belong
     * to.
     */
    private OkCancelDialog wifiDialog;

    /**
     * 文件过滤器(不显示隐藏文件)
     */
    public FilenameFilter fileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File directory, String filename) {
            // Names starting with a dot are skipped both when listing a single folder and during
            // the recursive document scan.
            return !filename.startsWith(".");
        }
    };

    /**
     * 获取专辑封面的Uri
     */
    private String getAlbumArt(int album_id, Context context) {
        String mUriAlbums = "content://media/external/audio/albums";
        String[] projection = {"album_art"};
        String albumArt = null;
        // Appends the album id to the albums content URI (album 7 gives .../albums/7) and projects
        // only the album_art column.
        Cursor cur = context.getContentResolver().query(Uri.parse(mUriAlbums + "/" + Integer.toString(album_id)),
                projection, null, null, null);
        if (cur != null) {
            if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
                // Only the first row is read. The method returns null when the cursor is null or
                // has no rows or columns.
                cur.moveToNext();
                albumArt = cur.getString(0);
            }
            cur.close();
        }
        return albumArt;
    }

    /**
     * The adapters receive displayList and currentDirFiles by reference, so this must run after
     * initData. Later clear/addAll calls on those lists, followed by notifyDataSetChanged, are
     * what refresh the views.
     */
    private void initViews() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        // The confirm label starts with a count of 0, matching the empty selection lists.
        confirmButton.setText(getString(R.string.file_send_confirm, 0));
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // 单选按钮监听
        RadioGroup typeGroup = (RadioGroup) findViewById(R.id.group_send_type);
        typeGroup.setOnCheckedChangeListener(new RadioCheckListener());

        fileListView = (ListView) findViewById(R.id.listview);
        fileAdapter = new FileForSendAdapter(context, displayList);
        fileListView.setAdapter(fileAdapter);
        fileListView.setOnItemClickListener(new FileItemClickListener());

        pictureGridView = (GridView) findViewById(R.id.gridview);
        // The grid shares displayList with fileAdapter. Only visibility decides which of the two
        // the user sees.
        pictureAdapter = new PictureForSendAdapter(context, displayList, 0);
        pictureGridView.setAdapter(pictureAdapter);
        pictureGridView.setOnItemClickListener(new PictureItemClickListener());
        // The two true flags pause the grid adapter's image loader both while scrolling and while
        // flinging.
        pictureGridView.setOnScrollListener(new PauseOnScrollListener(pictureAdapter.getImageLoader(), true, true));

        allFileLayout = (RelativeLayout) findViewById(R.id.layout_all_file);
        currentPathView = (TextView) findViewById(R.id.tv_current_path);
        currentPathListView = (ListView) findViewById(R.id.listview_current_path_file);
        allFileAdapter = new AllFileForSendAdapter(context, currentDirFiles);
        currentPathListView.setAdapter(allFileAdapter);
        currentPathListView.setOnItemClickListener(new AllFileItemClickListener());
    }

    /**
     * Rebuilds currentDirFiles in place from the readable, non-empty, non-hidden entries of path
     * and sorts them by FileInfoForSend's natural order. It then re-flags entries that match
     * selectedFiles, so picks survive leaving a folder and coming back.
     */
    private void loadDirectory(String path) {
        // 清空集合
        currentDirFiles.clear();
        File directory = new File(path);
        File[] subFiles = directory.listFiles(fileFilter);
        if (subFiles != null) {
            for (File subFile : subFiles) {
                if (subFile.canRead() && subFile.length() != 0) {
                    FileInfoForSend info = new FileInfoForSend();
                    info.fileName = subFile.getName();
                    // Each entry starts as a folder and is switched to a file only when isFile is
                    // true, so size and date are filled for files alone.
                    info.isDir = true;
                    info.filePath = subFile.getPath();
                    if (subFile.isFile()) {
                        info.fileSize = subFile.length();
                        info.fileDate = OfficeTextUtil.formatTimestamp(subFile.lastModified(), "yyyy-MM-dd HH:mm");
                        info.isDir = false;
                    }
                    currentDirFiles.add(info);
                }

            }
        }
        Collections.sort(currentDirFiles);
        // 每次进入文件夹时,将已经选中的文件设置为选中状态.
        int currentCount = currentDirFiles.size();
        int selectedCount = selectedFiles.size();
        // A match needs both name and path to be equal. The cost is entries × selections, and
        // selectedFiles is capped at 3 by its click listener.
        for (int i = 0; i < currentCount; i++) {
            for (int j = 0; j < selectedCount; j++) {
                if (selectedFiles.get(j).fileName.equals(currentDirFiles.get(i).fileName)
                        && selectedFiles.get(j).filePath.equals(currentDirFiles.get(i).filePath)) {
                    currentDirFiles.get(i).isSelected = true;
                }
            }
        }
    }

    /***
     * 递归遍历所有文件，且除去空文件
     * 
     * @param path 文件路径
     * @param parent 父类
     * @param fileList 存储集合
     */
    private void collectFiles(String path, FileInfoForSend parent, List<FileInfoForSend> fileList) {
        // An empty path, as when rootPath was never set, ends the walk without touching fileList.
        if (OfficeTextUtil.isEmpty(path)) {
            return;
        }
        File temp = new File(path);
        File[] childs = temp.listFiles(fileFilter);
        if (childs != null) {
            int count = childs.length;
            File child = null;
            FileInfoForSend info = parent;
            for (int i = 0; i < count; i++) {
                child = childs[i];
                if (child.isFile() && child.length() != 0) {
                    if (FileUtils.endsWithAny(child.getName(), Constants.FileExtensions.documentExtensions)) {
                        info = new FileInfoForSend();
                        info.fileName = child.getName();
                        info.filePath = child.getPath();
                        // The icon is chosen from the file name's extension by FileUtils.
                        info.fileLogo = getResources().getDrawable(FileUtils.getDefaultIconRes(child.getName()));
                        info.fileSize = child.length();
                        info.fileDate = OfficeTextUtil.formatTimestamp(child.lastModified(), "yyyy-MM-dd HH:mm");
                        info.isDir = false;
                        fileList.add(info);
                    }
                }
                else if (child.isDirectory()) {
                    collectFiles(child.getPath(), info, fileList);
                }
            }
        }
    }

    /**
     * 释放Bitmap
     */
    private void recycleLogos(List<FileInfoForSend> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int count = list.size();
        FileInfoForSend item = null;
        for (int i = 0; i < count; i++) {
            item = list.get(i);
            if (item.fileLogo != null) {
                ((BitmapDrawable) item.fileLogo).getBitmap().recycle();
            }
        }

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Created on the UI thread inside onCreate, so handleMessage runs on that thread and may
        // touch the views.
        messageHandler = new MessageHandler(this);

        if (StorageUtil.isExternalStorageMounted()) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath().trim();
        }

        displayList = new ArrayList<FileInfoForSend>();
        selectedPictures = new ArrayList<FileInfoForSend>();
        selectedFiles = new ArrayList<FileInfoForSend>();
        // Loaded synchronously so the app category, shown by default, already has data when the
        // views are built.
        appList = getAppList();
        // 默认显示应用列表
        displayList.addAll(appList);
        // 加载媒体列表
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                // 加载视频
                List<FileInfoForSend> audioList = getVideoList();
                // 加载音频
                audioList.addAll(getAudioList());
                // The field is assigned only after the whole list is built, and the message is
                // posted after that. The handler therefore sees a complete list.
                mediaList = audioList;
                Message msg = messageHandler.obtainMessage();
                // MessageHandler reads 1001 as media, 1002 as documents and 1003 as pictures.
                msg.what = 1001;
                messageHandler.sendMessage(msg);
            }
        });
        // 加载图片列表
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                pictureList = AppUtils.loadLocalImages(SelectFileActivity.this.context);
                Message msg = messageHandler.obtainMessage();
                msg.what = 1003;
                messageHandler.sendMessage(msg);
            }
        });
        // 加载文档列表
        ThreadUtil.execute(new Runnable() {

            @Override
            public void run() {
                docList = getDocList();
                Message msg = messageHandler.obtainMessage();
                msg.what = 1002;
                messageHandler.sendMessage(msg);
            }
        });
        // Must exist before loadDirectory below, which also reads selectedFiles created above.
        currentDirFiles = new ArrayList<FileInfoForSend>();
        // 加载根目录下的文件
        if (OfficeTextUtil.isNotBlank(rootPath)) {
            loadDirectory(rootPath);
        }
    }

    /**
     * Tolerates null because a category list is still null if its loader has not finished.
     */
    private <T> void clearList(List<T> params) {
        if (params != null) {
            params.clear();
        }
    }

    /**
     * 获取所有App
     */
    private List<FileInfoForSend> getAppList() {
        PackageManager manager = context.getPackageManager();
        List<ApplicationInfo> installedAppinfos = manager.getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        FileInfoForSend item = null;
        List<FileInfoForSend> resultList = new ArrayList<FileInfoForSend>();
        for (ApplicationInfo info : installedAppinfos) {
            // 剔除系统应用
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                continue;
            }
            item = new FileInfoForSend();
            // The display name is the app label with ".apk" added, while the path points at the
            // installed APK.
            item.fileName = (String) info.loadLabel(manager) + ".apk";
            item.filePath = info.sourceDir;
            item.fileLogo = info.loadIcon(manager);
            File file = new File(item.filePath);
            // Apps whose APK file is missing or empty are dropped.
            if (file.exists() && file.length() != 0) {
                item.fileDate = OfficeTextUtil.formatTimestamp(file.lastModified(), "yyyy-MM-dd HH:mm");
                item.fileSize = file.length();
                item.fileType = 1;
                resultList.add(item);
            }
        }
        return resultList;
    }

    /**
     * Copies a category into displayList and rebuilds selectedPictures from the isSelected flags,
     * so only the visible category's picks count. Example: pick 2 apps, switch to pictures and the
     * count becomes 0; switch back to apps and both apps return.
     */
    private void showList(List<FileInfoForSend> displayObjList) {
        displayList.clear();
        selectedPictures.clear();
        if (displayObjList != null) {
            displayList.addAll(displayObjList);
            int count = displayObjList.size();
            for (int i = 0; i < count; i++) {
                if (displayObjList.get(i).isSelected) {
                    selectedPictures.add(displayObjList.get(i));
                }
            }
        }
    }

    /**
     * 获取视频列表
     */
    private List<FileInfoForSend> getVideoList() {
        List<FileInfoForSend> fileList = new ArrayList<FileInfoForSend>();
        // 路径
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        // A null projection returns all columns. The id and the fixed positions 1 (path) and 2
        // (name) are then read from that cursor.
        Cursor cursor = resolver.query(videoUri, null, null, null, null);

        if (cursor != null) {
            FileInfoForSend item = null;
            long id = 0;
            while (cursor.moveToNext()) {
                item = new FileInfoForSend();
                id = cursor.getLong(cursor.getColumnIndex("_ID"));
                item.filePath = cursor.getString(1);
                File file = new File(item.filePath);
                // Missing or empty files are skipped before the thumbnail is fetched.
                if (!file.exists() || file.length() == 0) {
                    continue;
                }
                item.fileDate = OfficeTextUtil.formatTimestamp(file.lastModified(), "yyyy-MM-dd HH:mm");
                item.fileName = cursor.getString(2);// 名称
                item.fileSize = file.length();
                // A micro-size thumbnail is fetched for each video that passes the file check.
                item.fileLogo = BitmapUtils.bitmapToDrawable(MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
                        MediaStore.Video.Thumbnails.MICRO_KIND, null));
                item.fileType = 4;
                fileList.add(item);
            }
            cursor.close();
        }
        return fileList;
    }

    /**
     * 获取音乐列表
     */
    private List<FileInfoForSend> getAudioList() {
        List<FileInfoForSend> fileList = new ArrayList<FileInfoForSend>();
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID,
                        MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA,
                        MediaStore.Audio.AudioColumns.SIZE, MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                        MediaStore.Audio.Media.ALBUM_ID}, null, null, "title_key");
        if (cursor != null) {
            FileInfoForSend item = null;
            while (cursor.moveToNext()) {
                item = new FileInfoForSend();
                item.fileName = cursor.getString(4);
                item.filePath = cursor.getString(2);
                // Falls back to the default_music drawable when there is no album art path or the
                // file does not decode to a bitmap.
                String uri = getAlbumArt(cursor.getInt(5), context);
                if (OfficeTextUtil.isNotBlank(uri)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(uri);
                    if (bitmap == null) {
                        item.fileLogo = getResources().getDrawable(R.drawable.default_music);
                    }
                    else {
                        item.fileLogo = BitmapUtils.bitmapToDrawable(bitmap);
                    }
                }
                else {
                    item.fileLogo = getResources().getDrawable(R.drawable.default_music);
                }
                File file = new File(item.filePath);
                // 去除空文件
                if (!file.exists() || file.length() == 0) {
                    continue;
                }
                item.fileSize = file.length();
                item.fileDate = OfficeTextUtil.formatTimestamp(file.lastModified(), "yyyy-MM-dd HH:mm");
                item.fileType = 4;
                fileList.add(item);
            }
            cursor.close();
        }
        return fileList;
    }

    /**
     * 获取文档列表
     */
    private List<FileInfoForSend> getDocList() {
        // Runs on a worker thread. rootDir serves only as the starting parent for the recursive
        // walk from rootPath.
        ArrayList<FileInfoForSend> fileList = new ArrayList<FileInfoForSend>();
        FileInfoForSend rootDir = new FileInfoForSend();
        collectFiles(rootPath, rootDir, fileList);
        return fileList;
    }

    /**
     * 处理选中数据
     */
    private void returnResult() {
        Intent data = new Intent();
        // All-files mode sends selectedFiles. Every other category, including apps, media and
        // documents, sends selectedPictures.
        if (sendType == R.id.radio_all) {
            data.putExtra("data", selectedFiles);
        }
        else {
            data.putExtra("data", selectedPictures);
        }
        // The picks go back under the "data" extra with result code 200, and the screen closes.
        setResult(200, data);
        finish();
    }

    /**
     * 处理确认按钮
     */
    private void updateConfirmButton() {
        if (sendType == R.id.radio_all) {
            if (selectedFiles.size() > 0) {
                confirmButton.setEnabled(true);
            }
            else {
                confirmButton.setEnabled(false);
            }
            confirmButton.setText(getString(R.string.file_send_confirm, selectedFiles.size()));
        }
        else {
            if (selectedPictures.size() > 0) {
                confirmButton.setEnabled(true);
            }
            else {
                confirmButton.setEnabled(false);
            }
            confirmButton.setText(getString(R.string.file_send_confirm, selectedPictures.size()));
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel :
                finish();
                break;
            case R.id.btn_confirm :
                // A network type of -1 shows a toast and keeps the screen open, 0 returns the
                // result at once, and any other type asks first through OkCancelDialog.
                if (-1 == NetworkUtil.getNetworkType(context)) {
                    showShortToast("\u65e0\u7f51\u7edc,\u8bf7\u786e\u5b9a\u662f\u5426\u5df2\u6253\u5f00\u7f51\u7edc!");
                    break;
                }
                if (NetworkUtil.getNetworkType(context) == 0) {
                    returnResult();
                }
                else {
                    wifiDialog = new OkCancelDialog(context, "\u5f53\u524d\u975ewifi\u7f51\u7edc,\u786e\u5b9a\u7ee7\u7eed\u53d1\u9001\u6587\u4ef6?",
                            "\u786e\u5b9a", "\u53d6\u6d88");
                    wifiDialog.show();
                    // Confirm dismisses the dialog and returns the result. Cancel only dismisses
                    // it and leaves the selection as it was.
                    wifiDialog.setListener(new OkCancelDialog.OkCancelListener() {

                        @Override
                        public void onConfirm() {
                            wifiDialog.dismiss();
                            returnResult();

                        }

                        @Override
                        public void onCancel() {
                            wifiDialog.dismiss();
                        }
                    });
                }
                break;
            default :
                break;
        }
    }

    /**
     * 单选按钮监听器
     */
    private class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Stored first, because MessageHandler compares it when a loader finishes after the
            // switch.
            sendType = checkedId;
            switch (checkedId) {
                case R.id.radio_app :
                    showList(appList);
                    fileListView.setVisibility(View.VISIBLE);
                    pictureGridView.setVisibility(View.GONE);
                    allFileLayout.setVisibility(View.GONE);
                    break;
                case R.id.radio_picture :
                    fileListView.setVisibility(View.GONE);
                    allFileLayout.setVisibility(View.GONE);
                    // With the list not loaded yet, this shows the progress bar and returns early,
                    // skipping the shared refresh at the end. The loader's message then completes
                    // the switch.
                    if (pictureList == null) {
                        pictureGridView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    pictureGridView.setVisibility(View.VISIBLE);
                    showList(pictureList);
                    break;
                case R.id.radio_media :
                    pictureGridView.setVisibility(View.GONE);
                    allFileLayout.setVisibility(View.GONE);
                    if (mediaList == null) {
                        fileListView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    fileListView.setVisibility(View.VISIBLE);
                    showList(mediaList);
                    break;
                case R.id.radio_doc :
                    allFileLayout.setVisibility(View.GONE);
                    pictureGridView.setVisibility(View.GONE);
                    if (docList == null) {
                        fileListView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        return;
                    }
                    fileListView.setVisibility(View.VISIBLE);
                    showList(docList);
                    break;
                // All-files mode leaves displayList alone; it has its own adapter and its own
                // selectedFiles.
                case R.id.radio_all :
                    // 显示全部内容
                    allFileLayout.setVisibility(View.VISIBLE);
                    fileListView.setVisibility(View.GONE);
                    pictureGridView.setVisibility(View.GONE);
                    break;
                default :
                    break;
            }
            // 隐藏进度条
            progressBar.setVisibility(View.GONE);
            updateConfirmButton();
            // Both adapters are notified because they read the same displayList.
            fileAdapter.notifyDataSetChanged();
            pictureAdapter.notifyDataSetChanged();
            fileListView.setSelection(0);
        }

    }

    /**
     * 消息处理Handler
     */
    private static class MessageHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep a destroyed activity reachable.
         */
        private WeakReference<SelectFileActivity> activityRef;

        public MessageHandler(SelectFileActivity activity) {
            activityRef = new WeakReference<SelectFileActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SelectFileActivity ft = activityRef.get();
            // Once the activity has been collected, the message is ignored.
            if (ft != null) {
                switch (msg.what) {
                    // 处理媒体列表
                    case 1001 :
                        // Applies only if the user is still on this category. Otherwise the list
                        // waits in its field until the radio listener shows it on the next check.
                        if (ft.sendType == R.id.radio_media) {
                            ft.progressBar.setVisibility(View.GONE);
                            ft.fileListView.setVisibility(View.VISIBLE);
                            ft.pictureGridView.setVisibility(View.GONE);
                            ft.allFileLayout.setVisibility(View.GONE);
                            ft.showList(ft.mediaList);
                            ft.fileAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1003 :
                        if (ft.sendType == R.id.radio_picture) {
                            ft.progressBar.setVisibility(View.GONE);
                            ft.fileListView.setVisibility(View.GONE);
                            ft.allFileLayout.setVisibility(View.GONE);
                            ft.pictureGridView.setVisibility(View.VISIBLE);
                            ft.showList(ft.pictureList);
                            ft.pictureAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1002 :
                        if (ft.sendType == R.id.radio_doc) {
                            ft.progressBar.setVisibility(View.GONE);
                            ft.fileListView.setVisibility(View.VISIBLE);
                            ft.pictureGridView.setVisibility(View.GONE);
                            ft.allFileLayout.setVisibility(View.GONE);
                            ft.showList(ft.docList);
                            ft.fileAdapter.notifyDataSetChanged();
                        }
                        break;
                    default :
                        break;
                }
            }
        }
    }

    /**
     * 文件点击事件
     */
    private class FileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FileInfoForSend item = (FileInfoForSend) parent.getAdapter().getItem(position);
            // List categories allow at most 3 picks in selectedPictures. Deselecting still works
            // at the limit because the check requires the item to be unselected.
            if (selectedPictures.size() >= 3 && !item.isSelected) {
                showShortToast("\u4e00\u6b21\u6700\u591a\u53ea\u80fd\u53d1\u90013\u4e2a\u6587\u4ef6!");
                return;
            }
            item.isSelected = !item.isSelected;
            fileAdapter.notifyDataSetChanged();
            if (item.isSelected) {
                selectedPictures.add(item);
            }
            else {
                selectedPictures.remove(item);
            }
            updateConfirmButton();
        }
    }

    /**
     * 图片点击事件
     */
    private class PictureItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FileInfoForSend obj = (FileInfoForSend) parent.getAdapter().getItem(position);
            // The grid allows 5 pictures. It updates the tapped cell's checkbox and overlay
            // directly instead of refreshing the whole adapter.
            if (selectedPictures.size() >= 5 && !obj.isSelected) {
                showShortToast("\u4e00\u6b21\u6700\u591a\u53ea\u80fd\u53d1\u90015\u5f20\u56fe\u7247!");
                return;
            }
            obj.isSelected = !obj.isSelected;
            View overlayView = view.findViewById(R.id.view_overlay);
            ((CheckBox) view.findViewById(R.id.cb_pic_select)).setChecked(obj.isSelected);
            if (obj.isSelected) {
                overlayView.setVisibility(View.VISIBLE);
                selectedPictures.add(obj);
            }
            else {
                overlayView.setVisibility(View.GONE);
                selectedPictures.remove(obj);
            }
            updateConfirmButton();
        }

    }

    /**
     * 所有文件点击事件
     */
    private class AllFileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FileInfoForSend item = (FileInfoForSend) parent.getAdapter().getItem(position);
            // 判断是否是文件夹
            if (item.isDir) {
                // Opening a folder reloads currentDirFiles and shows its path relative to
                // rootPath. For example, root /storage/emulated/0 and folder
                // /storage/emulated/0/Download shows /Download.
                currentPath = item.filePath;
                loadDirectory(item.filePath);
                allFileAdapter.notifyDataSetChanged();
                currentPathListView.setSelection(0);
                currentPathView.setText(item.filePath.replace(rootPath, ""));// 显示当前路径
            }
            else {
                // 限制发送文件数量
                if (selectedFiles.size() >= 3 && !item.isSelected) {
                    showShortToast("\u4e00\u6b21\u6700\u591a\u53ea\u80fd\u53d1\u90013\u4e2a\u6587\u4ef6!");
                    return;
                }
                item.isSelected = !item.isSelected;
                CheckBox cbk = (CheckBox) view.findViewById(R.id.cb_file_select);
                cbk.setChecked(item.isSelected);
                if (item.isSelected) {
                    selectedFiles.add(item);
                }
                else {
                    selectedFiles.remove(item);
                }
                updateConfirmButton();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);
        // initData runs first so the lists exist before initViews hands them to the adapters.
        initData();
        initViews();
    }

    // 释放资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendType = 0;
        // Loader messages already queued are dropped so handleMessage does not work on a destroyed
        // screen.
        messageHandler.removeMessages(1001);
        messageHandler.removeMessages(1002);
        messageHandler.removeMessages(1003);
        clearList(displayList);
        clearList(appList);
        // Bitmap清理
        recycleLogos(appList);
        clearList(docList);
        clearList(mediaList);
        // Bitmap清理
        recycleLogos(mediaList);
        clearList(selectedPictures);
        clearList(pictureList);
        clearList(currentDirFiles);
        clearList(selectedFiles);
        // Requests a garbage collection after the lists are cleared.
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        // 全部文件类型,返回上一层
        if (sendType == R.id.radio_all && keyCode == KeyEvent.KEYCODE_BACK) {
            // At the top level, or before any folder was opened, back gets the default handling.
            if (OfficeTextUtil.isEmpty(currentPath) || currentPath.equalsIgnoreCase(rootPath)) {
                isConsume = super.onKeyDown(keyCode, event);
            }
            else {
                // The parent is found by cutting at the last separator, e.g.
                // /storage/emulated/0/Download/a becomes /storage/emulated/0/Download.
                int lastSprt = currentPath.lastIndexOf(File.separator);
                String parentPath = currentPath.substring(0, lastSprt);
                loadDirectory(parentPath);
                allFileAdapter.notifyDataSetChanged();
                isConsume = true;
                currentPathListView.setSelection(0);
                currentPathView.setText(parentPath.replace(rootPath, ""));// 显示当前路径
                // Updated after the reload so the next back press climbs one level further.
                currentPath = parentPath;
            }
        }
        else {
            isConsume = super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }
}
