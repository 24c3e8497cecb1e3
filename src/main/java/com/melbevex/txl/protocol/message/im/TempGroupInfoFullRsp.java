/*
 * Holds a list of TempGroupInfoFull entries together with their count. The count has no setter of
 * its own and is updated only in setGroupList.
 */
package com.melbevex.txl.protocol.message.im;

import java.util.List;

public class TempGroupInfoFullRsp extends BaseMessage {
	private int							count;
	private List<TempGroupInfoFull>		groupList;
	public int getCount() {
		return count;
	}
	public List<TempGroupInfoFull> getGroupList() {
		return groupList;
	}
	public void setGroupList(List<TempGroupInfoFull> groupList) {
		this.groupList = groupList;
		// A null list gives a count of 0, so the count matches the size of the list at the time it
		// was set.
		this.count = groupList==null ? 0 : groupList.size();
	}

	
	
}
