/*
 * Shared protocol constants: the protocol number and version, the 16-byte base header length, sort
 * orders, response codes, transfer status strings, operation and file type codes, maximum field
 * lengths, client and encoding codes, and a fixed encryption factor. MessageHeader.writeObject
 * allocates the base length for the header, and Message adds the base length to each body length.
 * MessageBody and MessageHeader implement this interface, so their subclasses use these names
 * unqualified. Message.writeObject(int) reads encoding directly.
 */
package com.melbevex.txl.protocol.message;

/**
 * 消息类型常量定义。
 * 
 * 
 */
public interface MessageConstant {

	/**
	 * 数据包版本号
	 */
	public final static int VERSION = 8;

	/**
	 * 数据包协议号
	 */
	public final static short PROTOCOL_ID = (short) 0xA314;
	/**
	 * 排序方式
	 */
	public final static int TIME_DESC = 0;
	public final static int NAME_DESC = 1;
	/**
	 * 基本消息长度 = 协议号（2）+ 命令号（2）+ 消息长度（4）+流水号（4）+扩展字段（2）+压缩标志（2）
	 */
	public final static int BASEMESSAGE_LENGTH = 16;
	/**
	 * 文件基本消息长度
	 */
	public final static int FILE_BASEMESSAGE_LENGTH = 12;

	/** 响应消息 **/
	/**
	 * 基本响应消息长度
	 */
	public final static int RSPMESSAGE_LENGTH = 16;

	/**
	 * These are response result codes. 0 is the only success value. The codes are not declared in
	 * numeric order: 4 appears before 3.
	 */
	public final static short SUCC_RESPONSE_OK = 0;
	public final static short FAIL_RESPONSE = 1;
	public final static short FILE_NAME_SAME = 2;
	public final static short FILE_NO_POWER = 4;
	public final static short FILE_NOT_EXIST = 3;
	/**
	 * 上传/下载状态
	 */

	// 上载成功//下载成功
	public final static String UPLOAD_FINISH = "1";
	// 上传中//下载中
	public final static String UPLOAD_ING = "2";
	// 上传暂停//下载暂停
	public final static String UPLOAD_BREAK = "3";
	// 上传失败//下载失败
	public final static String UPLOAD_ERROR = "4";
	// 上传等待//下载等待
	public final static String UPLOAD_WAIT = "0";

	// 文件地址最大长度
	public final static int FILE_URL_LEN = 500;
	// 客户端文件地址最大长度
	public final static int CLIENT_FILE_URL_LEN = 250;

	/**
	 * 操作类型
	 */
	public static final byte UTYPE_NEW = 0;
	/**
	 * Together with UTYPE_NEW, these form the single-byte codes 0, 1 and 2 for the three operation
	 * types.
	 */
	public static final byte UTYPE_MODIFY = 1;
	public static final byte UTYPE_DELETE = 2;

	/**
	 * 文件传输/共享
	 */
	// 文件类型
	public static final int MY_FILE = 0;
	// 文件夹类型
	public static final int MY_FOLDER = 1;

	// 文件公共/私有
	// 公共
	public static final int MY_SHARE = 1;
	// 私有（个人）
	public static final int MY_PRIVATE = 0;

	/**
	 * 字符串结束符
	 */
	public static final byte ENDCHAR = 0;
	/**
	 * 字符编码
	 */
	public static final String encoding = "GBK";

	/**
	 * 通用字段长度
	 */
	public final static int LEN_TOKEN = 40;
	/**
	 * MessageBody.getMsgLeng counts GBK bytes. Measured that way, LEN_NAME of 10 holds five
	 * Chinese characters or ten ASCII ones.
	 */
	public final static int LEN_ENTCODE = 255;
	public final static int LEN_PHONE = 16;
	public final static int LEN_FIXED_VCODE = 6;
	public final static int LEN_FIXED_PASSWORD = 16;
	public final static int LEN_FIXED_PASSWORDMD5 = 16;
	public final static int LEN_USER_MD5PASSWORD = 32;
	public final static int LEN_MOBILE_MODEL = 1000;
	public final static int LEN_PHONE_TYPE = 30;
	public final static int LEN_PHONE_VERSION = 30;
	public final static int LEN_ENTNAME = 255;
	public final static int LEN_ENTATTR = 1500;
	public final static int LEN_NAME = 10;
	public final static int LEN_DEPT_NAME = 40;
	public final static int LEN_FULL_DEPT_NAME = 300;
	public final static int LEN_POSITION = 40;
	public final static int LEN_PY_200 = 200;
	public final static int LEN_EMAIL = 40;
	/**
	 * Defined from LEN_PHONE, so it is 16 and follows any change to LEN_PHONE.
	 */
	public final static int LEN_UNFIXED_MOBILE = LEN_PHONE;
	public final static int LEN_FONT_COLOR = 60;
	public final static int LEN_SUBMITTIME = 14;
	public static final int LEN_SPACE = 46;
	public static final int LEN_SUGGENSTION = 1000;
	public static final int LEN_DOWNURL = 250;
	public static final int LEN_SKIN_NAME = 50;
	public static final int LEN_SKIN_URL = 200;
	public static final int LEN_SKIN_FILE_NAME = 200;

