/*
 * Turns incoming chat and system messages into stored records and status-bar notifications. The
 * build*Result methods save a single message or a batch through MessageDao, build a Recent summary
 * whose content is either a bracketed type label or the message text, update the
 * recent-conversation row, and return the results under fixed keys. notifyRecent and
 * notifySystemMsgs build Android notifications and send them through notifyWithId. That method
 * either hands the notification to NotificationBadge on Xiaomi devices or posts it through the
 * shared static NotificationManager, which those two methods assign first.
 */
package com.melbevex.gx.ipioffice.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.activity.GZListDynamicActivity;
import com.melbevex.gx.ipioffice.activity.MainActivity;
import com.melbevex.gx.ipioffice.activity.WebWorkStreamActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.SystemMsg;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.HashMap;
import java.util.List;

/**
 * 消息通知管理类
 */
public class MessageNotifier {
	
	private Context context;
	
	private MessageDao dataHelper;
	
	private SharedPreferences prefs;
	
	private MainApplication application;
	
	/**
	 * One map is reused for every call, so each build method overwrites its keys and returns the
	 * same object. A map returned earlier changes on the next call, and "chat" from
	 * buildChatResult stays in it next to "chatList" from later batch calls.
	 */
	private HashMap<String, Object> resultMap;
	
	/**
	 * Static, and assigned only in notifyRecent and notifySystemMsgs just before notifyWithId
	 * reads it.
	 */
	private static NotificationManager notificationManager;
	
	public MessageNotifier(MessageDao dataHelper, Context context, MainApplication application) {
		this.dataHelper = dataHelper;
		this.context = context;
		this.application = application;
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		resultMap = new HashMap<String, Object>();
	}

	/** 读取int（大端序），并将偏移后移4位 */
	public static int readInt(byte[] bytes, OffSet offset) {
		// The offset advances by 4 before the bytes are read, most significant byte first; for
		// example, bytes 00 00 01 02 give 258. If fewer than four bytes remain, the read throws
		// after the offset has already moved.
		int i = offset.getOff();
		offset.setOff(i + 4);
		int r = ((bytes[i + 3] & 0xFF) << 0) | ((bytes[i + 2] & 0xFF) << 8)
				| ((bytes[i + 1] & 0xFF) << 16) | ((bytes[i + 0] & 0xFF) << 24);
		return r;
	}
	 
	/** 通知输出 */
	private void notifyWithId(int id, Notification n) {
		// On Xiaomi devices the notification is passed to NotificationBadge.setBadge with the
		// total unread count, not posted through notificationManager, and nothing is passed at all
		// when that count is 0.
		if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {// 若为小米手机
			int totalUnread = dataHelper.getTotalUnread();
			if (totalUnread >= 1) {
				NotificationBadge.setBadge(n, context,
						totalUnread, id);
			}
		} else {// 其它手机
			notificationManager.notify(id, n);
		}
	}
	
