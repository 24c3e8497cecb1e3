/*
 * Finds device contacts that share a trimmed display name, lists them grouped so that each group
 * shows one checkbox, and merges each checked group into its first member. loadDuplicateContacts
 * fills duplicateContacts and groupedContacts, and it marks every group in checkedStates as
 * checked. The adapter and the select-all box read and write those checks. The merge button
 * removes unchecked groups and then runs the merge on a worker thread. For each remaining group it
 * folds every other member into the first with mergeContact, deletes that member and saves the
 * first. doneHandler then broadcasts a refresh and closes the screen.
 */
package com.melbevex.gx.ipioffice.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.CallsLogDao;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.model.Contact;
import com.melbevex.gx.ipioffice.model.PerContact;
import com.melbevex.gx.ipioffice.model.Phone;
import com.melbevex.gx.ipioffice.util.ActivityStackManager;
import com.melbevex.gx.ipioffice.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MergeContactActivity extends Activity implements OnClickListener {

	private MainApplication app;
	private CallsLogDao contactDao;
	private List<PerContact> contacts;//全部联系人
	/**
	 * Each key is the index in duplicateContacts of a group's first row, and each value holds
	 * every contact with that name, for example {0: [A, A], 2: [B, B, B]}.
	 */
	private SparseArray<List<PerContact>> groupedContacts;//重名联系人分组
	private List<PerContact> duplicateContacts;//重名的联系人集合
	/**
	 * Holds the same keys as groupedContacts, one entry per group, so the all-checked and
	 * any-checked loops only ever see group heads.
	 */
	private SparseBooleanArray checkedStates;//checkbox选中的一组
	private static Context appContext;
	private CheckBox selectAllBox;//全选按钮
	private LinearLayout emptyLayout;//没有重名联系人
	private ListView listView;
	
	/**
	 * Maps a contact id to the ImageView still waiting for its photo; PhotoHandler reads and
	 * removes entries on the main thread.
	 */
	private SparseArray<ImageView> pendingImages = new SparseArray<ImageView>();
	private PhotoHandler photoHandler = new PhotoHandler();
	/**
	 * Built on the thread that creates the activity, so its photo decoding and ImageView updates
	 * run on the UI thread.
	 */
	class PhotoHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			ImageView iv = pendingImages.get(msg.arg1);
			if (iv != null) {
				Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, msg.arg1);
				InputStream inputStream = Contacts.openContactPhotoInputStream(appContext.getContentResolver(), uri);
				if (inputStream != null) {
					Options options = new Options();
					options.inJustDecodeBounds = false;
					// Asks the decoder for a subsampled bitmap, roughly a tenth of each side, to
					// keep the list thumbnails small.
					options.inSampleSize = 10;
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
					if (iv != null) {
						iv.setImageBitmap(bitmap);
						pendingImages.remove(msg.arg1);
					}
					//同步保存到联系人对象中
					if (duplicateContacts.size() > 0) {
						for (PerContact per : duplicateContacts) {
							if (per.getPhoto_contact_id() == msg.arg1) {
								per.setContact_photo(bitmap);
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Defers the load by posting a runnable that itself queues a message, so the decode happens
	 * after the current getView pass returns.
	 */
	private void requestPhotoLoad(final int photoId) {
		photoHandler.post(new Runnable(){
			@Override
			public void run() {
				Message msg = photoHandler.obtainMessage();
				msg.arg1 = photoId;
				photoHandler.sendMessage(msg);
			}
		});
	}
	
	private int groupId = -1;
	
	//头像
	private void setContactPhoto(ImageView iv, PerContact per) {
		// A positive photo id decodes the photo right away at full size. Otherwise the phone-based
		// default avatar is shown, and a deferred load is queued under the contact id.
		if (per.getPhoto_contact_id() > 0) {
			Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, per.getContact_id());
			InputStream inputStream = Contacts.openContactPhotoInputStream(appContext.getContentResolver(), uri);
			Options options = new Options();
			options.inJustDecodeBounds = false;
			// An OutOfMemoryError is swallowed, so the view keeps whatever image it already
			// showed; the stream is closed either way.
			try {
				iv.setImageBitmap(BitmapFactory.decodeStream(inputStream, null, options));
			} catch (OutOfMemoryError e) {
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			//set default...
			iv.setImageResource(BitmapUtils.getAvatarResId(per.getContact_phone()));
			// Keyed by contact id, so a later request for the same contact replaces the earlier
			// ImageView.
			pendingImages.put((int)per.getContact_id(), iv);
			requestPhotoLoad((int)per.getContact_id());
		}
	}
	
	/**
	 * 合并两个联系人
	 * @param mainContact 用来存放合并后联系人的整体信息
	 * @param containContact 提供合并的联系人
	 * */
	private void mergeContact(Contact mainContact,Contact containContact){
		//1.判断是否有相同的电话号码,
		//如果没有，将mainContact添加一条与containContact相同的phone
		List<Phone> containPhones = mainContact.getPhones();
		// containPhones is mainContact's own list, so appended phones also take part in later
		// comparisons, and two equal numbers from containContact are added only once.
		List<Phone> otherPhones = containContact.getPhones();
		for (int i = 0; i < otherPhones.size(); i++) {
			boolean flag = true;
			for (int m = 0; m < containPhones.size(); m++) {
				if (otherPhones.get(i) != null
						&& otherPhones.get(i).getNumber() != null) {
					String target = otherPhones.get(i).getNumber();
					// A leading +86 is dropped and the rest trimmed before comparing, so "+86
					// 13900000000" and "13900000000" count as the same number.
					if (target.startsWith("+86"))
						target = target.substring(3).trim();
					String source = null;
					if (containPhones.get(m) != null
							&& containPhones.get(m).getNumber() != null) {
						source = containPhones.get(m).getNumber();
						if (source.startsWith("+86"))
							source = source.substring(3).trim();
					}
					if (target.equals(source)) {
						flag = false;
						break;
					}
				}else{
					//当前的目标联系人中的电话，不合规
					flag = false;
					break;
				}
			}
			if (flag) {
				Phone newPhone = otherPhones.get(i);
				// Phones copied from the other contact lose their type and are stored with type 0.
				newPhone.setType(0);
				containPhones.add(newPhone);
			}
		}
		// 2.合并其他内容
		mainContact.setPhones(containPhones);
		// Emails, addresses, birthdays, remarks and IMs are appended without any duplicate check,
		// so equal entries can appear twice.
		mainContact.getEmails().addAll(containContact.getEmails());
		mainContact.getAddresses().addAll(containContact.getAddresses());
		mainContact.getBirthday().addAll(containContact.getBirthday());
		mainContact.getRemarks().addAll(containContact.getRemarks());
		mainContact.getIms().addAll(containContact.getIms());
	}
	
	/**
	 * <!--判断数组中是否有true值-->
	 * */
	private boolean hasAnyChecked(SparseBooleanArray checkedArray){
		int size = checkedArray.size();
		for(int i = 0; i < size; i++){
			if(checkedArray.valueAt(i)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 加载数据
	 * */
	private void loadDuplicateContacts() {
		
		// 装载所有联系人
		contacts = contactDao.getAllContacts();
		// Compares every pair once. The first contact of a name appends all its later namesakes in
		// the same pass, so members of one name always sit next to each other in
		// duplicateContacts. Empty or null names are never matched.
		int size = contacts.size();
		for (int i = 0; i < size; i++) {
			for (int j = i + 1; j < size; j++) {
				PerContact targetPer = contacts.get(i);
				PerContact other = contacts.get(j);
				if (targetPer != null
						&& targetPer.getContact_name() != null
						&& !targetPer.getContact_name().equals("")) {
					if (other.getContact_name() != null && targetPer.getContact_name().trim()
							.equals(other.getContact_name().trim())) {
						if (!duplicateContacts.contains(targetPer)) {
							duplicateContacts.add(targetPer);
						}
						if (!duplicateContacts.contains(other)) {
							duplicateContacts.add(other);
						}
					}
				}
			}
		}
		// Holds the key of the group currently being walked, so rows that continue a run can find
		// their group's start.
		int labelId = 0;
		for(int m = 0; m < duplicateContacts.size(); m++){
			List<PerContact> perList = new ArrayList<PerContact>();
			int labelReplace = 0;
			for(int n = m + 1; n < duplicateContacts.size(); n++){
				PerContact targetPer = duplicateContacts.get(m);
				PerContact other = duplicateContacts.get(n);
				if(targetPer.getContact_name().trim()
						.equals(other.getContact_name().trim())){
					if (!perList.contains(targetPer)) {
						perList.add(targetPer);
					}
					if (!perList.contains(other)) {
						perList.add(other);
					}
				}
				// A row whose name equals the row before it continues a run and takes the run's
				// key; any other row starts a group keyed by its own index. The last row has no
				// inner iterations and keeps 0.
				if(m != 0 && targetPer.getContact_name().trim()
						.equals(duplicateContacts.get(m - 1).getContact_name().trim())){
					//联系人名字已经存在
					labelReplace = labelId;
				}else{
					labelReplace = m;
				}
			}
			// Only group heads register. For rows [A, A, B, B, B], m=0 stores key 0 with two
			// contacts and m=2 stores key 2 with three, while m=1, 3 and 4 store nothing.
			if(labelReplace == m){
				labelId = labelReplace;
				groupedContacts.put(labelId, perList);
				checkedStates.put(labelId, true);
			}
		}
	}
	
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return duplicateContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return duplicateContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder;
			if(null == convertView)
			{
				holder = new ViewHolder();
				convertView = View.inflate(MergeContactActivity.this.getBaseContext(),
						R.layout.list_item_merge_contact, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.name_txt);
				holder.phoneText = (TextView) convertView.findViewById(R.id.phone_num_txt);
				holder.faceImage = (ImageView) convertView.findViewById(R.id.face_img);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.merge_checked);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Object object = getItem(position);
			PerContact perContact = (PerContact)object;
			// The checkbox is shown only on a group's first row, whose position is the group key,
			// so clicks write to the same key that groupedContacts uses.
			if(position != 0 && perContact.getContact_name().trim().equals(
					duplicateContacts.get(position - 1).getContact_name().trim())){
				holder.checkBox.setVisibility(View.GONE);
			}else{
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			holder.nameText.setText(perContact.getContact_name());
			holder.phoneText.setText(perContact.getContact_phone());
			setContactPhoto(holder.faceImage, perContact);
			holder.checkBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//记录点击选中CheckBox
					checkedStates.put(position, holder.checkBox.isChecked());
					if(holder.checkBox.isChecked()){
						// After a check, the select-all box is turned on only if every group is
						// checked; after an uncheck it is simply turned off.
						int size = checkedStates.size();
						boolean allChecked = true;
						for(int i = 0; i < size; i++){
							if(!checkedStates.valueAt(i)){
								allChecked = false;
								break;
							}
						}
						if(allChecked){
							selectAllBox.setChecked(true);
						}else{
							selectAllBox.setChecked(false);
						}
					}else{
						//取消全选按钮
						selectAllBox.setChecked(false);
					}
				}
			});
			// The listener is attached before setChecked, and setChecked does not fire click
			// listeners, so binding a row never changes checkedStates. Hidden rows fall back to
			// true.
			holder.checkBox.setChecked(checkedStates.get(position, true));
			return convertView;
		}
		class ViewHolder{
			TextView nameText;
			TextView phoneText;
			ImageView faceImage;
			CheckBox checkBox;
		}
	};

	private void initViews() {
		
		ImageView backImg = (ImageView) findViewById(R.id.img_activity_left);
		backImg.setImageResource(R.drawable.back_selector);
		backImg.setOnClickListener(this);
		
		RelativeLayout rlLeft = (RelativeLayout) findViewById(R.id.rl_left);
		rlLeft.setOnClickListener(this);
		
		TextView titleTxt = (TextView) findViewById(R.id.tv_activity_title);
		titleTxt.setText(getString(R.string.merge_contact));
		TextView startMergeTxt = (TextView) findViewById(R.id.tv_activity_right);
		startMergeTxt.setText(getString(R.string.merge_start));
		startMergeTxt.setOnClickListener(this);
		
		selectAllBox = (CheckBox) findViewById(R.id.cb_all_checked);
		selectAllBox.setOnClickListener(this);
		selectAllBox.setChecked(true);
		emptyLayout = (LinearLayout) findViewById(R.id.no_repeat_contact);
		listView = (ListView) findViewById(R.id.merge_contact_lstView);
		
		// Relies on loadDuplicateContacts having run first; with no groups, the empty layout is
		// shown and the merge button is made unclickable.
		if(groupedContacts == null || groupedContacts.size() == 0){
			emptyLayout.setVisibility(View.VISIBLE);
			startMergeTxt.setClickable(false);
		}else{
			emptyLayout.setVisibility(View.GONE);
			startMergeTxt.setClickable(true);
		}
		
		listView.setAdapter(adapter);
		
		//添加进入单个联系人信息条目
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PerContact per = duplicateContacts.get(position);
				Intent perIntent = new Intent();
				// groupId is never reassigned in this class, so -1 is always sent here and in the
				// refresh broadcast.
				perIntent.putExtra("group_id", groupId);
				perIntent.putExtra("contact_id", per.getContact_id());
				perIntent.putExtra("raw_contact_id", per.getRawContactId());
				perIntent.putExtra("src_type", 1);
				perIntent.putExtra("showEditButton", 0);
				perIntent.putExtra("isNexus", false);
				perIntent.setClass(appContext, PhoneDetailActivity.class);
				startActivity(perIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.cb_all_checked:
			//<!--全选操作-->
			if(selectAllBox.isChecked()){
				// Copies the select-all state to every group key; notifyDataSetChanged then
				// redraws the visible checkboxes from checkedStates.
				int size = checkedStates.size();
				for(int i = 0; i < size; i++){
					int key = checkedStates.keyAt(i);
					checkedStates.put(key, true);
				}
			}else{
				int size = checkedStates.size();
				for(int i = 0; i < size; i++){
					int key = checkedStates.keyAt(i);
					checkedStates.put(key, false);
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_activity_right:
			//开始合并
			if(hasAnyChecked(checkedStates)){
				// Unchecked groups are removed from groupedContacts itself, so only checked groups
				// are merged and the removal persists while the activity lives.
				int size = checkedStates.size();
				for(int m = 0; m < size; m++){
					boolean checkValue = checkedStates.get(checkedStates.keyAt(m), true);
					if(!checkValue){
						groupedContacts.remove(checkedStates.keyAt(m));
					}
				}
				progressDialog = new DataLoadingDialog(this, "合并中,请勿进行其他操作！", false);
				progressDialog.show();
				// The worker thread iterates over this copy of the map rather than the live field.
				final SparseArray<List<PerContact>> groups = groupedContacts.clone();
				new Thread(){
					public void run() {
						int groupSize = groups.size();
						for(int i = 0; i < groupSize; i++){
							List<PerContact> dumplicateContacts = 
									groups.valueAt(i);
							// The group's first row becomes the surviving contact; the other rows
							// are loaded by raw contact id, merged in and deleted by contact id.
							Contact mainContact = contactDao.getContact(dumplicateContacts
									.get(0).getRawContactId());
							for(int j = 0; j < dumplicateContacts.size(); j++){
								if(j == 0){
									continue;
								}
								//依次合并dumplicateContacts中的每一个Contact到mainContact中
								Contact containContact = contactDao.getContact(
										dumplicateContacts.get(j).getRawContactId());
								//merge another contact info to mainContact
								mergeContact(mainContact, containContact);
								//delete this other contact from provide
								contactDao.deleteContact(
										dumplicateContacts.get(j).getContact_id());
							}
							//更新主联系人信息
							contactDao.saveContact(mainContact, true);
						}
						// Posts to doneHandler so the broadcast, dialog dismissal and finish run
						// on the UI thread after every group is saved.
						doneHandler.sendEmptyMessage(mergeDoneWhat);
					};
				}.start();
			}else {
				//弹出提示信息
				Toast.makeText(appContext, "请选择联系人！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.img_activity_left:
		case R.id.rl_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getInstance().pushActivity(this);
		setContentView(R.layout.merge_contact_main);
		
		app = (MainApplication) getApplication();
		contactDao = app.getPerDao();
		// This static field holds the application context and is used as the Context for
		// toasts and broadcasts.
		appContext = getApplicationContext();
		// These collections must exist before loadDuplicateContacts appends to them, and loading
		// must finish before initViews checks for an empty result.
		groupedContacts = new SparseArray<List<PerContact>>();
		duplicateContacts = new ArrayList<PerContact>();
		checkedStates = new SparseBooleanArray();
		//加载数据
		loadDuplicateContacts();
		//init views
		initViews();
		
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.getInstance().popActivity(this);
		if (contacts != null) {
			contacts.clear();
			contacts = null;
		}
		if (duplicateContacts != null) {
			duplicateContacts.clear();
			duplicateContacts = null;
		}
		if (groupedContacts != null) {
			groupedContacts.clear();
			groupedContacts = null;
		}
		if (checkedStates != null) {
			checkedStates.clear();
			checkedStates = null;
		}
		super.onDestroy();
	}

	private DataLoadingDialog progressDialog;
	
	//合并完成
	private final int mergeDoneWhat = 100;
	/**
	 * Created with the activity on the UI thread. mergeDoneWhat can serve as a case label because
	 * it is a final field set from a literal.
	 */
	Handler doneHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case mergeDoneWhat:
				// 更新联系人列表
				Intent intent = new Intent("com.melbevex.gx.ipioffice.action_action_flush_personcontact");
				intent.putExtra("group_id", groupId);
				appContext.sendBroadcast(intent);
				progressDialog.dismiss();
				Toast.makeText(appContext, "合并成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPause() {
		// Dismisses the loading dialog whenever the screen is paused, including during a merge;
		// the worker thread keeps running and still posts its done message.
		if(progressDialog != null)
			progressDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the current context each time it comes to the foreground.
		ActivityStackManager.getInstance().setContext(this);
	}
}
