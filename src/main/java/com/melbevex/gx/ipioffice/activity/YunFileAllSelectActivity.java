/*
 * Lets the user browse external storage, pick up to nine files and return them to the caller.
 * loadDirectory rebuilds currentFiles for one directory. It filters out hidden names, keeps
 * readable non-empty entries and sorts them, puts a "返回上一级" row first outside the root, and
 * re-checks rows matching earlier picks. Taps on that row or on folders, and the Back key, move
 * currentPath and reload; taps on files toggle them in selectedFiles, which survives directory
 * changes. onCreate must call initData before initViews, because initViews hands the adapter built
 * in initData to the list.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.YunFileAllSelectAdapter;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YunFileAllSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context = this;

    private ListView fileList; // 文件列表
    private TextView confirmText; // 确定按钮
    private List<FileInfoForSend> currentFiles; // 文件列表的数据源
    private ArrayList<FileInfoForSend> selectedFiles; // 当前选中的文件数据源
    private YunFileAllSelectAdapter fileAdapter; // 自定义适配器
    private String rootPath; // 根目录
    /**
     * Stays null until the user first enters a folder; after that each move keeps it pointing at
     * the directory on screen.
     */
    private String currentPath; // 当前所在目录的路径

    /**
     * 文件过滤器,不可见文件，文件名以"."开头
     */
    private FilenameFilter visibleFileFilter = new FilenameFilter() {
        // Rejects names beginning with a dot, so entries such as .thumbnails never appear.
        public boolean accept(File dir, String filename) {
            return !filename.startsWith(".");
        }
    };

    private void initViews() {
        ImageView backImage = (ImageView) findViewById(R.id.img_activity_left);
        backImage.setOnClickListener(this);

        RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
        leftLayout.setOnClickListener(this);

        confirmText = (TextView) findViewById(R.id.tv_activity_right);
        confirmText.setText("确定(0/9)");
        confirmText.setOnClickListener(this);

        fileList = (ListView) findViewById(R.id.lv_all_file);
        fileList.setAdapter(fileAdapter);
        fileList.setOnItemClickListener(this);

    }

    /**
     * 加载指定文件夹下的全部文件信息
     *
     * @param path
     */
    private void loadDirectory(String path) {
        if (OfficeTextUtil.isNotBlank(path)) {
            // The list is cleared and refilled in place rather than replaced; after a reload,
            // callers call notifyDataSetChanged on the adapter.
            currentFiles.clear();

            // 列出该级目录下所有文件列表
            File[] files = (new File(path)).listFiles(visibleFileFilter);

            // listFiles returns null when the path is not a readable directory, and that case
            // becomes an empty loop. The readable and non-zero-length test below applies to
            // folders as well as files.
            for (File file : files == null ? new File[0] : files) {
                // 只显示可读且非空的文件
                if (file.canRead() && file.length() != 0) {

                    // isDir starts true and is cleared only for regular files, so any entry that
                    // is not a regular file is opened as a folder when tapped.
                    FileInfoForSend fileItem = new FileInfoForSend();
                    fileItem.fileName = file.getName();
                    fileItem.isDir = true;
                    fileItem.filePath = file.getPath();

                    if (file.isFile()) {
                        fileItem.fileSize = file.length();
                        fileItem.fileDate = OfficeTextUtil
                                .formatTimestamp(file.lastModified(),
                                        "yyyy-MM-dd HH:mm");

                        fileItem.isDir = false;
                    }

                    currentFiles.add(fileItem);
                }
            }

            // Uses FileInfoForSend's own ordering. It runs before the back row is inserted, so
            // that row always stays at index 0.
            Collections.sort(currentFiles); // 排序

            if (!path.equals(rootPath)) {// 当前不是根目录,显示为“返回上一级”

                FileInfoForSend fileItemBack = new FileInfoForSend();
                fileItemBack.fileName = "返回上一级";
                fileItemBack.fileType = -1;
                // Carries the current path; onItemClick recognises this row by position 0 with
                // fileType -1, not by its path.
                fileItemBack.filePath = path;// 自己的路径

                currentFiles.add(0, fileItemBack);
            }

            // ===========选中多选框==============

            int sum1 = currentFiles.size();
            // Re-checks rows picked on an earlier visit by matching both name and path. For
            // example, a pick of /sdcard/a.txt shows as checked again on returning to /sdcard. The
            // scan costs rows times picks, with at most nine picks.
            int sum2 = selectedFiles.size();

            for (int i = 0; i < sum1; i++) {
                for (int j = 0; j < sum2; j++) {

                    if (selectedFiles.get(j).fileName.equals(currentFiles.get(i).fileName)
                            && selectedFiles.get(j).filePath.equals(currentFiles.get(i).filePath)) {
                        // 选中了
                        currentFiles.get(i).isSelected = true;
                    }
                }
            }

        }
    }

    private void initData() {
        // 文件列表的数据源
        currentFiles = new ArrayList<>();
        // 当前选中的文件数据源
        selectedFiles = new ArrayList<>();

        // When storage is not mounted, rootPath stays null and onKeyDown always defers to the
        // default Back handling.
        if (StorageUtil.isExternalStorageMounted()) {
            // 获取外部存储卡的目录
            File file = Environment.getExternalStorageDirectory();
            rootPath = file.getAbsolutePath().trim();
        }

        loadDirectory(rootPath);
        // Created after the first load, so it starts with the root listing.
        fileAdapter = new YunFileAllSelectAdapter(context, currentFiles);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_left:
            case R.id.rl_left:
                finish();
                break;

            case R.id.tv_activity_right:

                // Offline, nothing is returned; the user stays on the screen with the picks
                // intact.
                if (NetworkUtil.getNetworkType(context) == -1) {
                    Toast.makeText(context, "无网络,不能进行上传", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent data = new Intent();
                // The ArrayList goes through the Serializable overload of putExtra, and the caller
                // receives result code 200 rather than RESULT_OK.
                data.putExtra("data", selectedFiles);
                setResult(200, data);
                finish();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yunfile_select_all);

        // 将此activity加入栈管理器中
        ActivityStackManager.getInstance().pushActivity(this);

        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 将此activity移除栈管理器中
        ActivityStackManager.getInstance().popActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfoForSend fileItem = currentFiles.get(position);

        // The back row exists only after a folder was entered, so currentPath is set here. Cutting
        // at the last separator turns /sdcard/Download into /sdcard.
        if (position == 0 && fileItem.fileType == -1) {
            // 第一条，并且是“返回上一级”
            currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
            loadDirectory(currentPath);
            fileAdapter.notifyDataSetChanged();

        } else {

            if (fileItem.isDir) {
                // 选中的是目录文件，加载该目录下所有文件
                currentPath = fileItem.filePath;
                loadDirectory(currentPath);
                fileAdapter.notifyDataSetChanged();
            } else {
                // 选中的是文件，进行文件的选择操作
                if (!fileItem.isSelected && selectedFiles.size() >= 9) {
                    // Deselecting is always allowed; a tenth new pick is refused with a toast and
                    // leaves the selection unchanged.
                    Toast.makeText(context, "一次最多只能发送9个文件!", Toast.LENGTH_SHORT).show();
                } else {
                    // 改变当前选中状态
                    fileItem.isSelected = !fileItem.isSelected;

                    // The row's checkbox is set directly as well as the model, so the toggle shows
                    // without reloading the list.
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_file_select);
                    checkBox.setChecked(fileItem.isSelected); // 文件状态

                    // After a folder reload the row is a new object, so the removal below matches
                    // through FileInfoForSend's equals.
                    if (fileItem.isSelected) {
                        // 添加到选择的数据中去
                        selectedFiles.add(fileItem);
                    } else {
                        // 从选择的数据中去掉
                        selectedFiles.remove(fileItem);
                    }

                    // The counter shows picks against the limit of nine, for example 确定(3/9).
                    confirmText.setText("确定(" + selectedFiles.size() + "/9)");
                }
            }

        }
    }

    /**
     * 让回退键按照用户正常的思维进行操作：逐级返回，而不是直接跳回最上一级
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hands Back to the default handling at the root (compared ignoring case), when
            // storage is missing, or when currentPath is empty.
            if (rootPath == null || rootPath.equalsIgnoreCase(currentPath)// 当前路径与根目录相等
                    || OfficeTextUtil.isEmpty(currentPath)) {
                return super.onKeyDown(keyCode, event);
            }

            // 不是根目录，查询当前目录的上一级的全部文件
            String tempPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
            // The same one-level climb as the back row, but here currentPath is updated after the
            // reload.
            loadDirectory(tempPath);
            fileAdapter.notifyDataSetChanged();

            currentPath = tempPath;
            return true;// 消费此事件
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStackManager.getInstance().setContext(this);
    }

}
