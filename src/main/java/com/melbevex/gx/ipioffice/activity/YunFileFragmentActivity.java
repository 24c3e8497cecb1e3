/*
 * Runs a three-page cloud file screen: an activity feed of file operations, a personal file area
 * and a shared file area, switched by tabs or by swiping. The saveType field records the active
 * page (-1 feed, 0 personal, 1 shared), and almost every action branches on it to pick the
 * matching fragment and to tag the server request. Listing, folder creation, rename and delete
 * each run as a background task that builds a JSON body, signs chosen fields, posts it with the
 * session token, then updates the fragment and the application's per-folder file cache on the UI
 * thread. Upload and move hand off to picker and move activities whose results come back through
 * onActivityResult. Broadcasts from elsewhere in the app trigger list reloads or cancel pending
 * upload checks.
 */
package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.FragmentListPagerAdapter;
import com.melbevex.gx.ipioffice.backup.PictureViewer2;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.FileDao;
import com.melbevex.gx.ipioffice.dialog.AttributeFileDialog;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.RenameDialog;
import com.melbevex.gx.ipioffice.dialog.TempGroupNameDialog;
import com.melbevex.gx.ipioffice.fileThread.FileCheckTask;
import com.melbevex.gx.ipioffice.fileThread.FileDownloadTask2;
import com.melbevex.gx.ipioffice.fragment.FileDynamicFragment;
import com.melbevex.gx.ipioffice.fragment.MyFileFragment;
import com.melbevex.gx.ipioffice.fragment.ShareFileFragment;
import com.melbevex.gx.ipioffice.model.FileInfoForSend;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.net.FileTransactionSender;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.NetworkUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SignUtil;
import com.melbevex.gx.ipioffice.view.MyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves as both the pager's page-change listener and the click listener for the tabs, title bar
 * buttons, popup rows and upload sheet, so one onClick switch routes most taps by view id.
 */
@SuppressLint("NewApi")
public class YunFileFragmentActivity extends FragmentActivity implements OnPageChangeListener, OnClickListener{
	/**
	 * Supplies the enterprise id, version, user name, SSO token, server URL and permission string
	 * for requests, and holds getMyFileMap, the cache of file lists keyed by folder id that rename
	 * checks and unique-name lookups read.
	 */
	private MainApplication app;
	private final String tag = YunFileFragmentActivity.class.getName();
	/**
	 * Holds the activity itself, so anonymous listeners and tasks can pass it as a Context without
	 * qualifying this.
	 */
	private Context context = this; 
	private DataLoadingDialog loadingDialog;
	private YunFileReceiver receiver;
	/**
	 * These static maps are shared across the process and outlive any single instance of this
	 * screen; other components can read and write them.
	 */
	public static Map<Integer, MyFileInfo> fileInfoByKey = new HashMap<Integer, MyFileInfo>();
	/**
	 * Keyed by file id. loadFileList treats a listed entry whose id is present as a normal entry
	 * rather than an upload to reconcile. The network-interrupt broadcast cancels every task here
	 * and empties the map.
	 */
	public static Map<Long, FileCheckTask> taskMap = new HashMap<Long, FileCheckTask>();
	public static Map<Long, MyFileInfo> fileInfoByFileId = new HashMap<Long, MyFileInfo>();
	/**
	 * The network-interrupt broadcast removes the entry stored under the application's manager
	 * key.
	 */
	public static Map<Integer, FileTransactionSender> netTaskMap = new HashMap<Integer, FileTransactionSender>();
	public static Map<Long, FileDownloadTask2> fileThreadMap = new HashMap<Long, FileDownloadTask2>();
	public static List<String> pathList = new ArrayList<String>();
	/**
	 * Preferences file "sort"; key "sortme" holds 0 for time order (the default when absent) or 1
	 * for name order, and that value is sent to the server as sortType.
	 */
	public SharedPreferences sortPrefs;
	/**
	 * Preferences file "config"; stores the password last entered for a protected item, keyed by
	 * the item id as a string, so a later delete or move of the same item can skip the prompt.
	 */
	public SharedPreferences configPrefs;
	private FileDao fileDb;

	/**
	 * onCreate points this at sortPrefs, but initFragments then replaces it with an editor on
	 * configPrefs. The password-caching writes in the delete and move flows depend on it ending up
	 * on configPrefs.
	 */
	private Editor prefsEditor;

	private View uploadView;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell picked
	 * pictures, picked files and move results apart.
	 */
	private final int pictureRequest = 1;//选择图片
	private final int fileRequest = 2;//选择文件
	private final int moveRequest = 3;//移动到...
	/**
	 * Starts at -1 (feed page) and is reassigned by onPageSelected. The same number goes into each
	 * request's saveType field, so the server side and the local fragment always match.
	 */
	private int saveType = -1;
	private final int myFileType = 0;
	private final int shareFileType = 1;
	
	//删除dialog
	private View deleteView;
	/**
	 * Rebuilt inside each delete task's background work from the selection passed to that task.
	 */
	private List<JSONObject> deleteParams;
	/**
	 * Refreshed on every showDeleteDialog call, because the confirm listener is bound only once
	 * when the sheet is first inflated and reads this field when tapped.
	 */
	private ArrayList<MyFileInfo> deleteSelectedFiles;
	private AttributeFileDialog infoDialog;
	private TempGroupNameDialog passwordDialog;
	private RenameDialog createFolderDialog;
	private Dialog renameDialog;
	private EditText nameEdit;
	
	/**
	 * Set by showSelectDialog and showFileMenu; the back key removes it before any other overlay.
	 */
	private View overlayView;//叠加在主布局上的view
	private ViewGroup mainLayout;
	private PopupWindow sortPopup;
	private PopupWindow operatePopup;
	private View sortView;
	private View operateView;
	
	/**
	 * The list order fixes the page indexes: 0 feed, 1 personal, 2 shared. onPageSelected and the
	 * tab clicks rely on these numbers.
	 */
	private List<Fragment> fragments;
	private MyViewPager viewPager;
	private LinearLayout fileDynamicTab;
	private LinearLayout myFileTab;
	private LinearLayout shareFileTab;
	private ImageView shareFileIcon;
	private ImageView myFileIcon;
	private ImageView fileDynamicIcon;
	private TextView fileDynamicText;
	private TextView myFileText;
	private TextView shareFileText;
	private TextView titleText;
	private TextView editButton;
	private TextView selectAllText;
	private TextView cancelText;
	private RelativeLayout delOrMoveLayout;
	private RelativeLayout searchLayout;
	private RelativeLayout leftLayout;
	private RelativeLayout rightLayout;
	private ImageView sortIcon;
	private ImageView addIcon;
	
