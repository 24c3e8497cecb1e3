/*
 * Builds JSON-RPC requests that upload pipe-separated user-action log lines to the server, and
 * returns whether the parsed reply reports success. sendLog builds the line itself, choosing the
 * format by target log file name, while sendCacheLog sends a line that is already formatted. Both
 * sign the request with SHA-1 over the device id, request id and type, then post it over HTTPS or
 * plain HTTP as CDataInterfaceUrl.IS_HTTPS selects. When sendLog's upload does not succeed, its
 * line is appended to the named local file through FileLogUtils.
 */
package com.zentezo.strangecallssdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.data.CDataInterfaceUrl;
import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.http.DataParser;
import com.zentezo.strangecallssdk.https.HttpProcess;
import com.zentezo.strangecallssdk.https.HttpsProcess;
import com.zentezo.strangecallssdk.utils.AppUtil;
import com.zentezo.strangecallssdk.utils.FileLogUtils;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActionController {

    private Context mContext;
    /**
     * Supplies the stored longitude and latitude strings that toLogsString places in each
     * local-query line.
     */
    private StrangeCallsSdkSetting setting;
    public static final String isHit = "0";
    public static final String isNotHit = "1";
    /**
     * Appended last, with no separator, to the text hashed for the signature in both send methods.
     */
    private String accessSecretKey = "YOUR_ACCESS_SECRET_KEY";


    public UserActionController(Context context) {
        this.mContext = context;
        setting = new StrangeCallsSdkSetting(mContext);
    }

    /**
     * Posts the request body to BASE_URL with the plain HTTP client and parses the reply as JSON;
     * any exception, including a reply that is not JSON, is printed and yields null, which callers
     * treat as failure.
     */
    private JSONObject postHttp(JSONObject jsonrequest) {
        JSONObject result = null;

        try {
            result = new JSONObject(new HttpProcess().HttpURL(
                    CDataInterfaceUrl.BASE_URL, jsonrequest.toString()));

            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Works like postHttp but through the HTTPS client; the raw reply is logged only when
     * non-empty, and any exception, such as an empty or non-JSON reply, yields null.
     */
    private JSONObject postHttps(String jsonrequest) {
        JSONObject jason = null;
        try {
            String json = new HttpsProcess().HttpURL(
                    CDataInterfaceUrl.BASE_URL, jsonrequest, true);

            jason = new JSONObject(json);
            if (!TextUtils.isEmpty(json)) {
                StrangeLog.e("返回参数", json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            jason = null;
        }
        return jason;
    }


    /**
     * 本地查询的日志
     */
    private String toLogsString(MarkNumber markNumber, String deviceId, String type, String number) {
        //用户使用本地缓存查询的结果，可能是拦截的可能是接听的
        String tag = "";
        String source = "";
        // When a MarkNumber is given, its number replaces the number argument and its mark content
        // becomes the tag; the source stays empty when markSource is null.
        if (markNumber != null) {
            tag = markNumber.markContent;
            number = markNumber.number;
            if (markNumber.markSource != null) {
                source = markNumber.markSource;
            }

        }
        String long_d = setting.getString("longitude");//longitude
        String lat = setting.getString("latitude");//latitude

        StringBuilder stringBuilder = new StringBuilder();
        // Fields are joined with the same '|' sent as fieldSeperatorChar: a fixed label, type,
        // tag, number, source, longitude, latitude and current time. For a null markNumber with
        // type T and number N the line reads label|T||N||longitude|latitude|time; a null
        // markContent is appended as the text null.
        stringBuilder.append("本地缓存查询").append("|").append(type).append("|").append(tag).append("|")
                .append(number).append("|").append(source).append("|")
                .append(long_d).append("|").append(lat).append("|")
                .append(AppUtil.getNowTime());


        return stringBuilder.toString();
    }

    //用户数统计
    private String toUserAmountString(String deviceId) {
        StringBuilder stringBuilder = new StringBuilder();
        // Five '|'-separated fields: a fixed label, device id, channel, version and current time.
        stringBuilder.append("SDK用户数").append("|").append(deviceId)//deviceId
                .append("|").append(Constant.CHANNEL)
                .append("|").append(Constant.VERSION)
                .append("|").append(AppUtil.getNowTime());

        return stringBuilder.toString();

    }

    /**
     * 用户行为
     */
    public boolean sendCacheLog(String cacheLogContent) {
        boolean result = false;
        JSONObject request = new JSONObject();//定义主对象调用
        JSONObject jparams = new JSONObject();
        JSONObject jlog = new JSONObject();

        // The millisecond timestamp serves both as the JSON-RPC request id and as part of the
        // signed text, so both must come from this one value.
        String id = String.valueOf(System.currentTimeMillis());
        String device_id = "";
        String signature = "";
        // If this throws, the exception is printed and the request still goes out with whatever
        // device id was obtained and an empty signature.
        try {
            device_id = AppUtil.getAndSaveDevice_id(mContext);
            // The signed text joins the pairs with no separators: device id D and id 1700 give
            // device_id=Did=1700type=modian followed by the key.
            signature = AppUtil.sha1("device_id=" + device_id + "id=" + id + "type=" + "modian" + accessSecretKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            jlog.put("content", cacheLogContent);
            jparams.put("from", Constant.CHANNEL);
            jparams.put("device_id", device_id);
            jparams.put("version", Constant.VERSION);
            jparams.put("mobile_num", "");//mobile_num
            jparams.put("imei", AppUtil.getIMEI(mContext));
            jparams.put("imsi", AppUtil.getIMSI(mContext));
            jparams.put("client_id", "4");
            jparams.put("type", "modian");
            // Tells the server which character separates the fields inside log.content.
            jparams.put("fieldSeperatorChar", "|");
            jparams.put("signature", signature);
            jparams.put("log", jlog);

            request.put("id", id);
            request.put("jsonrpc", Constant.JSONRPC);
            request.put("params", jparams);
            request.put("method", CDataInterfaceUrl.USER_ACTION);

            JSONObject json = null;
            if (CDataInterfaceUrl.IS_HTTPS) {
                json = postHttps(request.toString());
            } else {
                json = postHttp(request);
            }
            // A null reply means the transport or parsing failed, and result stays false.
            if (json != null) {
                StrangeLog.e("上传全部数据，返回参数", json.toString());
                result = DataParser.parseUserActionData(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 用户行为
     */
    public boolean sendLog(MarkNumber markNumber, String fileName, String type, String number) {
        JSONObject request = new JSONObject();//定义主对象调用
        JSONObject jparams = new JSONObject();
        JSONObject jlog = new JSONObject();


        String id = String.valueOf(System.currentTimeMillis());
        String device_id = "";
        String signature = "";
        try {
            device_id = AppUtil.getAndSaveDevice_id(mContext);
            signature = AppUtil.sha1("device_id=" + device_id + "id=" + id + "type=" + "modian" + accessSecretKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        boolean result = false;
        String log = "";
        // The file name picks the line format, so fileName must not be null; any other name leaves
        // log empty, which is still uploaded and, on failure, still handed to writeToFile.
        if (fileName.equals(FileLogUtils.LOGFILE)) {
            log = toLogsString(markNumber, device_id, type, number);
            if (!TextUtils.isEmpty(log)) {
                StrangeLog.e("日志", log);
            }
        } else if (fileName.equals(FileLogUtils.USERAMOUNT_LOGFILE)) {
            log = toUserAmountString(device_id);
        }
        // Every exception from building or posting is caught here, so control always reaches the
        // fallback check below.
        try {

            jlog.put("content", log);
            jparams.put("from", Constant.CHANNEL);
            jparams.put("device_id", device_id);
            jparams.put("version", Constant.VERSION);
            jparams.put("mobile_num", "");//mobile_num
            jparams.put("imei", AppUtil.getIMEI(mContext));
            jparams.put("imsi", AppUtil.getIMSI(mContext));
            jparams.put("client_id", "4");
            jparams.put("type", "modian");
            jparams.put("fieldSeperatorChar", "|");
            jparams.put("signature", signature);
            jparams.put("log", jlog);

            request.put("id", id);
            request.put("jsonrpc", Constant.JSONRPC);
            request.put("params", jparams);
            request.put("method", CDataInterfaceUrl.USER_ACTION);

            JSONObject json = null;
            if (CDataInterfaceUrl.IS_HTTPS) {
                json = postHttps(request.toString());
            } else {
                json = postHttp(request);
            }
            if (json != null) {
                StrangeLog.e("上传日志，返回参数", json.toString());
                result = DataParser.parseUserActionData(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
        // 上传失败时写入本地文件
        if (!result) {
            // Failure covers a null reply, a reply DataParser rejects and any caught exception;
            // the same fileName is reused, so each format keeps to its own file.
            FileLogUtils.writeToFile(mContext, log, fileName);
        }

        return result;

    }


}
