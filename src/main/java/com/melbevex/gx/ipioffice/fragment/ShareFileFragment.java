/*
 * Backs the shared-file screen: it lists one folder's entries, opens folders and files, offers a
 * long-press operation menu, and drives uploads to a file server. The visible rows live in the
 * static fileList, which is filled from the application's per-folder cache (getMyFileMap) and
 * shown through the static fileAdapter. Uploads go from startUploads to sendUploadNotification,
 * which sends a cmd 20 request and records its seq in YunFileFragmentActivity's static maps.
 * onResult answers those requests and starts FileCheckTask workers, which report progress to
 * UiHandler. cleanupTasks closes the shared connection once every tracking collection is empty.
 */
package com.melbevex.gx.ipioffice.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.YunFileDetailActivity;
import com.melbevex.gx.ipioffice.activity.YunFileFragmentActivity;
import com.melbevex.gx.ipioffice.adapter.MyFileAdapter;
import com.melbevex.gx.ipioffice.adapter.MyFileAdapter.TipClickListener;
import com.melbevex.gx.ipioffice.adapter.MyFileAdapter.UploadClickListener;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.FileDao;
import com.melbevex.gx.ipioffice.fileThread.FileCheckTask;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationReq;
import com.melbevex.gx.ipioffice.model.FileUploadNotificationResp;
import com.melbevex.gx.ipioffice.model.FileUploadResp;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.net.FileTransactionSender.ConnectListener;
import com.melbevex.gx.ipioffice.net.FileTransactionSender.ResultHandler;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.ConnectionClosedException;

/**
 * A non-default constructor exists, so the lint check is suppressed. Server replies arrive through
 * the ResultHandler callback onResult, and that method sends all view work through uiHandler.
 */
@SuppressLint("ValidFragment")
public class ShareFileFragment extends Fragment implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener, TipClickListener,UploadClickListener,ResultHandler {

	private final String tag = ShareFileFragment.class.getName();
	private Timer timer;
	private ListView listView;
	/**
	 * fileAdapter and fileList are static, so every instance shares them. initState replaces both
	 * on each onCreate, and the static UiHandler calls fileAdapter directly.
	 */
	private static MyFileAdapter fileAdapter;
	private YunFileFragmentActivity activity;
	/**
	 * The list behind the adapter for the folder now shown. Any change to it must be followed by
	 * notifyDataSetChanged. The application's folder map holds the cached copy of each folder's
	 * list.
	 */
	private static List<MyFileInfo> fileList;
	/**
	 * selectedFile is set by a row tap and used by folder opening and password type 0. operateFile
	 * is set when the long-press menu opens and used by rename, move, delete and attribute.
	 */
	private MyFileInfo selectedFile, operateFile;
	private MainApplication app;
	private Context context;
	public SharedPreferences configPrefs;
	private Editor prefsEditor;
	private EditText passwordEdit;
	private Dialog dialog;
	/**
	 * -1 marks the root. openFolder(long, …) maps a folder id of 0 to -1, and
	 * sendUploadNotification maps -1 back to parent id 0.
	 */
	public static long currentFolderId;
	/**
	 * currentPath joins folder names with "/" and is empty at the root. pathIds and pathPositions
	 * start at "0" and gain "-value" for each folder opened. Example: opening folder id 12 at row
	 * 3 from the root gives pathIds "0-12" and pathPositions "0-3".
	 */
	public static String currentPath,pathIds,pathPositions;
	private float touchStartY;
	/**
	 * Starts with the root label and gains "-name" for each folder opened. initState does not
	 * reset it.
	 */
	public static String pathNames = "共享文件";
	/**
	 * editMode means checkboxes are shown, which blocks pull-to-refresh and opening items. pulling
	 * becomes true once a drag passes the threshold and is cleared only through setRefreshing.
	 */
	private boolean editMode = false,pulling = false;
	private ProgressBar progressBar;
	private FileTransactionSender sender;
	private TextView emptyText;
	/**
	 * The selection handed to the activity for delete and move. Single-file menu actions clear it
	 * and put just one file in it.
	 */
	private ArrayList<MyFileInfo> checkedFiles;
	private View operateView;
	private FileDao fileDao;
	private Handler uiHandler;
	/**
	 * Updated by openFolder(int) from the permission list each time a folder is entered.
	 */
	public boolean canCreate = true;
	/**
	 * Holds the new files from a refresh update, which are passed to startUploads.
	 */
	private List<MyFileInfo> pendingFiles;
	
	/**
	 * Used when the framework re-creates the fragment. In that case context and app stay null
	 * until initState fills them from the activity.
	 */
	public ShareFileFragment() {
	}

	public ShareFileFragment(Context context) {
		this.context = context;
		app = (MainApplication) context.getApplicationContext();
	}

