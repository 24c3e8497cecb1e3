/*
 * Fetches the list of common service numbers from the JSON-RPC server and turns the reply into
 * UsefulNumberBean objects through DataParser.parseNumbersList. Every request parameter is a fixed
 * literal except the device id. The request always goes through plain postHttp, whatever
 * CDataInterfaceUrl.IS_HTTPS says. The result is null whenever building the request, the request
 * itself or the reply parsing fails.
 */
package com.zentezo.strangecallssdk.controller;

import android.content.Context;
import android.util.Log;

import com.zentezo.strangecallssdk.bean.UsefulNumberBean;
import com.zentezo.strangecallssdk.data.CDataInterfaceUrl;
import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.http.DataParser;
import com.zentezo.strangecallssdk.https.HttpProcess;
import com.zentezo.strangecallssdk.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 获取常用号码 */
public class UsefulNumberController {

    private Context mContext;

    public UsefulNumberController(Context context) {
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
	
	/* 获取常用号码 */
	public List<UsefulNumberBean> getUsefulNumber() {
        List<UsefulNumberBean> list = null;
        JSONObject jsonHead = new JSONObject();
        ArrayList<UsefulNumberBean> poiDatas = new ArrayList<UsefulNumberBean>();
        try {
            JSONObject jsonParams = new JSONObject();
            /** client_id */
            jsonParams.put("client_id", "4");
            /** from */
            jsonParams.put("from", "mcontact_hy_htxl_sdk_android");
            /** version */
            jsonParams.put("version", "1.0.7");
			/** loadType */
            jsonParams.put("loadType", "1");
			/** device_id */
            jsonParams.put("device_id", AppUtil.getAndSaveDevice_id(mContext));
            // Fixed values, so every call sends the same provinceId and cityId whatever the stored
            // location is.
            jsonParams.put("provinceId", "200");
            jsonParams.put("cityId", "1131");
			/** head */
            jsonHead.put("id", String.valueOf(System.currentTimeMillis()));
            jsonHead.put("jsonrpc", Constant.JSONRPC);
            jsonHead.put("params", jsonParams);
            jsonHead.put("method", CDataInterfaceUrl.USEFUL_NUMBER);
            // Always posts through HttpProcess; this controller never checks
            // CDataInterfaceUrl.IS_HTTPS.
            JSONObject jsonResult = postHttp(jsonHead);
            if (jsonResult != null) {
                // Request and reply are logged only when Constant.IS_DEBUG is set.
                if (Constant.IS_DEBUG) {
                    Log.i("常用号码请求参数：", jsonHead.toString());
                    Log.i("常用号码：", jsonResult.toString());
                }
                list = DataParser.parseNumbersList(jsonResult, true);
                return list;
            } else {
                return list;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // Reached only after a JSONException, in which case list is still null.
        return list;
    }
}
