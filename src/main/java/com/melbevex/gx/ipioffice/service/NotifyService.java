/*
 * Runs as a foreground Android service that registers with the WebSocketManager singleton and
 * receives each decoded server push through onResult, which routes it by command number to one
 * handler. Most handlers acknowledge to the server with Gson JSON echoing the request's seq, store
 * data through the DAOs and SystemMsgStore, broadcast intents so open screens refresh, then sound,
 * post a notification or open LockScreenActivity according to the app's MsgRemind settings. State
 * shared with the rest of the app lives on MainApplication: getMsgMap() holds already handled
 * msgIds for deduplication, getChatUid() names the open chat, and msgOfflineNotification limits
 * the batch sound. All fields are set in onCreate, before handlers use them.
 */
package com.melbevex.gx.ipioffice.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melbevex.gx.ipioffice.activity.LockScreenActivity;
import com.melbevex.gx.ipioffice.activity.VideoCallActivity;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.DownloadRecordStore;
import com.melbevex.gx.ipioffice.dao.GroupContactDao;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.dao.SystemMsgStore;
import com.melbevex.gx.ipioffice.model.Chat;
import com.melbevex.gx.ipioffice.model.FileSendInfo;
import com.melbevex.gx.ipioffice.model.MsgReadStatusReq;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.model.NoticeResp;
import com.melbevex.gx.ipioffice.model.Recent;
import com.melbevex.gx.ipioffice.model.SystemMsg;
import com.melbevex.gx.ipioffice.model.TranObject;
import com.melbevex.gx.ipioffice.net.ResultCallback;
import com.melbevex.gx.ipioffice.net.WebSocketManager;
import com.melbevex.gx.ipioffice.fileThread.TransferPrefs;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.ExpiringMsgMapCache;
import com.melbevex.gx.ipioffice.util.FileCache;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.ListUtil;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.gx.ipioffice.util.MessageNotifier;
import com.melbevex.gx.ipioffice.util.MessageTimeoutManager;
import com.melbevex.gx.ipioffice.util.MsgReadStatusQueue;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.gx.ipioffice.util.SequenceGenerator;
import com.melbevex.gx.ipioffice.util.StorageUtil;
import com.melbevex.txl.protocol.message.contact.FileTransPointer;
import com.melbevex.txl.protocol.message.filetransmission.FileOptedTransReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionReq;
import com.melbevex.txl.protocol.message.filetransmission.FileTransmissionRsp;
import com.melbevex.txl.protocol.message.filetransmission.SmallVideoReq;
import com.melbevex.txl.protocol.message.group.GroupChatMsg;
import com.melbevex.txl.protocol.message.group.GroupChatMsgReq;
import com.melbevex.txl.protocol.message.group.GroupChatMsgRsp;
import com.melbevex.txl.protocol.message.group.GroupInvite;
import com.melbevex.txl.protocol.message.group.GroupInviteReq;
import com.melbevex.txl.protocol.message.group.GroupInviteRsp;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsg;
import com.melbevex.txl.protocol.message.group.GroupReqChatMsgReq;
import com.melbevex.txl.protocol.message.group.GroupSyncPushReq;
import com.melbevex.txl.protocol.message.group.GroupSyncPushRsp;
import com.melbevex.txl.protocol.message.group.TempGroupChange;
import com.melbevex.txl.protocol.message.group.TempGroupChangeInfoRsp;
import com.melbevex.txl.protocol.message.group.TempGroupChangeReq;
import com.melbevex.txl.protocol.message.group.TempGroupChangeRsp;
import com.melbevex.txl.protocol.message.group.TempGroupInfoChange;
import com.melbevex.txl.protocol.message.group.TempGroupInfoChangeReq;
import com.melbevex.txl.protocol.message.im.MsgReadedOfflineReq;
import com.melbevex.txl.protocol.message.im.MsgReadedReq;
import com.melbevex.txl.protocol.message.im.NoticePushInfo;
import com.melbevex.txl.protocol.message.im.NoticePushInfoReq;
import com.melbevex.txl.protocol.message.im.Response;
import com.melbevex.txl.protocol.message.im.ServerOfflineImRsp;
import com.melbevex.txl.protocol.message.im.ServerReqOfflineIm;
import com.melbevex.txl.protocol.message.im.ServerReqOfflineImReq;
import com.melbevex.txl.protocol.message.im.ServerSendBroadReq;
import com.melbevex.txl.protocol.message.im.ServerSendImReq;
import com.melbevex.txl.protocol.message.im.ServerSendReqMediaImReq;
import com.melbevex.txl.protocol.message.im.ServerWebRTCCMDReq;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知服务
 */
public class NotifyService extends Service implements ResultCallback {

	/**
	 * Tag used for this class's Logger.debug calls; some error logs pass the class name directly
	 * instead.
	 */
	private final String tag = NotifyService.class.getName();

	/**
	 * Application instance cast in initServices; supplies the user name, the open chat uid, the
	 * reminder settings, the message-id map and the notice seq list read by every handler.
	 */
	private MainApplication app;
	/**
	 * WebSocketManager singleton; this service is added as a listener in initServices and removed
	 * in onDestroy, and every acknowledgement and read receipt is sent through its sendText as a
	 * JSON string.
	 */
	private WebSocketManager netClient;

	/**
	 * Builds Recent and Chat results from incoming messages and posts system notifications; it is
	 * built in initManagers from conversationDao and app, so it needs both to exist first.
	 */
	private MessageNotifier msgHandler;
	/**
	 * Main chat store: chats, recents, read state, do-not-disturb flags and member lists are read
	 * and written through it.
	 */
	private MessageDao conversationDao;
	/**
	 * Download records keyed by sourceId; handleChatMessage checks it to decide between resuming a
	 * known file and creating a new chat entry.
	 */
	private DownloadRecordStore fileDao;
	private GroupContactDao contactDao;
	private NetGroupDao groupDao;

	/**
	 * Static and overwritten on each playNotificationSound call, so every instance of the service
	 * shares the last manager and notification built.
	 */
	private static NotificationManager notificationManager;
	private static Notification notification;

	/**
	 * 解析小视频通用数据结构为 FileSendInfo
	 * 
	 * @return 小视频文件传输信息
	 */
	private FileSendInfo buildFileSendInfo(byte[] content, boolean saveVideo) {
		// The result is created before parsing, so when decoding or JSON parsing fails the caller
		// still gets a non-null FileSendInfo with default fields, and only an error is logged.
		FileSendInfo info = new FileSendInfo();
		try {
			// The payload is GBK text holding JSON for SmallVideoReq, so the byte order and
			// charset must match what the sender encoded.
			SmallVideoReq req = new Gson().fromJson(new String(content, "GBK"), SmallVideoReq.class);
			// Only video messages pass saveVideo=true: the Base64 preview held in getContant is
			// decoded and written into the video directory, and previewName is filled in only when
			// the write was allowed.
			if (saveVideo) {
				String previewName = FileUtils.getPreviewName(req.getFileName());
				String path = StorageUtil.getVideoPath(getApplicationContext());
				// The unique name is made before the containment check, so isDirectChild judges
				// the exact name that is then written.
				previewName = FileUtils.getUniqueFilePath(path, previewName, 1, previewName);
				if (isDirectChild(path, previewName)) {
					byte[] dataBlocks = Base64.decode(req.getContant(), Base64.DEFAULT);
					FileCache.getInstance().writeBytes(dataBlocks, path + File.separator + previewName);
					info.previewName = previewName;
				}
			}
			// Stores the block length in TransferPrefs under the key sourceId + "BlockLength";
			// with sourceId 42 the key is "42BlockLength". handleFileTransmission writes the same
			// key for plain file offers.
			TransferPrefs.putLongPref(getApplicationContext(), req.getSourceid() + "BlockLength", req.getBlockLength());
			info.fileLength = req.getFileLength();
			info.fileName = req.getFileName();
			// These start values (position 0, optType 1, both states 0) match those set for a new
			// file offer in handleFileTransmission, so both paths enter the download flow in the
			// same state.
			info.position = 0;
			info.sourceId = req.getSourceid();
			info.optType = 1;
			info.serverInfo = req.getServerInfo();
			info.sendTime = req.getSendTime();
			info.uploadState = 0;
			info.downState = 0;
		} catch (JsonSyntaxException | UnsupportedEncodingException e) {
			Logger.error(NotifyService.class.getName(), "\u5c0f\u89c6\u9891\u4fe1\u606f\u5b57\u8282\u6570\u636e\u8f6c\u5316\u4e3a\u5b57\u7b26\u4e32\u6307\u5b9a\u7f16\u7801\u9519\u8bef");
		} catch (Exception e) {
			Logger.error(NotifyService.class.getName(), "\u5c0f\u89c6\u9891\u4fe1\u606f\u5b57\u8282\u6570\u636e\u8f6c\u5316\u4e3a\u5b57\u7b26\u4e32\u6307\u5b9a\u7f16\u7801\u9519\u8bef");
		}
		return info;
	}

	/**
	 * 判断文件名是否直接位于指定目录下
	 */
	private static boolean isDirectChild(String dir, String name) {
		// Null directory or name counts as outside, so callers treat it like a rejected path.
		if (dir == null || name == null) {
			return false;
		}
		try {
			// Canonical paths resolve "..", "." and symbolic links before the parent is compared.
			// With dir "/c/cache": name "x.amr" gives parent "/c/cache" and true; "../x.amr" gives
			// "/c" and false; "sub/x.amr" gives "/c/cache/sub" and false.
			File base = new File(dir).getCanonicalFile();
			File parent = new File(base, name).getCanonicalFile().getParentFile();
			return base.equals(parent);
		} catch (IOException e) {
			// If the path cannot be resolved it is treated as outside the directory, never as
			// inside.
			return false;
		}
	}

	/**
	 * 生成会话缓存文件路径，路径不在缓存目录内时返回 null
	 */
	private String cacheFilePath(String id, String folder, String fileName) {
		// The id must be exactly one path part: getName() only equals the input when it holds no
		// separator, and "." and ".." are rejected on their own because getName returns them
		// unchanged. "123" passes, while "a/b" and ".." give null.
		if (id == null || !new File(id).getName().equals(id) || ".".equals(id) || "..".equals(id)) {
			return null;
		}
		// FileCache picks a per-conversation or per-group directory under the given folder, such
		// as "sound" or "picture".
		String dir = FileCache.getInstance().getCachePath(this, id, folder);
		// A null return tells the caller to skip the message. The message handlers then continue
		// or return without writing any bytes.
		if (!isDirectChild(dir, fileName)) {
			return null;
		}
		// Joined with "/" rather than File.separator; the string is stored as chat content, and
		// voice callers prefix it with the duration.
		return dir + "/" + fileName;
	}

	/**
	 * 群组关闭时处理方法
	 */
	private void notifyGroupClosed(long groupId) {
		// Fixed groups are looked up with type 1 and the group id as conversation id; the chat and
		// its messages are deleted before the UI is told, so a screen reloading on the broadcast
		// no longer finds them.
		int uid = conversationDao.getChatId(String.valueOf(groupId), 1);
		conversationDao.deleteChat(uid, true);
		Intent broadIntent = new Intent("com.melbevex.gx.ipioffice.action_refresh_conversation_and_chat");
		// The "close" flag and groupId let receivers tell a closed group apart from the rename
		// broadcast that uses the same action in handleGroupSyncPush.
		broadIntent.putExtra("close", true);
		broadIntent.putExtra("groupId", groupId);
		sendBroadcast(broadIntent);
	}

	/**
	 * 定义处理函数
	 * 
	 * @param o
	 */
	@Override
	public void onResult(int cmd, Object o) {
		// Each case hands the untyped payload to a handler that casts it to its own request class,
		// so the object must match the command or a ClassCastException follows. Unknown commands
		// are ignored and get no acknowledgement.
		switch (cmd) {
		case 265:
			handleServerIm(o);
			break;
		case 268:
			handleBroadcastMsg(o);
			break;
		case 275:
			handleTempGroupChange(o);
			break;
		case 277:
			handleGroupInvite(o);
			break;
		case 279:
			handleGroupSyncPush(o);
			break;
		case 281:
			handleGroupChatMsg(o);
			break;
		case 290:
			handleFileOpted(o);
			break;
		case 291:
			handleFileTransmission(o);
			break;
		case 294:
			handleTempGroupInfoChange(o);
			break;
		case 301:
			handleVideoCommand(o);
			break;
		case 312:
			handleMediaIm(o);
			break;
		case 313:
			handleOfflineIm(o);
			break;
		case 314:
			handleGroupReqChatMsg(o);
			break;
		case 315:
			handleReadedReceipt(o);
			break;
		case 316:
			handleOfflineReadedReceipts(o);
			break;
		case 1276:
			handleNoticePush(o);
			break;
		default:
			break;
		}
	}

