/*
 * Builds a feed from a list of FileDynamicInfo events, each an upload or a delete, in one of two
 * row layouts. File rows have up to three file slots; image rows hold a nested grid of at most
 * eight thumbnails. Clicks go back to the hosting YunFileFragmentActivity (file menu, image
 * viewer) or start YunFileDetailActivity for one file or YunFileDetailListActivity for a whole
 * event. The context must be an Activity, because initData casts it to read the screen width, and
 * the thumbnail height computed there sizes both the grid and its cells.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.YunFileDetailActivity;
import com.melbevex.gx.ipioffice.activity.YunFileDetailListActivity;
import com.melbevex.gx.ipioffice.activity.YunFileFragmentActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.FileDynamicInfo;
import com.melbevex.gx.ipioffice.model.FileInfo;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class FileDynamicUploadAdapter extends BaseAdapter {
	/**
	 * View type ids returned by getItemViewType. They must stay below getViewTypeCount, which is
	 * 2, so ListView recycling hands each row a view of its own layout.
	 */
	private final int TYPE_FILE = 0;
	private final int TYPE_IMAGE = 1;
	private List<FileDynamicInfo> list;
	private Context context;
	private MainApplication app;
	private int screenWidth;
	/**
	 * Set in initData from a 35dp margin; picHeight is a quarter of the screen width left after
	 * that margin.
	 */
	private int px;
	private int picHeight;
	private YunFileFragmentActivity activity;
	
	public FileDynamicUploadAdapter(Context context, List<FileDynamicInfo> list, YunFileFragmentActivity activity){
		this.list = list;
		this.context = context;
		this.activity = activity;
		
		initData();
	}
	
	/**
	 * 跳转到详情页
	 * @param info
	 */
	private void goDetail(FileInfo info, String time, String uploadDir){
		// Opens the single-file detail page with the file, the event time and the upload folder as
		// extras, plus from=fileDynamic.
		Intent intent = new Intent();
		intent.putExtra("from", "fileDynamic");
		intent.putExtra("time", time);
		intent.putExtra("info", info);
		intent.putExtra("fileUrl", uploadDir);
		intent.setClass(context, YunFileDetailActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到列表
	 * @param info
	 */
	private void goDetailList(FileDynamicInfo info){
		// The whole event is passed, so the list page gets all of its files, not only those shown
		// in the row.
		Intent intent = new Intent();
		intent.putExtra("dynamicInfo", info);
		intent.setClass(context, YunFileDetailListActivity.class);
		context.startActivity(intent);
	}
	
	private void initData(){
		app = (MainApplication)context.getApplicationContext();
		// The cast throws ClassCastException for a non-Activity context. Example: a 1080px screen
		// and a 105px margin give picHeight (1080 - 105) / 4 = 243 after integer division.
		screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		px = AppUtils.dpToPx(context, 35.0F);
		picHeight = (screenWidth - px)/4;
	}
	
	@Override
	public int getCount() {								  
		// A null list reports zero rows, so getView and getItem are never reached for it.
		return list != null? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 maps to the file layout; any other type maps to the image layout.
		return list.get(position).getType() == 0 ?  TYPE_FILE : TYPE_IMAGE;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	class DynamicViewHolder{
		RelativeLayout topLayout, layout1, layout2, layout3;
		ImageView logo1, logo2, logo3, photo;
		TextView name, others,name1, size1, otherCount, name2, size2, name3, size3, time;
		GridView gridView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DynamicViewHolder holder = null;
		final FileDynamicInfo info = list.get(position);
		
		// The layout is chosen by view type, and only the views that layout holds are looked up.
		// Recycled views come back with the same type, so the holder's filled fields match the row
		// being bound.
		if(convertView == null){
			holder = new DynamicViewHolder();
			switch (getItemViewType(position)) {
				case TYPE_FILE:
					convertView = LayoutInflater.from(context).inflate(R.layout.item_file_dynamic_file, null);
					break;
	
				case TYPE_IMAGE:
					convertView = LayoutInflater.from(context).inflate(R.layout.item_file_dynamic, null);
				break;
					
				default:
					break;
			}
			holder.topLayout = (RelativeLayout)convertView.findViewById(R.id.rl_top);
			holder.photo = (ImageView)convertView.findViewById(R.id.img_photo);
			holder.name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.others = (TextView)convertView.findViewById(R.id.tv_others);
			holder.time = (TextView)convertView.findViewById(R.id.tv_time);
			
			if(info.getType() == 0){
				holder.layout1 = (RelativeLayout)convertView.findViewById(R.id.rl_layout1);
				holder.logo1 = (ImageView)convertView.findViewById(R.id.img_logo1);
				holder.name1 = (TextView)convertView.findViewById(R.id.tv_name1);
				holder.size1 = (TextView)convertView.findViewById(R.id.tv_size1);
				
				holder.layout2 = (RelativeLayout)convertView.findViewById(R.id.rl_layout2);
				holder.logo2 = (ImageView)convertView.findViewById(R.id.img_logo2);
				holder.name2 = (TextView)convertView.findViewById(R.id.tv_name2);
				holder.size2 = (TextView)convertView.findViewById(R.id.tv_size2);
				
				holder.layout3 = (RelativeLayout)convertView.findViewById(R.id.rl_layout3);
				holder.logo3 = (ImageView)convertView.findViewById(R.id.img_logo3);
				holder.name3 = (TextView)convertView.findViewById(R.id.tv_name3);
				holder.size3 = (TextView)convertView.findViewById(R.id.tv_size3);
				holder.otherCount = (TextView)convertView.findViewById(R.id.tv_other);
			
			}else{
				holder.gridView = (GridView)convertView.findViewById(R.id.gv_image);
			}
			
			convertView.setTag(holder);
		}else{
			holder = (DynamicViewHolder)convertView.getTag();
		}
		
		// Every row shows the same avatar, the current user's cached bitmap keyed by
		// MainApplication.contactId.
		holder.photo.setImageBitmap(app.getBitmapFromMemCache(MainApplication.contactId));//头像
		// The raw time is first reformatted by formatChineseDateTimeIso, and that string is then
		// turned into relative time text.
		String currentTime = OfficeTextUtil.formatChineseDateTimeIso(info.getTime());
		holder.time.setText(OfficeTextUtil.formatRelativeTimeOnly(currentTime ));
		
		if(info.getType() == 0){
			// Delete events (operationType 1), and entries with no finished file, show no file
			// slots; the summary text says what was removed.
			if(info.getOperationType() == 1 || info.getFileInfoList().isEmpty()){
				holder.layout1.setVisibility(View.GONE);
				holder.layout2.setVisibility(View.GONE);
				holder.layout3.setVisibility(View.GONE);
			}else{
				// The list is non-empty here, so slot one is always filled; the remaining slots
				// depend on the count.
				List<FileInfo> infos = info.getFileInfoList();//文件
				
				FileInfo info1 = infos.get(0);
				holder.logo1.setImageResource(FileUtils.getFileIconRes(info1.fileName));
				holder.name1.setText(info1.fileName);
				holder.size1.setText(OfficeTextUtil.formatFileSize(info1.fileSize));
				
				if(infos.size() == 1){
					holder.layout1.setVisibility(View.VISIBLE);
					holder.layout2.setVisibility(View.GONE);
					holder.layout3.setVisibility(View.GONE);
				}else if(infos.size() == 2){
					FileInfo info2 = infos.get(1);
					holder.layout1.setVisibility(View.VISIBLE);
					holder.layout2.setVisibility(View.VISIBLE);
					holder.layout3.setVisibility(View.GONE);
					
					holder.logo2.setImageResource(FileUtils.getFileIconRes(info2.fileName));
					holder.name2.setText(info2.fileName);
					holder.size2.setText(OfficeTextUtil.formatFileSize(info2.fileSize));
				}else{
					FileInfo info2 = infos.get(1);
					holder.layout1.setVisibility(View.VISIBLE);
					holder.layout2.setVisibility(View.VISIBLE);
					holder.layout3.setVisibility(View.VISIBLE);
					
					holder.logo2.setImageResource(FileUtils.getFileIconRes(info2.fileName));
					holder.name2.setText(info2.fileName);
					holder.size2.setText(OfficeTextUtil.formatFileSize(info2.fileSize));
					
					// With exactly three files, slot three shows the third file. Its name and size
					// are made visible again because a recycled row may have hidden them for the
					// summary.
					if(infos.size() == 3){
						FileInfo info3 = infos.get(2);
						holder.name3.setVisibility(View.VISIBLE);
						holder.size3.setVisibility(View.VISIBLE);
						holder.otherCount.setVisibility(View.GONE);
						
						holder.logo3.setImageResource(FileUtils.getFileIconRes(info3.fileName));
						holder.name3.setText(info3.fileName);
						holder.size3.setText(OfficeTextUtil.formatFileSize(info3.fileSize));
						
					}else{
						// With more than three files, slot three becomes a summary whose count is
						// size - 2. For example, five files give 3, since slots one and two
						// already show two of them.
						holder.logo3.setImageResource(R.drawable.img_yunfile_other);
						holder.otherCount.setVisibility(View.VISIBLE);
						holder.name3.setVisibility(View.GONE);
						holder.size3.setVisibility(View.GONE);
						holder.otherCount.setText("其他"+ (infos.size()-2) +"个文件");
					}
				}
			
				// Each slot gets a listener bound to this event and to its slot index, from 0 to
				// 2.
				holder.layout1.setOnClickListener(new FileClickListener(info, 0));
				holder.layout2.setOnClickListener(new FileClickListener(info, 1));
				holder.layout3.setOnClickListener(new FileClickListener(info, 2));
			}
			
		}else if(info.getType() == 1){
			if(info.getOperationType() == 1){
				holder.gridView.setVisibility(View.GONE);
			}else{
				holder.gridView.setVisibility(View.VISIBLE);
				holder.gridView.setOnItemClickListener(new ItemClickListener(info));
				
				// More than four images need two grid rows, of height picHeight * 2 + px / 7. For
				// example, 243 * 2 + 105 / 7 = 501 px; four or fewer images fit one row of
				// picHeight.
				if(info.getFileInfoList().size() > 4){
					holder.gridView.setLayoutParams(new RelativeLayout.LayoutParams(-1, picHeight * 2 + px / 7));
				}else{
					holder.gridView.setLayoutParams(new RelativeLayout.LayoutParams(-1, picHeight));
				}
				
				// A new grid adapter is created on every bind, so the nested grid always reflects
				// this row's event.
				ImageGridAdapter imageAdapter  = new ImageGridAdapter(info.getFileInfoList());
				holder.gridView.setAdapter(imageAdapter);
			}
		}
		
		// The summary names the folder and the count. Deletes report files removed, and uploads
		// report files or images depending on the row type.
		if(info.getOperationType() == 1){
			holder.others.setText("在" + info.getUploadDir() + "删除了" + info.getCount() + "个文件");
		}else if(info.getOperationType() == 0){
			if(info.getType() == 0){
				holder.others.setText("在" + info.getUploadDir() + "上传了" + info.getCount() + "个文件");
			}else if(info.getType() == 1){
				holder.others.setText("在" + info.getUploadDir() + "上传了" + info.getCount() + "张图片");
			}
		}

		// Only upload events open the list page. Delete rows clear the listener, so a recycled row
		// does not keep one from an upload.
		if(info.getOperationType() == 0){
			holder.topLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goDetailList(info);
				}
			});
		}else{
			holder.topLayout.setOnClickListener(null);
		}
		return convertView;
	}
	
	/**
	 * Thumbnail grid for one image event. It uses the outer picHeight for cell height and the same
	 * loader options as the download list.
	 */
	class ImageGridAdapter extends BaseAdapter{

		private List<FileInfo> fileInfos;
		 private ImageLoader loader;  
	     private DisplayImageOptions options;
	     
		public ImageGridAdapter(List<FileInfo> fileInfos){
			this.fileInfos = fileInfos;
			
			loader = ImageLoader.getInstance();  
	        options = new DisplayImageOptions.Builder()    
		        .showImageOnLoading(R.drawable.loading_pic)            
		        .showImageForEmptyUri(R.drawable.chat_pic_delete)        
		        .showImageOnFail(R.drawable.chat_pic_delete)        
		        .resetViewBeforeLoading(false)  
		        .cacheInMemory(false)
		        .cacheOnDisk(true)                    
		        .bitmapConfig(Bitmap.Config.RGB_565)   
		        .build();  
		}

		@Override
		public int getCount() {
			// Caps the grid at eight cells; for example, twelve images give eight.
			return fileInfos != null ? (fileInfos.size() > 8 ? 8 : fileInfos.size()) : 0;
		}

		@Override
		public Object getItem(int position) {
			return fileInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder;
			if(convertView == null){
				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_file_dynamic_image, null);
				holder.image = (ImageView)convertView.findViewById(R.id.iv_file_dynamic);
				holder.count = (TextView)convertView.findViewById(R.id.tv_count);
				// Cell height is set once, when the view is inflated; a width of -1 is
				// MATCH_PARENT.
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(-1, picHeight));
				convertView.setTag(holder);
			}else{
				holder = (ImageViewHolder)convertView.getTag();
			}
			FileInfo info = fileInfos.get(position);
			//绝对路径: file:///mnt/sdcard/image.png
			loader.displayImage(ImageDownloader.Scheme.FILE.wrap(info.filePath), holder.image, options);
			
			// With more than eight images, the eighth cell (position 7) overlays "+N" with N =
			// size - 7, counting itself and the hidden ones. For example, twelve images show "+5".
			if(fileInfos.size() <= 8){
				holder.count.setVisibility(View.GONE);
			}else{
				if(position == 7){
					holder.count.setVisibility(View.VISIBLE);
					holder.count.setText("+" + (fileInfos.size() - 7));
				}
			}
			return convertView;
		}

		class ImageViewHolder{
			ImageView image;
			TextView count;
		}

	}