	public static final int LEN_ENT_fax = 50;
	public static final int LEN_ENT_feixin = 50;
	public static final int LEN_ENT_msn = 50;
	/**
	 * Also 16, but written as its own literal, so it does not follow a change to LEN_PHONE. The
	 * same holds for LEN_PER_mobile and LEN_PER_deletedPhone.
	 */
	public static final int LEN_ENT_mobile = 16;
	public static final int LEN_ENT_qq = 20;
	public static final int LEN_ENT_perwebsite = 200;
	public static final int LEN_ENT_shortNum = 8;

	public final static int LEN_ENT_officeAddr = 100;// 公司地址
	public final static int LEN_ENT_officePhone = 60;// 公司电话
	public final static int LEN_ENT_homeAddr = 100;
	public final static int LEN_ENT_homePhone = 60;

	/**
	 * LEN_EntAnnouncement_Time of 14 matches LEN_SUBMITTIME and the other 14-wide time fields
	 * below.
	 */
	public static final int LEN_EntAnnouncement_RecordId = 20;
	public static final int LEN_EntAnnouncement_NoticeId = 20;
	public static final int LEN_EntAnnouncement_Title = 100;
	public static final int LEN_EntAnnouncement_Issuer = 100;
	public static final int LEN_EntAnnouncement_Time = 14;
	public static final int LEN_EntAnnouncement_Content = 2000;
	public static final int LEN_EntAnnouncement_Stutas = 10;

	/**
	 * Client type codes stored as single bytes: 0, 1 and 2.
	 */
	public static final byte CLIENT_ANDROID = (byte) 0x00;
	public static final byte CLIENT_IOS = (byte) 0x01;
	public static final byte CLIENT_JAVA = (byte) 0x02;
	// 编码方式
	public static final byte ENCODING_GBK = (byte) 0x00;
	/**
	 * Encoding codes run from 0 to 4 in one byte. GBK is 0, the same charset named by the encoding
	 * string that writeObject(int) uses for JSON bodies.
	 */
	public static final byte ENCODING_ASCII = (byte) 0x01;
	public final static byte ENCODING_UNICODE = (byte) 0x02;
	public static final byte ENCODING_UTF8 = (byte) 0x03;
	public static final byte ENCODING_UTF32 = (byte) 0x04;
	// 固定值加密
	public final static long FIXED_ENCRYPT_FACTOR = 8896391982563141749L;
	// URL地址长度
	public final static int LEN_URL_IP = 100;// IP字段长度
	public final static int LEN_URL_PORT = 10;// 端口字段长度
	public final static int LEN_URL_KEY = 20;// 表示字段长度
	/**
	 * LEN_URL_HTTPURL is 500, the same value as FILE_URL_LEN and twice CLIENT_FILE_URL_LEN of 250.
	 */
	public final static int LEN_URL_HTTPURL = 500;// 网上硬盘地址的长度
	public final static int LEN_URL_DESC = 100;// 接口字段描述长度

	/**
	 * LEN_ENT_ATTR is 250, while LEN_ENTATTR above is a separate 1500; the two names differ only
	 * by an underscore.
	 */
	public final static int LEN_ENT_ATTR = 250;

	// 个人通讯录字段
	public final static int LEN_PER_groupNames = 100;
	/**
	 * LEN_PER_ATTR shares the value 250 with LEN_ENT_ATTR but is a separate constant, so the two
	 * can diverge.
	 */
	public final static int LEN_PER_ATTR = 250;
	public final static int LEN_PER_name = 20;
	public final static int LEN_PER_ID = 20;
	public final static int LEN_PER_tel = 100;
	public final static int LEN_PER_email = 80;
	public final static int LEN_PER_mobile = 16;
	public final static int LEN_PER_msn = 50;
	public final static int LEN_PER_qq = 20;
	public final static int LEN_PER_feixin = 50;
	public final static int LEN_PER_perwebsite = 200;

	/*** 个人通讯录备份新增字段长度 ******/
	public final static int LEN_PER_backupTime = 14;
	public final static int LEN_PER_deletedPhone = 16;
	public final static int LEN_PER_addr = 100;

	// 更新日志
	public final static int LEN_VER_DESC = 400;
	/**
	 * LEN_VER_UNFIXED_TIME of 8 is shorter than the 14 used by the other time fields in this
	 * interface.
	 */
	public final static int LEN_VER_UNFIXED_TIME = 8;
	public final static int LEN_VER_URL = 255;

	// 生活圈，企业号，手机版本，客户端编码相关长度
	public final static int LEN_LIFE_Bus_busName = 50;// 手机版本，客户端编码,商家名称
	public final static int LEN_LIFE_CategoryName = 50;
	public final static int LEN_LIFE_Bus_busPhone = 30;
	public final static int LEN_LIFE_Bus_busMail = 40;
	public final static int LEN_LIFE_Bus_contactName = 20;
	public final static int LEN_LIFE_Bus_couponName = 100;
	public final static int LEN_LIFE_Bus_desc = 500;
	public final static int LEN_LIFE_Bus_couponDesc = 500;
	public final static int LEN_LIFE_Bus_homeCity = 20;
	public final static int LEN_LIFE_Bus_busAddr = 100;
	public final static int LEN_LIFE_Bus_wapAddr = 100;
	public final static int LEN_LIFE_Bus_time14 = 14; // 消息有效期，优惠劵有效期，添加好友有效期
	/**
	 * Its value of 1000 matches LEN_SUGGENSTION and LEN_MOBILE_MODEL.
	 */
	public final static int LEN_OFFLINE_GET_SUCCESS_MSG_IDS = 1000;
}
