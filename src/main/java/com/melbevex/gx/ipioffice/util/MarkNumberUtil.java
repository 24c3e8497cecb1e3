/*
 * Wraps the StrangeCallsManager singleton to read, add and cancel marks on phone numbers. Reads
 * run on the caller's thread. cancelMarkAsync and uploadMarkAsync each start a new thread and
 * report back through the given Handler: what 1 after a cancel, carrying the refreshed mark text;
 * what 2 after an upload, carrying the submitted content; and what 3 on failure, with arg1 0 for
 * cancel and 1 for upload.
 */
package com.melbevex.gx.ipioffice.util;

import android.os.Handler;
import android.os.Message;

import com.zentezo.strangecallssdk.StrangeCallsManager;
import com.zentezo.strangecallssdk.bean.MarkNumber;

/**
 * 号码标记业务处理类
 *
 */
public class MarkNumberUtil {

    /**
     * 根据号码返回标记结果的文本
     * @param number
     * @return 标记文本,无标记时为空串
     */
    public static String getMarkText(String number) {
        StrangeCallsManager mng = StrangeCallsManager.getInstance();
        MarkNumber mn = mng.QueryNumberFromLocal(number, false);
        String markText = "";
        if (mn != null) {
            // With a positive count, the count is put in front of the content; for example, a
            // markTotal of 12 gives "12人标记为" followed by the content. A count of zero or less
            // shows the content alone. No record gives "".
            if (mn.markTotal > 0) {
                markText = mn.markTotal + "人标记为"+ mn.markContent;
            }else{
                markText = mn.markContent;
            }
        }
        
        return markText;
    }
    
    /**
     * 异步取消标记
     * @param number
     * @param handler
     */
    public static void cancelMarkAsync(final String number,final Handler handler) {
        final StrangeCallsManager mng = StrangeCallsManager.getInstance();
        // 执行用户取消标记
        new Thread() {
            @Override
            public void run() {
                if (mng.cancelMark(number)) {
                    // After a cancel succeeds, the local mark is read again so the handler
                    // receives whatever mark text remains.
                    String markText = getMarkText(number);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = markText;
                    // sendMessage queues the message to the handler's looper, so the receiving
                    // code runs on the handler's own thread, not on this worker thread.
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
    
    /**
     * 异步提交标记信息
     * @param number
     * @param markContent
     * @param handler
     */
    public static void uploadMarkAsync(final String number,final String markContent, final Handler handler) {
        final StrangeCallsManager mng = StrangeCallsManager.getInstance();
        // 执行用户标记
        new Thread() {
            @Override
            public void run() {
                boolean suc = mng.uploadMark(number,markContent);
                if (suc) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = markContent;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 根据号码返回号码标记结果对象（先去本地查询标记结果，若本地未查询到，再去网络查询）
     * @param number
     * @return MarkNumber 标记结果对象
     */
    public static MarkNumber queryMarkNumber(String number) {
        StrangeCallsManager mng = StrangeCallsManager.getInstance();
        MarkNumber mn = mng.QueryNumberFromLocal(number, true);
        // The network query runs only when the local lookup returns null.
        if(null == mn){
            mn = mng.QueryNumberFromNet(number);
        }
        return mn;
    }
}
