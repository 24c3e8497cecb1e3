/*
 * Registers the device with the JSON-RPC server. registerGeneral gathers the device id (sent as
 * endpointId), MAC address, IMEI, IMSI, brand and model, adds the channel and SDK version, and
 * posts them over the transport chosen by CDataInterfaceUrl.IS_HTTPS. It returns
 * DataParser.parseRegisterData's verdict on the reply. The send is inside the try block, so a
 * JSONException while building the request skips the request and returns false.
 */
package com.zentezo.strangecallssdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.data.CDataInterfaceUrl;
import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.http.DataParser;
import com.zentezo.strangecallssdk.https.HttpProcess;
import com.zentezo.strangecallssdk.https.HttpsProcess;
import com.zentezo.strangecallssdk.utils.AppUtil;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import org.json.JSONException;
import org.json.JSONObject;

/** 注册 */
public class RegisterController {

    /**
     * Used only to read device identifiers when registerGeneral runs.
     */
    private Context mContext;

    public RegisterController(Context context) {
        mContext = context;
    }

    /**
     * 发送post 请求
     */
    private JSONObject postHttp(JSONObject jsonObject) {
        // Any exception, including a reply that is not a JSON object, is printed and swallowed,
        // leaving null.
        JSONObject json = null;
        try {
            HttpProcess httpProcess = new HttpProcess();
            String strValue = httpProcess.HttpURL("https://sdk-server.example/pim/jsonrpc_api.php", jsonObject.toString());
            json = new JSONObject(strValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * https 请求
     * 使用https协议,调用同步方式请求
     */
    private JSONObject postHttps(String jsonObject) {
        JSONObject json = null;
        try {
            HttpsProcess httpsProcess = new HttpsProcess();
            String strValue = httpsProcess.HttpURL("https://sdk-server.example/pim/jsonrpc_api.php", jsonObject, true);
            // Parsing comes before logging, so a reply that fails to parse is never logged.
            json = new JSONObject(strValue);
            if (!TextUtils.isEmpty(strValue)) {
                StrangeLog.e("返回参数", strValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /* 通用注册 */
    public boolean registerGeneral() {
        JSONObject jsonHead = new JSONObject();
        try {
            // The current time in milliseconds serves as the JSON-RPC request id.
            String id = String.valueOf(System.currentTimeMillis());
            String methodName = CDataInterfaceUrl.USER_GENERAL;
            JSONObject jsonParams = new JSONObject();
            /** endpointId */
            jsonParams.put("endpointId", AppUtil.getAndSaveDevice_id(mContext));
            /** endpointType */
            jsonParams.put("endpointType", "modian");
            /** mac */
            String mac = AppUtil.getLocalMacAddress(mContext);
            // The value from AppUtil is put as it comes; if it were null, org.json's put would
            // leave the key out.
            jsonParams.put("mac", mac);
            /** channelId */
            jsonParams.put("channelId", Constant.CHANNEL);
            /** imei */
            String ime = AppUtil.getIMEI(mContext);
            jsonParams.put("imei", ime);
            /** imsi */
            String imsi = AppUtil.getIMSI(mContext);
            jsonParams.put("imsi", imsi);
            /** producer */
            jsonParams.put("producer", AppUtil.getBrand());
            /** model */
            jsonParams.put("model", AppUtil.getModel());
            /** version */
            jsonParams.put("version", Constant.VERSION);
            /** client_id */
            jsonParams.put("client_id", "4");

            /** head */
            jsonHead.put("id", id);
            jsonHead.put("jsonrpc", Constant.JSONRPC);
            jsonHead.put("params", jsonParams);
            jsonHead.put("method", methodName);
            // Reached only when the whole envelope was built, because the send is inside the try
            // block.
            JSONObject jsonResult = null;
            if (CDataInterfaceUrl.IS_HTTPS) {
                jsonResult = postHttps(jsonHead.toString());
            } else {
                jsonResult = postHttp(jsonHead);
            }
            if (jsonResult != null) {
                // The full reply is logged before parsing, even when parseRegisterData later
                // reports failure.
                StrangeLog.e("registerGeneral返回参数", jsonResult.toString());
                return DataParser.parseRegisterData(jsonResult);
            } else {
                return false;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        // Reached only after a JSONException while building the request.
        return false;
    }
}