	/**
	 * The order matters. initState builds the list, adapter and timer. initHandler creates
	 * uiHandler. attachUploadHandler skips binding when uiHandler is still null, so it must run
	 * last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initState();
		initHandler();
		attachUploadHandler();
	}

	/**
	 * Cancelling the timer drops any pending 30-second timeouts. After this, timer.schedule throws
	 * IllegalStateException, which sendUploadNotification catches.
	 */
	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container,
			Bundle savedInstanceState) {
		// fileAdapter already exists because onCreate runs before onCreateView.
		View view = inf.inflate(R.layout.fragment_share_file, null);
		listView = (ListView) view.findViewById(R.id.lv_share_file);
		listView.setAdapter(fileAdapter);
		// Pull-to-refresh works only when the first row is at the top and checkboxes are hidden.
		// Otherwise every event passes through untouched.
		listView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (listView.getFirstVisiblePosition() == 0 && !editMode) {
					switch (event.getAction()) {
					
					case MotionEvent.ACTION_DOWN:
						touchStartY = event.getRawY();
						break;
						//抬起手指更新列表
					case MotionEvent.ACTION_UP:
						if (pulling) {
							// Reloads the current folder using the saved sort setting and hides
							// the spinner at once. pulling is not cleared here, so long-press
							// stays blocked until setRefreshing(false) is called.
							activity.loadFileList(currentFolderId, activity.sortPrefs.getInt("sortme", 0));
							progressBar.setVisibility(View.GONE);
						}
						break;
						//下拉超过固定距离时显示刷新进度
					case MotionEvent.ACTION_MOVE:
						// The drag must exceed 250 raw pixels. Returning true consumes the move so
						// the list does not scroll while the spinner shows.
						if (event.getRawY() - touchStartY > 250.f) {
							pulling = true;
							progressBar.setVisibility(View.VISIBLE);
							
							return true;
						}
						break;
					}
				}
				return false;
			}
		});
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.bar);
		emptyText = (TextView) view.findViewById(R.id.tv_no_data);

		return view;
	}

	/**
	 * Falls back on the host activity as the context when the no-argument constructor was used.
	 * Navigation state is reset to the root on every create.
	 */
	private void initState() {
		activity = (YunFileFragmentActivity) getActivity();
		if (context == null) {
			context = activity;
			app = (MainApplication) activity.getApplicationContext();
		}
		configPrefs = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		prefsEditor = configPrefs.edit();
		fileList = new ArrayList<MyFileInfo>();
		currentFolderId = -1l;
		currentPath = "";
		pathIds = "0";
		pathPositions = "0";
		checkedFiles = new ArrayList<MyFileInfo>();
		pendingFiles = new ArrayList<MyFileInfo>();
		
		fileAdapter = new MyFileAdapter(context, fileList, 1, false);
		// The adapter's tip and upload buttons call back into onTipClick and onUploadClick.
		fileAdapter.setOnTipClickListener(this);
		fileAdapter.setOnUploadClickListener(this);
		fileDao = new FileDao(context);
		
		// One timer is shared by all 30-second upload-notification timeouts.
		timer = new Timer();
	}

	private void initHandler() {
		uiHandler = new UiHandler(this);
	}

	/**
	 * Converts a data index into a child index by subtracting the first visible position. Example:
	 * index 7 with first visible 5 gives child 2. A row that is off-screen gives null, and callers
	 * skip it.
	 */
	private View getViewByFileId(long fileId) {
		View foundView = null;

		int count = fileList.size();
		for (int i = 0; i < count; i++) {
			MyFileInfo fileInfo = fileList.get(i);
			if (fileInfo.getId() == fileId) {
				int visiblePosition = listView.getFirstVisiblePosition();
				foundView = listView.getChildAt(i - visiblePosition);
				break;
			}
		}

		return foundView;
	}
	
	/**
	 * The same lookup keyed by request seq. It is used for rows whose upload request failed before
	 * any server id was assigned.
	 */
	private View getViewBySeq(int seq) {
		View foundView = null;

		int count = fileList.size();
		for (int i = 0; i < count; i++) {
			MyFileInfo fileInfo = fileList.get(i);
			if (fileInfo.getSeq() == seq) {
				int visiblePosition = listView.getFirstVisiblePosition();
				foundView = listView.getChildAt(i - visiblePosition);
				break;
			}
		}

		return foundView;
	}
	
	/**
	 * Enters selectedFile. It appends to the three trails, asks the activity to load the folder,
	 * sets the title, and shows or hides the add icon. Wrapping the permission list in commas
	 * matches only whole entries. Example: "1101,1102" becomes ",1101,1102,", which contains
	 * ",1102,", while "11020" would not match.
	 */
	private void openFolder(int position) {
		currentFolderId = selectedFile.getId();
		pathIds = pathIds + "-"+currentFolderId;
		pathPositions = pathPositions + "-"+position;
		pathNames = pathNames + "-" +selectedFile.getFileName();
		if (OfficeTextUtil.isEmpty(currentPath)) {
			currentPath = selectedFile.getFileName();
		} else {
			currentPath += "/" + selectedFile.getFileName();
		}
		
		
		activity.loadFileList(selectedFile.getId(), activity.sortPrefs.getInt("sortme", 0));
		
		activity.setTitleText(selectedFile.getFileName());
		if (("," + app.getYunFilePermission() + ",").contains(",1102,")) {
			canCreate = true;
			activity.showAddIcon();
		}else {
			canCreate = false;
			activity.hideAddIcon();
		}
	}

	/**
	 * Serves both the long-press menu and the password dialog. Menu actions first remove the
	 * overlay from the activity layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_rename:
			activity.getMainLayout().removeView(operateView);
			checkRenamePassword();
			break;
		case R.id.tv_move:
			activity.getMainLayout().removeView(operateView);
			checkMovePassword();
			break;
		case R.id.tv_delete:
			activity.getMainLayout().removeView(operateView);
			checkDeletePassword();
			break;
		case R.id.tv_no:
			dismissDialog();
			break;
		case R.id.tv_attribute:
			activity.getMainLayout().removeView(operateView);
			activity.showFileInfo(operateFile);
			break;
		case R.id.iv_clean:
			// The clear icon in the password dialog empties the input field.
			passwordEdit.setText("");
			break;
		case R.id.view_gray:
			activity.getMainLayout().removeView(operateView);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select_move);
		selectedFile = fileList.get(position);
		// A visible checkbox means selection mode, so the tap only toggles the file in
		// checkedFiles. setCheck receives the negated old state, so the model and the checkbox end
		// up the same.
		if (checkBox.getVisibility() == View.VISIBLE) {
			selectedFile.setCheck(!checkBox.isChecked());
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				checkedFiles.remove(selectedFile);
			} else {
				checkBox.setChecked(true);
				checkedFiles.add(selectedFile);
			}
		} else {
			if (!editMode) {
				// A length of 0 is treated as a folder here and throughout the class.
				if (selectedFile.getFileLength() == 0) {
					if (!"".equals(selectedFile.getFilePwd())
							&& selectedFile.getFilePwd() != null) {
						// The last correct password is stored in the "config" preferences under
						// the file id. An empty stored value means none was ever entered, so the
						// dialog is shown.
						if ("".equals(configPrefs.getString(String.valueOf(selectedFile.getId()), ""))) {
							showPasswordDialog(0, position);
						} else {
							if (selectedFile.getFilePwd().equals(
									configPrefs.getString(String.valueOf(selectedFile.getId()), ""))) {
								openFolder(position);
							} else {
								showPasswordDialog(0, position);
							}
						}
					} else {
						openFolder(position);
					}
				} else {
					// Files of type 9 whose local copy exists open the activity's file menu. Every
					// other file opens YunFileDetailActivity.
					if (FileUtils.getFileType(selectedFile.getFileName()) == 9) {
						String filePath = selectedFile.getClientFileUrl();
						if (OfficeTextUtil.isNotBlank(filePath)) {
							File file = new File(filePath);
							if (file.exists()) {
								activity.showFileMenu(selectedFile);
							} else {
								Intent intent = new Intent();
								// The extras carry the file, its parent folder id, saveType 1 and
								// a display path built from the root label plus currentPath.
								intent.putExtra("fileInfo", selectedFile);
								intent.putExtra("fileId", currentFolderId);
								intent.putExtra("saveType", 1);
								if (OfficeTextUtil.isEmpty(currentPath)) {
									intent.putExtra("fileUrl", "共享文件");
								} else {
									intent.putExtra("fileUrl", "共享文件/" + currentPath);
								}
								intent.setClass(context,YunFileDetailActivity.class);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent();
							intent.putExtra("fileInfo", selectedFile);
							intent.putExtra("fileId", currentFolderId);
							intent.putExtra("saveType", 1);
							if (OfficeTextUtil.isEmpty(currentPath)) {
								intent.putExtra("fileUrl", "共享文件");
							} else {
								intent.putExtra("fileUrl", "共享文件/" + currentPath);
							}
							intent.setClass(context,YunFileDetailActivity.class);
							startActivity(intent);
						}
					} else {
						
						Intent intent = new Intent();
						intent.putExtra("fileInfo", selectedFile);
						intent.putExtra("fileId", currentFolderId);
						intent.putExtra("saveType", 1);
						if (OfficeTextUtil.isEmpty(currentPath)) {
							intent.putExtra("fileUrl", "共享文件");
						} else {
							intent.putExtra("fileUrl", "共享文件/" + currentPath);
						}
						intent.setClass(context,YunFileDetailActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true always consumes the long press, so no item click follows it.
		if (!editMode && !pulling) {
			showFileOperateMenu(fileList.get(position));
		}
		return true;
	}

	/**
	 * 显示文件操作菜单
	 * @param fileInfo
	 */
	private void showFileOperateMenu(MyFileInfo fileInfo) {
		// Without entry 1102 in the permission list, a long press does nothing.
		if (("," + app.getYunFilePermission() + ",")
				.contains(",1102,")) {
			operateFile = fileInfo;
			// The overlay is inflated once and reused. Its click listeners are set only on that
			// first inflation.
			if (operateView == null) {
				operateView = LayoutInflater.from(context).inflate(R.layout.view_yunfile_operate, null);
				operateView.findViewById(R.id.view_gray).setOnClickListener(this);
				operateView.findViewById(R.id.tv_rename).setOnClickListener(this);
				operateView.findViewById(R.id.tv_move).setOnClickListener(this);
				operateView.findViewById(R.id.tv_delete).setOnClickListener(this);
				operateView.findViewById(R.id.tv_attribute).setOnClickListener(this);
			}
			
			TextView rename = (TextView) operateView.findViewById(R.id.tv_rename);
			TextView move = (TextView) operateView.findViewById(R.id.tv_move);
			TextView attribute = (TextView) operateView.findViewById(R.id.tv_attribute);
			
			// Folders hide the attribute item. Rename and move show only for folders or files
			// whose upload status is 1 (finished).
			if (fileInfo.getFileLength() == 0) {
				//文件夹没有属性信息
				attribute.setVisibility(View.GONE);
			} else {
				attribute.setVisibility(View.VISIBLE);
			}
			
			//如果是文件夹或者文件已经上传完成
			if (fileInfo.getFileLength() == 0 || fileInfo.getUploadStatus() == 1) {
				rename.setVisibility(View.VISIBLE);
				move.setVisibility(View.VISIBLE);
			} else {
				rename.setVisibility(View.GONE);
				move.setVisibility(View.GONE);
			}
			
			// The overlay is added to the activity's main layout. Each onClick menu branch removes
			// it again.
			activity.getMainLayout().addView(operateView);
		}
		
	}
	
	/**
	 * 重命名
	 */
	private void checkRenamePassword() {
		//校验密码
		if (!"".equals(operateFile.getFilePwd()) && operateFile.getFilePwd() != null) {
			// This follows the same pattern as folder opening: a matching stored password skips
			// the dialog. Dialog type 1 leads to rename.
			if ("".equals(configPrefs.getString(String.valueOf(operateFile.getId()), ""))) {
				showPasswordDialog(1, 0);
			} else {
				if (operateFile.getFilePwd().equals(configPrefs.getString(String.valueOf(operateFile.getId()), ""))) {
					activity.showRenameDialog(currentPath, operateFile, currentFolderId);
				} else {
					showPasswordDialog(1, 0);
				}
			}
		} else {
			activity.showRenameDialog(currentPath, operateFile, currentFolderId);
		}
	}
	
	/**
	 * 移动
	 */
	private void checkMovePassword() {
		// Dialog type 2 leads to move.
		if (!"".equals(operateFile.getFilePwd()) && operateFile.getFilePwd() != null) {
			if ("".equals(configPrefs.getString(String.valueOf(operateFile.getId()), ""))) {
				showPasswordDialog(2, 0);
			} else {
				if (operateFile.getFilePwd().equals(configPrefs.getString(String.valueOf(operateFile.getId()), ""))) {
					selectForMove(operateFile);
				} else {
					showPasswordDialog(2, 0);
				}
			}
		} else {
			selectForMove(operateFile);
		}
	}
	
	/**
	 * 删除
	 */
	private void checkDeletePassword() {
		//校验密码
		if (!"".equals(operateFile.getFilePwd()) && operateFile.getFilePwd() != null) {
			// Dialog type 3 leads to delete.
			if ("".equals(configPrefs.getString(String.valueOf(operateFile.getId()), ""))) {
				showPasswordDialog(3, 0);
			} else {
				if (operateFile.getFilePwd().equals(configPrefs.getString(String.valueOf(operateFile.getId()), ""))) {
					deleteFile(operateFile);
				} else {
					showPasswordDialog(3, 0);
				}
			}
		} else {
			deleteFile(operateFile);
		}
	}
	
	/**
	 * Replaces any checkbox selection with this single file and passes it to the activity.
	 */
	private void deleteFile(MyFileInfo fileInfo) {
		checkedFiles.clear();
		checkedFiles.add(fileInfo);
		activity.checkPasswordAndDelete(checkedFiles);
	}
	
	/**
	 * moveFiles takes no argument. The single file stays in checkedFiles, which getSelectedFiles
	 * exposes.
	 */
	private void selectForMove(MyFileInfo fileInfo) {
		checkedFiles.clear();
		checkedFiles.add(fileInfo);
		activity.moveFiles();
	}

	/**
	 * 显示输入密码对话框
	 * @param type 要开启的功能数
	 * @param position position对于类型0有用，其他的用不到，所以传0
	 */
	private void showPasswordDialog(int type, int position) {
		// Builds a new dialog each time and overwrites the dialog and passwordEdit fields.
		// PasswordClickListener and the clear button both read passwordEdit.
		dialog = new Dialog(context, R.style.DelDialog);
		dialog.setContentView(R.layout.dialog_temp_group_name);
		passwordEdit = (EditText) dialog.findViewById(R.id.et_name);
		TextView title = (TextView) dialog.findViewById(R.id.tv_title);
		title.setText("请输入密码");
		TextView yes = (TextView) dialog.findViewById(R.id.tv_yes);
		TextView no = (TextView) dialog.findViewById(R.id.tv_no);
		ImageView clean = (ImageView) dialog.findViewById(R.id.iv_clean);
		
		// Only type 0 (opening a folder) needs the row position, which openFolder(int) appends to
		// pathPositions.
		if (type == 0) {
			yes.setOnClickListener(new PasswordClickListener(type, position));
		} else {
			yes.setOnClickListener(new PasswordClickListener(type));
		}
		no.setOnClickListener(this);
		clean.setOnClickListener(this);
		dialog.show();
	}

	/**
	 * The field is nulled only when the dialog was showing.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onUploadClick(MyFileInfo fileInfo, View view) {
		TextView tv = (TextView) view;
		if (tv.getText().toString().equals("暂停上传")) {
			fileInfo.setUploadStatus(3);
			tv.setText("继续上传");
			removeUploadTask(fileInfo.getId());
		} else {
			fileInfo.setUploadStatus(2);
			tv.setText("暂停上传");
			fileAdapter.notifyDataSetChanged();
			List<MyFileInfo> fileInfos = new ArrayList<MyFileInfo>();
			fileInfos.add(fileInfo);
			startUploads(fileInfos);
		}
	}
	
	/**
	 * The stop flag is set before notify under the task's own monitor, so a task waiting on it
	 * wakes and sees the flag. Removing the task and then calling cleanupTasks may close the
	 * connection.
	 */
	private void removeUploadTask(long fileId) {
		FileCheckTask task = YunFileFragmentActivity.taskMap.get(fileId);
		if (task != null) {
			task.setStopped(true);
			synchronized (YunFileFragmentActivity.taskMap.get(fileId)) {
				YunFileFragmentActivity.taskMap.get(fileId).notify();
			}
			YunFileFragmentActivity.taskMap.remove(fileId);
		}
		
		cleanupTasks();
	}
	
	@Override
	public void onTipClick(MyFileInfo fileInfo) {
		showFileOperateMenu(fileInfo);
	}

	
	/**
	 * 给正在执行的任务添加uiHandler
	 */
	public void attachUploadHandler() {
		// Points every running task at this instance's handler, so progress from uploads started
		// by an earlier instance reaches the current rows.
		if (!YunFileFragmentActivity.taskMap.isEmpty()) {
			for (FileCheckTask task : YunFileFragmentActivity.taskMap.values()) {
				if (uiHandler != null) {
					task.setHandler(uiHandler);
				}
			}
		}
	}
	
	/**
	 * 加载某个文件夹中的文件
	 * 
	 * @param folderId
	 * @param isBack 是否是返回
	 * @param position listview选中的位置
	 */
	public void openFolder(long folderId, boolean isBack,final int position) {
		//不是返回才执行
		if (currentFolderId != folderId && !isBack) {
			// Runs only when navigating somewhere new and not going back. Folder id 0 means the
			// root and maps to -1. currentPath loses its last segment: "A/B/C" becomes "A/B", and
			// "A" becomes "".
			if (folderId == 0) {
				currentFolderId = -1;
			} else {
				currentFolderId = folderId;
			}
			
			if (currentPath.contains("/")) {
				currentPath = currentPath.substring(0,currentPath.lastIndexOf("/"));
			} else {
				currentPath = "";
			}
		}
		
		// A cached folder list is copied in. The scroll restore is posted so it runs after the
		// adapter change has been handled. Without a cache entry, the folder is loaded through the
		// activity.
		if (app.getMyFileMap().get(currentFolderId) != null) {
			fileList.clear();
			fileList.addAll(app.getMyFileMap().get(currentFolderId));
			fileAdapter.notifyDataSetChanged();
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					listView.setSelection(position);
				}
			});
		} else {
			activity.loadFileList(currentFolderId, activity.sortPrefs.getInt("sortme", 0));
		}
	}

	/**
	 * 刷新文件列表
	 * 
	 * @param fileInfos
	 */
	public void updateList(List<MyFileInfo> fileInfos, boolean isRefresh) {
		// With isRefresh, fileInfos holds newly added files. They are uploaded, then placed ahead
		// of the existing rows, and the merged list replaces the cached list for the current
		// folder. Example: 2 new files and 5 existing rows give 7 rows with the new ones first.
		// The caller's list is modified. This path expects a cache entry for currentFolderId.
		if (isRefresh) {
			
			pendingFiles.clear();
			pendingFiles.addAll(fileInfos);
			
			startUploads(pendingFiles);
			
			fileInfos.addAll(fileList);
			fileList.clear();
			fileList.addAll(fileInfos);
			
			app.getMyFileMap().get(currentFolderId).clear();
			app.getMyFileMap().get(currentFolderId).addAll(fileInfos);
		} else {
			fileList.clear();
			fileList.addAll(fileInfos);
		}
		fileAdapter.notifyDataSetChanged();
		if (isRefresh) {
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					listView.setSelection(0);
				}
			});
		}
		
		// This only hides the empty view. Showing it is left to showEmptyView callers.
		if (fileList.size() > 0) {
			showEmptyView(false, "");
		}
	}
	
	private void startUploads(final List<MyFileInfo> files) {
		// The sender is reused when the current manager key already has one. Otherwise a new one
		// is created, the key is incremented and the sender is stored under the new key. Example:
		// key 4 with no sender gives a new sender stored under 5, which FileCheckTask and
		// cleanupTasks then look up.
		sender = YunFileFragmentActivity.netTaskMap.get(app.getManagerKey());
		if (sender == null) {
			
			// The connection is made on a background thread, so these callbacks can only see the
			// sender after the key increment and put below, if the connection finishes after them.
			sender = connectToFileServer(app.getFileServerIp(), app.getFileServerPort(), new ConnectListener() {
				
				@Override
				public void onConnected(final FileTransactionSender sender) {
					for (final MyFileInfo file : files) {
						ThreadUtil.execute(new Runnable() {

							@Override
							public void run() {
								sendUploadNotification(sender, file);
							}
						});
					}
				}
				
				@Override
				public void onConnectFailed() {
					// A failed connection marks every file in the batch as stopped, shows a toast,
					// and removes and disconnects the sender under the current key.
					for (MyFileInfo fileInfo : files) {
						fileInfo.setUploadStatus(3);
					}
					
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, "连接文件服务器失败",
									Toast.LENGTH_SHORT).show();
							fileAdapter.notifyDataSetChanged();
						}
					});
					FileTransactionSender sender = YunFileFragmentActivity.netTaskMap.get(app.getManagerKey());
					if (sender != null) {
						sender = YunFileFragmentActivity.netTaskMap.remove(app.getManagerKey());
						sender.disconnect();
					}
				}
			});
			
			app.setManagerKey(app.getManagerKey() + 1);
			YunFileFragmentActivity.netTaskMap.put(app.getManagerKey(), sender);
		} else {
			// With an open sender, each notification is sent on its own ThreadUtil task.
			for (final MyFileInfo file : files) {
				ThreadUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						sendUploadNotification(sender, file);
					}
				});
			}
		}
	}
	
	/**
	 * Builds a cmd 20 request with a new seq. The remote path is the file name, prefixed by the
	 * file's folder URL when there is one. The parent id is 0 at the root.
	 */
	private void sendUploadNotification(final FileTransactionSender sender, final MyFileInfo fileInfo) {
		FileUploadNotificationReq funReq = new FileUploadNotificationReq();
		funReq.setCmd(20);
		funReq.setSeq(SequenceGenerator.getInstance().nextId());
		funReq.seteId((int) app.getEntId());
		funReq.setFileId(fileInfo.getId());
		funReq.setFileLength(fileInfo.getFileLength());
		if (OfficeTextUtil.isEmpty(fileInfo.getFileUrl())) {
			funReq.setFileUrl(fileInfo.getFileName());
		}else {
			funReq.setFileUrl(fileInfo.getFileUrl() + "/" +fileInfo.getFileName());
		}
		funReq.setFilePath(fileInfo.getClientFileUrl());

		funReq.setContactId(MainApplication.contactId);
		if (currentFolderId == -1) {
			funReq.setParentId(0);
		} else {
			funReq.setParentId(currentFolderId);
		}
		funReq.setSaveType(1);

		// The seq is copied onto the file so getViewBySeq and the timeout below can find its row.
		fileInfo.setSeq(funReq.getSeq());
		try {
			// The seq is registered before sending, so a quick response already finds the file in
			// fileInfoByKey. pathList entries keep cleanupTasks from disconnecting while answers
			// are pending.
			YunFileFragmentActivity.pathList.add(fileInfo.getSeq()+"");
			YunFileFragmentActivity.fileInfoByKey.put(funReq.getSeq(),fileInfo);
			sender.sendFileUploadNotification(funReq);
			
			// 30秒没有回应，把任务取消
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// onResult removes the seq once an answer arrives, so this timeout acts only
					// when none came within 30 seconds. It then marks the file failed and sends
					// UiHandler message 4.
					if (YunFileFragmentActivity.fileInfoByKey.containsKey(fileInfo.getSeq())) {
						YunFileFragmentActivity.fileInfoByKey.remove(fileInfo.getSeq());
						YunFileFragmentActivity.pathList.remove(fileInfo.getSeq()+"");
						cleanupTasks();
						fileInfo.setUploadStatus(3);
						Message message = uiHandler.obtainMessage();
						Bundle data = new Bundle();
						data.putInt("seq", fileInfo.getSeq());
						message.what = 4;
						message.setData(data);
						uiHandler.sendMessage(message);
					}

				}
			}, 30000);
			Logger.debug(tag, "发送上传通知：" + funReq);
		} catch (ConnectionClosedException e) {
			// If sending fails, the file is marked stopped and the row shows the failed state by
			// seq.
			fileInfo.setUploadStatus(3);
			
			cancelUploadBySeq(fileInfo.getSeq());
			Logger.error(tag, "上传握手失败：" + e);
		} catch (IOException e) {
			fileInfo.setUploadStatus(3);
			cancelUploadBySeq(fileInfo.getSeq());
			Logger.error(tag, "上传握手失败：" + e);
		} catch (IllegalStateException e) {
			// the screen was closed while connecting and its timer cancelled: the answer settles it
		}
	}
	
	private FileTransactionSender connectToFileServer(String serverIp, int serverPort, ConnectListener l) {
		final FileTransactionSender sender = new FileTransactionSender(serverIp, serverPort);
		sender.setResultHandler(this);
		//在后台线程连接文件服务器
		ThreadUtil.execute(new Runnable() {

			@Override
			public void run() {
				sender.connect(l);
			}
		});
		return sender;
	}
	
	
	/**
	 * 处理文件服务器的响应
	 */
	@Override
	public void onResult(final Object message) {
		// Dispatches on cmd: 21 is cast to the notification response and 23 to the upload
		// response. Other commands are ignored.
		final FileUploadBase fileUploadBase = (FileUploadBase) message;
		switch (fileUploadBase.getCmd()) {
		case 21:

			final FileUploadNotificationResp funResp = (FileUploadNotificationResp) message;
			Logger.debug(tag, "文件上传通知响应：" + funResp);
			MyFileInfo myFileInfo = null;
			// Taking the file out of fileInfoByKey marks the request answered and disarms its
			// timeout. A seq that already timed out is not found, and the response is then
			// ignored.
			if (YunFileFragmentActivity.fileInfoByKey.containsKey(funResp.getSeq())) {
				myFileInfo = YunFileFragmentActivity.fileInfoByKey.remove(funResp.getSeq());
			}
			if(myFileInfo != null){
				
				Logger.error(tag, "funResp.getResult():"+funResp.getResult());
				// Non-zero results release the seq at once. Result 0 releases it only after the
				// task is started, so cleanupTasks cannot close the connection in between.
				if (funResp.getResult() != 0) {
					YunFileFragmentActivity.pathList.remove(funResp.getSeq()+"");
				}
				switch (funResp.getResult()) {
				case 0:
					// The server's file id replaces the local id. fileInfoByFileId is keyed by it
					// so that cmd 23 responses find the file.
					myFileInfo.setId(funResp.getFileId());
					
					YunFileFragmentActivity.fileInfoByFileId.put(funResp.getFileId(), myFileInfo);
					if (YunFileFragmentActivity.taskMap != null) {
						// At most one task per file id is created. It starts from the position in
						// the response, uses the sender under the current manager key, and runs on
						// BackgroundExecutor.
						if (YunFileFragmentActivity.taskMap.get(funResp.getFileId()) == null) {
							FileCheckTask task = new FileCheckTask(myFileInfo,
									funResp.getPosition(), context, uiHandler,
									YunFileFragmentActivity.netTaskMap.get(app.getManagerKey()), YunFileFragmentActivity.taskMap,funResp.getContactId());
							YunFileFragmentActivity.taskMap.put(funResp.getFileId(), task);
							BackgroundExecutor.execute(task);
						}
					}
					YunFileFragmentActivity.pathList.remove(funResp.getSeq()+"");
					// The file is inserted into the local database only once per server id.
					if (!fileDao.hasFileInfo(funResp.getFileId())) {
						fileDao.insertFileInfo(myFileInfo, 0);
					}
					
					break;
				case 2:
					
					// This scan runs on the calling thread and keeps the last row whose seq
					// matches. The removal and redraw are posted to the UI thread.
					MyFileInfo delFileInfo = null;
					for (MyFileInfo fileInfo : fileList) {
						if (fileInfo.getSeq() == funResp.getSeq()) {
							delFileInfo = fileInfo;
						}
					}
					
					final MyFileInfo removed = delFileInfo;
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (removed != null) {
								fileList.remove(removed);
							}
							fileAdapter.notifyDataSetChanged();
							Toast.makeText(context, "文件名重复,请刷新后再重新上传", Toast.LENGTH_SHORT).show();
						}
					});
					
					break;
					
				// Result 46 stops the upload and shows a toast. Other non-zero results only stop
				// it.
				case 46:
					
					myFileInfo.setUploadStatus(3);
					stopUploadByFileId(funResp.getFileId());
					
					uiHandler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, "贵公司的云盘空间已达到上限，请联系服务提供商", Toast.LENGTH_SHORT).show();
						}
					});
					
					break;
					
				default:
					myFileInfo.setUploadStatus(3);
					stopUploadByFileId(funResp.getFileId());
					break;
				}
			}
			
			break;
		case 23:
			final FileUploadResp fileUploadResp = (FileUploadResp) message;
			Logger.debug(tag, "文件上传响应：" + fileUploadResp);
			MyFileInfo fileInfo = YunFileFragmentActivity.fileInfoByFileId.get(fileUploadResp.getFileId());

			switch (fileUploadResp.getResult()) {
			case 0:
				// Result 0 wakes the waiting task under its monitor. When the file's position has
				// reached its length, the upload is finished: status 1, task removed, and a 100%
				// progress message sent.
				if (YunFileFragmentActivity.taskMap.get(fileUploadResp.getFileId()) != null) {
					synchronized (YunFileFragmentActivity.taskMap.get(fileUploadResp.getFileId())) {
						YunFileFragmentActivity.taskMap.get(fileUploadResp
								.getFileId()).notify();
						if (fileInfo.getPosition() >= fileInfo.getFileLength()) {
							fileInfo.setUploadStatus(1);
							YunFileFragmentActivity.taskMap.remove(fileUploadResp.getFileId());
							
							Message message2 = uiHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putLong("fileId", fileUploadResp.getFileId());
							data.putInt("progress", 100);
							message2.what = 1;
							message2.setData(data);
							uiHandler.sendMessage(message2);
							
							// A positive id links the file to a stored dynamic record. Its
							// finished count and time are updated, then a broadcast with this
							// action is sent.
							int id = fileDao.getFileDynamicId(fileInfo.getId());
							if (id > 0) {
								fileDao.updateUploadFinish(fileInfo.getId(), 1);
								
								int finishCount = fileDao.countFinishedFiles(id);
								
								//更新文件动态
								fileDao.updateFileDynamic(id, finishCount, OfficeTextUtil
										.formatChineseNow("yyyy-MM-dd HH:mm:ss"));
								
								Intent intent = new Intent();
								intent.setAction("com.melbevex.gx.ipioffice.action_flush_file_dynamic");
								context.sendBroadcast(intent);
							}
							
							// Once the last task is gone, this can close the connection.
							cleanupTasks();
						}
					}
				}

				break;
			default:
				fileInfo.setUploadStatus(3);
				stopUploadByFileId(fileUploadResp.getFileId());
				break;
			}
			break;
		default:
			break;
		}
	}
	
	private void stopUploadByFileId(long fileId) {
		
		// The message is queued first, so the row shows the paused state. UiHandler then runs
		// cleanupTasks after the task is stopped and removed below.
		Message msg = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putLong("fileId", fileId);
		msg.what = 2;
		msg.setData(data);
		uiHandler.sendMessage(msg);

		if (YunFileFragmentActivity.taskMap.get(fileId) != null) {
			YunFileFragmentActivity.taskMap.get(fileId).setStopped(true);
			synchronized (YunFileFragmentActivity.taskMap.get(fileId)) {
				YunFileFragmentActivity.taskMap.get(fileId).notify();
			}
			
			YunFileFragmentActivity.taskMap.remove(fileId);
		}
	}
	
	private void cancelUploadBySeq(int seq) {
		// Sets the stop flag on each task in taskMap and wakes it. It then drops the seq, may
		// disconnect, and sends message 4 so the row for that seq shows failed.
		if (YunFileFragmentActivity.taskMap.size() > 0) {
			for (FileCheckTask task : YunFileFragmentActivity.taskMap.values()) {
				task.setStopped(true);
				synchronized (task) {
					task.notify();
				}
			}
		}
		YunFileFragmentActivity.pathList.remove(seq+"");
		cleanupTasks();
		
		Message message = uiHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("seq", seq);
		message.what = 4;
		message.setData(data);
		uiHandler.sendMessage(message);
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep the fragment alive.
	 * Messages that arrive after it is collected are dropped. Codes: 1 progress, 2 paused, 3
	 * paused with the task entry dropped, 4 failed by seq.
	 */
	private static class UiHandler extends Handler {
		WeakReference<ShareFileFragment> fragmentRef;

		public UiHandler(ShareFileFragment fragment) {
			fragmentRef = new WeakReference<ShareFileFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareFileFragment fragment = fragmentRef.get();
			if (fragment != null) {
				Bundle data = msg.getData();
				// Read for every message. Messages without fileId, such as code 4, get 0.
				long tempFileId = data.getLong("fileId");
				int seq,progress;
				FileCheckTask task;
				TextView stopUpload,waitingUpload;
				ProgressBar progressBar;
				View view;
				switch (msg.what) {
				case 1://更新文件上传进度
					// progress posted before the upload was stopped does not show it running again
					MyFileInfo shown = fragment.findFileById(tempFileId);
					if (shown != null && shown.getUploadStatus() == 3) {
						break;
					}
					view = fragment.getViewByFileId(tempFileId);
					progress = data.getInt("progress");
					if (view != null) {
						MyFileInfo file = fragment.findFileById(tempFileId);
						stopUpload = (TextView) view.findViewById(R.id.tv_stop_upload);
						waitingUpload = (TextView) view.findViewById(R.id.tv_waiting_upload);
						progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
						stopUpload.setVisibility(View.VISIBLE);
						stopUpload.setText("暂停上传");
						progressBar.setVisibility(View.VISIBLE);
						waitingUpload.setVisibility(View.GONE);
						// Below 100 the row is marked uploading and the bar moves. At 100 the file
						// is marked finished and the adapter redraws the row.
						if (progress < 100) {
							if (file != null) {
								file.setUploadStatus(2);
							}
							progressBar.setProgress(progress);
						} else {
							if (file != null) {
								file.setUploadStatus(1);
								fileAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 2://暂停上传
					view = fragment.getViewByFileId(tempFileId);
					if (view != null) {
						stopUpload = (TextView) view.findViewById(R.id.tv_stop_upload);
						waitingUpload = (TextView) view.findViewById(R.id.tv_waiting_upload);
						progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
						stopUpload.setVisibility(View.VISIBLE);
						stopUpload.setText("继续上传");
						progressBar.setVisibility(View.GONE);
						waitingUpload.setVisibility(View.VISIBLE);
						waitingUpload.setText("暂停上传");
					}
					fragment.cleanupTasks();
					break;
				case 3:
					view = fragment.getViewByFileId(tempFileId);
					if (view != null) {
						stopUpload = (TextView) view.findViewById(R.id.tv_stop_upload);
						waitingUpload = (TextView) view.findViewById(R.id.tv_waiting_upload);
						progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
						stopUpload.setVisibility(View.VISIBLE);
						stopUpload.setText("继续上传");
						progressBar.setVisibility(View.GONE);
						waitingUpload.setVisibility(View.VISIBLE);
						waitingUpload.setText("暂停上传");
					}
					// Unlike stopUploadByFileId, this only drops the task entry without setting
					// its stop flag.
					task = YunFileFragmentActivity.taskMap.get(tempFileId);
					if (task != null) {
						YunFileFragmentActivity.taskMap.remove(tempFileId);
						fragment.cleanupTasks();
					}
					break;
				case 4:
					// The row is found by seq because a request that failed may never have
					// received a server id.
					seq = data.getInt("seq");
					view = fragment.getViewBySeq(seq);
					if (view != null) {
						stopUpload = (TextView) view.findViewById(R.id.tv_stop_upload);
						waitingUpload = (TextView) view.findViewById(R.id.tv_waiting_upload);
						stopUpload.setVisibility(View.VISIBLE);
						waitingUpload.setVisibility(View.VISIBLE);
						stopUpload.setText("重新上传");
						waitingUpload.setText("上传失败");
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Searches every cached folder list and returns the first match, or null. The local fileList
	 * hides the static field of the same name.
	 */
	public MyFileInfo findFileById(long id) {
		Map<Long, List<MyFileInfo>> map = app.getMyFileMap();
		Iterator<List<MyFileInfo>> iterator = map.values().iterator();
		for (; iterator.hasNext();) {
			List<MyFileInfo> fileList = iterator.next();
			for (MyFileInfo fileInfo : fileList) {
				if (fileInfo.getId() == id) {
					return fileInfo;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * type selects the action guarded by the password. A match dismisses the dialog, stores the
	 * password under the file id so later checks skip the dialog, and runs the action. A mismatch
	 * shows a toast and leaves the dialog open.
	 */
	private class PasswordClickListener implements OnClickListener {

		private int type, position;// type=0用选中的文件，其他类型用操作菜单的文件

		public PasswordClickListener(int type) {
			this.type = type;
		}

		public PasswordClickListener(int type, int position) {
			this.type = type;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (type) {
			case 0:
				// The trimmed input must equal the stored password exactly. Case 1 stores the
				// file's own password, which equals the trimmed input once they match.
				if (passwordEdit.getText().toString().trim()
						.equals(selectedFile.getFilePwd())) {
					dismissDialog();
					prefsEditor.putString(String.valueOf(selectedFile.getId()),
							passwordEdit.getText().toString().trim());
					prefsEditor.commit();
					openFolder(position);
				} else {
					Toast.makeText(context, "请输入正确的密码",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				if (passwordEdit.getText().toString().trim()
						.equals(operateFile.getFilePwd())) {
					dismissDialog();
					prefsEditor.putString(String.valueOf(operateFile.getId()),
							operateFile.getFilePwd());
					prefsEditor.commit();
					activity.showRenameDialog(currentPath, operateFile, currentFolderId);
				} else {
					Toast.makeText(context, "请输入正确的密码",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (passwordEdit.getText().toString().trim()
						.equals(operateFile.getFilePwd())) {
					dismissDialog();
					prefsEditor.putString(String.valueOf(operateFile.getId()),
							passwordEdit.getText().toString().trim());
					prefsEditor.commit();
					selectForMove(operateFile);
				} else {
					Toast.makeText(context, "请输入正确的密码",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				if (passwordEdit.getText().toString().trim()
						.equals(operateFile.getFilePwd())) {
					dismissDialog();
					prefsEditor.putString(String.valueOf(operateFile.getId()),
							passwordEdit.getText().toString().trim());
					prefsEditor.commit();
					deleteFile(operateFile);
				} else {
					Toast.makeText(context, "请输入正确的密码",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Each file is taken out of both the view list and the cache, and its upload is stopped. The
	 * empty view is shown only at the root. Selection mode always ends afterwards.
	 */
	public void deleteFiles(List<MyFileInfo> fileInfos) {
		for (MyFileInfo file : fileInfos) {
			fileList.remove(file);
			app.getMyFileMap().get(currentFolderId).remove(file);
			removeUploadTask(file.getId());
		}
		if (fileList.size() == 0 && currentFolderId == -1) {
			showEmptyView(true, "查询无数据");
		}
		
		setCheckMode(false);
	}

	/**
	 * 全选文件
	 * @param isAll
	 */
	public void selectAll(boolean isAll) {
		// Check flags are set on every row. checkedFiles is filled only when the permission list
		// contains 1102; that test repeats for each row.
		for (MyFileInfo fileInfo : fileList) {
			fileInfo.setCheck(isAll);
		}
		
		if (isAll) {
			checkedFiles.clear();
			for (MyFileInfo fileInfo : fileList) {
				if (("," + app.getYunFilePermission() + ",").contains(",1102,")) {
					checkedFiles.add(fileInfo);
				}
				
			}
		} else {
			checkedFiles.clear();
		}
		
		fileAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 显示空数据提示
	 * @param show
	 * @param noData
	 */
	public void showEmptyView(boolean show, String noData) {
		// Switches between the message and the list; only one of them is visible at a time.
		if (show) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(noData);
			listView.setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	public void refresh() {
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * Prepends to both the view list and the cached list, so the two stay in the same order. It
	 * expects a cache entry for currentFolderId.
	 */
	public void addFile(MyFileInfo info) {
		fileList.add(0, info);
		fileAdapter.notifyDataSetChanged();
		if (fileList.size() > 0 && currentFolderId == -1) {
			showEmptyView(false, "");
		}
		
		app.getMyFileMap().get(currentFolderId).add(0,info);
	}

	public void setCheckMode(boolean isEdit) {
		// Flags on previously checked files are cleared before the list is emptied, so no row
		// keeps a stale check.
		for (MyFileInfo fileInfo : checkedFiles) {
			fileInfo.setCheck(false);
		}
		
		checkedFiles.clear();
		editMode = isEdit;
		fileAdapter.setIsShowCheckbox(isEdit);
	}
	
	public void removeSelected() {
		// Selected files are removed from the cache, then the view list is rebuilt from the cache.
		for (MyFileInfo fileInfo : checkedFiles) {
			fileInfo.setCheck(false);
			app.getMyFileMap().get(currentFolderId).remove(fileInfo);
		}
		checkedFiles.clear();
		
		fileList.clear();
		fileList.addAll(app.getMyFileMap().get(currentFolderId));
		
		fileAdapter.notifyDataSetChanged();
	}
	
	public void setRefreshing(boolean pulling) {
		this.pulling = pulling;
	}
	
	/**
	 * 没有上传任务时断开文件服务器连接
	 */
	private void cleanupTasks() {
		// Disconnects only when no task, no file thread and no pending seq remain, and a sender
		// exists under the current key.
		if (YunFileFragmentActivity.taskMap.size() == 0
				&& YunFileFragmentActivity.fileThreadMap.size() == 0
				&& YunFileFragmentActivity.netTaskMap.get(app.getManagerKey()) != null 
				&& YunFileFragmentActivity.pathList.size() == 0) {
			
			FileTransactionSender sender = YunFileFragmentActivity.netTaskMap.remove(app.getManagerKey());
			sender.disconnect();
		}
	}

	public String getCurrentPath() {
		return currentPath;
	}
	public long getCurrentFolderId(){
		return currentFolderId;
	}
	
	public ArrayList<MyFileInfo> getSelectedFiles() {
		// Returns the live selection list itself, so callers see and affect later changes.
		return checkedFiles;
	}

	public View getOperateView() {
		return operateView;
	}

	

}
