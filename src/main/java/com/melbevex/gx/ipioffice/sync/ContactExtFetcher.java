/*
 * Fetches the extended details of one enterprise contact and saves them locally. fetchContactExt
 * ensures a quick login and sends a type 208 request holding single-element contact and dept id
 * lists. The handler registered for response code -32560 updates or inserts the first returned
 * record through the contact DAO and marks the contact synced. It then posts the progress task
 * with status 1, or with status 0 when the reply is not a success.
 */
package com.melbevex.gx.ipioffice.sync;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.GrpContactExt;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.contact.NewEntContactExt;
import com.melbevex.txl.protocol.message.contact.NewEntContactExtReq;
import com.melbevex.txl.protocol.message.contact.NewEntContactExtRsp;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

import java.util.ArrayList;
import java.util.List;

public class ContactExtFetcher extends ServerSession {

    public ContactExtFetcher(MainApplication application, ProgressTask task) {
        super(application, task);
        registerHandler(Integer.valueOf(-32560),
                new FetchResponseHandler());
    }

    /**
     * 获取企业联系人详细信息
     *
     * @param contactId
     * @param deptId
     * @return
     */
    public boolean fetchContactExt(long contactId, long deptId) {
        // Returns false without sending when quick login cannot be ensured. Otherwise the result
        // is that of sendMessage.
        if (ensureQuickLogin(true)) {
            // 发送请求
            List<Long> contactIds = new ArrayList<Long>();
            List<Long> deptIds = new ArrayList<Long>();
            // The request takes lists, but exactly one contact id and one dept id are sent. The
            // handler relies on this when it reads index 0.
            contactIds.add(contactId);
            deptIds.add(deptId);
            NewEntContactExtReq msgBody = new NewEntContactExtReq();
            msgBody.setContactIds(contactIds);
            msgBody.setDeptIds(deptIds);
            return sendMessage((short) 208, msgBody);
        } else {
            return false;
        }
    }

    private class FetchResponseHandler implements ResponseCallback {

        @Override
        public void onResult(Object data) {
            Message msg = (Message) data;
            MessageHeaderRsp header = (MessageHeaderRsp) msg.getHeader();
            // Every non-success status, including an undecided one, falls to the else branch and
            // posts status 0.
            if (RespStatus.isSuccess(header.getStatus())) {
                NewEntContactExtRsp rsp = (NewEntContactExtRsp) msg.getMbody();
                List<NewEntContactExt> entContactExtList = rsp.getEntContactExtList();
                // Only the first returned record is stored; any further records are ignored.
                if (entContactExtList.size() > 0) {
                    // add to db
                    GrpContactExt contactExt = GrpContactExt
                            .createFrom(entContactExtList.get(0));
                    // check if exist or not
                    int count = application.getGrpContactDao().existsExt(contactExt.getContact_id());
                    // The count from existsExt picks the path. For example, a count of 1 updates
                    // the existing row, while a count of 0 inserts a new one.
                    if (count > 0) {
                        application.getGrpContactDao().updateExt(contactExt);
                    } else {
                        application.getGrpContactDao().insertExtIfAbsent(contactExt);
                    }
                    application.getGrpContactDao().markSynced(contactExt.getContact_id());
                } else {
                    // When the reply holds no record, the contact id is read back from the request
                    // attached to the reply. This way the contact is still marked synced.
                    NewEntContactExtReq reqBody = (NewEntContactExtReq) msg.getRefmsg()
                            .getMbody();
                    application.getGrpContactDao().markSynced(reqBody.getContactIds().get(0));
                }
                // A session built without a task falls back to the application's callback. The
                // assignment stays in place for later replies.
                if (progressTask == null) {
                    progressTask = application.getCallback();
                }
                progressTask.setPercent(100);
                progressTask.setStatus(1);
                application.getUIHandler().post(progressTask);
            } else {
                if (progressTask == null) {
                    progressTask = application.getCallback();
                }
                progressTask.setPercent(100);
                progressTask.setStatus(0);
                application.getUIHandler().post(progressTask);
            }
        }

    }
}
