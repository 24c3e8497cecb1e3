/*
 * Asks the server which personal contact backups exist and hands their backup times to a progress
 * task. quickLogin ensures a quick login and sends an empty body of type 229. The handler
 * registered for response code -32539 then stores the returned data version in preferences and in
 * the account database. It also collects the backup times and posts the task to the UI handler
 * with status 1, or with status 0 on failure.
 */
package com.melbevex.gx.ipioffice.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.AccountDao;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.EmptyMessageBody;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.contact.PerQueryContactBackup;
import com.melbevex.txl.protocol.message.contact.PerQueryContactBackupRsp;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

import java.util.List;

public class ContactBackupQuery extends ServerSession {
    private SharedPreferences prefs = null;

    public ContactBackupQuery(MainApplication application, ProgressTask task) {
        super(application, task);
        // The preferences file "dataversin" keeps the stored data version under the key
        // perContactDataVersion.
        prefs = application.getSharedPreferences("dataversin", Context.MODE_PRIVATE);
        registerHandler(Integer.valueOf(-32539),
                new BackupQueryHandler());
    }

    /**
     * 保存数据版本号
     *
     * @param dataVersion
     */
    private void saveDataVersion(long dataVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("perContactDataVersion", dataVersion);
        editor.commit();
        // The same version is also written to the account record for the current enterprise id, so
        // both stores hold the value from the latest reply.
        AccountDao dao = new AccountDao(application.getApplicationContext());
        dao.updatePerContactDataVer(application.getEntId(), dataVersion);
    }

    public boolean quickLogin() {
        // Sends the backup query, not only a login. It returns false without sending when quick
        // login cannot be ensured.
        if (ensureQuickLogin(true)) {
            return sendMessage((short) 229,
                    new EmptyMessageBody());
        } else {
            return false;
        }
    }

    /**
     * 备份查询回调
     */
    class BackupQueryHandler implements ResponseCallback {
        @Override
        public void onResult(Object data) {
            Message msg = (Message) data;
            MessageHeaderRsp header = (MessageHeaderRsp) msg.getHeader();
            if (RespStatus.isFail(header.getStatus())) {
                progressTask.setPercent(100);
                progressTask.setStatus(0);
                application.getUIHandler().post(progressTask);
            } else if (RespStatus.isSuccess(header.getStatus())) {
                PerQueryContactBackupRsp rsp
                        = (PerQueryContactBackupRsp) msg.getMbody();
                // The data version is saved before the list is read, so it is stored even when no
                // backups are listed.
                ContactBackupQuery.this.saveDataVersion(rsp.getDataVersion());
                List<PerQueryContactBackup> perContactBackupList =
                        rsp.getPerQueryContactBackupList();
                // With no backups, setData is skipped and the task keeps any data it already had.
                // With, e.g., two backups, the array holds their two times in list order.
                if (perContactBackupList.size() > 0) {
                    String[] backupTimes = new String[perContactBackupList.size()];
                    for (int i = 0; i < perContactBackupList.size(); i++) {
                        backupTimes[i] = perContactBackupList.get(i).getBackupTime();
                    }
                    progressTask.setData(backupTimes);
                }
                progressTask.setPercent(100);
                progressTask.setStatus(1);
                application.getUIHandler().post(progressTask);
            }
        }
    }
}
