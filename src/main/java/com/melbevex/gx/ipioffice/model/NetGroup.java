package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;
import java.util.List;

/**
 * A fixed (face-to-face) net group and its member ids (tables NET_GROUP, NET_GROUP_MEMBER).
 */
public class NetGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	public long groupId;
	public long managerId;
	public String groupName;
	public String createTime;
	public int count;
	public List<Integer> members;
}
