/*
 * Asks the JSON-RPC server whether the offline data version stored in settings is out of date, and
 * fetches the update payload. Both public methods build the same params block: client id, stored
 * offLine_version, channel, IMEI, stored coordinates, SDK version and device id. Only the RPC
 * method name differs between them. Each sends the request synchronously over the transport chosen
 * by CDataInterfaceUrl.IS_HTTPS and hands the JSON reply to DataParser. Any network or parse
 * failure makes the post helpers return null, and the public methods turn that into false or null.
 */
package com.zentezo.strangecallssdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.UpdateCacheBean;
import com.zentezo.strangecallssdk.data.CDataInterfaceUrl;
import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.http.DataParser;
import com.zentezo.strangecallssdk.https.HttpProcess;
import com.zentezo.strangecallssdk.https.HttpsProcess;
import com.zentezo.strangecallssdk.utils.AppUtil;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import org.json.JSONException;
import org.json.JSONObject;

/** 判断是否需要更新数据 */
public class CheckNeedUpdateController {
	/**
	 * Used to read settings and device identifiers on each call.
	 */
	private Context mContext;

	public CheckNeedUpdateController(Context context) {
		mContext = context;
	}

    /**
     * 发送post 请求
     */
    private JSONObject postHttp(JSONObject jsonObject) {
        // Any exception, including a reply that is not a JSON object, is printed and swallowed, so
        // callers see null instead of an exception.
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
            // The reply is parsed before it is logged, so a reply that fails to parse is never
            // logged.
            json = new JSONObject(strValue);
            if (!TextUtils.isEmpty(strValue)) {
                StrangeLog.e("返回参数", strValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
	 * 判断是否需要更新
	 * 
	 * */
	public boolean checkNeetUpdate() {
		JSONObject jsonHead = new JSONObject();
		// Assigned inside the try block, so a failure while building the request leaves it unused.
		StrangeCallsSdkSetting setting = null;
		try {
			String methodName = CDataInterfaceUrl.ISNEEDUPDATE;
			setting = new StrangeCallsSdkSetting(mContext);
			// Sent as version_id, so the server's answer depends on the version last stored under
			// this settings key.
			String offLine_version = setting.getString("offLine_version");
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("client_id", Constant.CLIENT_ID);
			jsonParams.put("version_id", offLine_version);
			jsonParams.put("from", Constant.CHANNEL);
			jsonParams.put("phoneNum", "");
			jsonParams.put("imei", AppUtil.getIMEI(mContext));
			jsonParams.put("longitude", setting.getString("longitude"));
			jsonParams.put("latitude", setting.getString("latitude"));
			jsonParams.put("version", Constant.VERSION);
			jsonParams.put("device_id",
					AppUtil.getAndSaveDevice_id(mContext));
			// The current time in milliseconds serves as the JSON-RPC request id.
			jsonHead.put("id", String.valueOf(System.currentTimeMillis()));
			jsonHead.put("jsonrpc", Constant.JSONRPC);
			jsonHead.put("params", jsonParams);
			jsonHead.put("method", methodName);
		} catch (JSONException je) {
			je.printStackTrace();
		}
        JSONObject jsonResult = null;
        // Both transports post to the same URL; the flag only picks the client class.
        if (CDataInterfaceUrl.IS_HTTPS) {
            jsonResult = postHttps(jsonHead.toString());
        } else {
            jsonResult = postHttp(jsonHead);
        }
		// A failed request counts as "no update needed": the method returns false.
		if (jsonResult != null) {
			return DataParser.parseIsNeedUpdate(jsonResult);
		} else {
			return false;
		}
	}
	
	/**
	 * 开始更新数据
	 * */
	public UpdateCacheBean startUpdateLocalData() {
		StrangeCallsSdkSetting setting = null;
		JSONObject jsonHead = new JSONObject();
		// Unlike in checkNeetUpdate, settings are read outside the try block, before any JSON is
		// built.
		setting = new StrangeCallsSdkSetting(mContext);
		String offLine_version = setting.getString("offLine_version");
		try {
			String methodName = CDataInterfaceUrl.UPDATECACHE;
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("client_id", Constant.CLIENT_ID);
			jsonParams.put("version_id", offLine_version);
			jsonParams.put("from", Constant.CHANNEL);
			jsonParams.put("phoneNum", "");
			jsonParams.put("imei", AppUtil.getIMEI(mContext));
			jsonParams.put("longitude", setting.getString("longitude"));
			jsonParams.put("latitude", setting.getString("latitude"));
			jsonParams.put("version", Constant.VERSION);
			jsonParams.put("device_id", AppUtil.getAndSaveDevice_id(mContext));
			jsonHead.put("id", String.valueOf(System.currentTimeMillis()));
			jsonHead.put("jsonrpc", Constant.JSONRPC);
			jsonHead.put("params", jsonParams);
			jsonHead.put("method", methodName);
		} catch (JSONException je) {
			je.printStackTrace();
		}
        JSONObject jsonResult = null;
        if (CDataInterfaceUrl.IS_HTTPS) {
            jsonResult = postHttps(jsonHead.toString());
        } else {
            jsonResult = postHttp(jsonHead);
        }
		// Callers must handle null, which means the request or the reply parsing failed.
		if (jsonResult != null) {
			return DataParser.parseStartUpdate(jsonResult);
		} else {
			return null;
		}
	}	
}