	/**
	 * 服务创建时，初始化网络监听和数据访问对象
	 */
	@Override
	public void onCreate() {
		// initServices runs first because initManagers passes app to MessageNotifier and the
		// singletons; calling them in the other order would hand them a null application.
		initServices();
		initManagers();
	}

	private void initServices() {
		app = (MainApplication) getApplication();
		fileDao = new DownloadRecordStore(this);
		netClient = WebSocketManager.getInstance();
		// Registration happens here, before initManagers builds the DAOs that the handlers use.
		netClient.addListener(this);
	}

	private void initManagers() {
		conversationDao = new MessageDao(this);
		contactDao = new GroupContactDao(this);
		groupDao = new NetGroupDao(this);
		msgHandler = new MessageNotifier(conversationDao, this, app);
		// MessageTimeoutManager and ExpiringMsgMapCache are process-wide singletons; each new
		// service instance rebinds them to its own DAO and application.
		MessageTimeoutManager.getInstance().setChatStore(conversationDao);
		MessageTimeoutManager.getInstance().setApplication(app);
		ExpiringMsgMapCache.getInstance().setApplication(app);
		ExpiringMsgMapCache.getInstance().start2();
	}

	/**
	 * 服务销毁时，移除监听
	 */
	@Override
	public void onDestroy() {
		// Unregisters so a destroyed instance stops getting callbacks, and stopForeground(true)
		// also removes the ongoing notification.
		netClient.removeListener(this);
		stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound: null tells the system that binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start call promotes the service again with notification id 1000;
		// START_REDELIVER_INTENT asks the system to restart it with the last intent if the process
		// is killed.
		startForeground(1000, buildForegroundNotification());
		return START_REDELIVER_INTENT;
	}

