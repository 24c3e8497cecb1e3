/*
 * Sends per-day call statistics to the server and reports the outcome through a shared progress
 * task. uploadCallsLog first requires a quick login. It then converts each CallsLogAnalyse entry
 * into a CommunicationInfoUpload and sends them all in one request of type 252. The handler
 * registered in the constructor for response code -32516 later sets the progress task to percent
 * 100 with status 0 or 1 and posts it to the UI handler.
 */
package com.melbevex.gx.ipioffice.sync;

import com.melbevex.gx.ipioffice.backup.ProgressTask;
import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.model.CallsLogAnalyse;
import com.melbevex.gx.ipioffice.net.ResponseCallback;
import com.melbevex.gx.ipioffice.net.ServerSession;
import com.melbevex.txl.protocol.message.Message;
import com.melbevex.txl.protocol.message.RespStatus;
import com.melbevex.txl.protocol.message.contact.CommunicationInfoUpload;
import com.melbevex.txl.protocol.message.contact.CommunicationInfoUploadReq;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;

import java.util.ArrayList;
import java.util.List;

public class CallsLogUploader extends ServerSession {
    public CallsLogUploader(MainApplication application, ProgressTask task) {
        super(application, task);
        // The handler is registered before any request can be sent, so a reply under code -32516
        // already has somewhere to go.
        registerHandler(Integer.valueOf(-32516),
                new UploadResponseHandler());
    }

    /**
     * Builds one upload item per input entry, in input order; an empty input gives an empty list.
     * The four groups prefixed cm, ct, cu and o each get an incoming and outgoing count and time.
     */
    private List<CommunicationInfoUpload> buildUploadItems(List<CallsLogAnalyse> items) {
        List<CommunicationInfoUpload> uploadItems = new ArrayList<CommunicationInfoUpload>();
        for (CallsLogAnalyse item : items) {
            CommunicationInfoUpload uploadItem = new CommunicationInfoUpload();

            uploadItem.setStatisticsDate(item.date);
            uploadItem.setCmIncomingCount(item.cm_in);
            // Times are narrowed to int by a cast, so a value above Integer.MAX_VALUE, e.g.
            // 2147483648, wraps to -2147483648.
            uploadItem.setCmIncomingTime((int) item.cm_in_time);
            uploadItem.setCmOutgoingCount(item.cm_out);
            uploadItem.setCmOutgoingTime((int) item.cm_out_time);

            uploadItem.setCtIncomingCount(item.ct_in);
            uploadItem.setCtIncomingTime((int) item.ct_in_time);
            uploadItem.setCtOutgoingCount(item.ct_out);
            uploadItem.setCtOutgoingTime((int) item.ct_out_time);

            uploadItem.setCuIncomingCount(item.cu_in);
            uploadItem.setCuIncomingTime((int) item.cu_in_time);
            uploadItem.setCuOutgoingCount(item.cu_out);
            uploadItem.setCuOutgoingTime((int) item.cu_out_time);

            uploadItem.setOtherIncomingCount(item.o_in);
            uploadItem.setOtherIncomingTime((int) item.o_in_time);
            uploadItem.setOtherOutgoingCount(item.o_out);
            uploadItem.setOtherOutgoingTime((int) item.o_out_time);
            uploadItems.add(uploadItem);
        }
        return uploadItems;
    }

    public boolean uploadCallsLog(List<CallsLogAnalyse> items) {
        // Returns false without sending when quick login cannot be ensured. Otherwise it returns
        // sendMessage's result, and the server's verdict arrives later in UploadResponseHandler.
        if (ensureQuickLogin(true)) {
            CommunicationInfoUploadReq req = new CommunicationInfoUploadReq();

            List<CommunicationInfoUpload> uploadItems = buildUploadItems(items);
            req.setCommunicationInfoUploadList(uploadItems);
            return sendMessage((short) 252, req);
        } else {
            return false;
        }
    }

    /**
     * 通话记录上传回调
     */
    class UploadResponseHandler implements ResponseCallback {
        @Override
        public void onResult(Object data) {
            Message msg = (Message) data;
            MessageHeaderRsp header = (MessageHeaderRsp) msg.getHeader();
            // Failure posts status 0 and success posts status 1, both at percent 100. A status
            // that is neither leaves the task unposted.
            if (RespStatus.isFail(header.getStatus())) {
                progressTask.setPercent(100);
                progressTask.setStatus(0);
                application.getUIHandler().post(progressTask);
            } else if (RespStatus.isSuccess(header.getStatus())) {
                progressTask.setPercent(100);
                progressTask.setStatus(1);
                application.getUIHandler().post(progressTask);
            }
        }
    }
}
