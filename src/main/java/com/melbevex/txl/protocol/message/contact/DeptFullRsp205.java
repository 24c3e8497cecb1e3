/*
 * Holds a data version and a list of Dept205 records, which callers fill and read through the
 * setters and getters.
 */
package com.melbevex.txl.protocol.message.contact;

import com.melbevex.txl.protocol.message.MessageBody;

import java.util.ArrayList;
import java.util.List;

public class DeptFullRsp205 extends MessageBody {
    private long dataVersion;
    /**
     * Starts as an empty list, so getDeptList returns a usable list before any setter is called.
     */
    private List<Dept205> deptList = new ArrayList<Dept205>();

    @Override
    protected int getBody_Length() {
        return 0;
    }

    public long getDataVersion() {
        return this.dataVersion;
    }

    public List<Dept205> getDeptList() {
        return this.deptList;
    }

    @Override
    protected void readBody(byte[] body) {
    }

    public void setDataVersion(long dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setDeptList(List<Dept205> deptList) {
        this.deptList = deptList;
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