// 监听
	
	private class ItemClickListener implements AdapterView.OnItemClickListener{

		/**
		 * Holds the event's full file list, not only the eight cells shown, so the viewer and the
		 * overflow test see every image.
		 */
		private ArrayList<FileInfo> fileInfos;
		private List<String> filePaths; 
		private FileDynamicInfo info;
		
		public ItemClickListener(FileDynamicInfo info){
			this.info = info;
			
			loadFiles();
		}
		private void loadFiles(){
			fileInfos = info.getFileInfoList();
			// Paths are collected only for image entries, the only ones whose grid gets this
			// listener. Their order matches the grid positions passed to showSelectDialog.
			if(info.getType() == 1){
				filePaths = new ArrayList<String>();
				for(FileInfo info : fileInfos){
					filePaths.add(info.filePath);
				}
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//超过8个，最后一个显示数量
			if(fileInfos.size() > 8 && position == 7){
				goDetailList(info);//详情列表
			}else{
				// Any cell other than the overflow cell opens the image viewer at that index over
				// every image path of the event.
				activity.showSelectDialog(position, filePaths);//图片浏览
			}
		}
		
	}
	
	/**
	 * Listener for one file slot, where position is the slot index into the event's file list.
	 */
	private class FileClickListener implements View.OnClickListener{

		private ArrayList<FileInfo> fileInfos;
		private int position;
		private FileDynamicInfo info;
		public FileClickListener(FileDynamicInfo info, int position){
			this.info = info;
			this.position = position;
			
			loadFiles();
		}
		private void loadFiles(){
			fileInfos = info.getFileInfoList();
		}
		@Override
		public void onClick(View v) {
			// The file is read before the overflow test. Slot index 2 is only visible when there
			// are at least three files, so the index stays in range.
			FileInfo fileInfo = fileInfos.get(position);		
			//超过3个，第三个显示数量
			if(fileInfos.size() > 3 && position == 2){
				goDetailList(info);//详情列表
			}else if(FileUtils.getFileType(fileInfo.fileName) == 9){
				MyFileInfo fileInfo_Pic = new MyFileInfo();
				fileInfo_Pic.setClientFileUrl(fileInfo.filePath);
				activity.showFileMenu(fileInfo_Pic);
			}else{
				goDetail(fileInfos.get(position), info.getTime(), info.getUploadDir() );//直接跳转到详情页，最多3个文件
			}
		}
		
	}
	
}
