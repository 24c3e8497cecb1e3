/*
 * Runs a restore as a chain of callbacks across threads. RestoreStarter stores the context,
 * handler and application in the static fields and asks ContactBackupQuery for the backup list.
 * BackupListTask shows the times in a dialog, and the time picked starts ContactRestoreRequest on
 * a new thread. RestoreResultTask passes the answer to writeContacts on another thread, and the
 * count it returns is shown in an alert. Every failure ends through finish, which posts to the
 * stored handler.
 */
package com.melbevex.gx.ipioffice.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.AdapterView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.dao.AccountDao;
import com.melbevex.gx.ipioffice.dao.CallsLogDao;
import com.melbevex.gx.ipioffice.dao.ContactGroups;
import com.melbevex.gx.ipioffice.dialog.BackupsListDialog;
import com.melbevex.gx.ipioffice.dialog.DataLoadingDialog;
import com.melbevex.gx.ipioffice.model.Address;
import com.melbevex.gx.ipioffice.model.Contact;
import com.melbevex.gx.ipioffice.model.Email;
import com.melbevex.gx.ipioffice.model.IM;
import com.melbevex.gx.ipioffice.model.Phone;
import com.melbevex.gx.ipioffice.sync.ContactBackupQuery;
import com.melbevex.gx.ipioffice.sync.ContactRestoreRequest;
import com.melbevex.gx.ipioffice.util.DialogUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.contact.PerRestoreContactRsp;
import com.melbevex.txl.protocol.message.contact.PersonalContactFull;

import java.util.Arrays;
import java.util.Collections;

/**
 * Restores the phone book from a backup on the server, the reverse of ContactBackup: the backup
 * times (229) listed newest first to choose from, that backup's contacts (230), and each contact the phone book lacks
 * (by its first number) written with its groups. As in ContactBackup, the state is static, so
 * one restore runs at a time.
 */
public class ContactRestorer {
    private static Context appContext;
    private static Handler uiHandler;
    private static DataLoadingDialog progressDialog;
    private static MainApplication app;

    public static class RestoreStarter extends Thread {
        private Context context;
        private Handler handler;

