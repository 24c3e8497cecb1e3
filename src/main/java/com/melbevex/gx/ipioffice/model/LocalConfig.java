/*
 * Gathers string constants used as names for settings, such as login state, message server
 * address, data versions and custom field labels, plus four boolean flag values; the class has no
 * methods. Code that writes a setting and code that reads it must use the same constant, since the
 * string is the only link between them. Some names look alike but differ: MSGIP is "msgIp" and
 * MSG_IP is "msg_ip", so a value kept under one is not found under the other.
 */
package com.melbevex.gx.ipioffice.model;

public class LocalConfig {

	public final static String DEPTID = "deptId";
	public final static String USERID = "userId";
	public final static String SAVAPWD_BOOLEAN = "savePwd";
	public final static String AUTOSYNC_BOOLEAN = "autoSync";
	public final static String FIRSTUSED_BOOLEAN = "firstUsed";
	public final static String CONTACT_ID_STRING = "contactId";
	public final static String MOBILE_STRING = "mobile";
	public final static String PASSWORD_STRING = "password";
	public final static String VERSIONNAME_STRING = "versionName";
	public final static String ENTERPRISEID = "enterpriseID";
	public final static String MORE_ENT_BOOLEAN = "moreEnt";
	public final static String SEARCH_TYPE = "searchtype";
	
	public final static String SHOW_BACKGROUND_DIALOG = "showBackgroundDialog";

	public final static String MIR_ENCODE_LC = "mir_encode_lc";
	public final static String MSGIP = "msgIp";
	public final static String MSGPORT = "msgPort";
	public final static String MSGTOKEN = "msgToken";
	
	/** 最近一次获取公告的ID */
	public final static String LAST_NOTIFY_ID = "lastNoticeId";
	
	/** ENT_NOTIFY_TIME = "notifytime" */
	public final static String ENT_NOTIFY_TIME = "notifytime";

	// 服务器验证参数
	public final static String ACCESS_TOKEN = "access_token";
	/**
	 * AUTO and FIRSTUSED are both true, and UNAUTO and UNFIRSTUSED are both false, so the values
	 * are interchangeable and only the name tells which setting each is meant for.
	 */
	public final static boolean AUTO = true;
	public final static boolean UNAUTO = false;
	public final static boolean FIRSTUSED = true;
	public final static boolean UNFIRSTUSED = false;
	
	/** DATA_PER_CONTACT_VERSION = "perContactDataVersion"  个人联系人版本号标识符*/
	public final static String DATA_PER_BACKUPS_VERSION="perBackupsVersion";
	public final static String DATA_PER_CONTACT_VERSION="perContactDataVersion";
	public final static String DATA_PER_GROUP_VERSION="perGroupDataVersion";
	public final static String DATA_ENT_CONTACT_VERSION="entContactDataVersion";
	public final static String DATA_ENT_DEPT_VERSION="entDeptDataVersion";
	
	public final static String LAST_ANALYSE_DATE="lastAnalyseDate";
	public final static String LAST_GET_CATEGORY_DATE = "lastGetCategoryDate";
	
	public final static String  ISUPDATEDEPT="isUpdateDept";
	
	/** ENT_CODE = "entCode" */
	public final static String ENT_CODE = "entCode";
	/** 企业logo存放路径 */
	public final static String ENT_LOGO_PAHT = "logoPath";
	/** 企业名称 */
	public final static String ENT_NAME = "entName";
	
	/**
	 * 联系人排序规则
	 */
	public final static String SORT_ME = "sortme";
	public final static String MSG_IP = "msg_ip";
	public final static String MSG_PORT = "msg_port";
	/**
	 * Default values paired with MSG_IP and MSG_PORT. Both are held as strings, so the port must
	 * be parsed before it is used as a number.
	 */
	public final static String MSG_IP_DEFAULT = "203.0.113.218";
	public final static String MSG_PORT_DEFAULT = "8080";
	/** 消息声音是否播放*/
	public final static String MSG_SOUND_PLAY_MODE="msgSoundPlayMode";
	
	/** 正常推出 */
	public final static String POSITIVE_EXIT = "positiveExit";
	
	//自定义字段
		public final static String CUSTOM_ARR1 = "arr1";
		public final static String CUSTOM_ARR2 = "arr2";
		public final static String CUSTOM_ARR3 = "arr3";
		public final static String CUSTOM_ARR4 = "arr4";
		public final static String CUSTOM_ARR5 = "arr5";

}
