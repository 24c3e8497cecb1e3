/*
 * Turns server JSON replies into SDK beans and success flags. Most methods look for a "result"
 * member; when it is absent they log the code and message of an "error" object. Parsing failures
 * are caught, printed and turned into null, false or an empty value rather than thrown.
 * parseStartUpdate hands each mark entry to parseMarkListData. parseNumbersList builds page beans
 * with nested phone lists and can drop incomplete pages.
 */
package com.zentezo.strangecallssdk.http;

import android.text.TextUtils;
import android.util.Log;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.bean.PhonesBean;
import com.zentezo.strangecallssdk.bean.UpdateCacheBean;
import com.zentezo.strangecallssdk.bean.UsefulNumberBean;
import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

	/**
	 * 解析更新本地库返回的数据
	 * @param jsonObj 返回的json数据
	 * @return UpdateCacheBean
	 */
	public static UpdateCacheBean parseStartUpdate(JSONObject jsonObj) {
		// Returns null when "result" is missing or any exception occurs. Otherwise it returns a
		// bean with versionId and total as strings (empty when absent) and one mList entry per
		// markList element.
		UpdateCacheBean updateCacheBean = null;
		try {
			JSONObject jsonData = jsonObj.optJSONObject("result");
			if (jsonData != null) {
				updateCacheBean = new UpdateCacheBean();
				updateCacheBean.version_id = jsonData.optString("versionId", "");
				updateCacheBean.Total = jsonData.optString("total", "");

				JSONArray array = jsonData.optJSONArray("markList");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						// Each element is read as a string and reparsed; an empty or unparsable
						// element yields null, and that null is still added to mList.
						MarkNumber _MarkNumber = parseMarkListData(array.getString(i));
						updateCacheBean.mList.add(_MarkNumber);
					}
				}
			} else {
				JSONObject jsonError = jsonObj.optJSONObject("error");
				if (jsonError != null) {
					String errorCode = jsonError.optString("code", "");
					String errorMessage = jsonError.optString("message", "");
					StrangeLog.e("DataParser", "解析更新本地库数据失败：错误码-" + errorCode + "错误信息-" + errorMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			updateCacheBean = null;
		}
		return updateCacheBean;
	}

	/**
	 * 解析json中的标记
	 * @param markStr
	 * @return
	 */
	private static MarkNumber parseMarkListData(String markStr) {
		// Builds a network mark from one JSON object string; for example
		// {"phone":"123","markNum":5} gives number "123", markTotal 5, empty mark and source, and
		// an empty logo. Missing fields become "" or 0.
		MarkNumber markNumber = null;
		if (!TextUtils.isEmpty(markStr)) {
			try {
				JSONObject json = new JSONObject(markStr);
				String phone = json.optString("phone", "");
				String mark = json.optString("mark", "");
				String source = json.optString("source", "");
				int markNum = json.optInt("markNum", 0);
				markNumber = new MarkNumber();
				markNumber.number = phone;
				markNumber.markContent = mark;
				markNumber.markSource = source;
				markNumber.markTotal = markNum;
				// List entries are always typed as network marks with no logo, unlike
				// parseNetMarkData, which checks source and reads logo.
				markNumber.type = MarkNumber.NET_MARK;
				markNumber.logo = "";
			} catch (JSONException e) {
				markNumber = null;
				e.printStackTrace();
			}
		}
		return markNumber;
	}

	/**
	 * 解析标记号码返回的数据
	 * @param jsonObj 返回的json数据
	 * @return boolean
	 */
	public static boolean parseMarkNumber(JSONObject jsonObj) {
		boolean isMarkSuccess = false;
		try {
			// Here "result" is a plain integer, not an object. 1 means success. A missing or
			// non-numeric value defaults to -1 and the error object is logged. Any other value
			// returns false without logging.
			int isFail = jsonObj.optInt("result", -1);
			switch (isFail) {
				case 1:
					isMarkSuccess = true;
					break;
				case -1:
					JSONObject jsonError = jsonObj.optJSONObject("error");
					if (jsonError != null) {
						String errorCode = jsonError.optString("code", "");
						String errorMessage = jsonError.optString("message", "");
						StrangeLog.e("DataParser", "标记号码失败：错误码-" + errorCode + "错误信息-" + errorMessage);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMarkSuccess;
	}

	/**
	 * 解析取消标记返回的数据
	 * @param jsonObj 返回的json数据
	 * @return boolean
	 */
	public static boolean parseCancelMarkData(JSONObject jsonObj) {
		boolean isCanelMarkSuccess = false;
		try {
			// Unlike parseMarkNumber, the flag sits one level down, in result.result; only the
			// integer 1 counts as success.
			JSONObject jsonData = jsonObj.optJSONObject("result");
			if (jsonData != null) {
				int result = jsonData.optInt("result", -1);
				if (result == 1) {
					isCanelMarkSuccess = true;
				}
			} else {
				JSONObject jsonError = jsonObj.optJSONObject("error");
				if (jsonError != null) {
					String errorCode = jsonError.optString("code", "");
					String errorMessage = jsonError.optString("message", "");
					StrangeLog.e("DataParser", "检查是否需要更新失败：错误码-" + errorCode + "错误信息-" + errorMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCanelMarkSuccess;
	}

	/**
	 * 解析检查是否需要更新本地库返回的数据
	 * @param jsonObj 返回的json数据
	 * @return boolean
	 */
	public static boolean parseIsNeedUpdate(JSONObject jsonObj) {
		boolean isNeedUpdate = false;
		try {
			JSONObject jsonData = jsonObj.optJSONObject("result");
			if (jsonData != null) {
				// isNeedUpdate is compared as a string, and a numeric 1 also reads as "1". "0"
				// logs that there is nothing to update; any other value returns false silently.
				String data = jsonData.optString("isNeedUpdate", "");
				if ("1".equals(data)) {
					isNeedUpdate = true;
				} else if ("0".equals(data)) {
					StrangeLog.e("DataParser", "无离线包可更新");
				}
			} else {
				JSONObject jsonError = jsonObj.optJSONObject("error");
				if (jsonError != null) {
					String errorCode = jsonError.optString("code", "");
					String errorMessage = jsonError.optString("message", "");
					StrangeLog.e("DataParser", "检查是否需要更新失败：错误码-" + errorCode + "错误信息-" + errorMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNeedUpdate;
	}

	/**
	 * 解析查询云端标记
	 * @param jsonObj 返回的json数据
	 * @return MarkNumber
	 */
	public static MarkNumber parseNetMarkData(JSONObject jsonObj) {
		// Returns null when "result" is absent or parsing throws; missing fields inside result
		// become "" or 0.
		MarkNumber markNumber = null;
		try {
			JSONObject jsonData = jsonObj.optJSONObject("result");
			if (jsonData != null) {
				String phone = jsonData.optString("phone", "");
				String mark = jsonData.optString("mark", "");
				String source = jsonData.optString("source", "");
				int markNum = jsonData.optInt("markNum", 0);
				String logo = jsonData.optString("logo", "");
				markNumber = new MarkNumber();
				markNumber.number = phone;
				markNumber.markContent = mark;
				markNumber.markSource = source;
				markNumber.markTotal = markNum;
				markNumber.logo = logo;
				// Only a source equal to MarkNumber.SOURCE_CLIENT is typed as a user mark; every
				// other source, including an empty one, is a network mark.
				if (source.equals(MarkNumber.SOURCE_CLIENT)) {// 用户标记 
					markNumber.type = MarkNumber.USER_MARK;
				} else {
					markNumber.type = MarkNumber.NET_MARK;
				}
			} else {
				JSONObject jsonError = jsonObj.optJSONObject("error");
				if (jsonError != null) {
					String errorCode = jsonError.optString("code", "");
					String errorMessage = jsonError.optString("message", "");
					StrangeLog.e("DataParser", "查询云端标记失败：错误码-" + errorCode + "错误信息-" + errorMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			markNumber = null;
		}
		return markNumber;
	}

	/**
	 * 解析注册返回的数据
	 * @param jsonObj
	 * @return 是否注册成功
	 */
	public static boolean parseRegisterData(JSONObject jsonObj) {
		// Null input returns false. A non-empty result other than "1" also returns false, and the
		// error object is logged only when result is empty or missing.
		boolean isRegisterSuccess = false;
		if (jsonObj != null) {
			String result = jsonObj.optString("result", "");
			if (!TextUtils.isEmpty(result)) {
				if ("1".equals(result)) {
					isRegisterSuccess = true;
				}
			} else {
				JSONObject json = jsonObj.optJSONObject("error");
				if (json != null) {
					StrangeLog.e("parseRegisterData", json.toString());
				}
			}
		}
		return isRegisterSuccess;
	}

	/**
	 * Follows the same rule as parseRegisterData: true only when result reads "1", and the error
	 * object is logged only when result is empty or missing.
	 */
	public static boolean parseUserActionData(JSONObject jsonObj) {
		boolean isShareIntoLocalSuccse = false;
		if (jsonObj != null) {
			String result = jsonObj.optString("result", "");
			if (!TextUtils.isEmpty(result)) {
				if ("1".equals(result)) {
					isShareIntoLocalSuccse = true;
				}
			} else {
				JSONObject json = jsonObj.optJSONObject("error");
				if (json != null) {
					StrangeLog.e("parseUserActionData", json.toString());
				}
			}
		}
		return isShareIntoLocalSuccse;
	}

	/**
	 * 解析服务端返回的号码数据
	 * @param skip 是否跳过非法数据的解析
	 * @param jsonObj 返回的json数据
	 */
	public static List<UsefulNumberBean> parseNumbersList(JSONObject jsonObj, boolean skip) {
		// Only JSONException is caught. A missing result or pages member, or a page that is not an
		// object, makes the whole call return null instead of a partial list. An empty pages array
		// returns an empty list.
		List<UsefulNumberBean> numberList = new ArrayList<UsefulNumberBean>();
		try {
			JSONObject resultJson = jsonObj.getJSONObject("result");

			if (!resultJson.isNull("totalCount")) {
				int totalCount = resultJson.getInt("totalCount");
				if (Constant.IS_DEBUG) {
					Log.i("parseNumbersList", "totalCount:" + totalCount);
				}
			}
			JSONArray contentArray = resultJson.getJSONArray("pages");
			int len = contentArray.length();
			// Marks the current page as incomplete. It is set when the page has no numbers, has an
			// empty numbers array, or has a phone without a non-empty number. It is cleared only
			// after an invalid page is skipped.
			boolean isInvalidData = false;
			for (int i = 0; i < len; i++) {
				UsefulNumberBean bean = new UsefulNumberBean();
				JSONObject temp = contentArray.getJSONObject(i);

				if (!temp.isNull("pageId")) {
					String pageId = temp.getString("pageId");
					bean.setPageId(pageId);
				}
				if (!temp.isNull("catalogIds")) {// catalogIds字段有可能没有值
					String catalogIds = temp.getString("catalogIds");
					catalogIds = catalogIds.trim();
					if (catalogIds.length() >= 2) {
						// Strips the outer brackets of the array's text; for example ["3","7"]
						// becomes "3","7", quotes are then removed and the split gives {"3","7"}.
						// An empty array "[]" gives {""}.
						catalogIds = catalogIds.substring(1, catalogIds.length() - 1);
					}
					catalogIds = catalogIds.replaceAll("\"", "");
					bean.setCatalogIds(catalogIds.split(","));
				}
				if (!temp.isNull("name")) {
					String name = temp.getString("name");
					bean.setName(name);
				}
				if (!temp.isNull("numbers")) {
					JSONArray pageNumbersArray = temp.getJSONArray("numbers");
					ArrayList<PhonesBean> phones = new ArrayList<PhonesBean>();
					int pageNumercount = pageNumbersArray.length();
					if (pageNumercount > 0) {// 子号码有可能为空，这些数据是不要的
						for (int j = 0; j < pageNumercount; j++) {
							PhonesBean phone = new PhonesBean();
							JSONObject jo = pageNumbersArray.getJSONObject(j);
							if (!jo.isNull("number")) {
								String number = jo.getString("number");// 如果子号码的号码字段为空了。则这个数据不要。继续执行数据的解析仍旧显示在列表上显然会造成再拨该号码时出现无号可拨的尴尬
								if (TextUtils.isEmpty(number)) {
									isInvalidData = true;
								} else {
									phone.setPhone(number);
								}
							} else {
								isInvalidData = true;
							}
							if (!jo.isNull("desc")) {
								String desc = jo.getString("desc");
								phone.setDesc(desc);
							}
							if (!jo.isNull("sourse")) {
								String sourse = jo.getString("sourse");
								phone.setSourse(sourse);
							}
							if (!jo.isNull("type")) {
								String type = jo.getString("type");
								phone.setType(type);
							}
							if (!jo.isNull("ranking")) {
								String ranking = jo.getString("ranking");
								phone.setRanking(ranking);
							}
							if (!jo.isNull("tag")) {
								String tag = jo.getString("tag");
								phone.setTag(tag);
							}
							// A phone is added even when its number was missing; whether the page
							// is kept is decided later by skip.
							phones.add(phone);
						}
						bean.setPhones(phones);
					} else {
						isInvalidData = true;
					}
				} else {
					isInvalidData = true;
				}
				if (!temp.isNull("logo")) {
					String logo = temp.getString("logo");
					bean.setLogo(logo);
				}
				if (!temp.isNull("banner")) {
					String banner = temp.getString("banner");
					bean.setBanner(banner);
				}
				if (!temp.isNull("address")) {
					String address = temp.getString("address");
					bean.setAddress(address);
				}
				if (!temp.isNull("website")) {
					String website = temp.getString("website");
					bean.setWebsite(website);
				}
				if (!temp.isNull("weibo")) {
					String weibo = temp.getString("weibo");
					bean.setWeibo(weibo);
				}
				if (!temp.isNull("link")) {
					JSONObject _link = temp.getJSONObject("link");
					// type is read with getString, so a link object without type throws and ends
					// the whole parse with null.
					String type = _link.getString("type");
					bean.setType(type);
					if (!_link.isNull("path")) {
						String path = _link.getString("path");
						bean.setPath(path);
					}
					if (!_link.isNull("data")) {
						String data = _link.getString("data");
						bean.setData(data);
					}
				}
				if (!temp.isNull("dataFrom")) {
					String dataFrom = temp.getString("dataFrom");
					bean.setDataFrom(dataFrom.trim());
				}
				if (!temp.isNull("distance")) {
					String distance = temp.getString("distance");
					bean.setDistance(distance.trim());
				}
				if (!temp.isNull("telephone")) {
					String telephone = temp.getString("telephone");
					bean.setTelephone(telephone.trim());
				}
				//过滤掉珠海移动
				if (skip && isInvalidData) {
					// Reached only with skip true and an invalid page: the page is dropped and the
					// flag is reset so the next page starts clean.
					isInvalidData = false;
				} else {
					// With skip false, or for a valid page, the page is kept unless its name
					// exactly equals this fixed string. With skip false the flag may stay set, but
					// it no longer changes the outcome.
					if(!"珠海移动".equals(bean.getName())){
						numberList.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			if (Constant.IS_DEBUG) {
				Log.i("parseNumbersList", "numbers parse fail:" + e);
			}
			e.printStackTrace();
			// Discards any pages already parsed, so callers get null rather than a partial list.
			numberList = null;
		}
		return numberList;
	}
}