	private FileDynamicFragment fileDynamicFragment;
	private MyFileFragment myFileFragment;
	private ShareFileFragment shareFileFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before initFragments, which attaches the adapter to the pager found
		// in initViews. Receivers are registered last because their handlers call into fragments
		// created in initFragments.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yun_file);
		ActivityStackManager.getInstance().pushActivity(this);
		sortPrefs = getSharedPreferences("sort", MODE_PRIVATE);
		prefsEditor = sortPrefs.edit();
		app = (MainApplication)getApplication();
		initViews();
		initFragments();
		registerReceivers();
	}

	/**
	 * Asks the server to create a folder under currentFolderId and, on a 200 code, adds a locally
	 * built folder record to the active fragment without reloading the list. The loading dialog
	 * covers the request. A blank response or a non-200 code shows the server message, or a
	 * cannot-connect toast when there is none.
	 */
	private void createFolder(final String currentPath, final String folderName, final long currentFolderId) {
		new AsyncTask<Void, Integer, Void>() {
			String code;
			String message;
			MyFileInfo newFolder;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}
			
			@Override
			protected Void doInBackground(Void... args) {
				// The name is made unique against the cached list of the active fragment's current
				// folder, so the server receives a name that does not clash with a sibling already
				// shown.
				String nfname = getUploadName(folderName);
				JSONObject json = new JSONObject();
				json.put("inter", "fileAdd");
				json.put("channel", "ipioa_android");
				json.put("eid", app.getEntId());
				json.put("contactId", MainApplication.contactId);
				json.put("version", app.getVersionName());
				json.put("fileName", nfname);
				json.put("saveType", saveType);
				// The shared root is tracked locally as -1, but the server takes 0 as the root
				// parent id.
				if(currentFolderId == -1){
					json.put("parentId", 0L);
				}else{
					json.put("parentId", currentFolderId);
				}
				// Builds the folder's server path. Example: currentPath "docs" and name "new" give
				// "docs/new"; an empty currentPath gives just "new".
				json.put("fileUrl", OfficeTextUtil.isEmpty(currentPath) ? nfname : currentPath + "/" + nfname);
				// A length of 0 with fileType "1" marks a folder. The rest of this class treats
				// fileLength 0 as a folder when renaming, deleting and checking for duplicate
				// names.
				json.put("fileLength", 0);
				json.put("fileType", "1");
				String sign = "";
				try {
					// Only the listed fields feed the signature; fileName and fileUrl travel
					// unsigned. If signing throws, the error is logged, sign stays empty and the
					// request is still sent.
					sign = SignUtil.signParams(json, "inter,channel,eid,contactId,version,saveType,parentId,fileLength,fileType", "OA_IPI");
				} catch (JSONException e) {
					Logger.error(tag, "获取签名错误：" + e);
				} catch (Exception e) {
					Logger.error(tag, "获取签名错误：" + e);
				}
				json.put("sign", sign);
				String params = JSON.toJSONString(json);
				Logger.debug(tag, "请求参数：" + params);
				// Blocks the worker thread until the server answers. A blank result leaves code
				// null, which onPostExecute reports with the cannot-connect toast.
				String result = HttpUtil.postXmlWithTokenRelogin(app.getYunFileServerUrl(), params, app.getSSOToken(),app);
				Logger.debug(tag, "获取新建文件夹返回结果：" + result);
				if (OfficeTextUtil.isNotBlank(result)) {
					JSONObject resultJson = JSON.parseObject(result);
					code = resultJson.getString("code");
					message = resultJson.getString("msg");
					if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
						// The server-assigned id becomes the local record's id, so later rename,
						// delete or move requests on this folder carry the right id.
						long newFileId = resultJson.getLong("id");
						newFolder = new MyFileInfo();
						newFolder.setId(newFileId);
						newFolder.setFileName(nfname);
						newFolder.setCreateuserName(app.getUserName());
						newFolder.setCreateuserId(MainApplication.contactId);
						newFolder.setFileLength(0L);
						newFolder.setCreateTime(OfficeTextUtil.formatChineseNow("yyyy-MM-dd HH:mm:ss"));
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// newFolder is built only when the code was 200, so this check also guarantees it
				// is non-null before it reaches a fragment.
				if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
					if (saveType == myFileType) {
						myFileFragment.addFile(newFolder);
					} else if (saveType == shareFileType) {
						shareFileFragment.addFile(newFolder);
					}
					Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
				} else {
					if (OfficeTextUtil.isEmpty(message)) {
						Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
				dismissLoading();
			}
			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Finds the active fragment's current folder id (0 when saveType is -1), reads that folder's
	 * cached list and lets FileUtils.getUniqueFileName adjust the name, starting the counter at 1.
	 * If the folder has not been listed yet the name comes back unchanged.
	 */
	private String getUniqueName(String fileName) {
		long currentFolderId = 0L;
		if (saveType == myFileType) {
			currentFolderId = myFileFragment.getCurrentFolderId();
		} else if (saveType == shareFileType) {
			currentFolderId = shareFileFragment.getCurrentFolderId();
		}
		List<MyFileInfo> rawList = app.getMyFileMap().get(currentFolderId);
		if (rawList != null) {
			return FileUtils.getUniqueFileName(fileName, 1, fileName, rawList);
		}
		return fileName;
	}
	
	/**
	 * Shows a bottom confirmation sheet over the main layout. The sheet and its listeners are
	 * created once and reused, so each call only swaps in the new selection and re-adds the view.
	 */
	private void showDeleteDialog(final ArrayList<MyFileInfo> selectedFiles){
		deleteSelectedFiles = selectedFiles;
		if (deleteView == null) {
			deleteView = LayoutInflater.from(context).inflate(R.layout.view_dialog, null);
			TextView cancel = (TextView) deleteView.findViewById(R.id.tv_cancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping cancel or the gray backdrop only detaches the sheet; the selection
					// stays untouched and edit mode stays on.
					mainLayout.removeView(deleteView);
				}
			});
			deleteView.findViewById(R.id.view_gray).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mainLayout.removeView(deleteView);
				}
			});
			TextView delete = (TextView) deleteView.findViewById(R.id.tv_top);
			delete.setText("确定删除");
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The sheet is detached before the request starts, and the delete targets the
					// current path of whichever file page is active at the moment of the tap.
					mainLayout.removeView(deleteView);
					if (saveType == myFileType) {
						deleteFiles(myFileFragment.getCurrentPath(), deleteSelectedFiles);
					} else if (saveType == shareFileType) {
						deleteFiles(shareFileFragment.getCurrentPath(), deleteSelectedFiles);
					}
				}
			});
		}
		// The view is added here and detached by its buttons or by the back key, which checks
		// whether it is still a child of mainLayout.
		mainLayout.addView(deleteView);
	}
	
	/**
	 * Name adjustment for new folders: unlike getUniqueName it passes the cached list even when
	 * the folder has not been loaded, and uses FileUtils.getUniqueEmptyFileName.
	 */
	private String getUploadName(String fileName) {
		long currentFolderId = 0L;
		if (saveType == myFileType) {
			currentFolderId = myFileFragment.getCurrentFolderId();
		} else if (saveType == shareFileType) {
			currentFolderId = shareFileFragment.getCurrentFolderId();
		}
		List<MyFileInfo> rawList = app.getMyFileMap().get(currentFolderId);
		return FileUtils.getUniqueEmptyFileName(fileName, 1, fileName, rawList);
	}
	
	/**
	 * Keeps only uploads whose local source file still exists on disk. The path recorded in
	 * FileDao for the id is preferred; clientFileUrl is used only when the database has none.
	 * Entries found through the database with upload status 2 move to the front. Example: [A
	 * status 0, B status 2], both present on disk, become [B, A].
	 */
	private List<MyFileInfo> filterExistingFiles(List<MyFileInfo> rawDatas) {
		List<MyFileInfo> sourceList = new ArrayList<MyFileInfo>();
		for (MyFileInfo fileInfo : rawDatas) {
			String fileUrl = fileDb.getUploadFilePath(fileInfo.getId());
			if (OfficeTextUtil.isEmpty(fileUrl) && OfficeTextUtil.isNotBlank(fileInfo.getClientFileUrl())) {
				File rawFile = new File(fileInfo.getClientFileUrl());
				if (rawFile.exists()) {
					sourceList.add(fileInfo);
				}
				// Entries decided from clientFileUrl are finished here whether or not the file
				// exists, so they never reach the database-path branch below.
				continue;
			}
			File rawFile = new File(fileUrl);
			if (rawFile.exists()) {
				// Copies the database path onto the entry, so the fragment works from the path
				// that was found on disk.
				fileInfo.setClientFileUrl(fileUrl);
				if (fileInfo.getUploadStatus() == 2) {
					sourceList.add(0, fileInfo);
				} else {
					sourceList.add(fileInfo);
				}
			}
		}
		return sourceList;
	}
	
	/**
	 * Every action listed here has a branch in YunFileReceiver; the receiver is unregistered in
	 * onDestroy.
	 */
	private void registerReceivers() {
		receiver = new YunFileReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_file_dynamic");
		filter.addAction("com.melbevex.gx.ipioffice.action_delete_file");
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_my_file");
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_share_file");
		filter.addAction("com.melbevex.gx.ipioffice.action_rename_my_file");
		filter.addAction("com.melbevex.gx.ipioffice.action_rename_share_file");
		filter.addAction("com.melbevex.gx.ipioffice.action_network_interrupt");
		filter.addAction("com.melbevex.gx.ipioffice.action_flush_file_dynamic_download");
		AppUtils.registerPrivateReceiver(this, receiver, filter);
	}
	
	/**
	 * Binds the title bar, tab and edit-mode views and routes their clicks to this activity. The
	 * feed tab starts highlighted and titled, matching page 0. The sort and operate popup contents
	 * are inflated here once, while their PopupWindows are built lazily on first use.
	 */
	private void initViews() {
		mainLayout = (ViewGroup) findViewById(R.id.rl_main);
		delOrMoveLayout = (RelativeLayout) findViewById(R.id.rl_del_or_move);
		viewPager = (MyViewPager) findViewById(R.id.vp_yunfile);
		fileDynamicTab = (LinearLayout) findViewById(R.id.ll_file_dynamic);
		fileDynamicTab.setOnClickListener(this);
		fileDynamicIcon = (ImageView) findViewById(R.id.iv_file_dynamic);
		fileDynamicText = (TextView) findViewById(R.id.tv_file_dynamic);
		fileDynamicIcon.setSelected(true);
		fileDynamicText.setTextColor(getResources().getColor(R.color.all_top_bg));
		myFileTab = (LinearLayout) findViewById(R.id.ll_my_file);
		myFileTab.setOnClickListener(this);
		myFileIcon = (ImageView) findViewById(R.id.iv_my_file);
		myFileText = (TextView) findViewById(R.id.tv_my_file);
		shareFileTab = (LinearLayout) findViewById(R.id.ll_share_file);
		shareFileTab.setOnClickListener(this);
		shareFileIcon = (ImageView) findViewById(R.id.iv_share_file);
		shareFileText = (TextView) findViewById(R.id.tv_share_file);
		leftLayout = (RelativeLayout) findViewById(R.id.rl_left);
		leftLayout.setOnClickListener(this);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		searchLayout.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("文件动态");
		editButton = (TextView) findViewById(R.id.tv_edit);
		editButton.setOnClickListener(this);
		ImageView delButton = (ImageView) findViewById(R.id.iv_del);
		delButton.setOnClickListener(this);
		ImageView moveButton = (ImageView) findViewById(R.id.iv_move);
		moveButton.setOnClickListener(this);
		selectAllText = (TextView) findViewById(R.id.tv_select_all);
		selectAllText.setOnClickListener(this);
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		cancelText.setOnClickListener(this);
		rightLayout = (RelativeLayout) findViewById(R.id.rl_right);
		sortIcon = (ImageView) findViewById(R.id.img_sort);
		sortIcon.setOnClickListener(this);
		addIcon = (ImageView) findViewById(R.id.img_add);
		addIcon.setOnClickListener(this);
		sortView = LayoutInflater.from(context).inflate(R.layout.popup_sort, null);
		RelativeLayout nameSortLayout = (RelativeLayout) sortView.findViewById(R.id.rl_name_sort);
		nameSortLayout.setOnClickListener(this);
		RelativeLayout timeSortLayout = (RelativeLayout) sortView.findViewById(R.id.rl_time_sort);
		timeSortLayout.setOnClickListener(this);
		operateView = LayoutInflater.from(context).inflate(R.layout.popup_operate, null);
		RelativeLayout createFolderLayout = (RelativeLayout) operateView.findViewById(R.id.rl_create_dir);
		createFolderLayout.setOnClickListener(this);
		RelativeLayout uploadLayout = (RelativeLayout) operateView.findViewById(R.id.rl_upload);
		uploadLayout.setOnClickListener(this);
		RelativeLayout editLayout = (RelativeLayout) operateView.findViewById(R.id.rl_edit);
		editLayout.setOnClickListener(this);
	}
	
	/**
	 * Creates the database helper, switches prefsEditor to configPrefs and builds the three
	 * fragments in page order before attaching them to the pager.
	 */
	private void initFragments() {
		fileDb = new FileDao(context);
		configPrefs = getSharedPreferences("config", MODE_PRIVATE);
		prefsEditor = configPrefs.edit();
		fragments = new ArrayList<Fragment>();
		fileDynamicFragment = new FileDynamicFragment(context);
		myFileFragment = new MyFileFragment(context);
		shareFileFragment = new ShareFileFragment(context);
		fragments.add(fileDynamicFragment);
		fragments.add(myFileFragment);
		fragments.add(shareFileFragment);
		FragmentListPagerAdapter fragmentAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setOnPageChangeListener(YunFileFragmentActivity.this);
		// Opens on the shared page. The page listener is registered first, so when the pager
		// reports this change onPageSelected sets saveType to the shared value and loads the
		// shared root.
		viewPager.setCurrentItem(2);
	}
	
	/**
	 * The window is built once and reused. A background drawable is set because a PopupWindow
	 * without one does not dismiss on outside touches on older platform versions. It is placed 10
	 * pixels from the right edge and 48dp plus the status bar height, minus 5 pixels, from the
	 * top.
	 */
	private void showSortPopup() {
		if (sortPopup == null) {
			sortPopup = new PopupWindow(context);
			sortPopup.setBackgroundDrawable(new BitmapDrawable());
			sortPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			sortPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			sortPopup.setOutsideTouchable(true);
			sortPopup.setFocusable(true);
			sortPopup.setContentView(sortView);
		}
		sortPopup.showAtLocation(sortIcon, Gravity.TOP|Gravity.RIGHT, 10, AppUtils.dpToPx(context, 48.0F) + AppUtils.getStatusBarHeight(context) - 5);
	}
	
	/**
	 * Same lazy construction and placement as the sort popup, anchored to the add icon instead.
	 */
	private void showOperatePopup() {
		if (operatePopup == null) {
			operatePopup = new PopupWindow(context);
			operatePopup.setBackgroundDrawable(new BitmapDrawable());
			operatePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			operatePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			operatePopup.setOutsideTouchable(true);
			operatePopup.setFocusable(true);
			operatePopup.setContentView(operateView);
		}
		operatePopup.showAtLocation(addIcon, Gravity.TOP|Gravity.RIGHT, 10, AppUtils.dpToPx(context, 48.0F) + AppUtils.getStatusBarHeight(context) - 5);
	}
	
	/**
	 * Leaves multi-select mode. selectAllText being visible is the flag other handlers use for
	 * edit mode, so it must be hidden here. Check mode is turned off only on the active file
	 * fragment; on the feed page no fragment is touched. Paging is unlocked again.
	 */
	private void showNormalMode() {
		fileDynamicTab.setVisibility(View.VISIBLE);
		myFileTab.setVisibility(View.VISIBLE);
		shareFileTab.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.VISIBLE);
		delOrMoveLayout.setVisibility(View.GONE);
		selectAllText.setVisibility(View.GONE);
		cancelText.setVisibility(View.GONE);
		leftLayout.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
		if (saveType == myFileType) {
			myFileFragment.setCheckMode(false);
		} else if (saveType == shareFileType) {
			shareFileFragment.setCheckMode(false);
		}
		viewPager.setCanScroll(true);
	}
	
	private void selectAll() {
		if (saveType == myFileType) {
			myFileFragment.selectAll(true);
		} else if (saveType == shareFileType) {
			shareFileFragment.selectAll(true);
		}
	}
	
	/**
	 * Enters multi-select mode on the active file fragment and locks paging, so a selection cannot
	 * be carried to another page.
	 */
	private void showEditMode() {
		fileDynamicTab.setVisibility(View.GONE);
		myFileTab.setVisibility(View.GONE);
		shareFileTab.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		delOrMoveLayout.setVisibility(View.VISIBLE);
		selectAllText.setVisibility(View.VISIBLE);
		cancelText.setVisibility(View.VISIBLE);
		leftLayout.setVisibility(View.GONE);
		rightLayout.setVisibility(View.GONE);
		if (saveType == myFileType) {
			myFileFragment.setCheckMode(true);
		} else if (saveType == shareFileType) {
			shareFileFragment.setCheckMode(true);
		}
		viewPager.setCanScroll(false);
	}
	
	/**
	 * Builds a fresh dialog each time. An empty trimmed name shows a toast and keeps the dialog
	 * open. Otherwise spaces are removed and the folder is created in the current folder of the
	 * active page.
	 */
	private void showCreateFolderDialog() {
		createFolderDialog = new RenameDialog(context, "新建文件夹", "确定", "取消");
		createFolderDialog.show();
		final EditText editText = (EditText) createFolderDialog.findViewById(R.id.et_dialog_number);
		createFolderDialog.setListener(new RenameDialog.RenameListener() {
			@Override
			public void onConfirm() {
				if (OfficeTextUtil.isEmpty(editText.getText().toString().trim())) {
					Toast.makeText(context, "文件夹名称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					createFolderDialog.dismiss();
					String folderName = OfficeTextUtil.removeSpaces(editText.getText().toString().trim());
					if (saveType == myFileType) {
						createFolder(myFileFragment.getCurrentPath(), folderName, myFileFragment.getCurrentFolderId());
					} else if (saveType == shareFileType) {
						createFolder(shareFileFragment.getCurrentPath(), folderName, shareFileFragment.getCurrentFolderId());
					}
				}
			}

			@Override
			public void onCancel() {
				createFolderDialog.dismiss();
			}
		});
	}
	
	/**
	 * Inflated once; its cancel, picture, file and backdrop clicks all go to this activity's
	 * onClick, which detaches the sheet before acting.
	 */
	private void showUploadDialog() {
		if (uploadView == null) {
			uploadView = LayoutInflater.from(context).inflate(R.layout.view_yunfile_upload, null);
			TextView cancel = (TextView) uploadView.findViewById(R.id.tv_upload_cancel);
			cancel.setOnClickListener(this);
			TextView uploadPic = (TextView) uploadView.findViewById(R.id.tv_upload_pic);
			uploadPic.setOnClickListener(this);
			TextView uploadFile = (TextView) uploadView.findViewById(R.id.tv_upload_file);
			uploadFile.setOnClickListener(this);
			uploadView.findViewById(R.id.view_upload_gray).setOnClickListener(this);
		}
		mainLayout.addView(uploadView);
	}
	
	/**
	 * All tasks share one dialog. A call while a dialog exists does nothing, and dismissLoading
	 * clears the field, so with overlapping tasks the first one to finish hides the dialog.
	 */
	private void showLoading(){
		if (loadingDialog == null) {
			loadingDialog = new DataLoadingDialog(this, "请稍候...", false);
			loadingDialog.show();
			loadingDialog.setCancelable(false);
		}
	}
	
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Nulls the field after dismissing so the next showRenameDialog starts from a new Dialog.
	 */
	private void dismissRenameDialog() {
		if (renameDialog != null && renameDialog.isShowing()) {
			renameDialog.dismiss();
			renameDialog = null;
		}
	}
	
	/**
	 * Opens a paged picture viewer over mainLayout at the given position; the view is kept in
	 * overlayView so the back key can close it.
	 */
	public void showSelectDialog(int position, List<String> fileUrls) {
		PictureViewer2 viewer = new PictureViewer2(context, position, fileUrls);
		overlayView = viewer.createPagerView(mainLayout);
	}

	/**获取文件列表*/
	public void loadFileList(final long fileId, final int sortType) {
		// Loads one folder's listing from the server with the given sort type, caches it under
		// fileId in the application's file map and hands it to the active fragment. Entries that
		// look like unfinished uploads go through filterExistingFiles and are added with the flag
		// set to true. Code 100 clears the cache entry to an empty list; other failures do the
		// same and show a toast.
		new AsyncTask<Void, Integer, Void>() {
			String code;
			String message;
			// serverList is what the server returned; sourceList is shown as normal entries;
			// uploadingList holds entries still to be reconciled with local files.
			List<MyFileInfo> serverList = new ArrayList<MyFileInfo>();
			List<MyFileInfo> uploadingList = new ArrayList<MyFileInfo>();
			List<MyFileInfo> sourceList = new ArrayList<MyFileInfo>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			@Override
			protected Void doInBackground(Void... args) {
				JSONObject json = new JSONObject();
				json.put("inter", "fileList");
				json.put("channel", "ipioa_android");
				json.put("eid", app.getEntId());
				json.put("contactId", MainApplication.contactId);
				json.put("version", app.getVersionName());
				json.put("saveType", saveType);
				json.put("sortType", sortType);
				// -1, the local shared-root id, is sent as 0, the server's root id.
				if (fileId == -1) {
					json.put("fileId", 0);
				} else {
					json.put("fileId", fileId);
				}
				json.put("uploadStatus", -1);
				String sign = "";
				try {
					sign = SignUtil.signParams(json, "inter,channel,eid,contactId,version,saveType,sortType,fileId,uploadStatus", "OA_IPI");
				} catch (JSONException e) {
					Logger.error(tag, "获取签名错误：" + e);
				} catch (Exception e) {
					Logger.error(tag, "获取签名错误：" + e);
				}
				json.put("sign", sign);
				String params = JSON.toJSONString(json);
				Logger.debug(tag, "请求参数：" + params);
				String result = HttpUtil.postXmlWithTokenRelogin(app.getYunFileServerUrl(), params, app.getSSOToken(), app);
				Logger.debug(tag, "获取文件列表返回结果：" + result);
				if (OfficeTextUtil.isNotBlank(result)) {
					JSONObject resultJson = JSON.parseObject(result);
					code = resultJson.getString("code");
					message = resultJson.getString("msg");
					if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
						serverList = JSONArray.parseArray(resultJson.getString("datas"), MyFileInfo.class);
						// Splitting into regular and uploading entries happens only when
						// NetworkUtil.getNetworkType returns 0; for any other value every entry is
						// shown as a regular entry.
						if (NetworkUtil.getNetworkType(context) == 0) {
							for (MyFileInfo fileInfo : serverList) {
								// Status 1 or -1, or an id with a pending check task, counts as
								// regular. Any other entry is prepended, which reverses server
								// order: server [X, Y], both status 0 with no task, give
								// uploadingList [Y, X].
								if (fileInfo.getUploadStatus() == 1
										|| fileInfo.getUploadStatus() == -1) {
									sourceList.add(fileInfo);
								} else if (taskMap.containsKey(fileInfo.getId())) {
									sourceList.add(fileInfo);
								} else {
									uploadingList.add(0, fileInfo);
								}
							}
						} else {
							for (MyFileInfo fileInfo : serverList) {
								sourceList.add(fileInfo);
							}
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
					// The cache key is fileId as passed (-1 for the shared root), not the value
					// sent to the server, matching the getCurrentFolderId lookups used for renames
					// and unique names.
					app.getMyFileMap().put(fileId, sourceList);
					if (saveType == myFileType) {
						myFileFragment.updateList(sourceList, false);
						if (uploadingList.size() > 0) {
							// Only uploads whose local file still exists are added, and they are
							// passed with the flag set to true.
							List<MyFileInfo> rawList = filterExistingFiles(uploadingList);
							myFileFragment.updateList(rawList, true);
						}
					} else if (saveType == shareFileType) {
						shareFileFragment.updateList(sourceList, false);
						if (uploadingList.size() > 0) {
							List<MyFileInfo> rawList = filterExistingFiles(uploadingList);
							shareFileFragment.updateList(rawList, true);
						}
					}
				} else if (OfficeTextUtil.isNotBlank(code) && "100".equals(code)) {
					// On code 100 serverList is still the empty initial list, since it is parsed
					// only on 200, so an empty list is cached. At a root the fragment shows its
					// empty view with the server message; in a subfolder it receives an empty
					// list.
					app.getMyFileMap().put(fileId, serverList);
					if (fileId == 0 || fileId == -1) {
						if (saveType == myFileType) {
							myFileFragment.showEmptyView(true, message);
						} else if (saveType == shareFileType) {
							shareFileFragment.showEmptyView(true, message);
						}
					} else {
						if (saveType == myFileType) {
							myFileFragment.updateList(sourceList, false);
						} else if (saveType == shareFileType) {
							shareFileFragment.updateList(sourceList, false);
						}
					}
				} else {
					// Any other outcome, including a blank response, caches the still-empty
					// sourceList before showing the error toast.
					app.getMyFileMap().put(fileId, sourceList);
					if (OfficeTextUtil.isEmpty(message)) {
						Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
				// Only the shared fragment's refresh indicator is reset here, and it is reset
				// whatever the outcome.
				if (saveType == shareFileType) {
					shareFileFragment.setRefreshing(false);
				}
				dismissLoading();
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Opens a single-file viewer over mainLayout and records it in overlayView for the back key.
	 */
	public void showFileMenu(MyFileInfo fileInfo) {
		PictureViewer2 viewer = new PictureViewer2(context, fileInfo);
		overlayView = viewer.createSingleView(mainLayout);
	}

	public void setTitleText(String titleText2){
		titleText.setText(titleText2);
	}
	
	/**
	 * Pre-fills the rename dialog: a folder (length 0) shows its full name, a file shows its name
	 * without the extension, and the cursor goes to the end. Confirm validates the entry against
	 * the cached list of currentFolderId before calling renameFile.
	 */
	public void showRenameDialog(final String currentPath, final MyFileInfo fileInfo, final long currentFolderId) {
		renameDialog = new Dialog(context, R.style.DelDialog);
		renameDialog.setContentView(R.layout.dialog_temp_group_name);
		final String fileName;
		if (fileInfo.getFileLength() == 0) {
			fileName = fileInfo.getFileName();
		} else {
			fileName = OfficeTextUtil.stripFileExtension(fileInfo.getFileName());
		}
		nameEdit = (EditText) renameDialog.findViewById(R.id.et_name);
		nameEdit.setText(fileName);
		nameEdit.setSelection(fileName.length());
		TextView titleText =(TextView) renameDialog.findViewById(R.id.tv_title);
		titleText.setText("重命名");
		TextView yes = (TextView) renameDialog.findViewById(R.id.tv_yes);
		TextView no = (TextView) renameDialog.findViewById(R.id.tv_no);
		ImageView clean = (ImageView) renameDialog.findViewById(R.id.iv_clean);
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Emptiness is checked on the trimmed text, but the unchanged check and the
				// duplicate checks compare the raw text; spaces are removed only when the name is
				// passed to renameFile.
				if (OfficeTextUtil.isEmpty(nameEdit.getText().toString().trim())) {
					Toast.makeText(context, "重命名名称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (nameEdit.getText().toString().equals(fileName)) {
						dismissRenameDialog();
					} else {
						// The duplicate check reads the cached list for currentFolderId, so that
						// folder must have been listed before.
						List<MyFileInfo> serverList = app.getMyFileMap().get(currentFolderId);
						if (fileInfo.getFileLength() == 0) {
							// A folder name clashes only with another folder whose full name is
							// identical.
							for (int i = 0; i < serverList.size(); i++) {
								if (serverList.get(i).getFileLength() == 0
										&& serverList.get(i).getFileName().equals(nameEdit.getText().toString())) {
									Toast.makeText(context, "该文件名已存在", Toast.LENGTH_SHORT).show();
									return;
								}
							}
						} else {
							// A file clashes only with a sibling file that has the same extension
							// and the same base name. For report.doc, a sibling a.doc blocks the
							// entry a, while a sibling a.pdf does not.
							String rawSuffixName = OfficeTextUtil.getFileExtension(fileInfo.getFileName());
							for (int i = 0; i < serverList.size(); i++) {
								if (serverList.get(i).getFileLength() > 0) {
									String nameNoSuffix = OfficeTextUtil.stripFileExtension(serverList.get(i).getFileName());
									String suffixName = OfficeTextUtil.getFileExtension(serverList.get(i).getFileName());
									// When the original file has no extension, only siblings that
									// also have none and share the base name block the entry.
									if (OfficeTextUtil.isEmpty(rawSuffixName)) {
										if (OfficeTextUtil.isEmpty(suffixName) && OfficeTextUtil.isNotBlank(nameNoSuffix)
												&& nameNoSuffix.equals(nameEdit.getText().toString())) {
											Toast.makeText(context, "该文件名已存在", Toast.LENGTH_SHORT).show();
											return;
										}
									} else if (OfficeTextUtil.isNotBlank(suffixName) && suffixName.equals(rawSuffixName)
											&& OfficeTextUtil.isNotBlank(nameNoSuffix)
											&& nameNoSuffix.equals(nameEdit.getText().toString())) {
										Toast.makeText(context, "该文件名已存在", Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}
						}
						// The dialog closes right after the request starts; success or failure is
						// reported by the task's toast.
						renameFile(currentPath, OfficeTextUtil.removeSpaces(nameEdit.getText().toString()), fileInfo, currentFolderId);
						dismissRenameDialog();
					}
				}
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissRenameDialog();
			}
		});
		clean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nameEdit.setText("");
			}
		});
		renameDialog.show();
	}

	/**
	 * Sends a rename for one item. For a file, the original extension is re-appended to the new
	 * base name both for the local name and for the server path. On a 200 code the item is renamed
	 * in memory and the active fragment refreshed; otherwise a toast reports the error.
	 */
	public void renameFile(final String currentPath, final String newName, final MyFileInfo fileInfo, final long currentFolderId){
		new AsyncTask<Void, Integer, Void>() {
			String code;
			String message;
			String rawFileName;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			@Override
			protected Void doInBackground(Void... params) {
				JSONObject json = new JSONObject();
				json.put("inter", "fileRename");
				json.put("channel", "ipioa_android");
				json.put("eid", app.getEntId());
				json.put("contactId", MainApplication.contactId);
				json.put("version", app.getVersionName());
				json.put("saveType", saveType);
				json.put("id", fileInfo.getId());
				// Both the old and the new name are sent; only the fields listed in the signing
				// call are signed.
				json.put("fileName", fileInfo.getFileName());
				json.put("newName", newName);
				String fileUrl;
				if (fileInfo.getFileLength() == 0) {
					json.put("fileType", "1");
					// Example for a file: currentPath "docs", newName "b" and original "a.txt"
					// give rawFileName "b" plus the extension from "a.txt", and fileUrl "docs/"
					// followed by that name. A folder uses newName unchanged.
					fileUrl = OfficeTextUtil.isEmpty(currentPath) ? newName : currentPath + "/" + newName;
					rawFileName = newName;
				} else {
					json.put("fileType", "0");
					rawFileName = newName + OfficeTextUtil.getFileExtension(fileInfo.getFileName());
					fileUrl = OfficeTextUtil.isEmpty(currentPath) ? newName + OfficeTextUtil.getFileExtension(fileInfo.getFileName()):currentPath + "/" + newName + OfficeTextUtil.getFileExtension(fileInfo.getFileName());
				}
				json.put("fileUrl", fileUrl);
				String sign = "";
				try {
					sign = SignUtil.signParams(json, "inter,channel,eid,contactId,version,saveType,id,fileType", "OA_IPI");
				} catch (JSONException e) {
					Logger.error(tag, "获取签名错误：" + e);
				} catch (Exception e) {
					Logger.error(tag, "获取签名错误：" + e);
				}
				json.put("sign", sign);
				String param = JSON.toJSONString(json);
				Logger.debug(tag, "请求参数：" + param);
				String result = HttpUtil.postXmlWithTokenRelogin(app.getYunFileServerUrl(), param, app.getSSOToken(),app);
				Logger.debug(tag, "获取重命名返回结果：" + result);
				if (OfficeTextUtil.isNotBlank(result)) {
					JSONObject resultJson = JSON.parseObject(result);
					code = resultJson.getString("code");
					message = resultJson.getString("msg");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
					// The MyFileInfo object the dialog received is updated in place before the
					// refresh, so anything else holding that object sees the new name.
					fileInfo.setFileName(rawFileName);
					if (saveType == myFileType) {
						myFileFragment.refresh();
					} else if (saveType == shareFileType) {
						shareFileFragment.refresh();
					}
					Toast.makeText(context, "重命名成功", Toast.LENGTH_SHORT).show();
				} else {
					if (OfficeTextUtil.isEmpty(message)) {
						Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
				dismissLoading();
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Deletes the selection with one batch request. On a 200 code the files leave the active
	 * fragment, a feed record with the deleted count and its file rows are written to the local
	 * database, the feed reloads and edit mode ends. Any failure leaves the list and edit mode as
	 * they were.
	 */
	public void deleteFiles(final String currentPath, final ArrayList<MyFileInfo> selectedFiles) {
		new AsyncTask<Void, Integer, Void>() {
			String code;
			String message;
			List<MyFileInfo> deleteedFiles = new ArrayList<MyFileInfo>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			@Override
			protected Void doInBackground(Void... args) {
				// The selection is copied before the request, and the copy is what the feed record
				// counts and stores after success.
				deleteedFiles.addAll(selectedFiles);
				JSONObject json = new JSONObject();
				json.put("inter", "fileDelete");
				json.put("channel", "ipioa_android");
				json.put("eid", app.getEntId());
				json.put("contactId", MainApplication.contactId);
				json.put("version", app.getVersionName());
				deleteParams = new ArrayList<JSONObject>();
				for (MyFileInfo fileInfo : selectedFiles) {
					JSONObject params = new JSONObject();
					params.put("id", fileInfo.getId());
					// Each item gets its id, its path under the current folder and a type: "1" for
					// zero-length entries, which this class treats as folders, and "0" otherwise.
					params.put("fileUrl", OfficeTextUtil.isEmpty(currentPath) ? fileInfo.getFileName() : currentPath + "/" + fileInfo.getFileName());
					if (fileInfo.getFileLength() == 0) {
						params.put("fileType", "1");
					} else {
						params.put("fileType", "0");
					}
					deleteParams.add(params);
				}
				// All items travel in one request, so a single result code decides success for the
				// whole batch.
				json.put("params", deleteParams);
				json.put("saveType", saveType);
				String sign = "";
				try {
					sign = SignUtil.signParams(json, "inter,channel,eid,contactId,version,saveType", "OA_IPI");
				} catch (JSONException e) {
					Logger.error(tag, "获取签名错误：" + e);
				} catch (Exception e) {
					Logger.error(tag, "获取签名错误：" + e);
				}
				json.put("sign", sign);
				String params = JSON.toJSONString(json);
				Logger.debug(tag, "请求参数：" + params);
				String result = HttpUtil.postXmlWithTokenRelogin(app.getYunFileServerUrl(), params, app.getSSOToken(),app);
				Logger.debug(tag, "获取删除文件返回结果：" + result);
				if (OfficeTextUtil.isNotBlank(result)) {
					JSONObject resultJson = JSON.parseObject(result);
					code = resultJson.getString("code");
					message = resultJson.getString("msg");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (OfficeTextUtil.isNotBlank(code) && "200".equals(code)) {
					String typeName = "";
					if (saveType == myFileType) {
						myFileFragment.deleteFiles(selectedFiles);//更新界面
						typeName = "我的文件";
					} else if (saveType == shareFileType) {
						shareFileFragment.deleteFiles(selectedFiles);//更新界面
						typeName = "共享文件";
					}
					// The id returned for the new feed record links the deleted file rows inserted
					// next to it.
					int dynamicId = fileDb.insertFileDynamicWithTime(0, typeName, 1, OfficeTextUtil.formatChineseNow("yyyy-MM-dd HH:mm:ss"), deleteedFiles.size());//添加文件动态
					fileDb.insertFileInfos(deleteedFiles, dynamicId);//添加文件信息
					fileDynamicFragment.reloadUploads();//文件动态界面上加一条
					showNormalMode();
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					if (OfficeTextUtil.isEmpty(message)) {
						Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				}
				dismissLoading();
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Gates deletion on folder passwords. An empty selection shows a toast; more than one
	 * protected item is refused; with exactly one, a cached matching password skips the prompt,
	 * otherwise the user must type the password; with none protected the confirmation sheet opens
	 * directly.
	 */
	public void checkPasswordAndDelete(final ArrayList<MyFileInfo> selectedFiles) {
		final ArrayList<MyFileInfo> endFiles = new ArrayList<MyFileInfo>();
		if (selectedFiles.size() == 0) {
			Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
		} else {
			for(int i = 0;i < selectedFiles.size();i++){
				if(OfficeTextUtil.isNotBlank(selectedFiles.get(i).getFilePwd())){
					endFiles.add(selectedFiles.get(i));
				}
			}
			if (endFiles.size() > 1) {
				Toast.makeText(context, "不能同时删除多个加密文件夹", Toast.LENGTH_SHORT).show();
			} else if (endFiles.size() == 1) {
				if(OfficeTextUtil.isEmpty(endFiles.get(0).getFilePwd())){
					showDeleteDialog(selectedFiles);
				}else if ("".equals(configPrefs.getString(String.valueOf(endFiles.get(0).getId()),""))) {
					passwordDialog = new TempGroupNameDialog(context, "请输入密码");
					passwordDialog.show();
					final EditText nameEdit = (EditText) passwordDialog.findViewById(R.id.et_name);
					
					passwordDialog.setListener(new TempGroupNameDialog.Listener() {
						@Override
						public void onConfirm() {
							if(nameEdit.getText().toString().trim().equals(endFiles.get(0).getFilePwd())){
								showDeleteDialog(selectedFiles);
								// A correct entry opens the confirmation sheet and caches the
								// password under the item id in configPrefs, so the next delete or
								// move of this item skips the prompt.
								prefsEditor.putString(String.valueOf(endFiles.get(0).getId()), endFiles.get(0).getFilePwd());
								prefsEditor.commit();
								passwordDialog.dismiss();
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
							nameEdit.setText("");
						}
					});
				} else if(endFiles.get(0).getFilePwd().equals(configPrefs.getString(String.valueOf(endFiles.get(0).getId()), ""))){
					showDeleteDialog(selectedFiles);
				} else {
					// A cached value exists but no longer matches, so the user is prompted again
					// and a correct entry overwrites the cache.
					passwordDialog = new TempGroupNameDialog(context, "请输入密码");
					passwordDialog.show();
					final EditText nameEdit = (EditText) passwordDialog.findViewById(R.id.et_name);
					
					passwordDialog.setListener(new TempGroupNameDialog.Listener() {
						@Override
						public void onConfirm() {
							if(nameEdit.getText().toString().trim().equals(endFiles.get(0).getFilePwd())){
								showDeleteDialog(selectedFiles);
								prefsEditor.putString(String.valueOf(endFiles.get(0).getId()), nameEdit.getText().toString().trim());
								prefsEditor.commit();
								passwordDialog.dismiss();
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
							nameEdit.setText("");
						}
					});
				}
			}else{
				showDeleteDialog(selectedFiles);
			}
		}
	}
	
	/**
	 * Sorts newest first: when time1 is earlier, compare returns 1 so that item moves after the
	 * other. Times are parsed with FileUtils.parseDateTime from the createTime strings.
	 */
	public void sortByCreateTime(List<MyFileInfo> rawDatas) {
		Collections.sort(rawDatas, new Comparator<MyFileInfo>() {
			@Override
			public int compare(MyFileInfo fileInfo1, MyFileInfo fileInfo2) {
				Date time1 = FileUtils.parseDateTime(fileInfo1.getCreateTime());
				Date time2 = FileUtils.parseDateTime(fileInfo2.getCreateTime());
				if (time1.before(time2)) {
					return 1;
				} else if (time1.after(time2)) {
					return -1;
				} else {
					return 0;
				}
			}
		});
	}
	
	/**
	 * Passes the area to the search screen under the extra key "st".
	 */
	public void startSearch(int saveType) {
		Intent intent = new Intent();
		intent.setClass(context, YunFileSearchActivity.class);
		intent.putExtra("st", saveType);
		startActivity(intent);
	}
	
	/**
	 * Shows name, formatted size and creation time, plus a location made of the active area's root
	 * label followed by the current path, or the root label alone at the top level.
	 */
	public void showFileInfo(MyFileInfo fileInfo) {
		infoDialog = new AttributeFileDialog(context, "关闭");
		infoDialog.show();
		((TextView) infoDialog.findViewById(R.id.name)).setText(fileInfo.getFileName());
		((TextView) infoDialog.findViewById(R.id.tv_size)).setText(OfficeTextUtil.formatFileSize(fileInfo.getFileLength()));
		((TextView) infoDialog.findViewById(R.id.tv_time)).setText(fileInfo.getCreateTime());
		TextView fileUrl = (TextView) infoDialog.findViewById(R.id.tv_file_url);
		if (saveType == myFileType) {
			String filePath = myFileFragment.getCurrentPath();
			fileUrl.setText(OfficeTextUtil.isEmpty(filePath) ? "我的文件" : "我的文件/" + filePath);
		} else if (saveType == shareFileType) {
			String filePath = shareFileFragment.getCurrentPath();
			fileUrl.setText(OfficeTextUtil.isEmpty(filePath) ? "共享文件" : "共享文件/" + filePath);
		}
		
		infoDialog.setListener(new AttributeFileDialog.Listener() {
			@Override
			public void onConfirm() {
				infoDialog.dismiss();
			}
		});
	}
	
	/**
	 * Orders by OfficeTextUtil.toPinyinPlain of each name, so Chinese names sort by their pinyin
	 * alongside Latin names; String.compareTo makes the order ascending and case-sensitive.
	 */
	public void sortByName(List<MyFileInfo> rawDatas) {
		Collections.sort(rawDatas, new Comparator<MyFileInfo>() {
			@Override
			public int compare(MyFileInfo fileInfo1, MyFileInfo fileInfo2) {
				String fname1 = OfficeTextUtil.toPinyinPlain(fileInfo1.getFileName());
				String fname2 = OfficeTextUtil.toPinyinPlain(fileInfo2.getFileName());
				return fname1.compareTo(fname2);
			}
		});
	}
	
	/**
	 * Exposes the root layout that overlays are added to; the back key looks for the fragments'
	 * operate views among its children.
	 */
	public ViewGroup getMainLayout() {
		return mainLayout;
	}

	public void showEditButton() {
		editButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Restores the edit button label; the label text itself is what tv_edit clicks and the back
	 * key test to decide the feed page's mode.
	 */
	public void resetEditText() {
		editButton.setText("编辑");
	}
	
	public void hideEditButton() {
		editButton.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the move screen with the area, current path, current folder id and selection as
	 * extras, returning under moveRequest. Personal files go straight through; shared files get
	 * the same single-protected-item and password cache checks used for deletion.
	 */
	public void moveFiles() {
		final ArrayList<MyFileInfo> selectedFiles1 = new ArrayList<MyFileInfo>();
		final Intent intent = new Intent();
		intent.putExtra("saveType", saveType);
		if (saveType == myFileType) {
			if (myFileFragment.getSelectedFiles().size() == 0) {
				Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
			} else {
				intent.putExtra("fileUrl", myFileFragment.getCurrentPath());
				intent.putExtra("fileId", myFileFragment.getCurrentFolderId());
				intent.putExtra("data", myFileFragment.getSelectedFiles());
				intent.setClass(context, YunFileMoveActivity.class);
				startActivityForResult(intent, moveRequest);
			}
		} else if (saveType == shareFileType) {
			if (shareFileFragment.getSelectedFiles().size() == 0) {
				Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
			} else {
				// Collects the selected shared items that have a non-blank password.
				for(int i = 0;i < shareFileFragment.getSelectedFiles().size();i++){
					if(OfficeTextUtil.isNotBlank(shareFileFragment.getSelectedFiles().get(i).getFilePwd())){
						selectedFiles1.add(shareFileFragment.getSelectedFiles().get(i));
					}
				}
				if (selectedFiles1.size() > 1) {
					Toast.makeText(context, "不能同时移动多个加密文件夹", Toast.LENGTH_SHORT).show();
				} else if (selectedFiles1.size() == 1) {
					if(OfficeTextUtil.isEmpty(selectedFiles1.get(0).getFilePwd())){
						intent.putExtra("fileUrl", shareFileFragment.getCurrentPath());
						intent.putExtra("fileId", shareFileFragment.getCurrentFolderId());
						intent.putExtra("data", shareFileFragment.getSelectedFiles());
						intent.setClass(context, YunFileMoveActivity.class);
						startActivityForResult(intent, moveRequest);
					}else if ("".equals(configPrefs.getString(String.valueOf(selectedFiles1.get(0).getId()),""))) {
						passwordDialog = new TempGroupNameDialog(context, "请输入密码");
						passwordDialog.show();
						final EditText nameEdit = (EditText) passwordDialog.findViewById(R.id.et_name);
						passwordDialog.setListener(new TempGroupNameDialog.Listener() {
							@Override
							public void onConfirm() {
								if(nameEdit.getText().toString().trim().equals(selectedFiles1.get(0).getFilePwd())){
									intent.putExtra("fileUrl", shareFileFragment.getCurrentPath());
									intent.putExtra("fileId", shareFileFragment.getCurrentFolderId());
									intent.putExtra("data", shareFileFragment.getSelectedFiles());
									// A correct password is cached under the item id before the
									// move screen opens, so a later action on the same item skips
									// the prompt.
									prefsEditor.putString(String.valueOf(selectedFiles1.get(0).getId()), selectedFiles1.get(0).getFilePwd());
									prefsEditor.commit();
									intent.setClass(context, YunFileMoveActivity.class);
									startActivityForResult(intent, moveRequest);
									passwordDialog.dismiss();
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
								nameEdit.setText("");
							}
						});
					} else if(selectedFiles1.get(0).getFilePwd().equals(configPrefs.getString(String.valueOf(selectedFiles1.get(0).getId()), ""))){
						intent.putExtra("fileUrl", shareFileFragment.getCurrentPath());
						intent.putExtra("fileId", shareFileFragment.getCurrentFolderId());
						intent.putExtra("data", shareFileFragment.getSelectedFiles());
						intent.setClass(context, YunFileMoveActivity.class);
						startActivityForResult(intent, moveRequest);
					} else {
						passwordDialog = new TempGroupNameDialog(context, "请输入密码");
						passwordDialog.show();
						final EditText nameEdit = (EditText) passwordDialog.findViewById(R.id.et_name);
						passwordDialog.setListener(new TempGroupNameDialog.Listener() {
							@Override
							public void onConfirm() {
								if(nameEdit.getText().toString().trim().equals(selectedFiles1.get(0).getFilePwd())){
									intent.putExtra("fileUrl", shareFileFragment.getCurrentPath());
									intent.putExtra("fileId", shareFileFragment.getCurrentFolderId());
									intent.putExtra("data", shareFileFragment.getSelectedFiles());
									prefsEditor.putString(String.valueOf(selectedFiles1.get(0).getId()), selectedFiles1.get(0).getFilePwd());
									prefsEditor.commit();
									intent.setClass(context, YunFileMoveActivity.class);
									startActivityForResult(intent, moveRequest);
									passwordDialog.dismiss();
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
								nameEdit.setText("");
							}
						});
					}
				} else {
					// No protected items among the selection: the move screen opens directly.
					intent.putExtra("fileUrl", shareFileFragment.getCurrentPath());
					intent.putExtra("fileId", shareFileFragment.getCurrentFolderId());
					intent.putExtra("data", shareFileFragment.getSelectedFiles());
					intent.setClass(context, YunFileMoveActivity.class);
					startActivityForResult(intent, moveRequest);
				}
			}
		}
	}
	
	/**
	 * Hides only the add icon and keeps sorting available, for shared-file views the user may not
	 * add to.
	 */
	public void hideAddIcon() {
		addIcon.setVisibility(View.GONE);
		sortIcon.setVisibility(View.VISIBLE);
	}
	
	public void showAddIcon() {
		addIcon.setVisibility(View.VISIBLE);
		sortIcon.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 200 from the picker and move screens is handled; any other code,
		// including a cancelled picker, leaves the screen unchanged.
		if (resultCode == 200) {
			if (requestCode == fileRequest || requestCode == pictureRequest) {
				List<MyFileInfo> sourceList = new ArrayList<MyFileInfo>();
				@SuppressWarnings("unchecked")
				List<FileInfoForSend> fileDatas = (ArrayList<FileInfoForSend>) data.getSerializableExtra("data");
				FileDao fileDb = new FileDao(context);
				int type = 0;
				// The feed record type is 1 for pictures and 0 for other files.
				if (requestCode == pictureRequest) {//选择图片
					type = 1;
				} else if (requestCode == fileRequest) {//选择文件
					type = 0;
				}
				// If saveType is -1 no feed record is inserted and the items are linked to id 0.
				int dynamicId = 0;
				if(saveType == myFileType){
					dynamicId = fileDb.insertFileDynamic(type, "我的文件", 0);
				}else if(saveType == shareFileType){
					dynamicId = fileDb.insertFileDynamic(type, "共享文件", 0);
				}
				for (FileInfoForSend fileInfoForSend : fileDatas) {
					MyFileInfo fileInfo = new MyFileInfo();
					fileInfo.setCreateuserId(MainApplication.contactId);
					// Each picked item gets a name made unique against the current folder's cached
					// list, upload status 0 and the feed record id, then all of them are added to
					// the active fragment with the flag set to true.
					fileInfo.setFileName(getUniqueName(fileInfoForSend.fileName));
					fileInfo.setFileLength(fileInfoForSend.fileSize);
					fileInfo.setClientFileUrl(fileInfoForSend.filePath);//客户端存储的地址
					fileInfo.setCreateuserName(app.getUserName());
					fileInfo.setCreateTime(OfficeTextUtil.formatChineseNow("yyyy-MM-dd HH:mm:ss"));
					if(saveType == myFileType){
						fileInfo.setFileUrl(myFileFragment.getCurrentPath());
					}else if(saveType == shareFileType){
						fileInfo.setFileUrl(shareFileFragment.getCurrentPath());
					}
					fileInfo.setUploadStatus(0);
					fileInfo.setT_dynamic_id(dynamicId);
					sourceList.add(fileInfo);
				}
				if(saveType == myFileType){
					myFileFragment.updateList(sourceList, true);
				}else if(saveType == shareFileType){
					shareFileFragment.updateList(sourceList, true);
				}
			} else if (requestCode == moveRequest) {
				// A successful move just drops the selected items from the current list; otherwise
				// the folder is reloaded with the saved sort so the list matches the server.
				boolean success = data.getBooleanExtra("success", false);
				if (success) {
					if (saveType == myFileType) {
						myFileFragment.removeSelected();
					} else if (saveType == shareFileType) {
						shareFileFragment.removeSelected();
					}
				} else {
					if (saveType == myFileType) {
						loadFileList(myFileFragment.getCurrentFolderId(), sortPrefs.getInt("sortme", 0));
					} else if (saveType == shareFileType) {
						loadFileList(shareFileFragment.getCurrentFolderId(), sortPrefs.getInt("sortme", 0));
					}
				}
				// Leaves edit mode whether or not the move succeeded.
				showNormalMode();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Updates the tabs, title and title bar buttons for the new page and sets saveType. Each file
	 * page is reset to its root and reloaded from the server with the saved sort. The feed page
	 * shows the edit button only while its fragment is in download mode.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:// 文件动态
			searchLayout.setVisibility(View.GONE);
			fileDynamicIcon.setSelected(true);
			fileDynamicText.setTextColor(getResources().getColor(R.color.all_top_bg));
			myFileIcon.setSelected(false);
			myFileText.setTextColor(getResources().getColor(R.color.signin_text));
			shareFileIcon.setSelected(false);
			shareFileText.setTextColor(getResources().getColor(R.color.signin_text));
			titleText.setText("文件动态");
			rightLayout.setVisibility(View.GONE);
			saveType = -1;
			if(fileDynamicFragment.isDownloadMode){
				editButton.setVisibility(View.VISIBLE);
			}else{
				editButton.setVisibility(View.GONE);
			}
			break;
		case 1:// 我的文件
			// Resets the personal page to its root: folder id 0, empty path and one-element
			// navigation stacks, so the up handler sees no parent to go back to.
			myFileFragment.currentFolderId = 0;
			myFileFragment.currentPath = "";
			myFileFragment.pathNames = "我的文件";
			myFileFragment.pathIds = "0";
			myFileFragment.pathPositions = "0";
			searchLayout.setVisibility(View.VISIBLE);
			fileDynamicIcon.setSelected(false);
			fileDynamicText.setTextColor(getResources().getColor(R.color.signin_text));
			myFileIcon.setSelected(true);
			myFileText.setTextColor(getResources().getColor(R.color.all_top_bg));
			shareFileIcon.setSelected(false);
			shareFileText.setTextColor(getResources().getColor(R.color.signin_text));
			saveType = myFileType;
			// After the reset pathNames has no dash, so the title is the root label itself.
			String[] myFileNames = myFileFragment.pathNames.split("-");
			titleText.setText(myFileNames[myFileNames.length - 1]);
			loadFileList(0, sortPrefs.getInt("sortme", 0));
			myFileFragment.attachUploadHandler();
			rightLayout.setVisibility(View.VISIBLE);
			addIcon.setVisibility(View.VISIBLE);
			sortIcon.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			break;
		case 2:// 共享文件
			// The shared root id is -1 locally; these fields are set through the class name, so
			// they are static on ShareFileFragment.
			ShareFileFragment.currentFolderId = -1;
			ShareFileFragment.currentPath = "";
			ShareFileFragment.pathIds = "0";
			ShareFileFragment.pathNames = "共享文件";
			ShareFileFragment.pathPositions = "0";
			searchLayout.setVisibility(View.VISIBLE);
			fileDynamicIcon.setSelected(false);
			fileDynamicText.setTextColor(getResources().getColor(R.color.signin_text));
			myFileIcon.setSelected(false);
			myFileText.setTextColor(getResources().getColor(R.color.signin_text));
			shareFileIcon.setSelected(true);
			shareFileText.setTextColor(getResources().getColor(R.color.all_top_bg));
			saveType = shareFileType;
			String[] shareFileNames = shareFileFragment.pathNames.split("-");
			titleText.setText(shareFileNames[shareFileNames.length - 1]);
			loadFileList(-1, sortPrefs.getInt("sortme", 0));
			shareFileFragment.attachUploadHandler();
			rightLayout.setVisibility(View.VISIBLE);
			// Wrapping the permission list in commas makes the test match whole entries only. For
			// example "1101,1102" becomes ",1101,1102," and matches, while "11020" becomes
			// ",11020," and does not.
			String enable = "," + app.getYunFilePermission() + ",";
			if (enable.contains(",1102,")) {
				showAddIcon();
			} else {
				hideAddIcon();
			}
			editButton.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.ll_file_dynamic:// 文件动态
				viewPager.setCurrentItem(0);
				break;
			case R.id.ll_my_file:// 我的文件
				viewPager.setCurrentItem(1);
				// The same root reset runs here after switching pages; onPageSelected has already
				// done it when the page actually changed.
				myFileFragment.currentFolderId = 0;
				myFileFragment.currentPath = "";
				myFileFragment.pathNames = "我的文件";
				myFileFragment.pathIds = "0";
				myFileFragment.pathPositions = "0";
				break;
			case R.id.ll_share_file:// 共享文件
				viewPager.setCurrentItem(2);
				shareFileFragment.currentFolderId = -1;
				shareFileFragment.currentPath = "";
				shareFileFragment.pathNames = "共享文件";
				shareFileFragment.pathIds = "0";
				shareFileFragment.pathPositions = "0";
				break;
			case R.id.tv_edit:
				// The button's label is its state: the first tap turns on feed edit mode and
				// relabels it, the next tap deletes the feed's selected entries.
				if (editButton.getText().toString().equals("编辑")) {// 点击编辑
					editButton.setText("删除");
					fileDynamicFragment.setEditMode(true);
				} else if (editButton.getText().toString().equals("删除")) {// 点击删除
					fileDynamicFragment.deleteSelected();// 这里删除选中的文件
				}
				break;
			case R.id.rl_search:
				if (saveType == myFileType) {
					startSearch(saveType);
				} else if (saveType == shareFileType) {
					startSearch(saveType);
				}
				break;
			case R.id.rl_left:
				// While in edit mode the left button only leaves edit mode and does not navigate.
				if (selectAllText.getVisibility() == View.VISIBLE) {
					showNormalMode();
					break;
				}
				if (saveType == myFileType) {
					// The stacks are dash-joined, root first. With pathIds "0-12-34" and
					// pathPositions "0-3-5", folder 12 is reopened with 5 as its position
					// argument, then the stacks become "0-12" and "0-3"; pathNames "Root-A-B" sets
					// the title to "A" and becomes "Root-A". At the root there is no dash and the
					// activity finishes.
					if (myFileFragment.pathIds.contains("-")) {
						String[] pathI = myFileFragment.pathIds.split("-");
						String[] pathP = myFileFragment.pathPositions.split("-");
						myFileFragment.openFolder(Long.valueOf(pathI[pathI.length - 2]), false, Integer.valueOf(pathP[pathP.length - 1]));
						myFileFragment.pathIds = myFileFragment.pathIds.substring(0,myFileFragment.pathIds.lastIndexOf("-"));
						myFileFragment.pathPositions = myFileFragment.pathPositions.substring(0,myFileFragment.pathPositions.lastIndexOf("-"));
						if (myFileFragment.pathNames.contains("-")) {
							String[] pathN = myFileFragment.pathNames.split("-");
							titleText.setText(pathN[pathN.length - 2]);
							myFileFragment.pathNames = myFileFragment.pathNames.substring(0,myFileFragment.pathNames.lastIndexOf("-"));
						}
					} else {
						finish();
					}
				} else if (saveType == shareFileType) {
					if (shareFileFragment.pathIds.contains("-")) {
						String[] pathI = shareFileFragment.pathIds.split("-");
						String[] pathP = shareFileFragment.pathPositions.split("-");
						shareFileFragment.openFolder(Long.valueOf(pathI[pathI.length - 2]), false, Integer.valueOf(pathP[pathP.length - 1]));
						shareFileFragment.pathIds = shareFileFragment.pathIds.substring(0,shareFileFragment.pathIds.lastIndexOf("-"));
						shareFileFragment.pathPositions = shareFileFragment.pathPositions.substring(0,shareFileFragment.pathPositions.lastIndexOf("-"));
						if (shareFileFragment.pathNames.contains("-")) {
							String[] spathN = shareFileFragment.pathNames.split("-");
							titleText.setText(spathN[spathN.length - 2]);
							shareFileFragment.pathNames = shareFileFragment.pathNames.substring(0,shareFileFragment.pathNames.lastIndexOf("-"));
						}
						// The add icon and canCreate are checked again at each level going up.
						String enable = "," + app.getYunFilePermission() + ",";
						if (enable.contains(",1102,")) {
							shareFileFragment.canCreate=true;
							showAddIcon();
						} else {
							shareFileFragment.canCreate=false;
							hideAddIcon();
						}
					} else {
						finish();
					}
				} else {
					// On the feed page the left button first leaves feed edit mode; only outside
					// it does it close the screen.
					if (editButton.getVisibility() == View.VISIBLE && editButton.getText().toString().equals("删除")) {
						editButton.setText("编辑");
						fileDynamicFragment.setEditMode(false);
					}else{
						finish();
					}
				}
				break;
			case R.id.iv_del:
				if (saveType == myFileType) {
					checkPasswordAndDelete(myFileFragment.getSelectedFiles());
				} else if (saveType == shareFileType) {
					checkPasswordAndDelete(shareFileFragment.getSelectedFiles());
				}
				break;
			case R.id.iv_move:
				moveFiles();
				break;
			case R.id.tv_select_all:
				selectAll();
				break;
			case R.id.tv_cancel:
				showNormalMode();
				break;
			case R.id.img_sort:
				showSortPopup();
				break;
			case R.id.rl_name_sort:
				sortPopup.dismiss();
				// The choice is saved under "sortme" before reloading, so later page switches and
				// reloads use it too.
				sortPrefs.edit().putInt("sortme", 1).commit();
				if (saveType == myFileType) {
					loadFileList(myFileFragment.getCurrentFolderId(), 1);
				} else if (saveType == shareFileType) {
					loadFileList(shareFileFragment.getCurrentFolderId(), 1);
				}
				break;
			case R.id.rl_time_sort:
				sortPopup.dismiss();
				sortPrefs.edit().putInt("sortme", 0).commit();
				if (saveType == myFileType) {
					loadFileList(myFileFragment.getCurrentFolderId(), 0);
				} else if (saveType == shareFileType) {
					loadFileList(shareFileFragment.getCurrentFolderId(), 0);
				}
				break;
			case R.id.img_add:
				showOperatePopup();
				break;
			case R.id.rl_create_dir:
				operatePopup.dismiss();
				showCreateFolderDialog();
				break;
			case R.id.rl_upload:
				operatePopup.dismiss();
				showUploadDialog();
				break;
			case R.id.rl_edit:
				operatePopup.dismiss();
				showEditMode();
				break;
			// Both the cancel text and the gray backdrop detach the upload sheet.
			case R.id.tv_upload_cancel:case R.id.view_upload_gray:
				mainLayout.removeView(uploadView);
				break;
			case R.id.tv_upload_pic:
				mainLayout.removeView(uploadView);
				// The sheet is detached before the picker opens; the picked items come back
				// through onActivityResult under pictureRequest.
				Intent intent2 = new Intent(context, YunFilePicSelectActivity.class);
				startActivityForResult(intent2, pictureRequest);
				break;
			case R.id.tv_upload_file:
				mainLayout.removeView(uploadView);
				Intent intent = new Intent(context, YunFileAllSelectActivity.class);
				startActivityForResult(intent, fileRequest);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in registerReceivers and the push onto the activity stack in
		// onCreate.
		unregisterReceiver(receiver);
		ActivityStackManager.getInstance().popActivity(this);
	}

	/**
	 * Back is handled in layers: the picture viewer overlay, the upload sheet, the delete sheet,
	 * the active fragment's operate view, edit mode, then one folder level up, then feed edit
	 * mode. Only when none applies does the default handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (overlayView != null && mainLayout.indexOfChild(overlayView) != -1) {
				mainLayout.removeView(overlayView);
				return true;
			} else if (uploadView != null && mainLayout.indexOfChild(uploadView) != -1) {
				mainLayout.removeView(uploadView);
				return true;
			} else if (deleteView != null && mainLayout.indexOfChild(deleteView) != -1) {
				mainLayout.removeView(deleteView);
				return true;
			} else {
				View operateView = null;
				if (saveType == myFileType) {
					operateView = myFileFragment.getOperateView();
				} else if (saveType == shareFileType) {
					operateView = shareFileFragment.getOperateView();
				}
				if (operateView != null && mainLayout.indexOfChild(operateView) != -1) {
					mainLayout.removeView(operateView);
					return true;
				}
			}
			if (selectAllText.getVisibility() == View.VISIBLE) {
				showNormalMode();
				return true;
			} else {
				// Same upward navigation as the left button, except that at a root this falls
				// through to the default handling instead of calling finish directly.
				if (saveType == myFileType) {
					if (myFileFragment.pathIds.contains("-")) {
						String[] pathI = myFileFragment.pathIds.split("-");
						String[] pathP = myFileFragment.pathPositions.split("-");
						myFileFragment.openFolder(Long.valueOf(pathI[pathI.length - 2]), false, Integer.valueOf(pathP[pathP.length - 1]));
						myFileFragment.pathIds = myFileFragment.pathIds.substring(0,myFileFragment.pathIds.lastIndexOf("-"));
						myFileFragment.pathPositions = myFileFragment.pathPositions.substring(0,myFileFragment.pathPositions.lastIndexOf("-"));
						if (myFileFragment.pathNames.contains("-")) {
							String[] pathN = myFileFragment.pathNames.split("-");
							titleText.setText(pathN[pathN.length - 2]);
							myFileFragment.pathNames = myFileFragment.pathNames.substring(0,myFileFragment.pathNames.lastIndexOf("-"));
						}
						return true;
					}
				} else if (saveType == shareFileType) {
					if (shareFileFragment.pathIds.contains("-")) {
						String[] pathI = shareFileFragment.pathIds.split("-");
						String[] pathP = shareFileFragment.pathPositions.split("-");
						shareFileFragment.openFolder(Long.valueOf(pathI[pathI.length - 2]), false, Integer.valueOf(pathP[pathP.length - 1]));
						shareFileFragment.pathIds = shareFileFragment.pathIds.substring(0,shareFileFragment.pathIds.lastIndexOf("-"));
						shareFileFragment.pathPositions = shareFileFragment.pathPositions.substring(0,shareFileFragment.pathPositions.lastIndexOf("-"));
						if (shareFileFragment.pathNames.contains("-")) {
							String[] spathN = shareFileFragment.pathNames.split("-");
							titleText.setText(spathN[spathN.length - 2]);
							shareFileFragment.pathNames = shareFileFragment.pathNames.substring(0,shareFileFragment.pathNames.lastIndexOf("-"));
						}
						String enable = "," + app.getYunFilePermission() + ",";
						if (enable.contains(",1102,")) {
							shareFileFragment.canCreate = true;
							showAddIcon();
						} else {
							shareFileFragment.canCreate = false;
							hideAddIcon();
						}
						return true;
					}
				} else {
					if (editButton.getVisibility() == View.VISIBLE && editButton.getText().toString().equals("删除")) {
						editButton.setText("编辑");
						fileDynamicFragment.setEditMode(false);
						return true;
					}
				}
			}
		}
		// Also reached for any key other than back.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the stack manager's current context pointing at this activity whenever it returns
		// to the foreground.
		ActivityStackManager.getInstance().setContext(this);
	}

	/**
	 * Inner class so handlers can reach the fragments and the static task maps directly; it is
	 * registered in registerReceivers.
	 */
	public class YunFileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives 0, the personal root id.
			final long fileId = intent.getLongExtra("fileId", 0);
				if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_flush_file_dynamic")){//刷新文件动态 上传
					fileDynamicFragment.reloadUploads();
				}else if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_delete_file")){//删除文件
					fileDynamicFragment.reloadUploads();
				}else if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_flush_my_file")){//刷新我的文件
					// Reopens the given folder with the flag set to true and position 0.
					myFileFragment.openFolder(fileId, true, 0);
				}else if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_flush_share_file")){//刷新共享文件
					shareFileFragment.openFolder(fileId, true, 0);
				}else if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_rename_my_file")){//我的文件重命名
					// Both rename actions reload the folder with the saved sort, but the request
					// goes out under whichever area saveType currently selects.
					loadFileList(fileId, sortPrefs.getInt("sortme", 0));
				}else if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_rename_share_file")){//我的共享重命名
					loadFileList(fileId, sortPrefs.getInt("sortme", 0));
				}else if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_network_interrupt")){//手机网络中断
					// Marks each pending check task cancelled and wakes any thread waiting on it,
					// then empties the map.
					if (taskMap.size() > 0) {
						for (FileCheckTask task : taskMap.values()) {
							task.setCancelled(true);
							// notify may only be called while holding the task's monitor, hence
							// the synchronized block around it.
							synchronized (task) {
								task.notify();
							}
						}
						taskMap.clear();
					}
					if (netTaskMap.get(app.getManagerKey()) != null) {
						netTaskMap.remove(app.getManagerKey());
					}
				}else if(intent.getAction().equals("com.melbevex.gx.ipioffice.action_flush_file_dynamic_download")){//刷新文件动态 下载完成
					fileDynamicFragment.reloadDownloads();
				}
			}
		}
}
