/*
 * Shows the file center's two lists, upload progress and download records, both loaded from
 * FileDao and switched by two tab headers. The data is loaded in onCreate, so the adapters exist
 * before onCreateView attaches them. The reload methods refill the same list objects the adapters
 * hold. While the download tab is showing, the host YunFileFragmentActivity shows an edit button;
 * in edit mode, taps toggle checks collected in selectedList, and deleteSelected asks for
 * confirmation before removing the records and their local files. Outside edit mode a tap opens
 * the file: type-9 files go to the activity's showSelectDialog with every such download path, and
 * other files go to FileOpener.
 */
package com.melbevex.gx.ipioffice.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.YunFileFragmentActivity;
import com.melbevex.gx.ipioffice.adapter.FileDynamicDownloadAdapter;
import com.melbevex.gx.ipioffice.adapter.FileDynamicUploadAdapter;
import com.melbevex.gx.ipioffice.dao.FileDao;
import com.melbevex.gx.ipioffice.dialog.OkCancelDialog;
import com.melbevex.gx.ipioffice.fileopen.FileOpener;
import com.melbevex.gx.ipioffice.model.FileDynamicDownloadInfo;
import com.melbevex.gx.ipioffice.model.FileDynamicInfo;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件中心内动态界面
 * 
 */