        public RestoreStarter(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            // These are set before any request goes out because every task and finish read them; a
            // second restore overwrites them.
            app = (MainApplication) context.getApplicationContext();
            appContext = context;
            uiHandler = handler;
            // run is on a background thread, so the dialog is built on the UI thread through the
            // handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new DataLoadingDialog(appContext, "通讯录恢复中...", false);
                    progressDialog.show();
                }
            });
            // A false return ends the restore here with the network message.
            if (!new ContactBackupQuery(app, new BackupListTask()).quickLogin()) {
                finish("连不上服务器，请检查您的网络");
            }
        }
    }

    /** Closes the progress dialog and shows the outcome; from any thread. */
    private static void finish(final String message) {
        // Posting lets worker threads call this. The handler runs posts in order, so the dialog
        // created by the starter's earlier post already exists when dismiss runs.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                DialogUtils.showToastText(appContext, message);
            }
        });
    }

    /** The backup times, listed to choose the one restored. */
    static class BackupListTask extends ProgressTask {
        @Override
        public void run() {
            // Any status but 1 counts as failure.
            if (getStatus() != 1) {
                finish("恢复失败");
                return;
            }
            // The data of a successful answer is the array of backup times; null means the server
            // holds none.
            final String[] times = (String[]) getData();
            if (times == null) {
                finish("没有可恢复的备份");
                return;
            }
            // The strings are compared as text in reverse, so they come out newest first only when
            // the time strings sort as text in time order.
            Arrays.sort(times, Collections.reverseOrder());
            // The progress dialog is hidden while the user chooses and shown again when a backup
            // is picked.
            progressDialog.dismiss();
            final BackupsListDialog dialog = new BackupsListDialog(appContext, "选择要恢复的备份", Arrays.asList(times));
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    progressDialog.show();
                    // Arrays.asList wraps this same sorted array, so the clicked position indexes
                    // the time shown in that row.
                    restore(times[position]);
                }
            });
            dialog.show();
        }
    }

    private static void restore(final String backupTime) {
        // The click runs on the UI thread, so the request is sent from a new thread.
        new Thread() {
            @Override
            public void run() {
                if (!new ContactRestoreRequest(app, new RestoreResultTask()).restoreContacts(backupTime)) {
                    finish("连不上服务器，请检查您的网络");
                }
            }
        }.start();
    }

    /**
     * The request posts success once when the server starts (no data) and again with the
     * contacts; only the answer with the contacts is written, once.
     */
    static class RestoreResultTask extends ProgressTask {
        /**
         * Each restore makes its own task, so this flag guards the two answers of a single
         * request.
         */
        private boolean written;

        @Override
        public void run() {
            if (getStatus() != 1) {
                finish("恢复失败");
                return;
            }
            final PerRestoreContactRsp rsp = (PerRestoreContactRsp) getData();
            // The first success carries no data and is skipped, which leaves the progress dialog
            // showing until the contacts come.
            if (rsp == null || written) {
                return;
            }
            written = true;
            // Writing through the contacts provider takes one insert per detail, so it runs on its
            // own thread and only the result is posted back.
            new Thread() {
                @Override
                public void run() {
                    int count = writeContacts(rsp);
                    final String msg = "恢复" + count + "个联系人";
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            DialogUtils.showAlert(appContext, msg, R.string.title_friendly);
                        }
                    });
                }
            }.start();
        }
    }

    /** Writes the contacts the phone book lacks and keeps the backup's data version; the count written. */
    static int writeContacts(PerRestoreContactRsp rsp) {
        CallsLogDao dao = app.getPerDao();
        ContactGroups groups = new ContactGroups(appContext);
        int count = 0;
        for (PersonalContactFull full : rsp.getPersonalContactList()) {
            Contact contact = toContact(full);
            // A contact is skipped when its first number already belongs to a contact in the phone
            // book, where id 0 means none was found. A contact with no number is never skipped.
            if (!contact.getPhones().isEmpty()
                    && dao.findContactByNumber(contact.getPhones().get(0).getNumber()).getContact_id() != 0) {
                continue;
            }
            long rawContactId = dao.saveContact(contact, false);
            for (String groupName : full.getGroupNameList()) {
                int groupId = groups.getGroupIdByTitle(groupName);
                // getGroupIdByTitle answers -1 for a group the phone lacks, so the group is
                // created first and the contact is then added to it.
                if (groupId == -1) {
                    groupId = groups.createGroup(groupName);
                }
                groups.addContactToGroup(groupId, rawContactId);
            }
            // Only written contacts are counted; skipped ones are not.
            count++;
        }
        // The version is kept both in preferences and in AccountDao once the loop ends, even when
        // no contact was written.
        SharedPreferences prefs = app.getSharedPreferences("dataversin", Context.MODE_PRIVATE);
        prefs.edit().putLong("perContactDataVersion", rsp.getDataVersion()).commit();
        new AccountDao(app).updatePerContactDataVer(app.getEntId(), rsp.getDataVersion());
        return count;
    }

    /** The phone-book form of a backed-up contact, as CallsLogDao.findAll made it. */
    private static Contact toContact(PersonalContactFull full) {
        Contact contact = new Contact();
        contact.setDisplayName(full.getName());
        // The mobile is added first, so it becomes the first phone that writeContacts checks for
        // duplicates.
        if (OfficeTextUtil.isNotBlank(full.getMobile())) {
            contact.getPhones().add(phone(full.getMobile(), CommonDataKinds.Phone.TYPE_MOBILE));
        }
        if (OfficeTextUtil.isNotBlank(full.getTel())) {
            // This undoes findAll's comma join, and each part becomes TYPE_OTHER: a tel of
            // "111,222" gives two TYPE_OTHER phones, which includes any extra mobile numbers
            // findAll placed in tel.
            for (String number : full.getTel().split(",")) {
                contact.getPhones().add(phone(number, CommonDataKinds.Phone.TYPE_OTHER));
            }
        }
        // findAll uploads only the first email and first address, so at most one of each comes
        // back.
        if (OfficeTextUtil.isNotBlank(full.getEmail())) {
            Email email = new Email();
            email.setAddres(full.getEmail());
            email.setType(CommonDataKinds.Email.TYPE_HOME);
            contact.getEmails().add(email);
        }
        if (OfficeTextUtil.isNotBlank(full.getAddr())) {
            Address address = new Address();
            address.setAddress(full.getAddr());
            address.setType(CommonDataKinds.StructuredPostal.TYPE_HOME);
            contact.getAddresses().add(address);
        }
        if (OfficeTextUtil.isNotBlank(full.getQq())) {
            // QQ and MSN go in as IM protocol types, the same values findAll matches when it reads
            // them out.
            contact.getIms().add(im(full.getQq(), CommonDataKinds.Im.PROTOCOL_QQ));
        }
        if (OfficeTextUtil.isNotBlank(full.getMsn())) {
            contact.getIms().add(im(full.getMsn(), CommonDataKinds.Im.PROTOCOL_MSN));
        }
        return contact;
    }

    private static Phone phone(String number, int type) {
        Phone phone = new Phone();
        phone.setNumber(number);
        phone.setType(type);
        return phone;
    }

    private static IM im(String name, int type) {
        IM im = new IM();
        im.setName(name);
        im.setType(type);
        return im;
    }
}
