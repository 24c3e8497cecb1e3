/*
 * Holds the server endpoints and the JSON-RPC method names sent in each request's method field,
 * such as USER_ACTION, which UserActionController sends.
 */
package com.zentezo.strangecallssdk.data;

public class CDataInterfaceUrl {
	public final static String BASE_URL = "https://a.service.example/pim/jsonrpc_api.php";
	public final static String BASE_URL_PLUS_ONE = "https://a1.service.example/pim/jsonrpc_api.php";
	public final static String USER_BASE_URL = "http://a.service.example/pim/jsonrpc_api.php";
	/**
	 * Not final, so it can be changed at run time; UserActionController reads it on each send, and
	 * true selects HttpsProcess.
	 */
	public static boolean IS_HTTPS = true;

	/**
	 * 标注号码URI
	 */
	public static String MARK_NUMBER = "phonemark/sdk/updateNumberMark";
	/**
	 * 标注查询URI
	 */
	public static String QUERY_MARK = "phonemark/sdk/getNumberMark";

	//是否需要更新
	public static String ISNEEDUPDATE = "phonemark/sdk/isNeedUpdate";
	//获取更新数据
	public static String UPDATECACHE = "phonemark/sdk/updateCache";
	//取消标注
	public static String CANCEL_MARK = "phonemark/sdk/cancelNumberMark";
	//常用号码的接口
	public static String USEFUL_NUMBER = "yellowpage/index";

	//用户行为数据
	public static String USER_ACTION = "log/sendbilog";
	public static String USER_REGISTER = "device/reg";
	public static String USER_GENERAL = "device/general/reg";
}
