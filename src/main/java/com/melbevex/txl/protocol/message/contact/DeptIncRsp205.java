/*
 * Holds a data version, a list of deleted ids kept as strings and a list of DeptInc205 entries,
 * all set and read through accessors.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.ArrayList;
import java.util.List;

public class DeptIncRsp205 extends MessageBody {
    private long dataVersion;
    /**
     * Both lists start empty, so callers can add to them or iterate over them without first
     * calling a setter.
     */
    private List<String> deletedIds = new ArrayList<String>();
    private List<DeptInc205> deptIncList = new ArrayList<DeptInc205>();

    @Override
    protected int getBody_Length() {
        return 0;
    }

    public long getDataVersion() {
        return this.dataVersion;
    }

    /**
     * Returns the held list itself, so changes the caller makes show up in this object.
     */
    public List<String> getDeletedIds() {
        return this.deletedIds;
    }

    public List<DeptInc205> getDeptIncList() {
        return this.deptIncList;
    }

    @Override
    protected void readBody(byte[] body) {
    }

    public void setDataVersion(long dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setDeletedIds(List<String> deletedIds) {
        this.deletedIds = deletedIds;
    }

    public void setDeptIncList(List<DeptInc205> deptIncList) {
        this.deptIncList = deptIncList;
    }

    @Override
    public String toString() {
        return "";
    }

    @Override
    protected byte[] writeBody() {
        return null;
    }
}
