/*
 * Searches cloud files by keyword with a signed JSON request and shows the results in pages,
 * fetching the next page when the user drags upward at the end of the list. search() runs an
 * AsyncTask that posts the request and parses the reply on a worker thread, then appends to or
 * replaces fileList, advances pageNum and sets hasMore. The key, click and touch handlers share
 * lastKeyword, pageNum, loading and hasMore with that task, and these fields decide whether a call
 * starts a fresh search or fetches another page. Tapping a result opens a file detail screen,
 * after a password prompt when the file has a password, or opens the folder that contains it.
 */
package com.melbevex.gx.ipioffice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.adapter.YunFileSearchAdapter;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.dialog.TempGroupNameDialog;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SignUtil;

import java.util.ArrayList;
import java.util.List;

public class YunFileSearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = YunFileSearchActivity.class.getName();
	
	private TextView typeText;
	private TextView emptyView;
	private EditText searchEdit;
	private ListView listView;
	private DataLoadingDialog loadingDialog;
	private RelativeLayout typeLayout;
	private View popupView;
	private PopupWindow popupWindow;
	private RelativeLayout fileLayout;
	private RelativeLayout uploaderLayout;
	public SharedPreferences configPrefs;
	private SharedPreferences.Editor configEditor;
	public SharedPreferences searchPrefs;
	private SharedPreferences.Editor searchEditor;
	private Context context;
	private YunFileSearchAdapter searchAdapter;
	private List<MyFileInfo> fileList;
	private TempGroupNameDialog passwordDialog;
	private Intent intent;
	private MainApplication app;
	/**
	 * Raw Y of the last ACTION_DOWN on the list, compared on ACTION_MOVE to detect an upward drag.
	 */
	private float downY;
	/**
	 * Set once a drag rises more than 250 pixels; the next ACTION_UP then requests another page.
	 */
	private boolean pullingUp;
	private MyFileInfo selectedFile;
	
	/**
	 * Read from the "st" intent extra. It is sent to the server as saveType, and a value of 1 is
	 * what enables the search type popup.
	 */
	private int searchType;
	/**
	 * This is the next page to request: reset to 1 for a new keyword and increased after each
	 * successful reply.
	 */
	private int pageNum; // 10 records per query
	private String lastKeyword; // store last key word to make sure each query post as same condition
	/**
	 * True while a request is running; the Enter key and pull-up handlers check it so they do not
	 * start a second request.
	 */
	private boolean loading;
	private boolean hasMore; // is there more record to query

	public YunFileSearchActivity() {
		context = this;
	}
	
	private void initViews() {
		typeLayout = (RelativeLayout) findViewById(R.id.searchType);
		typeLayout.setOnClickListener(this);
		typeText = (TextView) findViewById(R.id.search_type_text);
		typeText.setText("文件名");
		
		listView = (ListView) findViewById(R.id.lv_search);
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(YunFileSearchActivity.this.getWindow().peekDecorView() != null) {
					hideKeyboard();
				}
				
				// The drag is tracked only when the last visible row is at position
				// fileList.size(), one past the last file, and the previous reply reported more
				// rows.
				if(listView.getLastVisiblePosition() != fileList.size()) return false;
				if(!hasMore) return false;
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getRawY();
					pullingUp = false;
					break;

				case MotionEvent.ACTION_UP:
					if(!loading && pullingUp) {
						loading = true;
						// Uses the current text. If it still equals lastKeyword, search keeps
						// pageNum and appends the next page.
						search(searchEdit.getText().toString(), searchType, searchPrefs.getInt("searchtype", 0));
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// A rise of more than 250 raw pixels since ACTION_DOWN counts as a pull, for
					// example 900 down to 600. The event is consumed and the adapter is told to
					// show its pull state.
					if(event.getRawY() - downY < -250) {
						pullingUp = true;
						searchAdapter.notifyMove(true);
						return true;
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
		listView.setAdapter(searchAdapter);
		listView.setOnItemClickListener(this);
		
		searchEdit = (EditText) findViewById(R.id.et_search_content);
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// 66 is the Enter key code. Clearing lastKeyword makes search restart at page 1
				// and replace the list, and the loading flag stops another key event from starting
				// a second request while one is running.
				if(keyCode == 66) {
					hideKeyboard();
					if(!loading) {
						lastKeyword = "";
						loading = true;
						search(searchEdit.getText().toString(), searchType, searchPrefs.getInt("searchtype", 0));
					}
				}
				
				return false;
			}
		});
		
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_search)).setOnClickListener(this);
		
		emptyView = (TextView) findViewById(R.id.tv_no_data);
	}
	
	/**
	 * Must run before initViews, which hands searchAdapter to the list and reads searchPrefs from
	 * its listeners.
	 */
	private void initData() {
		context = this;
		configPrefs = getSharedPreferences("config", MODE_PRIVATE);
		searchPrefs = getSharedPreferences("search", MODE_PRIVATE);
		configEditor = configPrefs.edit();
		searchEditor = searchPrefs.edit();
		
		app = (MainApplication) getApplication();
		
		searchType = getIntent().getIntExtra("st", 0);
		pageNum = 1;
		fileList = new ArrayList<MyFileInfo>();
		searchAdapter = new YunFileSearchAdapter(context, fileList, false);
	}

	@SuppressLint("NewApi")
	private void showTypePopup() {
		popupView = LayoutInflater.from(context).inflate(R.layout.search_type_popupwindow, null);
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches outside the popup close it and are consumed.
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		
		popupWindow.setContentView(popupView);
		fileLayout = (RelativeLayout) popupView.findViewById(R.id.rl_file);
		fileLayout.setOnClickListener(this);
		uploaderLayout = (RelativeLayout) popupView.findViewById(R.id.rl_uploader);
		uploaderLayout.setOnClickListener(this);
		popupWindow.showAsDropDown(typeText, -50, 0);
	}

	/**
	 * A dialog is created only when none exists, and hideLoading clears the reference, so repeated
	 * searches show one dialog at a time.
	 */
	private void showLoading(){
		if (loadingDialog == null){
			loadingDialog = new DataLoadingDialog(context, "请稍候...", false);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}
	
	private void hideLoading(){
		if (loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
    private void hideKeyboard(){
    	View view = getWindow().peekDecorView();
    	if(view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	}
	}
	
	/**
	 * The keyword is sent as fileName. The activity's searchType field comes in as saveType, and
	 * the stored popup choice comes in as searchType. An empty keyword only shows a toast and
	 * releases the loading flag so later searches can run.
	 */
	public void search(final String keyword, final int saveType, final int searchType){
		if (OfficeTextUtil.isEmpty(keyword)){
			Toast.makeText(context, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			loading = false;
		}else{
			// The page resets to 1 when there is no earlier keyword or it differs; with the same
			// keyword pageNum is kept. For example, after "report" returns 10 rows pageNum is 2,
			// so a pull-up with "report" asks for page 2.
			if(OfficeTextUtil.isEmpty(lastKeyword) || 
					(OfficeTextUtil.isNotBlank(lastKeyword) && !lastKeyword.equals(keyword))) {
				pageNum = 1;
			}
			
			new AsyncTask<Void, Void, Void>(){
				List<MyFileInfo> resultList;
				String resultCode;
				String resultMsg;
				
				@Override
				protected void onPreExecute() {
					showLoading();
				};
				
				@Override
				protected Void doInBackground(Void... params) {
					JSONObject requestData = new JSONObject();
					requestData.put("inter", "fileSearch");
					requestData.put("channel", "ipioa_android");
					requestData.put("eid", app.getEntId());
					requestData.put("contactId", MainApplication.contactId);
					requestData.put("version", app.getVersionName());
					requestData.put("fileName", keyword);
					requestData.put("saveType", saveType);
					requestData.put("searchType", searchType);
					requestData.put("sortType", 0);
					requestData.put("uploadStatus", -1);
					requestData.put("pageSize", pageNum);
					
					String sign = "";
					// Signs the listed fields. If signing throws, the error is logged and the
					// request is still sent with an empty sign.
					try {
						sign = SignUtil.signParams(requestData,
								"inter,channel,eid,contactId,version,fileName,saveType,searchType,sortType,uploadStatus,pageSize",
								"YOUR_SIGN_KEY");
					} catch (JSONException e) {
						Logger.error(TAG, "获取签名错误：" + e);
					} catch (Exception e) {
						Logger.error(TAG, "获取签名错误：" + e);
					}
					requestData.put("sign", sign);
					
					String postData = JSON.toJSONString(requestData);
					Logger.debug(TAG, "请求参数：" + postData);
					String url = app.getYunFileServerUrl();
					String responseXml = HttpUtil.postXmlWithTokenRelogin(url, postData, app.getSSOToken(), app);
					Logger.debug(TAG, "获取搜索列表返回结果：" + responseXml);
					
					// resultCode, resultMsg and resultList are filled here on the worker thread
					// and read in showResult on the UI thread. A blank response leaves them null,
					// which showResult treats as a failure.
					if(OfficeTextUtil.isNotBlank(responseXml)) {
						
						JSONObject responseObj = JSON.parseObject(responseXml);
						resultCode = responseObj.getString("code");
						resultMsg = responseObj.getString("msg");
						if(OfficeTextUtil.isNotBlank(resultCode) && "200".equals(resultCode)) {
							String datas = responseObj.getString("datas");
							resultList = JSONArray.parseArray(datas, MyFileInfo.class);
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					showResult(result);
				}

				protected void showResult(Void result) {
					if(OfficeTextUtil.isNotBlank(resultCode) && "200".equals(resultCode)) {
						
						// A full page of 10 rows means more may follow, and fewer ends paging. For
						// example, 7 rows set hasMore to false, so the touch handler stops
						// tracking pulls.
						pageNum = pageNum + 1;
						if(resultList.size() < 10) {
							hasMore = false;
						} else{
							hasMore = true;
						}
						searchAdapter.updateHasMore(hasMore);
						
						// The same keyword as the last successful call appends rows; anything else
						// replaces the list. Enter and the search icon clear lastKeyword first, so
						// searches started from them always replace the list.
						if(OfficeTextUtil.isNotBlank(lastKeyword) && 
								lastKeyword.equals(keyword)) {
							fileList.addAll(resultList);
						}else {
							fileList.clear();
							fileList.addAll(resultList);
						}
						
						searchAdapter.notify(keyword);
						// lastKeyword and pageNum change only on success, so after a failure the
						// next call asks for the same page again.
						lastKeyword = keyword;
						
						if(null == fileList || 0 == fileList.size()) {
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setText("无相关数据");
						} else {
							emptyView.setText("");
							emptyView.setVisibility(View.GONE);
						}
					} else {
						// On failure a toast shows the server message, or a generic text about not
						// reaching the server when there is no message, and the adapter's pull
						// state is cleared.
						if(OfficeTextUtil.isEmpty(resultMsg)) {
							Toast.makeText(context, "连不上服务器", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(context, resultMsg, Toast.LENGTH_SHORT).show();
						}
						searchAdapter.notifyMove(false);
					}
					loading = false;
					hideLoading();
				}
			}.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左上角返回键或返回键
		case R.id.iv_back:
		case R.id.rl_back:
			// Resets the stored search type to file name so the next visit starts from it.
			searchEditor.putInt("searchtype", 0);
			searchEditor.commit();
			finish();
			break;

		// 搜索点击
		case R.id.iv_search:
			hideKeyboard();
			// Clearing lastKeyword makes this a fresh search from page 1.
			lastKeyword = "";
			search(searchEdit.getText().toString(), searchType, searchPrefs.getInt("searchtype", 0));
			break;
			
		case R.id.rl_file:
			popupWindow.dismiss();
			typeText.setText("文件名");
			searchEdit.setHint("请输入文件名");
			// The popup choice is stored in searchPrefs as 0 for file name or 1 for uploader and
			// is sent as searchType on later searches.
			searchEditor.putInt("searchtype", 0);
			searchEditor.commit();
			break;
			
		case R.id.rl_uploader:
			popupWindow.dismiss();
			typeText.setText("上传者");
			searchEdit.setHint("请输入上传者");
			searchEditor.putInt("searchtype", 1);
			searchEditor.commit();
			break;
			
		case R.id.searchType:
			// The type popup is offered only when the screen was opened with "st" equal to 1.
			if(searchType == 1) {
				showTypePopup();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yunfile_search);
		ActivityStackManager.getInstance().pushActivity(this);
		initData();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().popActivity(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past fileList.size() are ignored, so only file rows respond to taps.
		if(position < fileList.size()) {
			// 查看详情
			final TextView pathText = (TextView)view.findViewById(R.id.tv_path);
			selectedFile = fileList.get(position);

			final String filePath = pathText.getText().toString();
			intent = new Intent();
			intent.putExtra("fileInfo", selectedFile);

			// A zero file length goes through the password check to the file detail screen; any
			// other length opens the folder path.
			if(selectedFile.getFileLength() == 0){
				if(!"".equals(selectedFile.getFilePwd()) && selectedFile.getFilePwd() != null){
					
					// Passwords are cached in the config prefs under the file id. A cached value
					// equal to the file's password skips the prompt, and an empty or different one
					// shows the prompt.
					if("".equals(configPrefs.getString(String.valueOf(selectedFile.getId()), ""))){
						passwordDialog = new TempGroupNameDialog(context, "请输入密码");
						passwordDialog.show();
						final EditText passwordEdit = (EditText) passwordDialog.findViewById(R.id.et_name);
						
						passwordDialog.setListener(new TempGroupNameDialog.Listener() {
							
							@Override
							public void onConfirm() {
								// The trimmed entry must equal the file password. A wrong entry
								// keeps the dialog open; a right one is cached so later taps skip
								// the prompt.
								if(!passwordEdit.getText().toString().trim().equals(selectedFile.getFilePwd())) {
									Toast.makeText(context, "请输入正确的密码", Toast.LENGTH_SHORT).show();
								} else{
									passwordDialog.dismiss();
									configEditor.putString(String.valueOf(selectedFile.getId()), selectedFile.getFilePwd());
									configEditor.commit();
									openFileDetail(filePath);
								} 
							}
							
							@Override
							public void onClear() {
								passwordEdit.setText("");
							}
							
							@Override
							public void onCancel() {
								passwordDialog.dismiss();
							}
						});
					} else {
						if(selectedFile.getFilePwd().equals(configPrefs.getString(String.valueOf(selectedFile.getId()), ""))){
							openFileDetail(filePath);
						}else{
							passwordDialog = new TempGroupNameDialog(context, "请输入密码");
							passwordDialog.show();
							final EditText passwordEdit = (EditText) passwordDialog.findViewById(R.id.et_name);
							
							passwordDialog.setListener(new TempGroupNameDialog.Listener() {
								
								@Override
								public void onConfirm() {
									if(!passwordEdit.getText().toString().trim().equals(selectedFile.getFilePwd())) {
										Toast.makeText(context, "请输入正确的密码", Toast.LENGTH_SHORT).show();
									} else{
										passwordDialog.dismiss();
										configEditor.putString(String.valueOf(selectedFile.getId()), passwordEdit.getText().toString().trim());
										configEditor.commit();
										openFileDetail(filePath);
									}
									
								}
								@Override
								public void onClear() {
									passwordEdit.setText("");
								}
								
								@Override
								public void onCancel() {
									passwordDialog.dismiss();
								}
							});
						}
					}
				}else{
					openFileDetail(filePath);
				}
			}else{// 打开文件夹
				// The folder is the path up to its last slash, so "/a/b/c.doc" gives "/a/b". The
				// path must contain a slash for this substring call to work.
				String folderUrl = filePath.substring(0, filePath.lastIndexOf("/"));
				intent.putExtra("fileUrl", folderUrl);
				intent.putExtra("from", "fileSearch");
				intent.setClass(context, YunFileDetailActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Uses the intent and selectedFile that onItemClick set just before, so it is only valid right
	 * after a tap.
	 */
	private void openFileDetail(String filePath){
	    // Drops the first five characters of the shown path, so "abcde/x/y.txt" becomes
	    // "/x/y.txt". A path shorter than five characters makes substring throw.
	    String url = filePath.substring(5, filePath.length());
	    intent.putExtra("fileUrl", url);
	    
	    // Only save types 0 and 1 are passed on; any other value adds no saveType extra.
	    if(selectedFile.getSaveType() == 0){
	    	intent.putExtra("saveType", 0);
	    }else if(selectedFile.getSaveType() == 1){
	    	intent.putExtra("saveType", 1);
	    }
		intent.setClass(context, YunFileSearchDetailActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setContext(this);
	}
}
