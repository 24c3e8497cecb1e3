/*
 * Sends user labels for phone numbers to the JSON-RPC server. markNumber submits a label,
 * cancelMark removes one, and queryNetMark fetches the existing label for a number. Each method
 * builds an envelope with client id, channel, SDK version, IMEI, device id and the coordinates
 * stored in the StrangeCallsSdkSetting created in the constructor. It posts over HTTPS or HTTP as
 * CDataInterfaceUrl.IS_HTTPS decides and parses the reply with DataParser. markNumber and
 * cancelMark normalize the number before sending, queryNetMark sends it unchanged, and failed
 * requests give false or null.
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
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import org.json.JSONException;
import org.json.JSONObject;

/** 提交标注 到服务器*/
public class MarkNumberController {

    public static final int NO_CACHE = 0;
    public static final int HAVE_CACHE = 1;
    private Context mContext;
    /**
     * Created once in the constructor and shared by all three request methods; longitude and
     * latitude are read from it again on every call.
     */
    private StrangeCallsSdkSetting setting;

    public MarkNumberController(Context context) {
        mContext = context;
        setting = new StrangeCallsSdkSetting(mContext);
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

    /**标记号码
     * 
     * @param phone
     *            （手机号码）
     * @param mark
     *            （标记）
     */
	public boolean markNumber(String phone, String mark) {
		JSONObject jsonHead = new JSONObject();
		try {
            // 去除空格,+86,-
			String number = phone.replaceAll("(^(\\+)?86)|\\s|-", "");
			String methodName = CDataInterfaceUrl.MARK_NUMBER;
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("client_id", Constant.CLIENT_ID);
			jsonParams.put("from", Constant.CHANNEL);
			jsonParams.put("version", Constant.VERSION);
			jsonParams.put("phone", number);
			jsonParams.put("mark", mark);
			// phoneNum is always sent as an empty string.
			jsonParams.put("phoneNum", "");
			jsonParams.put("imei", AppUtil.getIMEI(mContext));
			jsonParams.put("longitude", setting.getString("longitude"));
			jsonParams.put("latitude", setting.getString("latitude"));
			jsonParams.put("device_id", AppUtil.getAndSaveDevice_id(mContext));
			jsonHead.put("id", String.valueOf(System.currentTimeMillis()));
			jsonHead.put("jsonrpc", Constant.JSONRPC);
			jsonHead.put("params", jsonParams);
			jsonHead.put("method", methodName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        JSONObject jsonResult = null;
        if (CDataInterfaceUrl.IS_HTTPS) {
            jsonResult = postHttps(jsonHead.toString());
        } else {
            jsonResult = postHttp(jsonHead);
        }

        // Returns false when the request or the reply parsing failed, the same result as a
        // rejected mark.
        if (jsonResult != null) {
            return DataParser.parseMarkNumber(jsonResult);
        } else {
            return false;
        }
	}

    /**取消标注
     * 
     * @param phone
     *            号码
     */
	public boolean cancelMark(String phone) {
		// A failure while building the envelope is only printed; the partly filled request is
		// still sent below.
		JSONObject jsonHead = new JSONObject();
		try {
            String methodName = CDataInterfaceUrl.CANCEL_MARK;
            JSONObject jsonParams = new JSONObject();
			jsonParams.put("client_id", Constant.CLIENT_ID);
			jsonParams.put("from", Constant.CHANNEL);
			jsonParams.put("phoneNum", "");
			jsonParams.put("imei", AppUtil.getIMEI(mContext));
			jsonParams.put("version", Constant.VERSION);
			jsonParams.put("longitude", setting.getString("longitude"));
			jsonParams.put("latitude", setting.getString("latitude"));
			// The phone gets the same +86, space and hyphen stripping that
			// markNumber applies.
			jsonParams.put("phone", phone.replaceAll("(^(\\+)?86)|\\s|-", ""));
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
        // Returns false when the request or the reply parsing failed.
        if (jsonResult != null) {
            return DataParser.parseCancelMarkData(jsonResult);
        } else {
            return false;
        }
	}
	
	/**网络标记加载数据
	 * @param phone 要查询的网络号码
	 */
	public MarkNumber queryNetMark(String phone, int type, String iNumber) {
		JSONObject jsonHead = new JSONObject();
		try {
			String methodName = CDataInterfaceUrl.QUERY_MARK;
			JSONObject jsonParams = new JSONObject();
			// A null iNumber becomes "", because org.json's put with a null value removes the key;
			// this way "source" is always present in the request.
			String source = iNumber;
			if (source == null) {
				source = "";
			}
			jsonParams.put("client_id", Constant.CLIENT_ID);
			jsonParams.put("from", Constant.CHANNEL);
			jsonParams.put("version", Constant.VERSION);
			// Sent as given, without the +86, space and hyphen stripping that markNumber applies.
			jsonParams.put("phone", phone);
			jsonParams.put("phoneNum", "");
			jsonParams.put("imei", AppUtil.getIMEI(mContext));
			jsonParams.put("longitude", setting.getString("longitude"));
			jsonParams.put("latitude", setting.getString("latitude"));
			// Sent as a JSON number, not a string.
			jsonParams.put("type", type);
			jsonParams.put("source", source);
			jsonParams.put("device_id", AppUtil.getAndSaveDevice_id(mContext));
			jsonHead.put("id", String.valueOf(System.currentTimeMillis()));
			jsonHead.put("jsonrpc", Constant.JSONRPC);
			jsonHead.put("params", jsonParams);
			jsonHead.put("method", methodName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        JSONObject jsonResult = null;
        if (CDataInterfaceUrl.IS_HTTPS) {
            jsonResult = postHttps(jsonHead.toString());
        } else {
            jsonResult = postHttp(jsonHead);
        }
        // Returns null when the request or the reply parsing failed, so callers must check for
        // null.
        if (jsonResult != null) {
            return DataParser.parseNetMarkData(jsonResult);
        } else {
            return null;
        }
    }
	
}
