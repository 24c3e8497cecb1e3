/*
 * Binds a list of MyFileInfo entries to rows of a file list, where a file length of 0 marks a
 * folder and any other entry is a file whose row reflects its upload status. getView first picks
 * the icon: a fixed folder drawable, a server thumbnail for image files, or a type icon. It then
 * sets the visibility and text of the row's views for the current state, because rows are recycled
 * and keep whatever the previous item left in them. Whether the checkbox and the tip area show
 * depends on saveType, the 1102 permission token, and the isShowCheckbox and isMoveActivity flags.
 * Taps on the tip area and on the upload-action text are passed, with the bound item, to the
 * listeners registered through the setters.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyFileAdapter extends BaseAdapter {

	/**
	 * Receives the item whose tip area was tapped in getView; nothing is called while no listener
	 * is set.
	 */
	public interface TipClickListener {
		void onTipClick(MyFileInfo myFileInfo);
	}

	/**
	 * Receives the item and the tapped view when the upload-action text (continue, pause or retry)
	 * is pressed.
	 */
	public interface UploadClickListener {
		void onUploadClick(MyFileInfo myFileInfo, View view);
	}

	private List<MyFileInfo> list;
	private Context context;
	private boolean isShowCheckbox = false;
	private int saveType;// 0表示在自己的文件夹详情中，1表示在共享/群文件夹的详情中
	private ImageLoader loader;
	private DisplayImageOptions options;
	private TipClickListener onTipClickListener;
	private UploadClickListener onUploadClickListener;
	private MainApplication app;
	/**
	 * When true, the tip area is hidden on every row, whatever the item's state.
	 */
	private boolean isMoveActivity;
	/**
	 * Stays null when the application's file server URL is blank; otherwise it is built once in
	 * the constructor and shared by all image rows.
	 */
	private String baseUrl;

	public MyFileAdapter(Context context, List<MyFileInfo> list, int saveType, boolean isMoveActivity) {
		this.context = context;
		this.list = list;
		this.saveType = saveType;
		this.isMoveActivity = isMoveActivity;
		this.app = (MainApplication) context.getApplicationContext();
		loader = ImageLoader.getInstance();
		// Image thumbnails are cached on disk but not in memory, and decoded as RGB_565, which
		// takes 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_pic) // resource or drawable
				.showImageForEmptyUri(R.drawable.chat_pic_delete) // resource or drawable
				.showImageOnFail(R.drawable.chat_pic_delete) // resource or drawable
				.resetViewBeforeLoading(false)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		if (OfficeTextUtil.isNotBlank(app.getYunFileServerUrl())) {
			// Keeps everything before the last slash and appends the download endpoint, so
			// "a/b/upload" becomes "a/b/downImg?".
			baseUrl = app.getYunFileServerUrl().subSequence(0, app.getYunFileServerUrl().lastIndexOf("/")) + "/downImg?";
		}
	}

	@Override
	public int getCount() {
		// A null list reads as an empty adapter.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_file, null);
			holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_move);
			holder.fileTypeIcon = (ImageView) convertView.findViewById(R.id.iv_file_type);
			holder.tipLayout = (RelativeLayout) convertView.findViewById(R.id.rl_tip);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
			holder.stopUploadText = (TextView) convertView.findViewById(R.id.tv_stop_upload);
			holder.waitingUploadText = (TextView) convertView.findViewById(R.id.tv_waiting_upload);
			holder.fromText = (TextView) convertView.findViewById(R.id.tv_from);
			holder.uploadNameText = (TextView) convertView.findViewById(R.id.tv_upload_name);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listeners below capture the item bound in this call, not one
		// bound to this recycled row earlier.
		final MyFileInfo p = list.get(position);
		if (p.isCheck()) {
			holder.selectCheckBox.setChecked(true);
		} else {
			holder.selectCheckBox.setChecked(false);
		}
		// Resets the icon so a recycled row does not show the previous item's image while the
		// loader fetches the new one.
		holder.fileTypeIcon.setImageResource(R.drawable.loading_pic);
		if (p.getFileLength() == 0) {// 如果文件大小为0，则是文件夹
			// A folder with a non-empty password gets a different fixed drawable from an open
			// folder.
			if (p.getFilePwd() != null && !"".equals(p.getFilePwd())) {
				loader.displayImage("drawable://2131165743", holder.fileTypeIcon);// 文件夹有密码
			} else {
				loader.displayImage("drawable://2131165742", holder.fileTypeIcon);
			}
		} else if (FileUtils.getFileType(p.getFileName()) == 9) {// 图片从服务器加载
			StringBuffer buf = new StringBuffer();
			// The query carries the file id, the saveType of this adapter, the enterprise id, the
			// current contact id and the SSO token.
			buf.append(baseUrl).append("id=").append(p.getId()).append("&saveType=").append(saveType).append("&entId=")
					.append(app.getEntId()).append("&contactId=").append(MainApplication.contactId).append("&token=")
					.append(app.getSSOToken());
			loader.displayImage(buf.toString(), holder.fileTypeIcon, options);
		} else {
			loader.displayImage("drawable://" + FileUtils.getFileIconRes(p.getFileName()), holder.fileTypeIcon);// 文件
		}
		holder.nameText.setText(p.getFileName());
		if (isShowCheckbox) {// 显示复选框
			if (saveType == 0) {// 在自己的文件夹详情中
				holder.selectCheckBox.setVisibility(View.VISIBLE);
			} else if (saveType == 1) {// 在共享/群文件夹的详情中
				// Wrapping the permission list in commas makes this match only a whole token:
				// "11020,1102" becomes ",11020,1102," and matches, while "11020" alone becomes
				// ",11020," and does not.
				if (("," + app.getYunFilePermission() + ",").contains(",1102,")) {
					holder.selectCheckBox.setVisibility(View.VISIBLE);
				} else {
					holder.selectCheckBox.setVisibility(View.GONE);
				}
			}
		} else {// 不显示复选框
			holder.selectCheckBox.setVisibility(View.GONE);
		}
		// Folders show only their creation time; size, progress and upload texts are hidden.
		if (p.getFileLength() == 0) {// 文件大小为0，则是文件夹，正常显示
			holder.timeText.setVisibility(View.VISIBLE);
			holder.sizeText.setVisibility(View.GONE);
			holder.waitingUploadText.setVisibility(View.GONE);
			holder.stopUploadText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			// In the shared or group view, a folder row also shows who created it.
			holder.timeText.setText(p.getCreateTime());
			if (saveType == 0) {// 在自己的文件夹详情中
				holder.tipLayout.setVisibility(View.VISIBLE);
				holder.fromText.setVisibility(View.GONE);
				holder.uploadNameText.setVisibility(View.GONE);
			} else if (saveType == 1) {// 在共享/群文件夹的详情中
				if (("," + app.getYunFilePermission() + ",").contains(",1102,")) {
					holder.tipLayout.setVisibility(View.VISIBLE);
				} else {
					holder.tipLayout.setVisibility(View.GONE);
				}
				holder.fromText.setVisibility(View.VISIBLE);
				holder.uploadNameText.setVisibility(View.VISIBLE);
				holder.uploadNameText.setText(p.getCreateuserName());// 创建人
			}
		} else if (p.getUploadStatus() == 0) {// 等待上传
			holder.waitingUploadText.setVisibility(View.VISIBLE);
			holder.waitingUploadText.setText("等待上传");
			holder.timeText.setVisibility(View.GONE);
			holder.sizeText.setVisibility(View.GONE);
			holder.stopUploadText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.tipLayout.setVisibility(View.GONE);
			holder.fromText.setVisibility(View.GONE);
			holder.uploadNameText.setVisibility(View.GONE);
		} else if (p.getUploadStatus() == 2 || p.getUploadStatus() == 3 || p.getUploadStatus() == 4) {// 文件正在上传或暂停上传或上传失败
			holder.timeText.setVisibility(View.GONE);
			holder.sizeText.setVisibility(View.GONE);
			holder.tipLayout.setVisibility(View.GONE);
			holder.fromText.setVisibility(View.GONE);
			holder.uploadNameText.setVisibility(View.GONE);
			holder.stopUploadText.setVisibility(View.VISIBLE);
			if (p.getUploadStatus() == 3) {// 暂停上传
				holder.waitingUploadText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.stopUploadText.setText("继续上传");
				holder.waitingUploadText.setText("暂停上传");
			} else if (p.getUploadStatus() == 2) {// 正在上传
				holder.waitingUploadText.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// Progress is a percentage of bytes sent, e.g. 512 of 2048 gives 25; the 100L
				// keeps the multiplication in long arithmetic.
				holder.progressBar.setProgress((int) (p.getPosition() * 100L / p.getFileLength()));
				holder.stopUploadText.setText("暂停上传");
			} else if (p.getUploadStatus() == 4) {// 上传失败
				holder.waitingUploadText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.stopUploadText.setText("重新上传");
				holder.waitingUploadText.setText("上传失败");
			}
		} else if (p.getUploadStatus() == 1) {// 上传成功
			holder.timeText.setVisibility(View.VISIBLE);
			holder.sizeText.setVisibility(View.VISIBLE);
			holder.waitingUploadText.setVisibility(View.GONE);
			holder.stopUploadText.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.timeText.setText(p.getCreateTime());
			holder.sizeText.setText(OfficeTextUtil.formatFileSize(p.getFileLength()));
			if (saveType == 0) {// 在自己的文件夹详情中
				holder.fromText.setVisibility(View.GONE);
				holder.uploadNameText.setVisibility(View.GONE);
				holder.tipLayout.setVisibility(View.VISIBLE);
			} else if (saveType == 1) {// 在共享/群文件夹的详情中
				if (("," + app.getYunFilePermission() + ",").contains(",1102,")) {
					holder.tipLayout.setVisibility(View.VISIBLE);
				} else {
					holder.tipLayout.setVisibility(View.GONE);
				}
				holder.fromText.setVisibility(View.VISIBLE);
				holder.uploadNameText.setVisibility(View.VISIBLE);
				holder.uploadNameText.setText(p.getCreateuserName());// 创建人
			}
		}
		// Runs after the state branches because those may have made the tip area visible, and this
		// must win.
		if (isMoveActivity || isShowCheckbox) {// 准备移动中
			holder.tipLayout.setVisibility(View.GONE);
		}
		// A new listener is set on every bind so a recycled row reports its current item.
		holder.tipLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTipClickListener != null) {
					onTipClickListener.onTipClick(p);
				}
			}
		});
		holder.stopUploadText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onUploadClickListener != null) {
					onUploadClickListener.onUploadClick(p, v);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView nameText;
		TextView timeText;
		TextView sizeText;
		TextView fromText;
		TextView uploadNameText;
		TextView stopUploadText;
		TextView waitingUploadText;
		ImageView fileTypeIcon;
		CheckBox selectCheckBox;
		RelativeLayout tipLayout;
		ProgressBar progressBar;
	}

	/**
	 * Redraws all rows, since the checkbox and tip visibility in getView depend on this flag.
	 */
	public void setIsShowCheckbox(boolean isShow) {
		this.isShowCheckbox = isShow;
		notifyDataSetChanged();
	}

	public void setOnTipClickListener(TipClickListener onTipClickListener) {
		this.onTipClickListener = onTipClickListener;
	}

	public void setOnUploadClickListener(UploadClickListener onUploadClickListener) {
		this.onUploadClickListener = onUploadClickListener;
	}
}