	/** 取消通知 */
	public static void cancelNotification(MainApplication application,int id){
		NotificationManager notificationManager =
				(NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		// Gets its own manager from the application, so it does not depend on the static field
		// having been set.
		notificationManager.cancel(id);
	}
	
	/** 普通聊天消息封装 */
	public HashMap<String,Object> buildChatResult(TranObject msgObj, FileSendInfo fileSendInfo, boolean isSelf){
		// The message is upserted first; the Chat built below copies the sender id as cid and
		// looks up the sender's contact name.
		dataHelper.upsertChat(msgObj);
		// 复制属性构造Chat对象
		Chat chat = new Chat();
		chat.setCid(msgObj.getSenderId());
		chat.setName(dataHelper.getContactName(msgObj.getSenderId()));
		chat.setSeq(msgObj.getSeq());
		chat.setContent(msgObj.getContent());
		chat.setTbId(msgObj.getId());
		chat.setIsCome(msgObj.getIsCome());
		// isCome 0 sets status -1, but the isSelf check runs afterwards and overrides it to 1.
		if (chat.getIsCome() == 0) {
			chat.setStatus(-1);
		}
		if (isSelf) {
			chat.setStatus(1);
		}
		chat.setType(msgObj.getType());
		chat.setDate(msgObj.getSendTime());
		chat.setIsRead(0);// 将到来的消息默认为未读
		chat.setMsgMode(msgObj.getMsgMode());
		chat.setMsgId(msgObj.getMsgId());
		// The local id returned by the insert becomes the Chat id; the file info is attached only
		// when one was given.
		int localId = dataHelper.insertChatWithFile(msgObj.getId(), chat, fileSendInfo);
		if(fileSendInfo != null) {
			chat.setFile(fileSendInfo);
		}
		chat.setId(localId);
		// 更新Recent聊天界面
		Recent rt = new Recent();
		rt.setUid(msgObj.getId());
		rt.setName(msgObj.getName());
		rt.setMembers(joinMembers(msgObj.getRecipientIds()));
		rt.setDate(chat.getDate());
		String prefix = "";
		// In anything other than a single chat, a message from someone other than the current user
		// is prefixed "name:", so sender X shows as "X:" plus the content.
		if (!isSingleChat(msgObj.getRecipientIds())
			&& !chat.getName().equals(application.getUserName())) {
			prefix = chat.getName() + ":";
		}
		// msgMode 1 takes precedence over type. Types 1, 2, 3, -1 or 10, 7, 8 and 9 each get a
		// bracketed label, and every other type shows the raw content.
		if(chat.getMsgMode() == 1){
			rt.setContent(prefix + "[\u6084\u6084\u8bdd]");
		} else if(chat.getType() == 1) {
			rt.setContent(prefix + "[\u8bed\u97f3]");
		} else if(chat.getType() == 2) {
			rt.setContent(prefix + "[\u56fe\u7247]");
		} else if(chat.getType() == 3) {
			rt.setContent(prefix + "[\u4f4d\u7f6e]");
		} else if(chat.getType() == -1 || chat.getType() == 10) {
			rt.setContent(prefix + "[\u6587\u4ef6]");
		} else if(chat.getType() == 7) {
			rt.setContent(prefix + "[\u89c6\u9891]");
		} else if(chat.getType() == 8) {
			rt.setContent(prefix + "[\u8bed\u97f3\u804a\u5929]");
		} else if(chat.getType() == 9) {
			rt.setContent(prefix + "[\u89c6\u9891\u804a\u5929]");
		}else {
			rt.setContent(prefix + chat.getContent());
		}
		rt.setType(msgObj.getType());
		rt.setIsCome(msgObj.getIsCome());
		// The ring flag is set only when remindSound is 0; otherwise rt keeps its default.
		if(application.getMsgRemind().getRemindSound()==0){
			rt.setRing(true);
		}
		// Counts as one new message in the recent row.
		dataHelper.updateRecent(rt, 1, isSelf);
		resultMap.put("chat", chat);
		resultMap.put("recent", rt);
		return resultMap;
	}
	
	/** 批量消息+recent */
	public HashMap<String,Object> buildListResult(String fromId, String[] recipientIds, List<Chat> chatList){
		// chatList has to be non-empty; its last element is treated as the newest, and its date is
		// used for both the conversation and the recent row.
		String date = chatList.get(chatList.size()-1).getDate();
		int uid = dataHelper.saveConversation(fromId, recipientIds, date);
		dataHelper.saveChatList(uid, chatList);
		// 更新最近会话
		Chat chat = chatList.get(chatList.size()-1);// 最新的消息，赋给最近会话
		String groupName = "";
		// A fromId containing "_" selects the true variant of getContactNames for building the
		// display name.
		if (fromId.contains("_")) {
			groupName = dataHelper.getContactNames(recipientIds, true, MainApplication.contactId);
		} else {
			groupName = dataHelper.getContactNames(recipientIds, false, MainApplication.contactId);
		}
		Recent rt = new Recent();
		rt.setUid(uid);
		rt.setName(groupName);
		rt.setMembers(joinMembers(recipientIds));
		rt.setDate(chat.getDate());
		String prefix = "";
		// Unlike buildChatResult, a blank sender name also suppresses the prefix.
		if (!isSingleChat(recipientIds)
			&& OfficeTextUtil.isNotBlank(chat.getName())
			&& !chat.getName().equals(application.getUserName())) {// 不是自己
			prefix = chat.getName() + ":";
		}
		// In this mapping only type 10 gets the file label; type -1 falls through to the raw
		// content.
		if (chat.getMsgMode() == 1) {
			rt.setContent(prefix + "[\u6084\u6084\u8bdd]");
		} else if (chat.getType() == 1) {
			rt.setContent(prefix + "[\u8bed\u97f3]");
		} else if (chat.getType() == 2) {
			rt.setContent(prefix + "[\u56fe\u7247]");
		} else if (chat.getType() == 3) {
			rt.setContent(prefix + "[\u4f4d\u7f6e]");
		} else if (chat.getType() == 7) {
			rt.setContent(prefix + "[\u89c6\u9891]");
		} else if (chat.getType() == 10) {
			rt.setContent(prefix + "[\u6587\u4ef6]");
		} else if (chat.getType() == 9) {
			rt.setContent(prefix + "[\u89c6\u9891\u804a\u5929]");
		} else if (chat.getType() == 8) {
			rt.setContent(prefix + "[\u8bed\u97f3\u804a\u5929]");
		} else {
			rt.setContent(prefix + chat.getContent());
		}
		rt.setType(chat.getType());
		rt.setIsCome(chat.getIsCome());
		// The map holds the Recent returned by updateRecent rather than rt, which is counted as
		// chatList.size() new messages.
		Recent recent2return = dataHelper.updateRecent(rt, chatList.size(), false);
		resultMap.put("chatList", chatList);
		resultMap.put("recent", recent2return);
		return resultMap;
	}
	
	/** 固定群的批量消息+recent */
	public HashMap<String,Object> buildFixedGroupResult(String fromId, String[] recipientIds, List<Chat> chatList, String groupName){
		// Every chat in the batch has its tbId set to the group's tabId before the list is saved;
		// chatList must be non-empty.
		String date = chatList.get(chatList.size()-1).getDate();
		int tabId = dataHelper.saveGroupChat(fromId, recipientIds, date, groupName);
		Logger.debug("\u56fa\u5b9a\u7fa4\u7684(\u5728\u7ebf\u6216\u79bb\u7ebf)\u6d88\u606f\u6279\u91cf\u5904\u7406", "tabId:"+tabId);
		int size = chatList.size();
		for (int i = 0; i < size; i++) {
			chatList.get(i).setTbId(tabId);
		}
		dataHelper.saveChatList(tabId, chatList);
		// 更新最近会话
		Chat chat = chatList.get(chatList.size()-1);
		Recent rt = new Recent();
		rt.setUid(tabId);
		rt.setName(groupName);
		rt.setMembers(joinMembers(recipientIds));
		rt.setDate(chat.getDate());
		String prefix = "";
		// A fromId of "-1" gets no sender prefix and forces the recent uid to -1 after it was set
		// to tabId.
		if (!String.valueOf(-1).equalsIgnoreCase(fromId)) {
			if (!isSingleChat(recipientIds)
				&& OfficeTextUtil.isNotBlank(chat.getName())
				&& !chat.getName().equals(application.getUserName())) {// 不是自己
				prefix = chat.getName() + ":";
			}
		} else {
			rt.setUid(-1);
		}
		// This mapping has labels only for msgMode 1 and types 1, 2, 3 and 7; types 8, 9, 10 and
		// -1 show the raw content.
		if (chat.getMsgMode() == 1) {
			rt.setContent(prefix + "[\u6084\u6084\u8bdd]");
		} else if (chat.getType() == 1) {
			rt.setContent(prefix + "[\u8bed\u97f3]");
		} else if (chat.getType() == 2) {
			rt.setContent(prefix + "[\u56fe\u7247]");
		} else if (chat.getType() == 3) {
			rt.setContent(prefix + "[\u4f4d\u7f6e]");
		} else if (chat.getType() == 7) {
			rt.setContent(prefix + "[\u89c6\u9891]");
		} else {
			rt.setContent(prefix + chat.getContent());
		}
		rt.setType(chat.getType());
		rt.setIsCome(chat.getIsCome());
		Recent recent2return = dataHelper.updateRecent(rt, chatList.size(), false);
		resultMap.put("chatList", chatList);
		resultMap.put("recent", recent2return);
		return resultMap;
	}
	
	/**
	 * 普通消息通知
	 * @param application
	 * @param recent
	 * @param needRing
	 */
	public void notifyRecent(MainApplication application, Recent recent, boolean needRing){
		// Assigns the shared manager that notifyWithId uses for non-Xiaomi devices.
		notificationManager = (NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(application.getApplicationContext());
		//通知的图标
		builder.setSmallIcon(R.drawable.logo);
		//设置通知内容意图触发时间
		builder.setWhen(System.currentTimeMillis());
		//用户点击后自动消失
		builder.setAutoCancel(true);
		if(needRing){
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		// Records which conversation the notification belongs to on the application.
		application.setNotifyUid(recent.getUid());
		Intent intent = new Intent(application.getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 单击Notification后,显示消息列表
		intent.putExtra("tabId", 0);
		// Request code 0 combined with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
		// its extras, and fixed id 999 makes each new chat notification replace the previous one.
		PendingIntent contentIntent = PendingIntent.getActivity(
				application.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String contentText = "";
		// Types 0 and any unlisted type show the content with emoji replaced; types -1, 2, 3, 1
		// and 5 show bracketed labels.
		switch(recent.getType()){
		case 0:
			contentText = EmojiUtil.replaceEmojiText(application.getApplicationContext(),
					recent.getContent());
			break;
		case -1:
			contentText = "[\u6587\u4ef6]";
			break;
		case 2:
			contentText = "[\u56fe\u7247]";
			break;
		case 3:
			contentText = "[\u4f4d\u7f6e]";
			break;
		case 1:
			contentText = "[\u8bed\u97f3]";
			break;
		case 5:
			contentText = "[\u89c6\u9891]";
			break;
		default:
			contentText = EmojiUtil.replaceEmojiText(application.getApplicationContext(),
					recent.getContent());
			break;
		}
		builder.setContentTitle(recent.getName());
		builder.setContentText(contentText);
		// 设置通知内容的点击事件
		builder.setContentIntent(contentIntent);
		//发出通知（消息的ID，通知）
		notifyWithId(999, builder.getNotification());
	}
	
	/**
	 * 系统消息通知
	 * @param application
	 * @param systemMsgs
	 * @param needRing
	 */
	public void notifySystemMsgs(MainApplication application, List<SystemMsg> systemMsgs, boolean needRing){
		// Each system message gets its own notification keyed by notificationBarId; the same id is
		// the PendingIntent request code, so different messages keep separate intents.
		for (SystemMsg sysmsg : systemMsgs) {
			// 创建一个NotificationManager的引用
			notificationManager = (NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(application.getApplicationContext());
			//通知的图标
			builder.setSmallIcon(R.drawable.logo);
			//设置通知内容意图触发时间
			builder.setWhen(System.currentTimeMillis());
			//用户点击后自动消失
			builder.setAutoCancel(true);
			//定制Notification，包括设置通知时的提示音，触屏振动，LED灯光的闪烁；
			if(needRing){
				builder.setDefaults(Notification.DEFAULT_ALL);
			}
			// The notice id is appended to the application's list before the notification is
			// shown.
			application.getNoticeIdList().add(Long.valueOf(sysmsg.noticeId));
			Intent intent;
			String title = sysmsg.title;
			// busType 7 opens GZListDynamicActivity with no extras. Every other type opens
			// WebWorkStreamActivity with a uid: 1→-2, 3→-3, 5→-4, 8→-6, 9→-7, 10→-8, 11→-9, and 0
			// for any type not listed.
			if(sysmsg.busType == 7){
				intent = new Intent(application.getApplicationContext(), GZListDynamicActivity.class);
			}else{
				intent = new Intent(application.getApplicationContext(), WebWorkStreamActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				int uid = 0;
				if(sysmsg.busType == 1){
					uid = -2;
				}else if(sysmsg.busType == 3){
					uid = -3;
				}else if(sysmsg.busType == 5){
					uid = -4;
				}else if(sysmsg.busType == 7){
					uid = -5;
				}else if(sysmsg.busType == 8){
					uid = -6;
				}else if(sysmsg.busType == 9){
					uid = -7;
				}else if(sysmsg.busType == 10){
					uid = -8;
				}else if(sysmsg.busType == 11){
					uid = -9;
				}
				intent.putExtra("uid", uid);
				intent.putExtra("isFromNotification", true);
				intent.putExtra("pushUrl", sysmsg.url);
				// For busType 1 or 5 a leading "@" is dropped from the title, so "@abc" becomes
				// "abc".
				if((sysmsg.busType == 1 || sysmsg.busType == 5) && sysmsg.title.startsWith("@")){
					title = sysmsg.title.substring(1);// 去掉@符号
				}
			}
			PendingIntent contentIntent = PendingIntent.getActivity(
			  application.getApplicationContext(), sysmsg.notificationBarId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			String contentText = "";
			contentText = EmojiUtil.replaceEmojiText(application.getApplicationContext(), sysmsg.msgContent);
			builder.setContentTitle(title);
			builder.setContentText(contentText);
			// 设置通知内容的点击事件
			builder.setContentIntent(contentIntent);
			Notification notiTemp = builder.getNotification();
			//发出通知（消息的ID，通知）
			notifyWithId(sysmsg.notificationBarId, notiTemp);
		}
	}
	
	/** 是否单聊 */
	public boolean isSingleChat(String[] recipientIds){
		// True only for exactly one recipient whose id starts with "3_" or "-1_"; a null array or
		// any other case gives false.
		boolean flag = false;
		if(recipientIds != null){
			flag = (recipientIds.length == 1 && (recipientIds[0].startsWith("3_") 
					|| recipientIds[0].startsWith("-1_")));
		}
		return flag;
	}
	
	/**
	 * Joins ids with commas, for example {"a","b"} gives "a,b"; the trailing comma is deleted, and
	 * a null or empty array gives "".
	 */
	public String joinMembers(String[] recipientIds){
		String members = "";
		if(recipientIds != null && recipientIds.length!=0){
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < recipientIds.length; i++) {
				sb.append(recipientIds[i]).append(",");
			}
			sb.deleteCharAt(sb.length()-1);
			members = sb.toString();
		}
		return members;
	}
	
}
