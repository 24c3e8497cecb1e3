/*
 * Response listing full group details. Its declared body length is a 4-byte list count plus each
 * group's encoded length.
 */
package com.melbevex.txl.protocol.message.group;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.ArrayList;
import java.util.List;

// 获取群组详细信息请求响应
public class GroupInfoFullRsp extends MessageBody {

	private List<GroupInfoFull> groupList = new ArrayList<GroupInfoFull>();

	@Override
	public int getBody_Length() {
		// Two groups of 40 and 50 bytes give 4 + 90 = 94.
		int len = 4;// groupList.count
		for (GroupInfoFull g : groupList) {
			len += g.getData_Length();
		}
		return len;
	}

	public List<GroupInfoFull> getGroupList() {
		return groupList;
	}

	@Override
	public void readBody(byte[] b) {

	}

	public void setGroupList(List<GroupInfoFull> groupList) {
		this.groupList = groupList;
	}

	@Override
	public byte[] writeBody() {

		return null;
	}
}