	private Notification buildForegroundNotification() {
		Notification.Builder builder;
		// From Android O a notification must name a channel, so "notify_service" is created at low
		// importance; creating an existing channel again leaves it as it is. Older versions use
		// the builder without a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel("notify_service", "通知服务", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "notify_service");
		} else {
			builder = new Notification.Builder(this);
		}
		return builder.setSmallIcon(getApplicationInfo().icon).build();
	}

	/**
	 * 收到讨论组成员变更通知，处理
	 * 
	 * @param o
	 */
	private void handleTempGroupChange(Object o) {
		// The change list is acknowledged with result 1 before any local work, so the server
		// counts it as delivered even if processing later throws.
		TempGroupChangeReq basicData = (TempGroupChangeReq) o;

		TempGroupChangeRsp resp = new TempGroupChangeRsp(33043);
		resp.setSeq(basicData.getSeq());
		resp.setResult(1);
		netClient.sendText(new Gson().toJson(resp));

		GroupContactDao groupContactDao = new GroupContactDao(this);
		for (TempGroupChange tempInfo : basicData.getList()) {
			// Members are sorted so the stored recipient list and the names built from it come out
			// in the same order for every change.
			String[] recipientIds = ListUtil.sortStrings(tempInfo.getRecipientIds());
			int[] targetId = tempInfo.getTargetId();
			int type = tempInfo.getType();
			int nameType = tempInfo.getImGroupNameType();
			String conversationId = tempInfo.getConversationId();
			int senderId = tempInfo.getSenderId();
			String senderName = groupContactDao.getNameById(senderId);
			int remains = 0;
			String groupChatName = "";
			// Name type 2 means the discussion has an explicit name from the server; any other
			// value builds the name from the members' contact names.
			if (nameType != 2) {
				groupChatName = conversationDao.getContactNames(recipientIds, false, MainApplication.contactId);
			} else {
				groupChatName = tempInfo.getImGroupName();
			}

			// A missing chat is inserted; an existing one is only changed in memory here, and
			// those values reach storage through the update and saveRecent calls below.
			TranObject o1 = conversationDao.getChatByConversation(conversationId);
			if (o1 == null) {
				TranObject newChat = new TranObject();
				newChat.setConversationId(conversationId);
				newChat.setNameType(nameType);
				newChat.setName(groupChatName);
				newChat.setRecipientIds(recipientIds);
				newChat.setSendTime(tempInfo.getSendTime());
				o1 = conversationDao.insertChat(newChat);
			} else {
				o1.setName(groupChatName);
				o1.setRecipientIds(recipientIds);
				o1.setSendTime(tempInfo.getSendTime());
			}
			// remains holds the local chat id, or 0 when insertion gave null; it is compared with
			// app.getChatUid() to tell whether this discussion is on screen.
			if (o1 != null)
				remains = o1.getId();
			// Type 1 (invite) and 5 (QR join) add members; type 2 removes by an admin and type 3
			// is a member leaving. Any other type only creates or updates the chat and sends no
			// broadcast.
			if (type == 1 || type == 5) {
				conversationDao.updateChatMembersByConversation(conversationId, recipientIds, groupChatName);
				ArrayList<Chat> chatList = new ArrayList<Chat>();
				if (o1 != null) {
					String addName = groupContactDao.getNamesByIds(targetId);
					Chat chat = new Chat();
					chat.setIsRead(1);
					chat.setType(6);
					if (type == 1) {
						// 邀请
						boolean replace = false;
						// If the current user is among the invitees, their own name in the list is
						// swapped for "您"; with the list "A,B" and user name "B", the text becomes
						// "A,您".
						for (int i : targetId) {
							if (i == MainApplication.contactId) {
								replace = true;
								break;
							}
						}
						if (replace) {
							addName = addName.replace(app.getUserName(), "您");
						}
						chat.setContent(senderName + "邀请" + addName + "加入讨论组");
					} else if (type == 5) {
						// 扫码
						if (tempInfo.getSenderId() == MainApplication.contactId) {
							chat.setContent("你通过扫描二维码加入群聊");
						} else {
							chat.setContent(addName + " 通过扫描二维码加入群聊");
						}
					}
					// Copying the notice text into the chat object makes saveRecent show it as the
					// conversation's latest message.
					o1.setContent(chat.getContent());
					chat.setId(o1.getId());
					chat.setCid(0);
					chat.setName(addName);
					chat.setSeq(1);
					chat.setTbId(o1.getId());
					chat.setDate(tempInfo.getSendTime());
					chat.setIsCome(1);
					chatList.add(chat);
					conversationDao.saveChatList(o1.getId(), chatList);
				}

				// Only the user who scanned gets the QR success broadcast; other members just see
				// the join notice.
				if (type == 5 && tempInfo.getSenderId() == MainApplication.contactId) {
					// 如果是自己通过二维码扫描加入的
					Intent intentupdate = new Intent("com.melbevex.gx.ipioffice.action_qecode_add_success");
					sendBroadcast(intentupdate);
				}
				saveRecent(o1);
				Intent intent = new Intent("com.melbevex.gx.ipioffice.action_update_msg_list");
				sendBroadcast(intent);
				// The new notice list is pushed straight to the chat screen only when this
				// discussion is the one open.
				if (remains == app.getChatUid()) {
					Intent intenttranobject = new Intent("com.melbevex.gx.ipioffice.action_update_temp_group");
					intenttranobject.putExtra("chatList", chatList);
					sendBroadcast(intenttranobject);
				}
				Intent intentupdateMemberList = new Intent("com.melbevex.gx.ipioffice.action_update_member_list");
				sendBroadcast(intentupdateMemberList);
			} else if (type == 2) {
				// Removal of the current user is checked first because the whole local
				// conversation is then deleted rather than updated.
				boolean removed = false;
				for (int i = 0; i < targetId.length; ++i) {
					if (MainApplication.contactId == targetId[i]) {
						removed = true;
						break;
					}
				}
				if (removed) {
					// Writes a system message before the chat is deleted; the system message goes
					// to the separate "-1" conversation, so it survives the deletion.
					notifyRemovedFromGroup(groupChatName, tempInfo.getSendTime());
					conversationDao.deleteChat(remains, true);
					if (remains == app.getChatUid()) {
						Intent intent1 = new Intent("com.melbevex.gx.ipioffice.action_exit_temp_group");
						sendBroadcast(intent1);
					}

					Intent intent = new Intent("com.melbevex.gx.ipioffice.action_remove_msg_list");
					intent.putExtra("uid", remains);
					sendBroadcast(intent);
					Intent intentremoveMemberList = new Intent("com.melbevex.gx.ipioffice.action_delete_all_member");
					sendBroadcast(intentremoveMemberList);
					Intent intentremoveremoved = new Intent("com.melbevex.gx.ipioffice.action_removed_self");
					sendBroadcast(intentremoveremoved);

				} else {
					// Others were removed: both the recent entry and the chat rows get the new
					// member list and name, then a notice naming the removed members is stored.
					conversationDao.updateRecentMembersAndName(remains, recipientIds, groupChatName);
					conversationDao.updateChatMembersByConversation(conversationId, recipientIds, groupChatName);
					ArrayList<Chat> chatList = new ArrayList<Chat>();
					if (o1 != null) {
						String leaverName = groupContactDao.getNamesByIds(targetId);
						Chat chat = new Chat();
						chat.setIsRead(1);
						chat.setType(6);
						chat.setContent(leaverName + " 被管理员移出了讨论组");
						chat.setId(o1.getId());
						chat.setCid(0);
						chat.setName(leaverName);
						chat.setSeq(1);
						chat.setTbId(o1.getId());
						chat.setDate(tempInfo.getSendTime());
						chat.setIsCome(1);
						chatList.add(chat);
						conversationDao.saveChatList(o1.getId(), chatList);
					}
					Intent intent = new Intent("com.melbevex.gx.ipioffice.action_update_msg_list");
					sendBroadcast(intent);
					if (remains == app.getChatUid()) {
						Intent intenttranobject = new Intent("com.melbevex.gx.ipioffice.action_update_temp_group");
						intenttranobject.putExtra("chatList", chatList);
						sendBroadcast(intenttranobject);
					}
					Intent intentupdateMemberList = new Intent("com.melbevex.gx.ipioffice.action_update_member_list");
					sendBroadcast(intentupdateMemberList);
				}
			} else if (type == 3) {
				// Same as type 2 except that leaving yourself creates no system message, and
				// others see a "left" notice instead of a removal notice.
				boolean removed = false;
				for (int i = 0; i < targetId.length; ++i) {
					if (MainApplication.contactId == targetId[i]) {
						removed = true;
						break;
					}
				}
				if (removed) {
					conversationDao.deleteChat(remains, true);
					if (remains == app.getChatUid()) {
						Intent intent1 = new Intent("com.melbevex.gx.ipioffice.action_exit_temp_group");
						sendBroadcast(intent1);
					}

					Intent intent = new Intent("com.melbevex.gx.ipioffice.action_remove_msg_list");
					intent.putExtra("uid", remains);
					sendBroadcast(intent);
					Intent intentremoveMemberList = new Intent("com.melbevex.gx.ipioffice.action_delete_all_member");
					sendBroadcast(intentremoveMemberList);
					Intent intentremoveremoved = new Intent("com.melbevex.gx.ipioffice.action_removed_self");
					sendBroadcast(intentremoveremoved);
				} else {
					conversationDao.updateRecentMembersAndName(remains, recipientIds, groupChatName);
					conversationDao.updateChatMembersByConversation(conversationId, recipientIds, groupChatName);
					ArrayList<Chat> chatList = new ArrayList<Chat>();
					if (o1 != null) {
						String leaverName = groupContactDao.getNamesByIds(targetId);
						Chat chat = new Chat();
						chat.setIsRead(1);
						chat.setType(6);
						chat.setContent(leaverName + " 退出了讨论组");
						chat.setId(o1.getId());
						chat.setCid(0);
						chat.setName(leaverName);
						chat.setSeq(1);
						chat.setTbId(o1.getId());
						chat.setDate(tempInfo.getSendTime());
						chat.setIsCome(1);
						chatList.add(chat);
						conversationDao.saveChatList(o1.getId(), chatList);
					}
					Intent intent = new Intent("com.melbevex.gx.ipioffice.action_update_msg_list");
					sendBroadcast(intent);
					if (remains == app.getChatUid()) {
						Intent intenttranobject = new Intent("com.melbevex.gx.ipioffice.action_update_temp_group");
						intenttranobject.putExtra("chatList", chatList);
						sendBroadcast(intenttranobject);
					}
					Intent intentupdateMemberList = new Intent("com.melbevex.gx.ipioffice.action_update_member_list");
					sendBroadcast(intentupdateMemberList);
				}
			}
		}
	}

	/**
	 * 被移出讨论组时，生成系统消息
	 * 
	 * @param groupName
	 *            讨论组名称
	 * @param msgTime
	 *            发送时间
	 */
	private void notifyRemovedFromGroup(String groupName, String msgTime) {
		SystemMsg sysMsg = new SystemMsg();
		sysMsg.msgType = 3;
		sysMsg.msgContent = "您被移出了讨论组:" + groupName;
		// A 14-digit yyyyMMddHHmmss time is cut to 12-digit yyMMddHHmmss by dropping the first two
		// digits; other lengths are kept as they are.
		if (msgTime.length() == 14) {
			msgTime = msgTime.substring(2, msgTime.length());
		}
		sysMsg.msgTime = msgTime;
		sysMsg.busType = 999;
		new SystemMsgStore(getBaseContext()).insert(sysMsg);
		List<Chat> chatList = new ArrayList<Chat>();
		Chat c = new Chat();
		// isCome 0 marks the entry as received, so status is always set to 1 here.
		c.setIsCome(0);
		if (c.getIsCome() == 0) {
			c.setStatus(1);
		}
		c.setDate(msgTime);
		c.setName("系统消息");
		c.setIsRead(0);
		c.setContent("您被管理员移出了讨论组:" + groupName);
		c.setType(0);
		chatList.add(c);
		if (chatList.size() > 0) {
			// The list always holds one entry here; routing it through handleGroupChats with
			// conversation "-1" and isOffline false makes it also sound, notify and refresh the
			// message list like a live system message.
			handleGroupChats("-1", null, chatList, "系统消息", false);
		}
	}

	/**
	 * 保存最近会话
	 * 
	 * @param o
	 */
	private void saveRecent(TranObject o) {
		// Members are stored as one comma-joined string, for example {"3_1","3_2"} becomes
		// "3_1,3_2"; a null list gives "".
		Recent r = new Recent();
		r.setUid(o.getId());
		r.setName(o.getName());
		r.setMembers(joinStrings(o.getRecipientIds()));
		r.setDate(o.getSendTime());
		r.setContent(o.getContent());
		conversationDao.updateRecent(r, 1, false);
	}

	/**
	 * 离线消息的处理
	 * 
	 * @param conversationId
	 *            会话id
	 * @param recipients
	 *            接收人的id集合
	 * @param chatList
	 */
	private void handleOfflineChats(String conversationId, String[] recipients, List<Chat> chatList) {
		// MessageNotifier saves the batch and returns a map with "recent" and "chatList"; the
		// casts rely on those keys holding these types.
		HashMap<String, Object> result = msgHandler.buildListResult(conversationId, recipients, chatList);
		Recent r = (Recent) result.get("recent");
		List<Chat> chats = (List<Chat>) result.get("chatList");
		Intent intent = new Intent();
		intent.setAction("com.melbevex.gx.ipioffice.action_flush_msg_list");
		intent.putExtra("recent", r);
		// For the open chat the batch goes straight to the chat screen; it is marked read and
		// given type 0 only while the app is in the foreground. For any other chat only the unread
		// count is refreshed. No sound or notification is raised here.
		if (r.getUid() == app.getChatUid()) {
			if (!app.isInBackground()) {
				conversationDao.setRead(r.getUid(), 0);
				intent.putExtra("type", 0);
				r.setRead(0);
			}
			Intent intent1 = new Intent();
			intent1.setAction("com.melbevex.gx.ipioffice.action_flush_offline_msg_list");
			intent1.putExtra("chatList", (Serializable) chats);
			sendBroadcast(intent1);
		} else {
			Intent im = new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count");
			sendBroadcast(im);
		}
		sendBroadcast(intent);
	}

	/**
	 * 群组/讨论组消息的处理
	 * 
	 * @param conversationId
	 *            会话id
	 * @param recipients
	 *            接收人的id集合
	 * @param chatList
	 * @param groupName
	 *            群/讨论组的名字
	 */
	private void handleGroupChats(String conversationId, String[] recipients, List<Chat> chatList, String groupName, boolean isOffline) {
		// Saves the batch through MessageNotifier and reads the do-not-disturb flag for the
		// resulting recent; a value of 0 allows alerts.
		HashMap<String, Object> result = msgHandler.buildFixedGroupResult(conversationId, recipients, chatList, groupName);
		Recent r = (Recent) result.get("recent");
		List<Chat> chats = (List<Chat>) result.get("chatList");
		int dis = conversationDao.getDisturbing(r.getUid());
		Intent intent = new Intent();
		intent.setAction("com.melbevex.gx.ipioffice.action_flush_msg_list");
		intent.putExtra("recent", r);
		/** 当前聊天界面为群或讨论组时，消息直接显示在聊天界面 */
		if (r.getUid() == app.getChatUid() && !isScreenLocked()) {
			boolean isInBackground = AppUtils.isAppInBackground(this);
			if (!isInBackground) {
				conversationDao.setRead(r.getUid(), 0);
				r.setRead(0);
				r.setRing(false);
			} else {
				r.setRing(true);
			}
			Intent intent1 = new Intent();
			intent1.setAction("com.melbevex.gx.ipioffice.action_flush_offline_msg_list");
			intent1.putExtra("chatList", (Serializable) chats);
			sendBroadcast(intent1);
		} else if (!isOffline) {
			r.setRing(true);
			Intent im = new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count");
			sendBroadcast(im);
		}
		// 检测是否有@我 b = true有@我消息，false无
		boolean b = false;
		// An @mention is any message containing "@" plus the user's name or "@所有成员"; one match is
		// enough, and it overrides do-not-disturb and the sound and lock-screen settings below.
		for (int i = 0; i < chats.size(); i++) {
			if (chats.get(i).getContent().contains("@" + app.getUserName()) || chats.get(i).getContent().contains("@" + "所有成员")) {
				b = true;
				break;
			}
		}
		boolean ring = false;
		// && binds before ||, so ring is (both sound settings 0) or a mention. With remindSound 0,
		// msgSound 1 and no mention ring is false; the same settings with a mention give true.
		if (app.getMsgRemind().getRemindSound() == 0 && app.getMsgRemind().getMsgSound() == 0 || b) {
			ring = true;
		}
		if (!isOffline) {
			// 检测是否有@我消息，有提供给与免打扰做对比，免打扰也不提醒，若有@我则提醒
			if (dis == 0 || b) {
				// In the background a system notification is posted; in the foreground only a
				// sound plays, and only when the recent was flagged to ring.
				if (AppUtils.isAppInBackground(this)) {
					msgHandler.notifyRecent(app, r, ring);
				} else {
					/** 如果应用不在后台，且是消息提醒 */
					if (r.isRing() && ring) {
						playNotificationSound();
					}
				}
				// The lock-screen activity opens when the screen is locked and both pop-up
				// settings are 0, or when the user is mentioned.
				boolean showLock = app.getMsgRemind().getMsgTanping() == 0 && app.getMsgRemind().getRemindTanping() == 0;
				if (isScreenLocked() && (showLock || b)) {
					Intent mIntent = new Intent(this, LockScreenActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
				}
			}
			// type 0 marks a live update and type 1 one sent with isOffline set; receivers of the
			// flush broadcast use it to tell the two apart.
			intent.putExtra("type", 0);
			sendBroadcast(intent);
		} else {
			intent.putExtra("type", 1);
			sendBroadcast(intent);
		}
	}

	/**
	 * 文件被对方操作的通知，处理
	 * 
	 * @param o
	 */
	private void handleFileOpted(Object o) {
		// Acknowledges first, then marks the local download record with opt type 4 whatever
		// optType the peer sent; the peer's real optType travels only in the broadcast.
		FileOptedTransReq basicData = (FileOptedTransReq) o;
		Response response = new Response(33058);
		response.setSeq(basicData.getSeq());
		response.setResult(1);
		netClient.sendText(new Gson().toJson(response));

		int optType = basicData.getOpttype();
		long sourceid = basicData.getSourceid();
		fileDao.updateOptType((short) 4, sourceid);
		Intent intent = new Intent();
		intent.setAction("com.melbevex.gx.ipioffice.action_opt_file_by_other");
		intent.putExtra("optType", optType);
		intent.putExtra("sourceId", sourceid);
		sendBroadcast(intent);
	}

	/**
	 * 拼接收件人
	 *
	 * @param t
	 * @return 以逗号分隔的收件人
	 */
	public String joinStrings(String[] t) {
		// Each element is followed by a comma and the last comma is removed, so {"a","b"} gives
		// "a,b"; null or empty input gives "".
		if (t != null && t.length != 0) {
			StringBuffer ids = new StringBuffer();
			for (int i = 0; i < t.length; i++) {
				ids.append(t[i]).append(",");
			}
			return ids.deleteCharAt(ids.length() - 1).toString();
		}
		return "";
	}

	/**
	 * 处理离线已读回执
	 * 
	 * @param o
	 */
	private void handleOfflineReadedReceipts(Object o) {
		MsgReadedOfflineReq l = (MsgReadedOfflineReq) o;
		List<MsgReadedReq> lr = l.getMsgReadedList();
		// Each receipt in the batch is acknowledged on its own with its seq, before the chat
		// lookup, so receipts for unknown chats are still acknowledged.
		for (MsgReadedReq req : lr) {
			Response response = new Response();
			response.setCmd(33084);
			response.setResult(1);
			response.setSeq(req.getSeq());
			netClient.sendText(new Gson().toJson(response));
			int uid = conversationDao.getChatId(req.getConversationId(), req.getGrouptype());
			if (uid == 0) {
				// Chat不存在
				continue;
			}
			// Type 0 is the sender asking whether this user read the message. If the local row is
			// read, the request object itself is reused as the reply: it gets a fresh seq, type 1,
			// the reader's time, the original sender as sole recipient and the user as sender.
			if (req.getType() == 0) {
				int isRead = conversationDao.getMsgIsRead(req.getMsgId(), uid);
				if (isRead == 1) {
					String reciveTime = conversationDao.getReadTime(req.getMsgId(), uid);
					// 发送结果回服务器端
					String[] str = new String[1];
					str[0] = req.getSendId();
					// The command is set to 315 here, the same code under which single receipts
					// reach onResult, so the reply is sent as a receipt.
					req.setCmd(315);
					req.setToken(0);
					req.setSeq(SequenceGenerator.getInstance().nextId());
					req.setIsReaded(isRead);
					req.setReciveTime(reciveTime);
					req.setType(1);
					req.setRecipientIds(str);
					req.setSendId(String.valueOf(MainApplication.contactId));
					netClient.sendText((new Gson()).toJson(req));
					MsgReadStatusReq msgReadStatusReq = new MsgReadStatusReq();
					msgReadStatusReq.setCount(1);
					msgReadStatusReq.setReq(req);
					// The reply is queued in MsgReadStatusQueue under its new seq with count 1, so
					// later lookups by seq find this reply.
					MsgReadStatusQueue.getInstance().add(req.getSeq(), msgReadStatusReq);
				} else {
					// Not yet read: the request is stored so a reply can be sent once the user
					// reads the message.
					conversationDao.insertReadStatus(req);
				}

			} else {
				// A positive reply adds the reader to the comma-separated "id_time" list; with
				// "5_t1" stored and reader 7 at t2 the list becomes "5_t1,7_t2". Repeated replies
				// are appended again.
				if (req.getIsReaded() == 1) {
					// 接收方请求
					String str = req.getSendId() + "_" + req.getReciveTime();
					String isRead = conversationDao.getReadContactIds(uid, req.getMsgId());
					if (!OfficeTextUtil.isEmpty(isRead)) {
						str = isRead + "," + str;
					}
					// 存储数据，刷新
					conversationDao.updateReadContacts(req.getMsgId(), uid, str);
					Intent intent1 = new Intent("com.melbevex.gx.ipioffice.action_flush_adapter");
					sendBroadcast(intent1);
				}
			}
		}
	}

	/**
	 * Single-receipt form of the batch loop above: same acknowledgement, lookup and reply, except
	 * that the reused request keeps the command it arrived with.
	 */
	private void handleReadedReceipt(Object o) {
		MsgReadedReq req = (MsgReadedReq) o;
		Response response = new Response();
		response.setCmd(33083);
		response.setResult(1);
		response.setSeq(req.getSeq());
		netClient.sendText(new Gson().toJson(response));
		int uid = conversationDao.getChatId(req.getConversationId(), req.getGrouptype());
		if (uid == 0) {
			// Chat不存在
			return;
		}
		if (req.getType() == 0) {
			// 先在本地查找数据库，看是否已读
			int isRead = conversationDao.getMsgIsRead(req.getMsgId(), uid);
			if (isRead == 1) {
				String reciveTime = conversationDao.getReadTime(req.getMsgId(), uid);
				// 发送结果回服务器端
				String[] str = new String[1];
				str[0] = req.getSendId();
				// A fresh seq keeps the reply from reusing the incoming request's seq, which was
				// just used in the acknowledgement.
				req.setSeq(SequenceGenerator.getInstance().nextId());
				req.setToken(0);
				req.setIsReaded(isRead);
				req.setReciveTime(reciveTime);
				req.setType(1);
				req.setRecipientIds(str);
				req.setSendId(String.valueOf(MainApplication.contactId));
				netClient.sendText((new Gson()).toJson(req));
				MsgReadStatusReq msgReadStatusReq = new MsgReadStatusReq();
				msgReadStatusReq.setCount(1);
				msgReadStatusReq.setReq(req);
				MsgReadStatusQueue.getInstance().add(req.getSeq(), msgReadStatusReq);
			} else {
				conversationDao.insertReadStatus(req);
			}

		} else if (req.getIsReaded() == 1) {
			// 接收方请求
			String str = req.getSendId() + "_" + req.getReciveTime();
			String isRead = conversationDao.getReadContactIds(uid, req.getMsgId());
			if (!OfficeTextUtil.isEmpty(isRead)) {
				str = isRead + "," + str;
			}
			// 存储数据，刷新
			conversationDao.updateReadContacts(req.getMsgId(), uid, str);
			Intent intent = new Intent("com.melbevex.gx.ipioffice.action_flush_adapter");
			sendBroadcast(intent);
		}
	}

	/**
	 * 文件传输管理
	 * 
	 * @param o
	 */
	private void handleFileTransmission(Object o) {
		FileTransmissionReq basicData = (FileTransmissionReq) o;
		Intent intent = new Intent();
		// Opt type 0 is a new file offer, 1 restores transfer pointers for a resume, 2 and 3 end
		// the transfer; every type, known or not, is acknowledged after the switch.
		switch (basicData.getOpttype()) {
		case 0:
			TranObject msgData = new TranObject();
			msgData.setConversationId(basicData.getConversationId());
			msgData.setRecipientIds(basicData.getRecipientIds());
			msgData.setSenderId(basicData.getSenderId());
			msgData.setContent("[文件]");
			msgData.setSeq(basicData.getSeq());
			msgData.setSendTime(basicData.getSendTime());
			msgData.setType(-1);
			msgData.setIsCome(0);
			msgData.setMsgToken(0);
			FileSendInfo info = new FileSendInfo();
			info.senderId = basicData.getSenderId();
			String[] recipientArray = basicData.getRecipientIds();
			// Recipient ids look like "3_<id>"; the prefix is stripped and the last id that is not
			// the user's becomes recipientId. {"3_10","3_20"} with user 10 gives 20. Non-numeric
			// ids make Integer.valueOf throw.
			for (String recipient : recipientArray) {
				String userId = recipient.replace("3_", "");
				if (MainApplication.contactId != Integer.valueOf(userId)) {
					info.recipientId = Integer.valueOf(userId);
				}
			}
			info.fileLength = basicData.getFileLength();
			info.fileName = basicData.getFileName();
			info.position = 0;
			info.sourceId = basicData.getSourceid();
			info.optType = 1;
			info.serverInfo = basicData.getServerInfo();
			info.sendTime = basicData.getSendTime();
			info.uploadState = 0;
			info.downState = 0;

			TransferPrefs.putLongPref(getApplicationContext(), basicData.getSourceid() + "BlockLength", basicData.getBlockLength());

			// 文件发送
			Logger.debug(tag, "收到文件发送的消息，文件名：" + info.fileName);
			Logger.debug(tag, "收到文件发送的消息，文件：" + info.toString());
			// Passes isOffline false so the offer alerts like a live message; if the sourceId is
			// already in the download records, handleChatMessage only broadcasts a resume.
			handleChatMessage(msgData, info, false);
			break;
		case 1:
			// Block count is the file length divided by block length, rounded up: length 10 with
			// block 4 gives 2 remainder 2, so 3 blocks. A block length of 0 throws
			// ArithmeticException and falls back to one block holding the whole file.
			int blockLength = (int) basicData.getBlockLength();
			int blockNum;
			try {
				if (basicData.getFileLength() % blockLength == 0) {
					blockNum = (int) (basicData.getFileLength() / blockLength);
				} else {
					blockNum = (int) (basicData.getFileLength() / blockLength) + 1;
				}
			} catch (Exception e) {
				blockNum = 1;
				blockLength = (int) basicData.getFileLength();
			}

			// 每一个块都要清除指针信息
			for (int i = 0; i < blockNum; i++) {
				// Old per-block pointers are cleared first so blocks without a new pointer don't
				// keep stale offsets; keys are sourceId followed by the block index, e.g. "42" + 0
				// gives "420".
				TransferPrefs.removePref(getApplicationContext(), "" + basicData.getSourceid() + i);
			}

			// 记录各块的下载位置
			List<FileTransPointer> pointerList = basicData.getFileTransPointers();
			for (int i = 0; i < pointerList.size(); i++) {
				FileTransPointer fileTransPointer = pointerList.get(i);
				// Stored as an offset within the block: pointer minus blockId times block length.
				// Block 2 with block length 4 and pointer 9 stores 1.
				TransferPrefs.putIntPref(getApplicationContext(), "" + basicData.getSourceid() + fileTransPointer.getBlockId(),
						(int) (fileTransPointer.getDownLoadPointer() - fileTransPointer.getBlockId() * basicData.getBlockLength()));
			}

			FileSendInfo fInfo = new FileSendInfo();
			fInfo.sourceId = basicData.getSourceid();
			fInfo.serverInfo = basicData.getServerInfo();
			fInfo.fileLength = basicData.getFileLength();
			fInfo.fileName = basicData.getFileName();
			fInfo.senderId = basicData.getSenderId();
			fInfo.sendTime = basicData.getSendTime();
			// optType 0 on the broadcast tells the transfer side to resume using the pointers
			// stored above.
			fInfo.optType = 0;
			String[] recipientId = basicData.getRecipientIds();
			for (String recipient : recipientId) {
				String userId = recipient.replace("3_", "");
				if (MainApplication.contactId != Integer.valueOf(userId)) {
					fInfo.recipientId = Integer.valueOf(userId);
				}
			}
			intent.setAction("com.melbevex.gx.ipioffice.action_notify_send_file");
			intent.putExtra("fileSendInfo", fInfo);
			sendBroadcast(intent);
			break;
		case 2:
			FileSendInfo fInfo2 = new FileSendInfo();
			fInfo2.sourceId = basicData.getSourceid();
			fInfo2.optType = (short) basicData.getOpttype();
			intent.setAction("com.melbevex.gx.ipioffice.action_notify_send_file");
			intent.putExtra("fileSendInfo", fInfo2);
			sendBroadcast(intent);

			// Both ending types broadcast the raw opt type and mark the record with cancel type 2,
			// so the local record looks the same for either.
			fileDao.updateCancelType(2, basicData.getSourceid());
			break;
		case 3:
			FileSendInfo fInfo3 = new FileSendInfo();
			fInfo3.sourceId = basicData.getSourceid();
			fInfo3.optType = (short) basicData.getOpttype();
			intent.setAction("com.melbevex.gx.ipioffice.action_notify_send_file");
			intent.putExtra("fileSendInfo", fInfo3);
			sendBroadcast(intent);

			fileDao.updateCancelType(2, basicData.getSourceid());
			break;
		default:
			break;
		}

		// The acknowledgement carries the sourceid as well as the seq.
		FileTransmissionRsp response = new FileTransmissionRsp(33059, basicData.getSeq());
		response.setResult(1);
		response.setSourceid(basicData.getSourceid());
		netClient.sendText(new Gson().toJson(response));
	}

	/**
	 * 收到群信息变更推送，处理
	 *
	 */
	private void handleGroupSyncPush(Object o) {
		// Everything, including the acknowledgement, sits inside a try whose catch does nothing,
		// so any exception drops this push without a reply.
		try {
			GroupSyncPushReq req = (GroupSyncPushReq) o;
			long groupId = req.getGroupId();
			int[] members = req.getMembers();
			// The chat id is read before the group may be deleted, so the rename step below still
			// runs with the old id after a closure.
			int uid = conversationDao.getChatId(String.valueOf(groupId), 1);
			if (null != members && members.length > 0) {
				ArrayList<Integer> int_members = new ArrayList<Integer>();
				// 保存群成员
				for (int i : members) {
					int_members.add(i);
				}

				// contactId is cast to int so contains compares Integer with Integer; if the user
				// is not a member, or the member list is empty, the group is deleted and closed
				// locally.
				if (int_members.contains((int) MainApplication.contactId)) {
					NetGroup group = new NetGroup();
					group.groupId = groupId;
					group.groupName = req.getGroupName();
					group.managerId = req.getManagerId();
					group.createTime = req.getCreateTime();
					// The count comes from the pushed member list, which replaces the stored one
					// through saveGroup.
					group.count = int_members.size();
					group.members = int_members;
					groupDao.saveGroup(group);
					Intent mIntent = new Intent();
					mIntent.setAction("com.melbevex.gx.ipioffice.action_refresh_netgroup_count");
					sendBroadcast(mIntent);
				} else {
					groupDao.deleteGroup(groupId);
					notifyGroupClosed(groupId);
				}
			} else {
				groupDao.deleteGroup(groupId);
				// 删除本地对应的数据，并通知UI删除Chat对象和message列表数据
				notifyGroupClosed(groupId);
			}
			// A uid of 0 means no local chat exists, so only existing chats and recents are
			// renamed.
			if (uid != 0) {
				String groupName = req.getGroupName();
				conversationDao.updateGroupName(uid, groupName);
				conversationDao.updateRecentNameByUid(uid, groupName);
				Intent mIntent = new Intent();
				mIntent.setAction("com.melbevex.gx.ipioffice.action_refresh_conversation_and_chat");
				mIntent.putExtra("name", groupName);
				sendBroadcast(mIntent);
			}
			Intent mIntent1 = new Intent();
			mIntent1.setAction("com.melbevex.gx.ipioffice.action_flush_my_group");
			sendBroadcast(mIntent1);
			// 需要广播，使得未开启的界面也能收到刷新
			GroupSyncPushRsp rsp = new GroupSyncPushRsp(33047);
			rsp.setGroupId(groupId);
			rsp.setSeq(req.getSeq());
			rsp.setResult(1);
			netClient.sendText(new Gson().toJson(rsp));
		} catch (Exception e) {

		}
	}

	/**
	 * 群邀请通知 ，处理
	 *
	 * @param o
	 */
	private void handleGroupInvite(Object o) {
		GroupInviteReq basicData = (GroupInviteReq) o;
		int seq = basicData.getSeq();
		List<GroupInvite> invites = basicData.getList();
		int size = invites.size();
		long[] groupIds = new long[size];
		List<SystemMsg> sysMsgList = new ArrayList<SystemMsg>();

		List<Chat> chatList = new ArrayList<Chat>(invites.size());
		for (int i = 0; i < size; i++) {
			GroupInvite invite = invites.get(i);
			// Every group id is collected for the acknowledgement, which always goes out even for
			// an empty list.
			groupIds[i] = invite.getGroupId();
			// 保存信息
			SystemMsg sysMsg = new SystemMsg();
			sysMsg.msgType = 0;
			sysMsg.msgContent = app.getGrpContactDao().getNameById(invite.getManagerId()) + "邀请你加入群：" + invite.getGroupName();
			sysMsg.groupId = invite.getGroupId();
			sysMsg.msgTime = invite.getSendTime();
			sysMsg.busType = 999;
			// The stored SystemMsg gets the 12-digit time while the Chat below keeps the raw send
			// time.
			if (sysMsg.msgTime.length() == 14) {
				sysMsg.msgTime = sysMsg.msgTime.substring(2, sysMsg.msgTime.length());
			}
			sysMsgList.add(sysMsg);
			// 以消息的方式通知用户群邀请
			Chat c = new Chat();
			c.setIsCome(0);
			if (c.getIsCome() == 0) {
				c.setStatus(1);
			}
			c.setDate(invite.getSendTime());
			c.setName("系统消息");
			c.setIsRead(0);
			c.setContent(sysMsg.msgContent);
			c.setType(0);
			chatList.add(c);
		}

		// Invites are shown through the "-1" system conversation with full alerts, then stored in
		// one batch.
		if (chatList.size() > 0) {
			// 通知各对应的消息界面和聊天界面
			handleGroupChats(String.valueOf(-1), null, chatList, "系统消息", false);
			new SystemMsgStore(getBaseContext()).insertAllBasic(sysMsgList);
		}

		GroupInviteRsp rsp = new GroupInviteRsp(33045);
		rsp.setResult(1);
		rsp.setSeq(seq);
		rsp.setGroupIds(groupIds);
		netClient.sendText(new Gson().toJson(rsp));
	}

	/**
	 * 定义播放通知声音
	 */
	public void playNotificationSound() {
		// Posts notification id 999 carrying the default notification ringtone and vibration; each
		// call replaces the earlier one because the id is fixed, and FLAG_AUTO_CANCEL clears it
		// when tapped.
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.sound = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(999, notification);
	}

	/**
	 * 收到固定群（组）消息，处理
	 *
	 */
	private void handleGroupChatMsg(Object o) {
		GroupChatMsgReq req = (GroupChatMsgReq) o;
		long groupId = req.getGroupId();
		List<GroupChatMsg> l = req.getImList();
		int[] seqs = new int[l.size()];
		int size = l.size();
		// Group -1 carries system messages and is always processed; other groups only when the
		// user is a stored member, otherwise only the seqs are acknowledged.
		if (groupId == -1 || groupDao.isMember(groupId, MainApplication.contactId)) {
			boolean isFromSelf = false;
			List<SystemMsg> sysMsgList = null;
			if (groupId == -1) {
				sysMsgList = new ArrayList<SystemMsg>();
			}
			List<Chat> chatList = new ArrayList<Chat>(l.size());

			// 遍历群（组）消息
			for (int i = 0; i < size; i++) {
				GroupChatMsg ti = l.get(i);
				Logger.debug("NotifyService", "收到固定群消息(旧协议)," + "msg = " + ti);
				// Seqs are recorded before any skip, so the acknowledgement covers every message,
				// including ones dropped because the cache path was rejected.
				seqs[i] = ti.getSeq();
				if (groupId == -1) {
					// 保存信息
					SystemMsg sysMsg = new SystemMsg();
					sysMsg.msgType = 1;
					String content = "";
					try {
						content = new String(ti.getContent(), "GBK");
					} catch (UnsupportedEncodingException e) {
						Logger.error(NotifyService.class.getName(), "固定群消息中，文字消息字节数据转化为字符串指定编码错误");
					}
					sysMsg.msgContent = content;
					sysMsg.msgTime = ti.getSendTime();
					sysMsg.busType = 999;
					if (sysMsg.msgTime.length() == 14) {
						sysMsg.msgTime = sysMsg.msgTime.substring(2, sysMsg.msgTime.length());
					}
					sysMsgList.add(sysMsg);
					Chat c = new Chat();
					c.setIsCome(0);
					if (c.getIsCome() == 0) {
						c.setStatus(1);
					}
					c.setDate(ti.getSendTime());
					c.setName("系统消息");
					c.setIsRead(0);
					c.setContent(content);
					c.setType(0);
					chatList.add(c);
				} else {
					// isFromSelf is overwritten on every message, so the value from the last
					// message is passed to handleGroupChats as isOffline for the whole batch.
					if (ti.getSenderId() == MainApplication.contactId) {
						isFromSelf = true;
					} else {
						isFromSelf = false;
					}
					// 构造存储
					byte type = ti.getType();
					Chat chat = new Chat();
					chat.setCid(ti.getSenderId());
					chat.setSeq(ti.getSeq());
					if (isFromSelf) {
						chat.setIsCome(1);
					} else {
						chat.setIsCome(0);
					}
					if (chat.getIsCome() == 0) {
						chat.setStatus(1);
					}
					chat.setDate(ti.getSendTime());
					chat.setName(ti.getSenderId() == -1 ? "" : contactDao.getNameById(ti.getSenderId()));
					chat.setIsRead(0);
					switch (type) {
					case 0: {
						try {
							chat.setContent(new String(ti.getContent(), "GBK"));
						} catch (UnsupportedEncodingException e) {
							Logger.error(NotifyService.class.getName(), "固定群消息中，文字消息字节数据转化为字符串指定编码错误");
						}
						chat.setType(0);
					}
						break;
					case 1: {
						// 语音消息，保存语音文件
						String str = cacheFilePath(String.valueOf(req.getGroupId()), "sound", System.currentTimeMillis() + ".amr");
						if (str == null) {
							// continue leaves the switch and skips to the next message, so no chat
							// is added for a rejected path.
							continue;
						}
						FileCache.getInstance().writeBytes(ti.getContent(), str);
						str = (int) ti.getSecond() + str;
						chat.setContent(str);
						chat.setType(1);
					}
						break;
					case 2: {
						// 图片消息，保存缓存文件
						String picType = ti.getImgType();
						String str = cacheFilePath(String.valueOf(req.getGroupId()), "picture", System.currentTimeMillis() + "." + picType);
						if (str == null) {
							continue;
						}
						FileCache.getInstance().writeBytes(ti.getContent(), str);
						chat.setContent(str);
						chat.setType(2);
					}
						break;

					case 4:
						try {
							chat.setContent(new String(ti.getContent(), "GBK"));
						} catch (UnsupportedEncodingException e) {
							Logger.error(NotifyService.class.getName(), "固定群变更消息中，字节数据转化为字符串指定编码错误");
						}
						if (groupId == -1) {
							chat.setType(0);
						} else {
							chat.setType(4);
						}
						break;
					case 3:
						try {
							chat.setContent(new String(ti.getContent(), "GBK"));
						} catch (UnsupportedEncodingException e) {
							Logger.error(NotifyService.class.getName(), "固定群消息中，位置信息字节数据转化为字符串指定编码错误");
						}
						chat.setType(3);
						break;
					case 7: {
						// Videos save their preview and get the duration from the message; files
						// go through the same parser without saving a preview.
						FileSendInfo file = buildFileSendInfo(ti.getContent(), true);
						file.videoDuration = ti.getSecond();
						chat.setContent("[视频]");
						chat.setFile(file);
						chat.setType(7);
					}
						break;
					case 10: {
						FileSendInfo file = buildFileSendInfo(ti.getContent(), false);
						chat.setContent("[文件]");
						chat.setFile(file);
						chat.setType(10);
					}
						break;
					// Unknown types still add a chat that holds only the sender fields set above.
					default:
						break;
					}
					chatList.add(chat);
				}
			}

			if (chatList.size() > 0) {
				if (groupId != -1) {
					// Recipients are the other members as "4_<id>", built only when the group has
					// more than one member; otherwise null is passed.
					ArrayList<Long> members = groupDao.getMemberIds(groupId);
					String[] recipients = null;
					if (members.size() > 1) {
						members.remove(members.indexOf(MainApplication.contactId));
						int ids = members.size();
						recipients = new String[members.size()];
						for (int i = 0; i < ids; i++) {
							if (MainApplication.contactId != members.get(i)) {
								recipients[i] = "4_" + members.get(i);
							}
						}
					}
					handleGroupChats(String.valueOf(groupId), recipients, chatList, groupDao.getGroupName(groupId), isFromSelf);
				} else {
					handleGroupChats(String.valueOf(-1), null, chatList, "系统消息", false);
					new SystemMsgStore(getBaseContext()).insertAllBasic(sysMsgList);
					Logger.debug("notifyService", "群系统消息sysMsgList = " + sysMsgList);
				}
			}

			GroupChatMsgRsp rsp = new GroupChatMsgRsp(33049);
			rsp.setGroupId(groupId);
			rsp.setResult(1);
			rsp.setSeqs(seqs);
			netClient.sendText(new Gson().toJson(rsp));
			// Apart from the alerts in handleGroupChats, one extra sound plays when both sound
			// settings are 0, at most once while app.msgOfflineNotification stays true.
			boolean soundOn = (app.getMsgRemind().getRemindSound() == 0 && app.getMsgRemind().getMsgSound() == 0);
			if (soundOn) {
				if (!app.msgOfflineNotification) {
					playNotificationSound();
					app.msgOfflineNotification = true;
				}
			}
		} else {
			// 如果不是本群成员，直接回复服务器
			for (int i = 0; i < size; i++) {
				GroupChatMsg ti = l.get(i);
				seqs[i] = ti.getSeq();
			}
			GroupChatMsgRsp rsp = new GroupChatMsgRsp(33049);
			rsp.setGroupId(groupId);
			rsp.setResult(1);
			rsp.setSeqs(seqs);
			netClient.sendText(new Gson().toJson(rsp));
		}
	}

	/**
	 * 处理固定群（组）消息（快闪模式版本后新协议）
	 *
	 */
	private void handleGroupReqChatMsg(Object o) {
		GroupReqChatMsgReq req = (GroupReqChatMsgReq) o;
		Logger.debug(tag, "收到固定群消息：" + req);
		long groupId = req.getGroupId();
		List<GroupReqChatMsg> l = req.getImList();
		int[] seqs = new int[l.size()];
		int size = l.size();
		if (groupId == -1 || groupDao.isMember(groupId, MainApplication.contactId)) {
			boolean isFromSelf = false;
			List<SystemMsg> sysMsgList = null;
			if (groupId == -1) {
				sysMsgList = new ArrayList<SystemMsg>();
			}
			List<Chat> chatList = new ArrayList<Chat>(l.size());

			// 遍历群（组）消息
			for (int i = 0; i < size; i++) {
				GroupReqChatMsg ti = l.get(i);
				Logger.debug("NotifyService", "收到固定群消息(快闪模式版本后新协议),msg = " + ti);
				seqs[i] = ti.getSeq();
				// A message is handled when its msgId is blank or not yet in the app's message
				// map; an id already there was shown before and is only acknowledged.
				if (!OfficeTextUtil.isNotBlank(ti.getMsgId()) || !app.getMsgMap().containsKey(ti.getMsgId())) {
					if (groupId == -1) {
						// 保存信息
						SystemMsg sysMsg = new SystemMsg();
						sysMsg.msgType = 1;
						String content = "";
						try {
							content = new String(ti.getContent(), "GBK");
						} catch (UnsupportedEncodingException e) {
							Logger.error(NotifyService.class.getName(), "固定群消息中，文字消息字节数据转化为字符串指定编码错误");
						}
						sysMsg.msgContent = content;
						sysMsg.msgTime = ti.getSendTime();
						sysMsg.busType = 999;
						if (sysMsg.msgTime.length() == 14) {
							sysMsg.msgTime = sysMsg.msgTime.substring(2, sysMsg.msgTime.length());
						}
						sysMsgList.add(sysMsg);
						Chat c = new Chat();
						c.setIsCome(0);
						if (c.getIsCome() == 0) {
							c.setStatus(1);
						}
						c.setDate(ti.getSendTime());
						c.setName("系统消息");
						c.setIsRead(0);
						c.setContent(content);
						c.setType(0);
						chatList.add(c);
					} else {
						if (ti.getSenderId() == MainApplication.contactId) {
							isFromSelf = true;
						} else {
							isFromSelf = false;
						}
						// 构造存储
						byte type = ti.getType();
						Chat chat = new Chat();
						chat.setCid(ti.getSenderId());
						chat.setSeq(ti.getSeq());
						if (isFromSelf) {
							chat.setIsCome(1);
						} else {
							chat.setIsCome(0);
						}
						// Status is set to 1 for every message here, including ones sent by the
						// user.
						chat.setStatus(1);
						chat.setDate(ti.getSendTime());
						chat.setName(ti.getSenderId() == -1 ? "" : contactDao.getNameById(ti.getSenderId()));
						chat.setIsRead(0);
						chat.setMsgMode(ti.getModel());
						chat.setMsgId(ti.getMsgId());
						switch (type) {
						case 0: {
							try {
								chat.setContent(new String(ti.getContent(), "GBK"));
							} catch (UnsupportedEncodingException e) {
								Logger.error(NotifyService.class.getName(), "固定群消息中，文字消息字节数据转化为字符串指定编码错误");
							}
							chat.setType(0);
						}
							break;
						case 1: {
							// 语音消息，保存语音文件
							String str = cacheFilePath(String.valueOf(req.getGroupId()), "sound", System.currentTimeMillis() + ".amr");
							if (str == null) {
								continue;
							}
							FileCache.getInstance().writeBytes(ti.getContent(), str);
							str = (int) ti.getSecond() + str;
							chat.setContent(str);
							chat.setType(1);
						}
							break;
						case 2: {
							// 图片消息，保存缓存文件
							String picType = ti.getImgType();
							String str = cacheFilePath(String.valueOf(req.getGroupId()), "picture", System.currentTimeMillis() + "." + picType);
							if (str == null) {
								continue;
							}
							FileCache.getInstance().writeBytes(ti.getContent(), str);
							chat.setContent(str);
							chat.setType(2);
						}
							break;

						case 4:
							try {
								chat.setContent(new String(ti.getContent(), "GBK"));
							} catch (UnsupportedEncodingException e) {
								Logger.error(NotifyService.class.getName(), "固定群变更消息中，字节数据转化为字符串指定编码错误");
							}
							if (groupId == -1) {
								chat.setType(0);
							} else {
								chat.setType(4);
							}
							break;
						case 3:
							try {
								chat.setContent(new String(ti.getContent(), "GBK"));
							} catch (UnsupportedEncodingException e) {
								Logger.error(NotifyService.class.getName(), "固定群消息中，位置信息字节数据转化为字符串指定编码错误");
							}
							chat.setType(3);
							break;
						case 7: {
							FileSendInfo file = buildFileSendInfo(ti.getContent(), true);
							file.videoDuration = ti.getSecond();
							chat.setContent("[视频]");
							chat.setFile(file);
							chat.setType(7);
						}
							break;
						case 10: {
							FileSendInfo file = buildFileSendInfo(ti.getContent(), false);
							chat.setContent("[文件]");
							chat.setFile(file);
							chat.setType(10);
						}
							break;
						// Unlike the older handler, unknown types are skipped and their msgId is
						// not recorded.
						default:
							continue;
						}
						chatList.add(chat);
					}
					// The msgId is stored with the send time in milliseconds: 12 characters parse
					// as yyMMddHHmmss, 14 as yyyyMMddHHmmss, any other length stores 0. Messages
					// skipped by continue above are never recorded.
					long copy = 0;
					String time = ti.getSendTime();
					if (time.length() == 12) {
						copy = OfficeTextUtil.parseDateToMillis(time, "yyMMddHHmmss");
					} else if (time.length() == 14) {
						copy = OfficeTextUtil.parseDateToMillis(time, "yyyyMMddHHmmss");
					}
					app.getMsgMap().put(ti.getMsgId(), copy);
				}

			}

			if (chatList.size() > 0) {
				if (groupId != -1) {
					ArrayList<Long> members = groupDao.getMemberIds(groupId);
					String[] recipients = null;
					if (members.size() > 1) {
						members.remove(members.indexOf(MainApplication.contactId));
						int ids = members.size();
						recipients = new String[members.size()];
						for (int i = 0; i < ids; i++) {
							if (MainApplication.contactId != members.get(i)) {
								recipients[i] = "4_" + members.get(i);
							}
						}
					}
					handleGroupChats(String.valueOf(groupId), recipients, chatList, groupDao.getGroupName(groupId), isFromSelf);
				} else {
					handleGroupChats(String.valueOf(-1), null, chatList, "系统消息", false);
					new SystemMsgStore(getBaseContext()).insertAllBasic(sysMsgList);
				}
			}

			// Same reply as the older handler but with code 33082; the rest of the tail is
			// identical.
			GroupChatMsgRsp rsp = new GroupChatMsgRsp(33082);
			rsp.setGroupId(groupId);
			rsp.setResult(1);
			rsp.setSeqs(seqs);
			netClient.sendText(new Gson().toJson(rsp));
			boolean soundOn = (app.getMsgRemind().getRemindSound() == 0 && app.getMsgRemind().getMsgSound() == 0);
			if (soundOn) {
				if (!app.msgOfflineNotification) {
					playNotificationSound();
					app.msgOfflineNotification = true;
				}
			}
		} else {
			// 如果不是本群成员，直接回复服务器
			for (int i = 0; i < size; i++) {
				GroupReqChatMsg ti = l.get(i);
				seqs[i] = ti.getSeq();
			}
			GroupChatMsgRsp rsp = new GroupChatMsgRsp(33082);
			rsp.setGroupId(groupId);
			rsp.setResult(1);
			rsp.setSeqs(seqs);
			netClient.sendText(new Gson().toJson(rsp));
		}
	}

	/**
	 * 收到讨论组名称变更，处理
	 *
	 * @param o
	 */
	private void handleTempGroupInfoChange(Object o) {
		TempGroupInfoChangeReq basicData = (TempGroupInfoChangeReq) o;
		TempGroupChangeInfoRsp resp = new TempGroupChangeInfoRsp(33062);
		// All change seqs are acknowledged up front in list order.
		resp.setSeqs(extractChangeSeqs(basicData));
		resp.setResult(1);
		netClient.sendText(new Gson().toJson(resp));

		ArrayList<Chat> chatList = new ArrayList<>();
		for (TempGroupInfoChange tempInfo : basicData.getList()) {
			ListUtil.sortStrings(tempInfo.getRecipientIds());
			String conversationId = tempInfo.getConversationId();
			TranObject tranObject = conversationDao.getChatByConversation(conversationId);
			int senderId = tempInfo.getSenderId();

			// uid stays 0 when no local chat matches; the name updates still run with that 0 id.
			int uid = 0;
			if (tranObject != null) {
				uid = tranObject.getId();
				tranObject.setNameType(2);
			}
			// 讨论组和Chat都需要更新
			conversationDao.updateRecentName(tempInfo.getImGroupName(), uid, 2);
			conversationDao.updateChatName(uid, tempInfo.getImGroupName(), 2);

			if (tranObject != null) {
				// 存储聊天消息
				String senderName = contactDao.getNameById(senderId);
				Chat chat = new Chat();
				chat.setIsRead(1);
				// The rename notice uses type -2 and is inserted on its own with
				// insertChatWithFile rather than saveChatList.
				chat.setType(-2);
				chat.setContent(senderName + "修改讨论组名称为:" + tempInfo.getImGroupName());
				chat.setId(tranObject.getId());
				chat.setCid(0);
				chat.setName(senderName);
				chat.setSeq(1);
				chat.setTbId(tranObject.getId());
				chat.setDate(tempInfo.getSendTime());
				chat.setIsCome(1);
				chatList.add(chat);
				conversationDao.insertChatWithFile(tranObject.getId(), chat, null);
			}

			// chatList grows over the loop, so an open discussion gets every notice built so far
			// in this batch, not just its own.
			if (uid == app.getChatUid()) {
				Intent intentupdate = new Intent("com.melbevex.gx.ipioffice.action_update_temp_group");
				intentupdate.putExtra("chatList", chatList);
				sendBroadcast(intentupdate);
			}
		}
		// The list and member broadcasts go out once after all changes, not once for each change.
		Intent intent = new Intent("com.melbevex.gx.ipioffice.action_update_msg_list");
		sendBroadcast(intent);

		Intent intentupdateMemberList = new Intent("com.melbevex.gx.ipioffice.action_update_member_list");
		sendBroadcast(intentupdateMemberList);

	}

	private int[] extractChangeSeqs(TempGroupInfoChangeReq basicData) {
		List<TempGroupInfoChange> basic = basicData.getList();
		// One seq for each change, in list order; an empty list gives an empty array.
		int[] changeSeqs = new int[basic.size()];
		for (int i = 0; i < basic.size(); i++) {
			changeSeqs[i] = basic.get(i).getSeq();
		}
		return changeSeqs;
	}

	/**
	 * 收到服务器端转发的点对点即时消息
	 * 
	 * @param o
	 */
	private void handleServerIm(Object o) {
		ServerSendImReq basicData = (ServerSendImReq) o;

		// 1. 第一步，返回响应
		Response response = new Response();
		// The acknowledgement is sent before the duplicate check, so repeats are acknowledged too
		// but not stored again.
		response.setCmd(33033);
		response.setSeq(basicData.getSeq());
		response.setResult(1);
		netClient.sendText(new Gson().toJson(response));

		// 2. 存储消息
		if (!app.getMsgMap().containsKey(basicData.getMsgId())) {
			boolean isFromSelf = false;
			// Messages the user sent from elsewhere are stored as outgoing (isCome 1), and passing
			// isFromSelf as isOffline stops them from alerting.
			if (basicData.getSenderId() == MainApplication.contactId) {
				isFromSelf = true;
			}
			TranObject msgData = new TranObject();
			msgData.setConversationId(basicData.getConversationId());
			msgData.setRecipientIds(basicData.getRecipientIds());
			msgData.setSenderId(basicData.getSenderId());
			msgData.setContent(basicData.getContent());
			msgData.setSeq(basicData.getSeq());
			msgData.setSendTime(basicData.getSendTime());
			msgData.setType(0);
			if (isFromSelf) {
				msgData.setIsCome(1);
			} else {
				msgData.setIsCome(0);
			}
			msgData.setMsgToken(0);
			msgData.setManagerId(basicData.getManagerId());
			msgData.setMsgMode(basicData.getModel());
			msgData.setMsgId(basicData.getMsgId());
			msgData.setNameType(1);
			msgData.setIsNetGroup(0);
			handleChatMessage(msgData, null, isFromSelf);
			// The msgId is recorded only after handleChatMessage returns, using the same
			// 12/14-character time parsing as the group handler; a failed parse stores 0.
			long copy = 0;
			String time = basicData.getSendTime();
			if (time.length() == 12) {
				copy = OfficeTextUtil.parseDateToMillis(time, "yyMMddHHmmss");
			} else if (time.length() == 14) {
				copy = OfficeTextUtil.parseDateToMillis(time, "yyyyMMddHHmmss");
			}
			app.getMsgMap().put(basicData.getMsgId(), copy);
		}
	}

	private void handleMediaIm(Object o) {
		ServerSendReqMediaImReq basicData = (ServerSendReqMediaImReq) o;
		Response response = new Response();
		response.setCmd(33080);
		response.setSeq(basicData.getSeq());
		response.setResult(1);
		netClient.sendText(new Gson().toJson(response));
		if (!app.getMsgMap().containsKey(basicData.getMsgId())) {
			boolean isFromSelf = false;
			String str = null;
			byte type = basicData.getType();
			// Voice and picture bytes are written before the chat is built; a rejected path
			// returns early, so the message is neither shown nor recorded in the map.
			if ((type == 1)) {
				// 语音消息，保存语音文件
				str = cacheFilePath(basicData.getConversationId(), "sound", System.currentTimeMillis() + ".amr");
			} else if (type == 2) {
				// 图片消息，保存缓存文件
				String picType = basicData.getImgType();
				str = cacheFilePath(basicData.getConversationId(), "picture", System.currentTimeMillis() + "." + picType);
			}
			if ((type == 1) || (type == 2)) {
				if (str == null) {
					return;
				}
				FileCache.getInstance().writeBytes(basicData.getContent(), str);
			}
			TranObject msgData = new TranObject();
			msgData.setConversationId(basicData.getConversationId());
			msgData.setRecipientIds(basicData.getRecipientIds());
			msgData.setSenderId(basicData.getSenderId());
			FileSendInfo file = null;
			if (type == 1) {
				str = (int) basicData.getSecond() + str;
				msgData.setContent(str);
			} else if (type == 2) {
				msgData.setContent(str);
			} else if (type == 3 || type == 8 || type == 9) {
				try {
					msgData.setContent(new String(basicData.getContent(), "GBK"));
				} catch (UnsupportedEncodingException e) {
					Logger.error(NotifyService.class.getName(), "位置信息字节数据转化为字符串指定编码错误");
				}
			} else if (type == 7) {
				file = buildFileSendInfo(basicData.getContent(), true);
				file.videoDuration = basicData.getSecond();
				msgData.setContent("[视频]");
			} else if (type == 10) {
				file = buildFileSendInfo(basicData.getContent(), false);
				msgData.setContent("[文件]");
			} else {
				return;
			}

			if (basicData.getSenderId() == MainApplication.contactId) {
				isFromSelf = true;
			}
			// 2. 存储消息
			msgData.setSeq(basicData.getSeq());
			// The stored send time is the local time now in 12-digit form (14 digits minus the
			// first two), while the dedup map below still uses the server's send time.
			msgData.setSendTime(OfficeTextUtil.formatChineseNow("yyyyMMddHHmmss").substring(2));
			msgData.setType(type);
			if (isFromSelf) {
				msgData.setIsCome(1);
			} else {
				msgData.setIsCome(0);
			}
			msgData.setMsgToken(0);
			msgData.setManagerId(basicData.getManagerId());
			msgData.setMsgMode(basicData.getModel());
			msgData.setMsgId(basicData.getMsgId());
			msgData.setNameType(1);
			msgData.setIsNetGroup(0);
			handleChatMessage(msgData, file, isFromSelf);
			long copy = 0;
			String time = basicData.getSendTime();
			if (time.length() == 12) {
				copy = OfficeTextUtil.parseDateToMillis(time, "yyMMddHHmmss");
			} else if (time.length() == 14) {
				copy = OfficeTextUtil.parseDateToMillis(time, "yyyyMMddHHmmss");
			}
			app.getMsgMap().put(basicData.getMsgId(), copy);
		}
	}

	/**
	 * 定义聊天消息通知
	 */
	private void handleChatMessage(TranObject data, FileSendInfo file, boolean isOffline) {
		// A file whose sourceId is already recorded only triggers a resume broadcast; no chat,
		// recent or alert is made.
		if (file != null && fileDao.existsBySourceId(file.sourceId)) {
			// 广播继续下载
			Intent intent = new Intent();
			intent.setAction("com.melbevex.gx.ipioffice.action_continue_download");
			intent.putExtra("sourceId", file.sourceId);
			sendBroadcast(intent);
		} else {
			// MessageNotifier saves the message and returns the "recent" and "chat" entries used
			// for the broadcasts and alerts below.
			HashMap<String, Object> result = msgHandler.buildChatResult(data, file, isOffline);
			Recent r = (Recent) result.get("recent");
			Chat c = (Chat) result.get("chat");
			int dis = conversationDao.getDisturbing(r.getUid());
			Intent intent = new Intent();
			intent.setAction("com.melbevex.gx.ipioffice.action_flush_msg_list");
			intent.putExtra("recent", r);

			/** 判断是否为消息界面 */
			if (r.getUid() == app.getChatUid() && !isScreenLocked()) {
				boolean isInBackground = AppUtils.isAppInBackground(this);
				if (!isInBackground) {
					conversationDao.setRead(r.getUid(), 0);
					r.setRing(false);
				} else
					r.setRing(true);
				Intent intent1 = new Intent();
				intent1.setAction("com.melbevex.gx.ipioffice.action_flush_msg_chat_list");
				intent1.putExtra("chat", c);
				sendBroadcast(intent1);
			} else
				r.setRing(true);
			// 检测是否有@我 b = true有@我消息，false无
			boolean b = false;
			// Mention detection checks only this message's content, with the same two patterns
			// used for group batches.
			if (c.getContent().contains("@" + app.getUserName()) || c.getContent().contains("@" + "所有成员")) {
				b = true;
			}

			// 是否播放提示声
			boolean ring = false;
			if (app.getMsgRemind().getRemindSound() == 0 && app.getMsgRemind().getMsgSound() == 0 || b) {
				ring = true;
			}
			if (!isOffline) {
				// 检测是否有@我消息，有提供给与免打扰做对比，免打扰也不提醒，若有@我则提醒
				if (dis == 0 || b) {
					if (AppUtils.isAppInBackground(this)) {
						msgHandler.notifyRecent(app, r, ring);
					} else {
						/** 如果应用不在后台，且是消息提醒 */
						if (r.isRing() && ring) {
							playNotificationSound();
						}
					}
					boolean showLock = app.getMsgRemind().getMsgTanping() == 0 && app.getMsgRemind().getRemindTanping() == 0;
					if (isScreenLocked() && (showLock || b)) {
						Intent mIntent = new Intent(this, LockScreenActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(mIntent);
					}
				}
				intent.putExtra("type", 0);
				sendBroadcast(intent);
				// A live message always refreshes the unread count afterwards, even when it was
				// shown in the open chat.
				Intent intentflush = new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count");
				sendBroadcast(intentflush);
			} else {
				intent.putExtra("type", 1);
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * 判断是否处于锁屏状态
	 * 
	 * @return 锁屏时返回true
	 */
	private boolean isScreenLocked() {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard limits input, i.e. the lock screen is showing; this decides
		// between in-chat display and the lock-screen pop-up.
		return (km.inKeyguardRestrictedInputMode());
	}

	/**
	 * 处理服务器广播消息
	 *
	 * @param o
	 */
	private void handleBroadcastMsg(Object o) {
		ServerSendBroadReq req = (ServerSendBroadReq) o;
		Logger.debug(tag, "req:" + req);
		SystemMsg sysMsg = new SystemMsg();
		// Server broadcasts get noticeId -1 and business type 999 and are stored before the recent
		// is updated.
		sysMsg.noticeId = -1L;
		sysMsg.msgTime = req.getSendTime();
		sysMsg.msgContent = req.getContent();
		sysMsg.busType = 999;
		GroupContactDao grpContactDao = new GroupContactDao(this);
		sysMsg.issuer = grpContactDao.getNameById(req.getSenderId());
		Response resp = new Response();
		resp.setCmd(34044);
		resp.setSeq(req.getSeq());
		resp.setResult(1);
		netClient.sendText(new Gson().toJson(resp));
		new SystemMsgStore(this).insert(sysMsg);

		// 消息处理。
		Recent r = new Recent();
		// Broadcasts always go to the fixed "系统消息" recent with uid -1, counting one new message.
		r.setUid(-1);
		r.setName("系统消息");
		r.setContent(sysMsg.msgContent);

		// 是否播放提示声
		boolean ring = false;
		// Only the two sound settings decide ringing; there is no mention check and no
		// do-not-disturb check on this path.
		if (app.getMsgRemind().getMsgSound() == 0 && app.getMsgRemind().getRemindSound() == 0) {
			ring = true;
		}

		r.setDate(sysMsg.msgTime);
		r.setIsCome(0);
		Recent rRet = conversationDao.updateRecent(r, 1, false);
		Intent intent = new Intent();
		intent.setAction("com.melbevex.gx.ipioffice.action_flush_msg_list");
		intent.putExtra("recent", rRet);

		/** 判断是否为系统消息列表 */
		if (!app.isInBackground() && app.getChatUid() == rRet.getUid()) {
			conversationDao.setRead(rRet.getUid(), 0);
			intent.putExtra("type", 0);
			rRet.setRead(0);
			rRet.setRing(false);
			Intent intent1 = new Intent();
			intent1.setAction("com.melbevex.gx.ipioffice.action_flush_system_msg_list");
			sendBroadcast(intent1);
		} else {
			rRet.setRing(true);
			// 标志位，显示或隐藏消息未读
			Intent intentflush = new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count");
			sendBroadcast(intentflush);
		}
		sendBroadcast(intent);

		/** 将消息通知到Notification */
		if (AppUtils.isAppInBackground(this)) {
			msgHandler.notifyRecent(app, rRet, ring);
		} else {
			/** 如果应用不在后台，且是消息提醒 */
			if (rRet.isRing() && ring) {
				playNotificationSound();
			}
		}

		// 是否弹出锁屏提示
		boolean lock = app.getMsgRemind().getMsgTanping() == 0 && app.getMsgRemind().getRemindTanping() == 0;

		if (isScreenLocked() && lock) {
			Intent mIntent = new Intent(this, LockScreenActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
		}

	}

	/**
	 * 收到的离线消息 ，处理
	 *
	 * @param o
	 */
	private void handleOfflineIm(Object o) {
		ServerReqOfflineImReq req = (ServerReqOfflineImReq) o;
		ServerOfflineImRsp resp = new ServerOfflineImRsp();
		resp.setCmd(33081);
		resp.setResult(1);
		resp.setConversationId(req.getConversationId());
		List<ServerReqOfflineIm> l = req.getOfflineImList();
		// Seqs are collected for every message, but unlike most handlers the reply is sent only
		// after the whole batch is processed.
		int[] seqs = new int[l.size()];
		List<Chat> chatList = new ArrayList<Chat>(l.size());

		// 遍历离线消息
		for (int i = 0; i < l.size(); i++) {
			ServerReqOfflineIm ti = l.get(i);
			seqs[i] = ti.getSeq();
			// 已处理过的消息不再显示
			if (app.getMsgMap().containsKey(ti.getMsgId())) {
				continue;
			}
			byte type = ti.getType();
			// 构造存储
			Chat chat = new Chat();
			chat.setCid(ti.getSenderId());
			chat.setSeq(ti.getSeq());
			// Offline messages are always stored as incoming with status 1, whoever sent them.
			chat.setIsCome(0);
			if (chat.getIsCome() == 0) {
				chat.setStatus(1);
			}
			chat.setDate(ti.getSendTime());
			chat.setName(contactDao.getNameById(ti.getSenderId()));
			chat.setIsRead(0);

			chat.setMsgMode(ti.getModel());
			chat.setMsgId(ti.getMsgId());

			switch (type) {
			case 0: {
				try {
					chat.setContent(new String(ti.getContent(), "GBK"));
				} catch (UnsupportedEncodingException e) {
					Logger.error(NotifyService.class.getName(), "离线文字消息字节数据转化为字符串指定编码错误");
				}
				chat.setType(0);
			}
				break;
			case 1: {
				// 语音消息，保存语音文件
				String str = cacheFilePath(req.getConversationId(), "sound", System.currentTimeMillis() + ".amr");
				if (str == null) {
					continue;
				}
				FileCache.getInstance().writeBytes(ti.getContent(), str);
				str = (int) ti.getSecond() + str;
				chat.setContent(str);
				chat.setType(1);
			}
				break;
			case 2: {
				// 图片消息，保存缓存文件
				String picType = ti.getImgType();
				String str = cacheFilePath(req.getConversationId(), "picture", System.currentTimeMillis() + "." + picType);
				if (str == null) {
					continue;
				}
				FileCache.getInstance().writeBytes(ti.getContent(), str);
				chat.setContent(str);
				chat.setType(2);
			}
				break;
			case 3:
			case 8:
			case 9:
				try {
					chat.setContent(new String(ti.getContent(), "GBK"));
				} catch (UnsupportedEncodingException e) {
					Logger.error(NotifyService.class.getName(), "位置信息字节数据转化为字符串指定编码错误");
				}
				// The protocol byte is stored as the chat type unchanged for these three
				// text-carrying types.
				chat.setType(type);
				break;
			case 7: {
				FileSendInfo file = buildFileSendInfo(ti.getContent(), true);
				file.videoDuration = ti.getSecond();
				chat.setContent("[视频]");
				chat.setFile(file);
				chat.setType(7);
			}
				break;
			case 10: {
				FileSendInfo file = buildFileSendInfo(ti.getContent(), false);
				chat.setContent("[文件]");
				chat.setFile(file);
				chat.setType(10);
			}
				break;
			default:
				continue;
			}
			chatList.add(chat);
			long copy = 0;
			String time = ti.getSendTime();
			if (time.length() == 12) {
				copy = OfficeTextUtil.parseDateToMillis(time, "yyMMddHHmmss");
			} else if (time.length() == 14) {
				copy = OfficeTextUtil.parseDateToMillis(time, "yyyyMMddHHmmss");
			}
			app.getMsgMap().put(ti.getMsgId(), copy);
		}
		if (chatList.size() > 0) {
			String[] recipientIds = null;
			// Recipients come from the first message in the list, even if it was skipped; the list
			// is non-empty whenever chatList is.
			if (l.get(0).getRecipientIds() != null) {
				recipientIds = l.get(0).getRecipientIds();
			}
			handleOfflineChats(req.getConversationId(), recipientIds, chatList);
		}
		resp.setSeqs(seqs);
		netClient.sendText(new Gson().toJson(resp));
		// handleOfflineChats raises no alert, so this single sound, limited by
		// app.msgOfflineNotification, is the only audible signal for the batch.
		boolean soundOn = app.getMsgRemind().getRemindSound() == 0 && app.getMsgRemind().getMsgSound() == 0;
		if (soundOn) {
			if (!app.msgOfflineNotification) {
				playNotificationSound();
				app.msgOfflineNotification = true;
			}
		}
	}

	/**
	 * 处理服务器公告下发内容
	 *
	 * @param o
	 */
	private void handleNoticePush(Object o) {
		Logger.debug(tag, "处理服务器下发的公告内容");
		NoticePushInfoReq req = (NoticePushInfoReq) o;
		Logger.debug(tag, "推送的内容" + req);
		List<NoticePushInfo> list = req.getList();
		List<Integer> seqs = new ArrayList<Integer>();
		List<Integer> seqData = app.getNoticeSeq();
		List<SystemMsg> msgList = new ArrayList<SystemMsg>();
		NoticeResp resp = new NoticeResp();
		// reply_seqs has a slot for each notice, but only new ones fill theirs; seqs [7,8] with 7
		// already seen give [0,8].
		int[] reply_seqs = new int[list.size()];

		// 遍历公告
		for (int i = 0; i < list.size(); i++) {
			// Deduplication uses the app's notice seq list, which this loop grows; a notice seen
			// before gets no entry and no SystemMsg.
			if (!seqData.contains(list.get(i).getSeq())) {
				reply_seqs[i] = list.get(i).getSeq();
				seqData.add(list.get(i).getSeq());
				seqs.add(list.get(i).getSeq());
				// 保存信息
				SystemMsg sysMsg = new SystemMsg();
				sysMsg.noticeId = list.get(i).getId();
				sysMsg.msgTime = list.get(i).getIssuedTime();
				if (sysMsg.msgTime.length() == 14) {
					sysMsg.msgTime = sysMsg.msgTime.substring(2, sysMsg.msgTime.length());
				}
				sysMsg.msgContent = list.get(i).getContent();
				sysMsg.title = list.get(i).getTitle();
				sysMsg.issuer = list.get(i).getIssuer();
				sysMsg.url = list.get(i).getUrl();
				sysMsg.imageUrl = list.get(i).getImageUrl();
				sysMsg.busType = list.get(i).getBusType();
				sysMsg.source = list.get(i).getSource();
				sysMsg.openType = list.get(i).getOpenType();
				sysMsg.receiverTime = System.currentTimeMillis();
				// 差异化通知栏通知id和类型.
				if (sysMsg.busType == 1) {
					sysMsg.notificationBarId = -2;
				} else if (sysMsg.busType == 3) {
					sysMsg.notificationBarId = -3;
				} else if (sysMsg.busType == 5) {
					sysMsg.notificationBarId = -4;
				} else if (sysMsg.busType == 7) {
					sysMsg.notificationBarId = -5;
				} else if (sysMsg.busType == 8) {
					sysMsg.notificationBarId = -6;
				} else if (sysMsg.busType == 9) {
					sysMsg.notificationBarId = -7;
				} else if (sysMsg.busType == 10) {
					sysMsg.notificationBarId = -8;
				} else if (sysMsg.busType == 11) {
					sysMsg.notificationBarId = -9;
				} else if (sysMsg.busType == 13) {
					sysMsg.notificationBarId = -10;
				}
				msgList.add(sysMsg);
			}
		}

		// With only duplicates nothing is sent back, stored or shown; otherwise one
		// acknowledgement covers the new seqs and all new notices are stored together.
		if (seqs.size() != 0) {
			// 回复
			resp.setCmd(34044);
			resp.setSeqs(reply_seqs);
			resp.setResult(1);
			netClient.sendText(new Gson().toJson(resp));
			new SystemMsgStore(this).insertAllWithDetails(msgList);

			// 消息处理。
			SystemMsg sysMsg = msgList.get(msgList.size() - 1);
			// 该类型是否开启提示声
			boolean ring = false;
			// 该类型是否开启弹屏
			boolean lock = false;

			Recent r = new Recent();
			if (sysMsg.busType == 1) {
				r.setName("公告通知");
				r.setUid(-2);
				r.setContent(sysMsg.title);
				ring = app.getMsgRemind().getNoticeSound() == 0;
				lock = app.getMsgRemind().getNoticeTanping() == 0;
			} else if (sysMsg.busType == 3 || sysMsg.busType == 2) {
				r.setName("待办事项");
				r.setUid(-3);
				r.setContent(sysMsg.msgContent);
				ring = app.getMsgRemind().getGtasksSound() == 0;
				lock = app.getMsgRemind().getGtasksTanping() == 0;
			} else if (sysMsg.busType == 5) {
				r.setName("新邮件");
				r.setUid(-4);
				r.setContent(sysMsg.msgContent);
				ring = app.getMsgRemind().getEmailSound() == 0;
				lock = app.getMsgRemind().getEmailTanping() == 0;
			} else if (sysMsg.busType == 7) {
				r.setName("工作圈动态");
				r.setUid(-5);
				r.setContent(sysMsg.msgContent);
				ring = app.getMsgRemind().getGzlistSound() == 0;
				lock = app.getMsgRemind().getGzlistTanping() == 0;
			} else if (sysMsg.busType == 8) {
				r.setName("企业新闻");
				r.setUid(-6);
				r.setContent(sysMsg.title);
				ring = app.getMsgRemind().getNoticeSound() == 0;
				lock = app.getMsgRemind().getNoticeTanping() == 0;
			} else if (sysMsg.busType == 9) {
				r.setName("日程");
				r.setUid(-7);
				r.setContent(sysMsg.title);
				ring = app.getMsgRemind().getScheduleSound() == 0;
				lock = app.getMsgRemind().getScheduleTanping() == 0;
			} else if (sysMsg.busType == 10) {
				r.setName("活动");
				r.setUid(-8);
				r.setContent(sysMsg.title);
				ring = app.getMsgRemind().getActivitySound() == 0;
				lock = app.getMsgRemind().getActivityTanping() == 0;
			} else if (sysMsg.busType == 11) {
				r.setName("投票");
				r.setUid(-9);
				r.setContent(sysMsg.title);
				ring = app.getMsgRemind().getVoteSound() == 0;
				lock = app.getMsgRemind().getVoteTanping() == 0;
			} else if(sysMsg.busType == 13) {
				r.setUid(-1);
				r.setName("系统消息");
				r.setContent(sysMsg.title);
			}else {
				r.setUid(-1);
				r.setName("系统消息");
				r.setContent(sysMsg.msgContent);
			}

			// 是否播放提示声
			boolean playSound = ring && app.getMsgRemind().getRemindSound() == 0;

			r.setDate(sysMsg.msgTime);
			r.setIsCome(0);
			// The recent's unread count grows by the number of new notices in this batch.
			Recent rRet = conversationDao.updateRecent(r, msgList.size(), false);
			Intent intent = new Intent();
			intent.setAction("com.melbevex.gx.ipioffice.action_flush_msg_list");
			intent.putExtra("recent", rRet);

			/** 判断是否为系统消息列表 */
			if (!app.isInBackground() && app.getChatUid() == rRet.getUid()) {
				conversationDao.setRead(rRet.getUid(), 0);
				intent.putExtra("type", 0);
				rRet.setRead(0);
				rRet.setRing(false);
				Intent intent1 = new Intent();
				// Only uids -1 to -5 have a list to refresh; for -6 to -9 the method returns here,
				// skipping the list broadcast, notification and lock screen whenever that recent
				// is open in the foreground.
				switch (rRet.getUid()) {
				case -1:
					intent1.setAction("com.melbevex.gx.ipioffice.action_flush_system_msg_list");
					break;
				case -2:
					intent1.setAction("com.melbevex.gx.ipioffice.action_flush_notice_msg_list");
					break;
				case -3:
					intent1.setAction("com.melbevex.gx.ipioffice.action_flush_waitdone_msg_list");
					break;
				case -4:
					intent1.setAction("com.melbevex.gx.ipioffice.action_flush_email_msg_list");
					break;
				case -5:
					intent1.setAction("com.melbevex.gx.ipioffice.action_flush_gzlist_dynamic_list");
					break;
				default:
					return;
				}
				sendBroadcast(intent1);
			} else {
				rRet.setRing(true);
				// 标志位，显示或隐藏消息未读
				Intent intentflush = new Intent("com.melbevex.gx.ipioffice.action_flush_msg_count");
				sendBroadcast(intentflush);
			}
			sendBroadcast(intent);

			/** 将消息通知到Notification，推送多条，需要用msgList */
			if (AppUtils.isAppInBackground(this)) {
				// In the background every new notice is passed to the notifier, not just the one
				// used for the recent.
				msgHandler.notifySystemMsgs(app, msgList, playSound);

			} else {
				/** 如果应用不在后台，且是消息提醒 */
				if (rRet.isRing() && playSound) {
					playNotificationSound();
				}
			}

			// 是否弹出锁屏提示
			boolean showLock = lock && app.getMsgRemind().getRemindTanping() == 0;
			if (isScreenLocked() && showLock) {
				Intent mIntent = new Intent(this, LockScreenActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
			}
		}
	}

	/**
	 * 处理视频通话信令
	 */
	private void handleVideoCommand(Object o) {
		ServerWebRTCCMDReq req = (ServerWebRTCCMDReq) o;
		String content = req.getContent();
		try {
			// The content is JSON whose "type" picks the action; a missing key or bad JSON throws
			// JSONException, which is caught and ignores the whole command.
			JSONObject contentObj = new JSONObject(content);
			String type = contentObj.getString("type");
			Intent intent = new Intent();
			if (type.equals("start")) {
				// While a call is active, a busy reply for the caller is broadcast one second
				// later through a Handler; otherwise VideoCallActivity opens as an incoming call.
				if (VideoCallActivity.inCall) {
					intent.setAction("com.melbevex.gx.ipioffice.action_video_busy_resp");
					final Intent i = intent;
					intent.putExtra("senderId", (int) req.getSenderId());
					Handler han = new Handler();
					han.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendBroadcast(i);
						}
					}, 1000);
				} else {
					intent.setClass(this, VideoCallActivity.class);
					intent.putExtra("isCallOut", false);
					// Only the exact string "YES" makes it a video call; any other value starts
					// audio only.
					if (contentObj.getString("isVideo").equals("YES")) {
						intent.putExtra("isVideo", true);
					} else {
						intent.putExtra("isVideo", false);
					}
					intent.putExtra("receivedId", (int) req.getSenderId());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else if (type.equals("bye")) {
				intent.putExtra("senderId", (int) req.getSenderId());
				intent.setAction("com.melbevex.gx.ipioffice.action_video_hang_up");
				sendBroadcast(intent);
			} else if (type.equals("busy")) {
				intent.setAction("com.melbevex.gx.ipioffice.action_video_busy");
				sendBroadcast(intent);
			} else {
				// Any other type is signalling for the ongoing call: it is added to
				// VideoCallActivity's pending list before the broadcast, so it is kept even if the
				// activity is not receiving.
				VideoCallActivity.pendingMessages.add(contentObj);
				intent.putExtra("content", req.getContent());
				intent.setAction("com.melbevex.gx.ipioffice.action_video_call_msg");
				sendBroadcast(intent);
			}
		} catch (JSONException e) {
		}
	}
}
