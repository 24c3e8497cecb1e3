/*
 * Performs a full sync of the fixed groups: it sends one request, then reconciles the local group
 * table and message list with the server's answer. quickLogin sends a GroupInfoFullReq once
 * ensureQuickLogin(true) succeeds, and GroupSyncCallback handles the reply. Each local group
 * missing from the server list has its chat deleted and a removal broadcast sent, and then the
 * server list is handed to the group DAO. The ProgressTask is posted on both the failure path and
 * the success path.
 */
package com.melbevex.gx.ipioffice.sync;

import android.content.Context;
import android.content.Intent;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.MessageDao;
import com.melbevex.gx.ipioffice.dao.NetGroupDao;
import com.melbevex.gx.ipioffice.model.NetGroup;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.gx.ipioffice.util.Logger;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.group.GroupInfoFull;
import com.melbevex.txl.protocol.message.group.GroupInfoFullReq;
import com.melbevex.txl.protocol.message.group.GroupInfoFullRsp;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * 全量同步固定群组
 *
 */
public class GroupSyncRequest extends ServerSession {
	private String logTag = GroupSyncRequest.class.getName();
	
	public GroupSyncRequest(MainApplication application, ProgressTask progressTask) {
		super(application, progressTask);
		registerHandler(-32553, new GroupSyncCallback());
	}
	
	public boolean quickLogin() {
		boolean result = false;
		if (ensureQuickLogin(true)) {
			GroupInfoFullReq request = new GroupInfoFullReq();
			request.setGroupId(0L);			
			result = sendMessage((short) 215, request);						
		}
		return result;
	}
	
	private class GroupSyncCallback implements ResponseCallback {

		@Override
		public void onResult(Object responseMessage) {
			Logger.debug(logTag, "<---------------\u5f00\u59cb\u5168\u91cf\u540c\u6b65\u56fa\u5b9a\u7fa4--------------->");
			// The start time is taken on entry so that the final log line reports how long the
			// whole reconciliation took.
			long startTime = System.currentTimeMillis();
			Message message = (Message) responseMessage;
			MessageHeaderRsp header = (MessageHeaderRsp) message.getHeader();

			if (RespStatus.isFail(header.getStatus())) { //失败
				Logger.debug(logTag, "<---------------\u5168\u91cf\u540c\u6b65\u56fa\u5b9a\u7fa4\u5931\u8d25--------------->");
				progressTask.setPercent(100);
				// On failure the task is disabled instead of being given a status code.
				progressTask.setEnabled(false);
				application.getUIHandler().post(progressTask);
			} else {
				GroupInfoFullRsp response = (GroupInfoFullRsp) message.getMbody();
				List<GroupInfoFull> groups = response.getGroupList();
				// A null or empty group list skips reconciliation entirely and leaves local groups
				// and chats untouched, but the task is still posted as complete.
				if (groups != null && groups.size() > 0) {
					List<NetGroup> netGroups = new ArrayList<NetGroup>();
					Context context = application.getApplicationContext();
					NetGroupDao netGroupDao = new NetGroupDao(context);
					MessageDao smsDao = new MessageDao(context);
					
					//获取本地群
					List<NetGroup> netGroupList = netGroupDao.getAllGroups();
					//比较本地群列表和服务器群列表
					//该群在服务器删除了，删除本地消息列表
					for (int i = 0; i < netGroupList.size(); i++) {
						// Each local group is compared by id against every server group, so the
						// cost grows with the local count times the server count.
						boolean isSameGroup = false;
						for (GroupInfoFull groupFull : groups) {
							if (netGroupList.get(i).groupId == groupFull.getGroupId()) {
								isSameGroup = true;
								break;
							}
						}
						if (!isSameGroup) {
							//从消息列表删除该群
							int chatId = smsDao.getChatId(String.valueOf(netGroupList.get(i).groupId), 1);
							if (chatId != 0) {
								smsDao.deleteChatAndTable(chatId);
							}
							Intent intent = new Intent("com.melbevex.gx.ipioffice.action_remove_msg_list");
							intent.putExtra("uid", chatId);
							context.sendBroadcast(intent);
						}
					}
					//全量同步固定群
					for (GroupInfoFull groupInfoFull : groups) {
						NetGroup netGroup = new NetGroup();
						netGroup.groupId = groupInfoFull.getGroupId();
						netGroup.groupName = groupInfoFull.getGroupName();
						netGroup.managerId = groupInfoFull.getManagerId();
						netGroup.createTime = groupInfoFull.getCreateTime();
						netGroup.count = groupInfoFull.getCount();
						netGroup.members = groupInfoFull.getMemberList();
						netGroups.add(netGroup);
					}					
					// The server list is passed in one call after the cleanup loop, which has to
					// run first while getAllGroups still returns the old local groups.
					netGroupDao.replaceAllGroups(netGroups);
					Logger.debug(logTag, "\u5168\u91cf\u6dfb\u52a0" + netGroups.size() + "\u4e2a\u7ec4");
				}
				
				progressTask.setPercent(100);
				application.getUIHandler().post(progressTask);
				long endTime = System.currentTimeMillis();
				Logger.debug(logTag, "<---------------\u5168\u91cf\u540c\u6b65\u56fa\u5b9a\u7fa4\u5b8c\u6210\uff0c\u82b1\u8d39" + (endTime - startTime) + "ms--------------->");
			}
		}		
	}
}
