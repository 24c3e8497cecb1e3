/*
 * Carries an incremental sync reply for a personal contact book: a data version, a list of deleted
 * entries and a list of changed entries, packed into one byte array. writeBody first sets both
 * counts from the list sizes and sizes the buffer with getBody_Length. It then writes the 12-byte
 * header and each entry's own bytes in list order. readBody walks the same layout with one shared
 * OffSet, so the two methods must keep the same field order.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import java.util.ArrayList;
import java.util.List;

/**
 * [功能说明]个人通讯录增量同步响应消息体
 */
public class PerContactIncRsp extends MessageBody {
	/**
	 * 删个人通讯录数量
	 */
	private short deletedCount;

	/**
	 * 删个人通讯录列表
	 */
	private List<DeletedPerContact> deletedContactList;

	/**
	 * 个人通讯录数量
	 */
	private short count;

	/**
	 * 个人增量通讯录列表
	 */
	private List<PersonalContactInc> personalContactIncList;

	/**
	 * 数据版本号
	 */
	private long dataVersion;

	@Override
	protected int getBody_Length() {
		// Both lists must be set before this runs, since a null list throws here; with two empty
		// lists the result is the 12-byte header alone.
		int deletedLen = 0;
		for (int i = 0; i < this.deletedContactList.size(); i++) {
			deletedLen += deletedContactList.get(i).getData_Length();
		}
		int contentLen = 0;
		for (int i = 0; i < this.personalContactIncList.size(); i++) {
			contentLen += this.personalContactIncList.get(i).getData_Length();
		}
		// dataVersion(8) + deletedCount(2) + count(2)
		return deletedLen + 8 + 2 + 2 + contentLen;
	}

	/**
	 * @return the count
	 */
	public short getCount() {
		// Returns the list size rather than the count field, so it stays right even after setCount
		// stores a different value.
		return (short) personalContactIncList.size();
	}

	/**
	 * @return the dataVersion
	 */
	public long getDataVersion() {
		return dataVersion;
	}

	/**
	 * @return the deletedContactList
	 */
	public List<DeletedPerContact> getDeletedContactList() {
		return deletedContactList;
	}

	/**
	 * @return the deletedCount
	 */
	public short getDeletedCount() {
		return deletedCount;
	}

	/**
	 * @return the personalContactIncList
	 */
	public List<PersonalContactInc> getPersonalContactIncList() {
		return personalContactIncList;
	}

	@Override
	protected void readBody(byte[] data) {
		OffSet offset = new OffSet(0);
		dataVersion = NetBits.getLong(data, offset);
		// The two counts come before any entry, so both loops below know their lengths up front; a
		// zero or negative count leaves that list empty.
		deletedCount = NetBits.getShort(data, offset);
		count = NetBits.getShort(data, offset);
		deletedContactList = new ArrayList<DeletedPerContact>();
		for (int i = 0; i < deletedCount; i++) {
			DeletedPerContact deletedPerContact = new DeletedPerContact();
			// Each entry reads from the shared offset and moves it past its own bytes, which is
			// why all deleted entries must be read before the changed entries start.
			deletedPerContact.readBody(data, offset);
			deletedContactList.add(deletedPerContact);
		}
		personalContactIncList = new ArrayList<PersonalContactInc>();
		for (int i = 0; i < count; i++) {
			PersonalContactInc personalContactInc = new PersonalContactInc();
			personalContactInc.readBody(data, offset);
			personalContactIncList.add(personalContactInc);
		}
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(short count) {
		this.count = count;
	}

	/**
	 * @param dataVersion the dataVersion to set
	 */
	public void setDataVersion(long dataVersion) {
		this.dataVersion = dataVersion;
	}

	/**
	 * @param deletedContactList the deletedContactList to set
	 */
	public void setDeletedContactList(List<DeletedPerContact> deletedContactList) {
		this.deletedContactList = deletedContactList;
		// Keeps deletedCount in step with the list; the cast to short wraps sizes above 32767, for
		// example 40000 becomes -25536.
		deletedCount = (short) deletedContactList.size();
	}

	/**
	 * @param deletedCount the deletedCount to set
	 */
	public void setDeletedCount(short deletedCount) {
		this.deletedCount = deletedCount;
	}

	/**
	 * @param personalContactIncList the personalContactIncList to set
	 */
	public void setPersonalContactIncList(List<PersonalContactInc> personalContactIncList) {
		this.personalContactIncList = personalContactIncList;
		count = (short) personalContactIncList.size();
	}

	@Override
	public String toString() {
		// Refreshes both counts from the lists, so printing also changes the values the count
		// getters report.
		deletedCount = (short) deletedContactList.size();
		count = (short) personalContactIncList.size();
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getSimpleName() + "[");
		sb.append("dataVersion=").append(dataVersion).append(";");
		sb.append("deletedCount=").append(deletedCount).append(";");
		sb.append("count=").append(count).append(";");
		sb.append("deletedContactList=");
		for (int i = 0; i < deletedCount; i++) {
			sb.append(deletedContactList.get(i).toString());
		}
		sb.append(";");
		sb.append("personalContactIncList=");
		for (int i = 0; i < count; i++) {
			sb.append(personalContactIncList.get(i).toString());
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	protected byte[] writeBody() {
		// Counts are taken from the list sizes here, so a value given to setCount or
		// setDeletedCount is not what goes on the wire.
		deletedCount = (short) deletedContactList.size();
		count = (short) personalContactIncList.size();
		OffSet offset = new OffSet(0);
		// getBody_Length already sums every entry length, so this buffer holds exactly the header
		// plus the entries written below.
		byte[] data = new byte[getBody_Length()];
		NetBits.putLong(data, offset, dataVersion);
		NetBits.putShort(data, offset, deletedCount);
		NetBits.putShort(data, offset, count);
		for (int i = 0; i < deletedCount; i++) {
			byte[] buf = deletedContactList.get(i).writeBody();
			NetBits.putBytes(data, offset, buf);
		}
		for (int i = 0; i < count; i++) {
			byte[] buf = personalContactIncList.get(i).writeBody();
			NetBits.putBytes(data, offset, buf);
		}
		return data;
	}

}