@SuppressLint("ValidFragment")
public class FileDynamicFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Comes from the one-argument constructor, or from the host activity in onCreate when the
	 * fragment was recreated with the no-argument constructor.
	 */
	private Context context;
	private View downloadView;
	private View uploadView;
	private ListView uploadListView;
	private ListView downloadListView;
	/**
	 * 上传进度列表
	 */
	private List<FileDynamicInfo> uploadList;
	/**
	 * 下载进度列表
	 */
	private List<FileDynamicDownloadInfo> downloadList;
	private FileDynamicDownloadAdapter downloadAdapter;
	private FileDynamicUploadAdapter uploadAdapter;
	private FileDao dataManager;
	/**
	 * Set by the tab clicks in onClick: true while the download list is showing, false after the
	 * upload tab is chosen.
	 */
	public boolean isDownloadMode;
	/**
	 * Reused and rebuilt from scratch on every tap on a type-9 file.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private boolean editMode = false;
	/**
	 * 下载模式下勾选的文件
	 */
	private List<FileDynamicDownloadInfo> selectedList;

	/**
	 * Needed for the framework to re-create the fragment. This path takes context from the activity in onCreate.
	 */
	public FileDynamicFragment() {
		super();
	}

	/**
	 * Used when the caller creates the fragment directly. Framework recreation goes through the
	 * no-argument constructor instead.
	 */
	public FileDynamicFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
		}
		// This must run before onCreateView, which hands uploadAdapter and downloadAdapter to the
		// list views.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_file_dynamic, null);
		// 上传部分
		RelativeLayout rlUpload = (RelativeLayout) root
				.findViewById(R.id.rl_upload);
		rlUpload.setOnClickListener(this);
		uploadListView = (ListView) root.findViewById(R.id.lv_dynamic_upload);
		uploadListView.setAdapter(uploadAdapter);
		uploadView = root.findViewById(R.id.view_upload);
		// 下载部分
		RelativeLayout rlDownload = (RelativeLayout) root
				.findViewById(R.id.rl_download);
		rlDownload.setOnClickListener(this);
		downloadListView = (ListView) root.findViewById(R.id.lv_dynamic_download);
		downloadListView.setAdapter(downloadAdapter);
		// Only the download list gets this listener, so onItemClick positions always index
		// downloadList.
		downloadListView.setOnItemClickListener(this);
		downloadView = root.findViewById(R.id.view_download);
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each tab shows its own indicator view and list, hides the other pair, and tells the
		// activity to hide or show the edit button.
		switch (v.getId()) {
		case R.id.rl_upload:
			uploadView.setVisibility(View.VISIBLE);
			downloadView.setVisibility(View.GONE);
			uploadListView.setVisibility(View.VISIBLE);
			downloadListView.setVisibility(View.GONE);
			((YunFileFragmentActivity) getActivity()).hideEditButton();
			isDownloadMode = false;
			break;
		case R.id.rl_download:
			uploadView.setVisibility(View.GONE);
			downloadView.setVisibility(View.VISIBLE);
			uploadListView.setVisibility(View.GONE);
			downloadListView.setVisibility(View.VISIBLE);
			((YunFileFragmentActivity) getActivity()).showEditButton();
			isDownloadMode = true;
			break;
		default:
			break;
		}
	}

	private void initData() {
		dataManager = new FileDao(context);
		uploadList = dataManager.getFileDynamicList();
		// getActivity() is cast here, so the fragment must be attached to a
		// YunFileFragmentActivity by the time onCreate runs.
		uploadAdapter = new FileDynamicUploadAdapter(context, uploadList,
				(YunFileFragmentActivity) getActivity());
		downloadList = dataManager.getDownloadList();
		downloadAdapter = new FileDynamicDownloadAdapter(context,
				downloadList);
		// Starts empty; it is filled by onItemClick in edit mode and emptied by
		// setEditMode(false).
		selectedList = new ArrayList<FileDynamicDownloadInfo>();
	}

	/**
	 * 重新加载上传数据
	 */
	public void reloadUploads() {
		// The guard covers calls made before onCreate, when the list and the DAO are still null.
		if (uploadList != null && dataManager != null) {
			// The list is cleared and refilled in place rather than replaced, because the adapter
			// keeps a reference to this same object.
			uploadList.clear();
			uploadList.addAll(dataManager.getFileDynamicList());
			uploadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 重新加载下载数据
	 */
	public void reloadDownloads() {
		if (downloadList != null && dataManager != null) {
			downloadList.clear();
			downloadList.addAll(dataManager.getDownloadList());
			downloadAdapter.notifyDataSetChanged();
		}
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Leaving edit mode clears the selection and every item's check flag, so the next edit
		// session starts with nothing checked.
		if (!this.editMode) {
			selectedList.clear();
			for (int i = 0; i < downloadList.size(); i++) {
				downloadList.get(i).setCheck(false);
			}
		}
		downloadAdapter.updateDelete(this.editMode);
	}

	/**
	 * When called from deleteSelected, files is selectedList itself, not a copy.
	 */
	private void confirmDelete(final List<FileDynamicDownloadInfo> files) {
		final OkCancelDialog dialog = new OkCancelDialog(context,
				"确定要删除吗？", "确定", "取消");
		dialog.show();
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("确定删除文件?");
		dialog.setListener(new OkCancelDialog.OkCancelListener() {

			@Override
			public void onConfirm() {
				dialog.dismiss();
				// The database records are removed first; then each entry is removed from the
				// in-memory list and its file from disk.
				dataManager.deleteDownloads(files);

				for (int i = 0; i < files.size(); i++) {
					FileDynamicDownloadInfo downloadInfo = files.get(i);
					downloadList.remove(downloadInfo);
					// 删除下载文件
					String path = downloadInfo.getFilePath();
					// A blank path or a file that no longer exists is skipped, and only the record
					// is removed.
					if (OfficeTextUtil.isNotBlank(path)) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				}
				// This comes after the loop because setEditMode(false) clears selectedList, which
				// is the same list being looped over when the call came from deleteSelected.
				setEditMode(false);
				((YunFileFragmentActivity) getActivity()).resetEditText();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
	}

	public void deleteSelected() {
		// With nothing checked, a toast is shown and no dialog opens.
		if (selectedList.size() == 0) {
			Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
		} else {
			confirmDelete(selectedList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileDynamicDownloadInfo info = downloadList.get(position);
		if (editMode) {
			CheckBox cb = (CheckBox) view.findViewById(R.id.cb_delete);
			// The checkbox is flipped by hand first, and the item's flag and its membership in
			// selectedList then follow the new state.
			cb.setChecked(!cb.isChecked());
			if (cb.isChecked()) {
				info.setCheck(true);
				selectedList.add(info);
			} else {
				info.setCheck(false);
				selectedList.remove(info);
			}
		} else {
			// A record whose file is missing shows a toast instead of opening.
			if(!FileUtils.isExistingFile(info.getFilePath())){
				Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
			} else if (FileUtils.getFileType(info.getFileName()) == 9) {
				// 图片：收集所有下载图片并定位当前项
				imagePaths.clear();
				for (int i = 0; i < downloadList.size(); i++) {
					if (FileUtils.getFileType(downloadList.get(i).getFileName()) == 9) {
						imagePaths.add(downloadList.get(i).getFilePath());
					}
				}
				// For example, with downloads a.jpg (type 9), b.doc and c.png (type 9), tapping
				// c.png builds [a.jpg, c.png] and sets nowIndex to 1. If paths repeat, the last
				// match wins; if none matches, the index stays 0.
				int nowIndex = 0;
				for (int i = 0; i < imagePaths.size(); i++) {
					if (imagePaths.get(i).equals(info.getFilePath())) {
						nowIndex = i;
					}
				}
				((YunFileFragmentActivity) getActivity()).showSelectDialog(
						nowIndex, imagePaths);
			} else {
				// Any file type other than 9 is opened through FileOpener with the remaining
				// arguments set to false and null.
				File file = new File(info.getFilePath());
				FileOpener.open(context, file, false, null, null);
			}
		}
	}
}
