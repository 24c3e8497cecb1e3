/*
 * Holds the numeric command words exchanged over the protocol, plus static helpers that name or
 * classify them. Constants come in two families. In the short family a response is the request
 * plus -32768, which sets bit 15 (0x8000). In the int family a response is the request plus 32768,
 * which puts it above Short.MAX_VALUE. getCommadName maps a short command word to a Chinese debug
 * label through one switch. isCmdRequest, isCmdResponse and the login and utility checks test that
 * same bit, fixed values or a fixed range. Every field and method is static and no state is kept,
 * so the helpers can be called in any order.
 */
package com.melbevex.txl.protocol.message;

/**协议命令字:请求命令字最高位为0,对应响应命令字最高位为1*/
public class CommandKey {
		/**占位*/
		public static final short KEY_REQUEST = 0;
		/**占位*/
		public static final short  KEY_RESPONSE = -32768;
		/**
		 * Int counterpart of KEY_RESPONSE: an int-family response is the request plus 32768, e.g.
		 * 264 + 32768 = 33032. Both offsets leave the same low 16 bits (0x8000), so narrowing an
		 * int response to short gives a negative value that isCmdResponse accepts: (short) 33032 =
		 * 33032 - 65536 = -32504. KEY_RESPONSE is negative because +32768 does not fit in a short.
		 * The network-disk words below do not use either offset: upload runs 20, 21, 22, 23 and
		 * download 24 to 27, with the odd numbers being the server answers.
		 */
		public static final int KEY_WS_RESPONSE = 32768;
		//**************************上传文件/夹：***顺序号--20--->应答--21--->发送--22--->应答--23
			/**上传文件接收指令*/public static final int NETWORK_DISK_UPLOAD_NOTICE = 20;	
			/**上传文件接收指令,服务端返回应答*/public static final int NETWORK_DISK_UPLOAD_NOTICE_RESP = 21;	
			/**上传文件,客户端发送文件流指令*/public static final int NETWORK_DISK_UPLOAD = 22;	
			/**上传文件接收指令,服务端返回应答*/public static final int NETWORK_DISK_UPLOAD_RESP = 23;	
			
		//******************************************************云端---下载文件--------------------------------------------------------
		/**下载文件通知*/public static final int NETWORK_DISK_DOWNLOAD_NOTICE = 24;	
		/**下载文件通知 响应*/public static final int NETWORK_DISK_DOWNLOAD_NOTICE_RESP = 25;	
		/**下载文件命令*/public static final int NETWORK_DISK_DOWNLOAD = 26;
		/**下载文件响应*/public static final int NETWORK_DISK_DOWNLOAD_RESP = 27;	
		/**命令请求 => 请求*/
		public static final short  IPITXL_COMMAND_SEND					=	  1; //0x01,
		/**服务器 => 命令请求响应*/
		public static final short  IPITXL_COMMAND_SEND_RESP = -32768 + IPITXL_COMMAND_SEND;   //0x8001,
		/**权限变更通知 服务器*/
		public static final short IPITXL_ACCESS_CHANGE_NOTICE			=	  2;   //0x02,
		/**权限变更通知  响应客户端*/
		public static final short IPITXL_ACCESS_CHANGE_NOTICE_RESP =  -32768+IPITXL_ACCESS_CHANGE_NOTICE;//0x8002,
		/**通讯录更新通知,服务器*/
		public static final short IPITXL_CONTACT_UPDATE_NOTICE			=	  3;//0x03,
		/**通讯录更新通知,响应客户端 */
		public static final short IPITXL_CONTACT_UPDATE_NOTICE_RESP = -32768+IPITXL_CONTACT_UPDATE_NOTICE;//0x8003,
		/**联系人状态变更通知*/
		public static final short IPITXL_STATUS_CHANGE_NOTICE				=	  4;//0x04,
		/**联系人状态变更通知,响应客户端*/
		public static final short IPITXL_STATUS_CHANGE_NOTICE_RESP  =  -32768+IPITXL_STATUS_CHANGE_NOTICE;//0x8004,
		/**公司通告 => 通知*/
		public static final short IPITXL_ANNOUNCEMENT_NOTICE				=	  5;//0x05, 
		/** 公司通告, 响应客户端*/
		public static final short IPITXL_ANNOUNCEMENT_NOTICE_RESP   =  -32768+IPITXL_ANNOUNCEMENT_NOTICE;//0x8005,
		/**登陆 => 登录*/
		public static final short  IPITXL_LOGIN									=	  101;//0x65,
		/**登陆 => 登录响应*/
		public static final short  IPITXL_LOGIN_RESP        =  -32768+IPITXL_LOGIN;//0x8065,
		/**快速登陆 => 登录快速*/
		public static final short IPITXL_LOGIN_FAST							=    102;//0x66,
		/**快速登陆 => 快速登录响应*/
		public static final short IPITXL_LOGIN_FAST_RESP	    =  -32768+IPITXL_LOGIN_FAST;//0x8066,
		/**重新登陆 => 重新登录*/
		public static final short  IPITXL_RELOGIN								=	  103;//0x67,
		/**重新登陆 => 重新登录响应*/
		public static final short  IPITXL_RELOGIN_RESP	  =  -32768+IPITXL_RELOGIN;//0x8067,
		/**心跳包 => 心跳包*/
		public static final short  IPITXL_SHAKE_HAND							=	  104;//0x68,
		/**心跳包 => 心跳响应*/
		public static final short  IPITXL_SHAKE_HAND_RESP   =  -32768+IPITXL_SHAKE_HAND;//0x8068,
		/**用户状态改变 => 改变状态*/
		public static final short  IPITXL_STATUS_CHANGE					=	  105;//0x69,
		/**用户状态改变 => 改变状态响应*/
		public static final short  IPITXL_STATUS_CHANGE_RESP=  -32768+IPITXL_STATUS_CHANGE;//0x8069,
		/**用户位置信息上报 => 用户位置信息上报*/
		public static final short  IPITXL_POSITION_SUBMIT			  =	 106;//0x6A,
		/**用户位置信息上报 => 用户位置信息上报响应*/
		public static final short  IPITXL_POSITION_SUBMIT_RESP=  -32768+IPITXL_POSITION_SUBMIT;//0x806A,
		/*获取企业信息*/
		public static final short  IPITXL_ENT_INFO_GET							=    107;//0x6B,
		/*获取企业信息 => 获取后的响应***/
		public static final short  IPITXL_ENT_INFO_GET_RESP =  -32768+IPITXL_ENT_INFO_GET; //0x806B,
		/**获取消息服务器信息 => 获取消息服务器信息*/
		public static final short  IPITXL_GET_MSGSERVERINFO	                                 =	 108;//0x6C,
		/**获取消息服务器信息 => 获取消息服务器信息响应*/
		public static final short  IPITXL_GET_MSGSERVERINFO_RESP=  -32768+IPITXL_GET_MSGSERVERINFO;//0x806C,
		/**获得各服务器地址 => 获得各服务器地址 请求*/
		public static final short  IPITXL_GET_SERVER_URL						=	  109;//0x6D,
		/**获得各服务器地址 => 获得各服务器地址 响应*/
		public static final short  IPITXL_GET_SERVER_URL_RESP  =  -32768+IPITXL_GET_SERVER_URL;//0x806D,
		/*获取服务地址*/
		public static final short  IPITXL_GET_SERVER_NEW_URL	   =    111;//0x6F,
		/*获取服务地址 => 获取后的响应***/
		public static final short  IPITXL_GET_SERVER_NEW_URL_RESP =  -32768+IPITXL_GET_SERVER_NEW_URL;//0x806F,
		/*获取notifyId=>推送的唯一标识请求*/
		public static final short  IPITXL_NOTIFY_QR_CODE			   =	 112;//0x70,
		/*获取notifyId=>推送的唯一标识 响应 服务器==>客户端*/
		public static final short  IPITXL_NOTIFY_QR_CODE_RESP =  -32768+IPITXL_NOTIFY_QR_CODE;//0x8070,

		/*新版登录*/
		public static final short  IPITXL_LOGIN_NEW_REQ	   =    113;//0x71,
		/*新版登录*/
		public static final short  IPITXL_LOGIN_NEW_RESP =  -32768+IPITXL_LOGIN_NEW_REQ;//0x8071,


		/**扫码登陆 => 获取扫码登陆信息*/
		public static final short  IPITXL_LOGIN_QR_CODE												=	 115;
		/**扫码登陆 => 获取扫码登陆信息 响应*/
		public static final short  IPITXL_LOGIN_QR_CODE_RESP 					=  -32768+IPITXL_LOGIN_QR_CODE;
		/**动态密码登录 请求*/
		public static final short  IPITXL_DYNAMIC_LOGIN												=	 117;
		/**动态密码登录 响应 服务器==>客户端*/
		public static final short  IPITXL_DYNAMIC_LOGIN_RESP 	=  -32768+IPITXL_DYNAMIC_LOGIN;

		/**手机客户端单点登录 客户端==>服务器*/
		public static final short  IPITXL_THIRD_LIENT_LOGIN												=	 118;//0x76
		/**手机客户端单点登录 响应 服务器==>客户端*/
		public static final short  IPITXL_THIRD_LIENT_LOGIN_RESP =	 -32768+IPITXL_THIRD_LIENT_LOGIN;//0x8076

		/**文件上传通知*/
		public static final int PROTOCOL_CMD_IPITXL_FILE_UPLOAD_NOTICE  = 	 	   101;
		/**文件上传通知==>响应(允许上传)*/
		public static final int PROTOCOL_CMD_IPITXL_FILE_UPLOAD_NOTICE_RESP  = 32768 + PROTOCOL_CMD_IPITXL_FILE_UPLOAD_NOTICE;
		/**文件上传完成通知*/
		public static final int PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_FINISH_MSG  = 		102;
		/**文件上传完成通知==>响应*/
		public static final int PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_FINISH_MSG_RESP  = 32768 + PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_FINISH_MSG;//  32870 0x8066
		/**文件上传继续请求*/
		public static final int PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_SEND_MSG  = 		103;  //0x67
		/**文件上传继续请求==>响应*/
		public static final int PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_SEND_MSG_RESP  = 32768 + PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_SEND_MSG;//  32871   0x8067
		/**文件开始上传通知==>响应,与文件上传继续请求响应同值*/
		public static final int PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_OK_MSG_RESP  = 32768 + PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_SEND_MSG;
		/**文件上传取消请求*/
		public static final int PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_CANCEL_MSG  = 		105;//	0x69
		/**文件推送通知 服务端==> 客户端 */
		public static final int PROTOCOL_CMD_IPITXL_FILE_TRANSMISSION_NOTICE  = 		291;
		/**文件推送通知  响应*/
		public static final int PROTOCOL_CMD_IPITXL_FILE_TRANSMISSION_NOTICE_RESP  = 32768 + PROTOCOL_CMD_IPITXL_FILE_TRANSMISSION_NOTICE;

		/**文件上传继续下载请求*/
		public static final int PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_DOWNCONTINUE_MSG  = 		104;
		/**文件上传继续下载请求==>响应*/  //32872
		public static final int PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_DOWNCONTINUE_MSG_RESP  = 32768 + PROTOCOL_CMD_IPITXL_FILESERVERTRANSMISSION_DOWNCONTINUE_MSG;

		/**被其他用户操作*/
		public static final int PROTOCOL_CMD_IPITXL_FILE_OPTED_BY_OTHERCLIENT  = 		290;
		/**被其他用户操作  响应*/  // 	33058
		public static final int PROTOCOL_CMD_IPITXL_FILE_OPTED_BY_OTHERCLIENT_RESP  = 32768 + PROTOCOL_CMD_IPITXL_FILE_OPTED_BY_OTHERCLIENT;

		/**文件服务器通知*/
		public static final int PROTOCOL_CMD_IPITXL_FILE_SERVER_TRANSMISSION_NOTICE  = 		292;
		/**文件服务器通知  响应*/  // 	33060
		public static final int PROTOCOL_CMD_IPITXL_FILE_SERVER_TRANSMISSION_NOTICE_RESP  = 32768 + PROTOCOL_CMD_IPITXL_FILE_SERVER_TRANSMISSION_NOTICE;

		/**上传类文件通知*/
		public static final int PROTOCOL_CMD_IPITXL_TYPEFILE_UPLOAD_NOTICE  = 107;
		/**上传类文件通知 响应*/
		public static final int PROTOCOL_CMD_IPITXL_TYPEFILE_UPLOAD_NOTICE_RESP  = 32768 + PROTOCOL_CMD_IPITXL_TYPEFILE_UPLOAD_NOTICE;
		/**视频URL推送*/
		public static final int PROTOCOL_CMD_IPITXL_VIDEO_SERVER_NOTICE  = 		293;
		/**视频URL推送  响应*/  //	33061  
		public static final int PROTOCOL_CMD_IPITXL_VIDEO_SERVER_NOTICE_RESP  = 32768 + PROTOCOL_CMD_IPITXL_VIDEO_SERVER_NOTICE;

		/**临时群组信息更改推送*/
		public static final int PROTOCOL_CMD_IPITXL_TEMP_GROUP_INFO_CHANGE  = 		294;
		/**临时群组信息更改推送  响应*/  // 	33062
		public static final int PROTOCOL_CMD_IPITXL_TEMP_GROUP_INFO_CHANGE_RESP  = 32768 + PROTOCOL_CMD_IPITXL_TEMP_GROUP_INFO_CHANGE;

		/**消息发送接收通知*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_CLIENT_SEND  = 				264;	//0x108
		/**消息发送接收通知==>响应*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_CLIENT_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_MSG_CLIENT_SEND;//33032
		/**消息发送通知*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_SERVER_SEND  =  				265;//0x109
		/**消息发送通知==>响应*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_SERVER_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_MSG_SERVER_SEND;//33033
		/**客户端发出的广播消息*/
		public static final int PROTOCOL_CMD_IPITXL_BROAD_CLIENT_SEND  =  			  263;
		/**客户端发出的广播消息==>响应*/
		public static final int PROTOCOL_CMD_IPITXL_BROAD_CLIENT_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_BROAD_CLIENT_SEND;
		/**服务端发出的广播消息*/
		public static final int PROTOCOL_CMD_IPITXL_BROAD_SERVER_SEND  =  			  268;
		/**服务端发出的广播消息==>响应*/
		public static final int PROTOCOL_CMD_IPITXL_BROAD_SERVER_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_BROAD_SERVER_SEND;
		/**心跳发送通知*/
		public static final int PROTOCOL_CMD_IPITXL_HEARTBEAT  =  							   269;
		/**心跳发送通知==>响应*/
		public static final int PROTOCOL_CMD_IPITXL_HEARTBEAT_RESP  = 32768 + PROTOCOL_CMD_IPITXL_HEARTBEAT;
		/**群发消息ack*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_BATCH_SEND  =  					270;
		/**稍后等待ack==>群发消息ack*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_BATCH_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_MSG_BATCH_SEND;
		/**发消息设置状态*/
		public static final int PROTOCOL_CMD_IPITXL_STATUS_CHANGE =  266;
		/**发消息设置状态==>响应*/
		public static final int PROTOCOL_CMD_IPITXL_STATUS_CHANGE_RESP = 32768 + PROTOCOL_CMD_IPITXL_STATUS_CHANGE;
		/**状态批量通知*/
		public static final int PROTOCOL_CMD_IPITXL_STATUS_BATCH_NOTICE =  267;
		/**状态批量通知==>响应*/
		public static final int PROTOCOL_CMD_IPITXL_STATUS_BATCH_NOTICE_RESP = 32768 + PROTOCOL_CMD_IPITXL_STATUS_BATCH_NOTICE;

		/**联系人-媒体客户端发送*/
		public static final int PROTOCOL_CMD_IPITXL_MEDIA_CLIENT_SEND  =				  271;// 0x010F
		/**联系人-媒体客户端发送 响应*/
		public static final int PROTOCOL_CMD_IPITXL_MEDIA_CLIENT_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_MEDIA_CLIENT_SEND;
		/**媒体服务端发送 -- 用户联系人*/
		public static final int PROTOCOL_CMD_IPITXL_MEDIA_SERVER_SEND  =				  272;
		/**媒体服务端发送 -- 用户联系人 响应*/
		public static final int PROTOCOL_CMD_IPITXL_MEDIA_SERVER_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_MEDIA_SERVER_SEND;

		//0x8111
		/**离线集团内消息发送通知*/
		public static final int PROTOCOL_CMD_IPITXL_OFFLINE_MSG_SERVER_SEND  =				  273;
		/**离线集团内消息发送通知 响应*/
		public static final int PROTOCOL_CMD_IPITXL_OFFLINE_MSG_SERVER_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_OFFLINE_MSG_SERVER_SEND;

		//0x8112
		/**未读消息数通知*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_UNREAD_COUNT  = 274;
		/**未读消息数通知  响应*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_UNREAD_COUNT_RESP  = 32768 + PROTOCOL_CMD_IPITXL_MSG_UNREAD_COUNT;

		/**临时群组--消息数通知*/
		public static final int PROTOCOL_CMD_IPITXL_TEMP_GROUP_CHANGE  =			275;   //0x113
		/**临时群组--消息数通知  响应*/
		public static final int PROTOCOL_CMD_IPITXL_TEMP_GROUP_CHANGE_RESP  = 32768 + PROTOCOL_CMD_IPITXL_TEMP_GROUP_CHANGE;

		//0x8118
		/**固定群操作--消息数通知*/
		public static final int PROTOCOL_CMD_IPITXL_GROUP_CHANGE  =			280;   //0x118
		/**固定群操作--消息数通知  响应*/
		public static final int PROTOCOL_CMD_IPITXL_GROUP_CHANGE_RESP  = 32768 + PROTOCOL_CMD_IPITXL_GROUP_CHANGE;

		/** 群聊消息*/
		public static final int PROTOCOL_CMD_IPITXL_GROUP_CHAT_MSG  =			281;   //0x119
		/** 群聊消息  响应*/
		public static final int PROTOCOL_CMD_IPITXL_GROUP_CHAT_MSG_RESP  = 32768 + PROTOCOL_CMD_IPITXL_GROUP_CHAT_MSG;

		/**发送服务器通过apns通知用户*/
		public static final int PROTOCOL_CMD_IPITXL_NOTICE_PUSH  =						282;  //0x11A
		/**发送服务器通过apns通知用户 响应*/
		public static final int PROTOCOL_CMD_IPITXL_NOTICE_PUSH_RESP  = 32768 + PROTOCOL_CMD_IPITXL_NOTICE_PUSH;

		/**
		 C->S群建立
		 服务器响应创建群成功
		 */
		public static final int PROTOCOL_CMD_IPITXL_GROUP_CREATE					=			 		276; //0x114
		/**
		 * 276 + 32768 = 33044, which is beyond the short range. A caller holding it as a short
		 * sees (short) 33044 = -32492, and getCommadName has no case for either value, so it
		 * returns the unknown-command label.
		 */
		public static final int PROTOCOL_CMD_IPITXL_GROUP_CREATE_RESP 	=  				32768 + PROTOCOL_CMD_IPITXL_GROUP_CREATE; //33044

		/**群成员邀请*/
		public static final int PROTOCOL_CMD_IPITXL_GROUP_INVITE					=			277; //0x115
		/**
		 * 277 + 32768 = 33045, i.e. 0x8115; the low 15 bits still equal the request value 277.
		 */
		public static final int PROTOCOL_CMD_IPITXL_GROUP_INVITE_RESP 	=  				32768 + PROTOCOL_CMD_IPITXL_GROUP_INVITE; //0x8115

		/**群成员邀请 回复*/
		public static final int PROTOCOL_CMD_IPITXL_GROUP_INVITE_REPLY					=		278; //0x116
		/**
		 * The reply to an invitation is its own request/response pair, 278 and 278 + 32768 =
		 * 33046, separate from the invite pair above.
		 */
		public static final int PROTOCOL_CMD_IPITXL_GROUP_INVITE_REPLY_RESP 	=				32768 + PROTOCOL_CMD_IPITXL_GROUP_INVITE_REPLY; //0x8116

		/**群同步*/
		public static final int PROTOCOL_CMD_IPITXL_GROUP_SYNC											=							279; //0x117
		/**
		 * 279 + 32768 = 33047 (0x8117); group create, invite, reply and sync take the consecutive
		 * values 276 to 279.
		 */
		public static final int PROTOCOL_CMD_IPITXL_GROUP_SYNC_RESP 								=					32768 + PROTOCOL_CMD_IPITXL_GROUP_SYNC; //0x8117


		/**推送群组信息请求*/
		public static final int PROTOCOL_CMD_IPITXL_GROUP_REQ_CHAT_MSG												= 314; //0x13A
		/**
		 * 314 + 32768 = 33082 (0x813A). Its request value 314 falls inside the 301–400 window
		 * tested by isUtilCmdReq, because that check looks only at the number and not at which
		 * family it came from.
		 */
		public static final int PROTOCOL_CMD_IPITXL_GROUP_REQ_CHAT_MSG_RESP = 32768+PROTOCOL_CMD_IPITXL_GROUP_REQ_CHAT_MSG; //0x813A

		/**联系人-媒体客户端发送*/
		public static final int PROTOCOL_CMD_IPITXL_REQMEDIA_CLIENT_SEND  =				  311;// 0x0137
		/**
		 * 311 + 32768 = 33079. The REQ-prefixed media and offline commands at 311 to 313 mirror
		 * the plain versions at 271 to 273 with 40 added to each value.
		 */
		public static final int PROTOCOL_CMD_IPITXL_REQMEDIA_CLIENT_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_REQMEDIA_CLIENT_SEND;
		/**媒体服务端发送 -- 用户联系人*/
		public static final int PROTOCOL_CMD_IPITXL_REQMEDIA_SERVER_SEND  =				  312;//0x0138
		/**
		 * 312 + 32768 = 33080; it pairs with the client-side 311 above in the same way that 272
		 * pairs with 271.
		 */
		public static final int PROTOCOL_CMD_IPITXL_REQMEDIA_SERVER_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_REQMEDIA_SERVER_SEND;
		/**离线集团内消息发送通知*/
		public static final int PROTOCOL_CMD_IPITXL_REQOFFLINE_MSG_SERVER_SEND  =				  313;// 0x0139
		/**
		 * 313 + 32768 = 33081 (0x8139); its request 313 is the REQ-prefixed counterpart of 273.
		 */
		public static final int PROTOCOL_CMD_IPITXL_REQOFFLINE_MSG_SERVER_SEND_RESP  = 32768 + PROTOCOL_CMD_IPITXL_REQOFFLINE_MSG_SERVER_SEND;

		/**已读消息发送*/
		public static final int PROTOCOL_CMD_IPITXL_MSGISREADED_REQ  = 			315;//0x013B
		/**
		 * Read-receipt response: 315 + 32768 = 33083 (0x813B).
		 */
		public static final int PROTOCOL_CMD_IPITXL_MSGISREADED_RESP = 32768 + PROTOCOL_CMD_IPITXL_MSGISREADED_REQ;//0x813B
		/**
		 * The offline read receipt takes the next value, 316, so online and offline receipts can
		 * be told apart by the command word alone.
		 */
		public static final int PROTOCOL_CMD_IPITXL_MSGISREADED_OFFLINE_REQ  = 		316; //0x013C
		/**
		 * 316 + 32768 = 33084 (0x813C).
		 */
		public static final int PROTOCOL_CMD_IPITXL_MSGISREADED_OFFLINE_RESP = 32768 + PROTOCOL_CMD_IPITXL_MSGISREADED_OFFLINE_REQ;//0x813C

		/**显示暂时离线优化*/
		public static final int PROTOCOL_CMD_IPITXL_GET_STATUS_BATCH_NOTICE = 298;
		/**
		 * 298 + 32768 = 33066. Like every int constant here, a short caller must narrow it first:
		 * (short) 33066 = -32470.
		 */
		public static final int PROTOCOL_CMD_IPITXL_GET_STATUS_BATCH_NOTICE_RESP = 32768 + PROTOCOL_CMD_IPITXL_GET_STATUS_BATCH_NOTICE;
		/**通知类消息*/
		public static final int PROTOCOL_CMD_IPITXL_ANNOUNCEMENT_NOTICE = 262;
		/**
		 * 262 + 32768 = 33030. This is the int-family announcement notice; it is a different word
		 * from the short IPITXL_ANNOUNCEMENT_NOTICE (5), so each family carries its own number for
		 * a similar notice.
		 */
		public static final int PROTOCOL_CMD_IPITXL_ANNOUNCEMENT_NOTICE_RESP  = 32768 + PROTOCOL_CMD_IPITXL_ANNOUNCEMENT_NOTICE;//33030
		/**
		 * The int-family contact status notice is 260. The short family uses 4 for a similarly
		 * named notice, and the int command 266 is a separate status-change request.
		 */
		public static final int PROTOCOL_CMD_IPITXL_STATUS_CHANGE_NOTICE = 260; //0x104
		/**
		 * 260 + 32768 = 33028, matching the hex 0x8104 of the short-style encoding.
		 */
		public static final int PROTOCOL_CMD_IPITXL_STATUS_CHANGE_NOTICE_RESP = 32768 + PROTOCOL_CMD_IPITXL_STATUS_CHANGE_NOTICE;//33028
		/**
		 * 261 sits between the status notice (260) and the announcement notice (262) in the int
		 * family.
		 */
		public static final int PROTOCOL_CMD_IPITXL_CONTACT_UPDATE_NOTICE = 261; //0x105
		/**
		 * 261 + 32768 = 33029.
		 */
		public static final int PROTOCOL_CMD_IPITXL_CONTACT_UPDATE_NOTICE_RESP = 32768 + PROTOCOL_CMD_IPITXL_CONTACT_UPDATE_NOTICE;//33029


		/**联系人-普通消息发送*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_CLIENT_WEBRTC_CMD  =							300;//0x12C
		/**联系人-普通消息发送 响应*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_CLIENT_WEBRTC_CMD_RESP  =	  32768 + PROTOCOL_CMD_IPITXL_MSG_CLIENT_WEBRTC_CMD;//33068

		/**
		 * Server-side WebRTC command 301. The number coincides with the short
		 * IPITXL_ERROR_DESC_GET, so getCommadName((short) 301) returns the error-description
		 * label, and isUtilCmdReq counts it as a utility request. The family a value belongs to
		 * must be known from context.
		 */
		public static final int PROTOCOL_CMD_IPITXL_MSG_SERVER_WEBRTC_CMD  =							301;//0x12D
		/**
		 * 301 + 32768 = 33069 (0x812D); narrowed to short it is -32467, the same bits as
		 * IPITXL_ERROR_DESC_GET_RESP.
		 */
		public static final int PROTOCOL_CMD_IPITXL_MSG_SERVER_WEBRTC_CMD_RESP = 32768 + PROTOCOL_CMD_IPITXL_MSG_SERVER_WEBRTC_CMD;//33069

		/*****************************远程会议**************************/
		/**创建会议*/
		public static final int PROTOCOL_CMD_IPITXL_CREATECONFERENCE  =							700;//0x2BC
		/**
		 * The conference commands occupy 700 to 720 consecutively, each response being the request
		 * + 32768; here 700 + 32768 = 33468. Only the request values appear in getCommadName.
		 */
		public static final int PROTOCOL_CMD_IPITXL_CREATECONFERENCE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_CREATECONFERENCE;//33468
		/**修改会议*/
		public static final int PROTOCOL_CMD_IPITXL_MODIFYCONFERENCE  =							701;//0x2BD
		/**
		 * 701 + 32768 = 33469.
		 */
		public static final int PROTOCOL_CMD_IPITXL_MODIFYCONFERENCE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_MODIFYCONFERENCE;//33469
		/**取消会议*/
		public static final int PROTOCOL_CMD_IPITXL_CANCELCONFERENCE  =							702;//0x2BE
		/**
		 * 702 + 32768 = 33470.
		 */
		public static final int PROTOCOL_CMD_IPITXL_CANCELCONFERENCE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_CANCELCONFERENCE;//33470
		/**查询会议详情信息*/
		public static final int PROTOCOL_CMD_IPITXL_QUERYCONFERENCEINFO  =							703;//0x2BF
		/**
		 * 703 + 32768 = 33471.
		 */
		public static final int PROTOCOL_CMD_IPITXL_QUERYCONFERENCEINFO_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_QUERYCONFERENCEINFO;//33471
		/**查询会议列表*/
		public static final int PROTOCOL_CMD_IPITXL_QUERYCONFERENCELIST  =							704;//0x2C0
		/**
		 * 704 + 32768 = 33472.
		 */
		public static final int PROTOCOL_CMD_IPITXL_QUERYCONFERENCELIST_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_QUERYCONFERENCELIST;//33472
		/**邀请用户参会*/
		public static final int PROTOCOL_CMD_IPITXL_INVITESUBSCRIBER  =							705;//0x2C1
		/**
		 * 705 + 32768 = 33473.
		 */
		public static final int PROTOCOL_CMD_IPITXL_INVITESUBSCRIBER_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_INVITESUBSCRIBER;//33473
		/**邀请所有用户参会*/
		public static final int PROTOCOL_CMD_IPITXL_INVITEALLSUBSCRIBER  =							706;//0x2C2
		/**
		 * 706 + 32768 = 33474; this one invites all users, unlike 705, which targets chosen users.
		 */
		public static final int PROTOCOL_CMD_IPITXL_INVITEALLSUBSCRIBER_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_INVITEALLSUBSCRIBER;//33474
		/**踢出会议成员*/
		public static final int PROTOCOL_CMD_IPITXL_REMOVESUBSCRIBER  =							707;//0x2C3
		/**
		 * 707 + 32768 = 33475.
		 */
		public static final int PROTOCOL_CMD_IPITXL_REMOVESUBSCRIBER_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_REMOVESUBSCRIBER;//33475
		/**结束会议*/
		public static final int PROTOCOL_CMD_IPITXL_REMOVECONFERENCE  =							708;//0x2C4
		/**
		 * Ending a conference (708, response 33476) is a separate command from cancelling a
		 * scheduled one (702).
		 */
		public static final int PROTOCOL_CMD_IPITXL_REMOVECONFERENCE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_REMOVECONFERENCE;//33476
		/**锁定/解锁会议*/
		public static final int PROTOCOL_CMD_IPITXL_LOCKCONFERENCE  =							709;//0x2C5
		/**
		 * 709 + 32768 = 33477; the same command both locks and unlocks, so the direction must
		 * travel in the message body.
		 */
		public static final int PROTOCOL_CMD_IPITXL_LOCKCONFERENCE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_LOCKCONFERENCE;//33477
		/**延长会议时间*/
		public static final int PROTOCOL_CMD_IPITXL_PROLONGCONFERENCE  =							710;//0x2C6
		/**
		 * 710 + 32768 = 33478.
		 */
		public static final int PROTOCOL_CMD_IPITXL_PROLONGCONFERENCE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_PROLONGCONFERENCE;//33478
		/**会议全场闭音*/
		public static final int PROTOCOL_CMD_IPITXL_SETBOARDROOMSILENCESTATE  =							711;//0x2C7
		/**
		 * 711 + 32768 = 33479.
		 */
		public static final int PROTOCOL_CMD_IPITXL_SETBOARDROOMSILENCESTATE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_SETBOARDROOMSILENCESTATE;//33479
		/**与会者静音/取消静音*/
		public static final int PROTOCOL_CMD_IPITXL_SETLISTENSTATE  =							712;//0x2C8
		/**
		 * 712 + 32768 = 33480; one command covers both muting and unmuting.
		 */
		public static final int PROTOCOL_CMD_IPITXL_SETLISTENSTATE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_SETLISTENSTATE;//33480
		/**与会者闭音*/
		public static final int PROTOCOL_CMD_IPITXL_SETSILENCE  =							713;//0x2C9
		/**
		 * 713 + 32768 = 33481.
		 */
		public static final int PROTOCOL_CMD_IPITXL_SETSILENCE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_SETSILENCE;//33481
		/**启动/暂停会议录制*/
		public static final int PROTOCOL_CMD_IPITXL_SETRECORD  =							714;//0x2CA
		/**
		 * 714 + 32768 = 33482; a single command both starts and pauses recording.
		 */
		public static final int PROTOCOL_CMD_IPITXL_SETRECORD_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_SETRECORD;//33482
		/**下载录制文件*/
		public static final int PROTOCOL_CMD_IPITXL_DOWNLOADRECORDFILE  =							715;//0x2CB
		/**
		 * 715 + 32768 = 33483.
		 */
		public static final int PROTOCOL_CMD_IPITXL_DOWNLOADRECORDFILE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_DOWNLOADRECORDFILE;//33483
		/**在线点播录制文件*/
		public static final int PROTOCOL_CMD_IPITXL_PLAYRECORDFILE  =							716;//0x2CC
		/**
		 * 716 + 32768 = 33484.
		 */
		public static final int PROTOCOL_CMD_IPITXL_PLAYRECORDFILE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_PLAYRECORDFILE;//33484
		/**删除录制文件*/
		public static final int PROTOCOL_CMD_IPITXL_REMOVERECORDFILE  =							717;//0x2CD
		/**
		 * 717 + 32768 = 33485.
		 */
		public static final int PROTOCOL_CMD_IPITXL_REMOVERECORDFILE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_REMOVERECORDFILE;//33485
		/**会议状态通知【服务端调用APP端】*/
		public static final int PROTOCOL_CMD_IPITXL_NOTIFYCONFERENCE  =							718;//0x2CE
		/**
		 * 718 is sent by the server to the app, so here the server is the requester and the app
		 * answers with 718 + 32768 = 33486.
		 */
		public static final int PROTOCOL_CMD_IPITXL_NOTIFYCONFERENCE_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_NOTIFYCONFERENCE;//33486
		/**会议与会者状态通知【服务端调用APP端】*/
		public static final int PROTOCOL_CMD_IPITXL_NOTIFYINVITERESULT  =							719;//0x2CF
		/**
		 * 719 is also server-initiated; the app answers with 33487.
		 */
		public static final int PROTOCOL_CMD_IPITXL_NOTIFYINVITERESULT_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_NOTIFYINVITERESULT;//33487
		/**设置会议的主席角色请求**/
		public static final int PROTOCOL_CMD_IPITXL_SETCONFERENCECHAIRMAN  =							720;//0x2D0
		/**
		 * 720 + 32768 = 33488, the last value in the 700–720 conference block.
		 */
		public static final int PROTOCOL_CMD_IPITXL_SETCONFERENCECHAIRMAN_RESPONSE  =	  32768 + PROTOCOL_CMD_IPITXL_SETCONFERENCECHAIRMAN;//33488

		/**离线数据持久化存储*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_PUSH_TOKEN = 861;//0x35D
		/**
		 * 861 + 32768 = 33629 (0x835D).
		 */
		public static final int PROTOCOL_CMD_IPITXL_MSG_PUSH_TOKEN_RESP  =	  32768 + PROTOCOL_CMD_IPITXL_MSG_PUSH_TOKEN;//33629

		/**推送类型持久化存储*/
		public static final int PROTOCOL_CMD_IPITXL_MSG_PUSH_TYPE = 862;//0x35E
		/**
		 * 862 + 32768 = 33630; it follows the push-token pair at 861.
		 */
		public static final int PROTOCOL_CMD_IPITXL_MSG_PUSH_TYPE_RESP  =	  32768 + PROTOCOL_CMD_IPITXL_MSG_PUSH_TYPE;//33630

		/**号码簿商家推送*/
		public static final int PROTOCOL_CMD_PHONEBOOK_BUSINESS_PUSH = 1275;
		/**
		 * The phone-book pushes and deletions take 1275 to 1278; here 1275 + 32768 = 34043.
		 */
		public static final int PROTOCOL_CMD_PHONEBOOK_BUSINESS_PUSH_RESP  =	  32768 + PROTOCOL_CMD_PHONEBOOK_BUSINESS_PUSH;//34043
		/**号码簿通知推送*/
		public static final int PROTOCOL_CMD_PHONEBOOK_NOTICE_PUSH = 1276;
		/**
		 * 1276 + 32768 = 34044.
		 */
		public static final int PROTOCOL_CMD_PHONEBOOK_NOTICE_PUSH_RESP  =	  32768 + PROTOCOL_CMD_PHONEBOOK_NOTICE_PUSH;//34044
		/**号码簿通知删除*/
		public static final int PROTOCOL_CMD_PHONEBOOK_NOTICE_DELETE = 1277;
		/**
		 * 1277 + 32768 = 34045.
		 */
		public static final int PROTOCOL_CMD_PHONEBOOK_NOTICE_DELETE_RESP  =	  32768 + PROTOCOL_CMD_PHONEBOOK_NOTICE_DELETE;//34045
		/**号码簿商家删除*/
		public static final int PROTOCOL_CMD_PHONEBOOK_BUSINESS_DELETE = 1278;
		/**
		 * 1278 + 32768 = 34046.
		 */
		public static final int PROTOCOL_CMD_PHONEBOOK_BUSINESS_DELETE_RESP  =	  32768 + PROTOCOL_CMD_PHONEBOOK_BUSINESS_DELETE;//34046


		/**集团联系人部门全量同步*/
		public static final short IPITXL_ENT_DEPT_FULL						=			    201;//0xC9,
		/**
		 * Short-family response: -32768 + 201 = -32567. Its 16-bit pattern is 0x80C9, which is the
		 * hex in the trailing note, and isCmdResponse returns true because bit 15 is set.
		 */
		public static final short IPITXL_ENT_DEPT_FULL_RESP  		=	-32768+ IPITXL_ENT_DEPT_FULL;//0x80C9,
		/**集团联系人部门增量同步*/
		public static final short IPITXL_ENT_DEPT_INC							=			    202; //0xCA,
		/**
		 * -32768 + 202 = -32566 (0x80CA).
		 */
		public static final short IPITXL_ENT_DEPT_INC_RESP  	=  	 -32768+	 IPITXL_ENT_DEPT_INC;//0x80CA,
		/**集团联系人 - 全量同步*/
		public static final short IPITXL_ENT_CONTACT_FULL							=			203;//0xCB,
		/**
		 * -32768 + 203 = -32565 (0x80CB).
		 */
		public static final short IPITXL_ENT_CONTACT_FULL_RESP  	  =  -32768+ IPITXL_ENT_CONTACT_FULL;//0x80CB,
		/**集团联系人基本信息增量同步*/
		public static final short IPITXL_ENT_CONTACT_INC	  =			204;//0xCC,
		/**
		 * -32768 + 204 = -32564.
		 */
		public static final short IPITXL_ENT_CONTACT_INC_RESP  	      =  -32768+ IPITXL_ENT_CONTACT_INC;//0x80CC,
		/**集团联系人扩展信息获取*/
		public static final short IPITXL_ENT_CONTACT_EXT	   =			205;//0xCD,
		/**
		 * -32768 + 205 = -32563.
		 */
		public static final short IPITXL_ENT_CONTACT_EXT_RESP         =  -32768+ IPITXL_ENT_CONTACT_EXT;//0x80CD,
		/**部门联系人扩展信息获取*/
		public static final short IPITXL_DEPT_CONTACT_EXT	   =			206;//0xCE,
		/**
		 * -32768 + 206 = -32562.
		 */
		public static final short IPITXL_DEPT_CONTACT_EXT_RESP         =  -32768+ IPITXL_DEPT_CONTACT_EXT;//0x80CE,
		 //		 ---------带会员号--------------------
		public static final short IPITXL_GET_CONTACTS_STATUS			  =         207;//0xCF,
		/**
		 * -32768 + 207 = -32561 (0x80CF); getCommadName labels it as the contact-status response.
		 */
		public static final short IPITXL_GET_CONTACTS_STATUS_RESP       =-32768+ IPITXL_GET_CONTACTS_STATUS;//0x80CF,
		/**
		 * 208 is kept separate from IPITXL_ENT_CONTACT_EXT (205), so the server can tell which
		 * request layout the client used.
		 */
		public static final short IPITXL_ENT_CONTACT_EXT_NEW            =         208;//0xD0, 二期集团联系人接口
		/**
		 * -32768 + 208 = -32560 (0x80D0).
		 */
		public static final short IPITXL_ENT_CONTACT_EXT_NEW_RESP    =-32768+IPITXL_ENT_CONTACT_EXT_NEW;//0x80D0

	/**2.0.5 版本*/
		/**集团联系人部门全量同步*/
		public static final short IPITXL_ENT_DEPT_FULL_205					=			  211;//0xD3,
		/**
		 * The 2.0.5 variants repeat the department sync with new values, 211 and 212, so old and
		 * new layouts never share a command word. This response is -32768 + 211 = -32557.
		 */
		public static final short IPITXL_ENT_DEPT_FULL_RESP_205	    =-32768+IPITXL_ENT_DEPT_FULL_205;//0x80D3,
		/**集团联系人部门增量同步*/
		public static final short IPITXL_ENT_DEPT_INC_205					=			  212;//0xD4,
		/**
		 * -32768 + 212 = -32556 (0x80D4).
		 */
		public static final short IPITXL_ENT_DEPT_INC_RESP_205  =-32768+IPITXL_ENT_DEPT_INC_205;//0x80D4,
	/**2.1.1 版本*/
		/**集团联系人全量同步*/
		public static final short IPITXL_ENT_CONTACT_FULL_211					=   213;//0xD5
		/**
		 * -32768 + 213 = -32555 (0x80D5).
		 */
		public static final short IPITXL_ENT_CONTACT_FULL_RESP_211	=-32768+IPITXL_ENT_CONTACT_FULL_211;//0x80D5
		/*集团联系人人员基本信息增量同步*/
		public static final short IPITXL_ENT_CONTACT_INC_211						=   214;//0xD6
		/**
		 * -32768 + 214 = -32554.
		 */
		public static final short IPITXL_ENT_CONTACT_INC_RESP_211		=-32768+IPITXL_ENT_CONTACT_INC_211;//0x80D6

		 /*固定群信息同步*/
		public static final short IPITXL_ENT_IM_GROUP_FULL 					= 215;//0xD7
		/**
		 * -32768 + 215 = -32553 (0x80D7); this name ends in RESPONSE rather than RESP.
		 */
		public static final short IPITXL_ENT_IM_GROUP_FULL_RESPONSE	= -32768+IPITXL_ENT_IM_GROUP_FULL;//0x80D7;


	/**2.2.1版本扩展*/
		/*集团联系人全量同步*/
		public static final short IPITXL_ENT_CONTACT_FULL_221					=   216;//0xD8
		/**
		 * -32768 + 216 = -32552 (0x80D8).
		 */
		public static final short IPITXL_ENT_CONTACT_FULL_RESP_221		=-32768+IPITXL_ENT_CONTACT_FULL_221;//0x80D8
		/*集团联系人人员基本信息增量同步*/
		public static final short IPITXL_ENT_CONTACT_INC_221 					= 217;//0xD9
		/**
		 * -32768 + 217 = -32551.
		 */
		public static final short IPITXL_ENT_CONTACT_INC_RESP_221			=-32768+IPITXL_ENT_CONTACT_INC_221;//0x80D9
	/**3.3.2 版本*/
		/*集团联系人全量同步*/
		public static final short IPITXL_ENT_CONTACT_FULL_332					=   218;//0xDA
		/**
		 * -32768 + 218 = -32550 (0x80DA); each versioned contact sync takes the next value in the
		 * block from 211 to 219.
		 */
		public static final short IPITXL_ENT_CONTACT_FULL_RESP_332		=-32768+IPITXL_ENT_CONTACT_FULL_332;//0x80DA
		/*集团联系人人员基本信息增量同步*/
		public static final short IPITXL_ENT_CONTACT_INC_332 					= 219;//0xDB
		/**
		 * -32768 + 219 = -32549.
		 */
		public static final short IPITXL_ENT_CONTACT_INC_RESP_332			=-32768+IPITXL_ENT_CONTACT_INC_332;//0x80DB

		
	//个人联系人
		/*个人联系人组别全量同步(同步到云端)*/
			public static final short IPITXL_PERSONAL_GROUP_FULL_TO_SERVER					=220;//0xDC
			/**
			 * Personal contact commands occupy 220 to 230. The two TO_SERVER pairs send data up to
			 * the cloud, while 222 and later fetch or sync from it. This response is -32768 + 220
			 * = -32548.
			 */
			public static final short IPITXL_PERSONAL_GROUP_FULL_TO_SERVER_RESP 		=-32768+IPITXL_PERSONAL_GROUP_FULL_TO_SERVER;//0x80DC
		/*个人联系人全量同步(同步到云端)*/
			public static final short IPITXL_PERSONAL_CONTACT_FULL_TO_SERVER					=221;//0xDD
			/**
			 * -32768 + 221 = -32547.
			 */
			public static final short IPITXL_PERSONAL_CONTACT_FULL_TO_SERVER_RESP			=-32768+IPITXL_PERSONAL_CONTACT_FULL_TO_SERVER;//0x80DD
		/*个人联系人组别全量同步(从云端同步)*/
			public static final short IPITXL_PERSONAL_GROUP_FULL											=222;//0xDE
			/**
			 * -32768 + 222 = -32546.
			 */
			public static final short IPITXL_PERSONAL_GROUP_FULL_RESP								=-32768+IPITXL_PERSONAL_GROUP_FULL;//0x80DE
		/*个人联系人组别同步*/
			public static final short IPITXL_PERSONAL_GROUP_SYNC											=223;//0xDF
			/**
			 * -32768 + 223 = -32545.
			 */
			public static final short IPITXL_PERSONAL_GROUP_SYNC_RESP  								=-32768+IPITXL_PERSONAL_GROUP_SYNC;//0x80DF
		/*个人联系人全量同步*/
			public static final short IPITXL_PERSONAL_CONTACT_FULL										=224;//0xE0
			/**
			 * -32768 + 224 = -32544.
			 */
			public static final short IPITXL_PERSONAL_CONTACT_FULL_RESP 							=-32768+IPITXL_PERSONAL_CONTACT_FULL;//0x80E0
		/*个人联系人同步*/
			public static final short IPITXL_PERSONAL_CONTACT_SYNC                       =225;//0xE1
			/**
			 * -32768 + 225 = -32543.
			 */
			public static final short IPITXL_PERSONAL_CONTACT_SYNC_RESP							 =-32768+IPITXL_PERSONAL_CONTACT_SYNC;//0x80E1
		/*个人联系人转移分组*/
			public static final short IPITXL_PERSONAL_GROUP_TRANSFER													=226;//0xE2
			/**
			 * -32768 + 226 = -32542.
			 */
			public static final short IPITXL_PERSONAL_GROUP_TRANSFER_RESP   	                =-32768+IPITXL_PERSONAL_GROUP_TRANSFER;//0x80E2

		/*个人联系人组别增量同步*/
			public static final short IPITXL_PERSONAL_GROUP_INC                          =227;//0xE3
			/**
			 * -32768 + 227 = -32541.
			 */
			public static final short IPITXL_PERSONAL_GROUP_INC_RESP															=-32768+IPITXL_PERSONAL_GROUP_INC;//0x80E3
		/*个人联系人增量同步*/
			public static final short IPITXL_PERSONAL_CONTACT_INC                         =228;//0xE4
			/**
			 * -32768 + 228 = -32540.
			 */
			public static final short IPITXL_PERSONAL_CONTACT_INC_RESP														=-32768+IPITXL_PERSONAL_CONTACT_INC;//0x80E4
		/*查看备份列表接口*/
			public static final short IPITXL_PERSONAL_QUERY_CONTACT_BACKUP											=229;//0xE5
			/**
			 * -32768 + 229 = -32539.
			 */
			public static final short IPITXL_PERSONAL_QUERY_CONTACT_BACKUP_RESP  					=-32768+IPITXL_PERSONAL_QUERY_CONTACT_BACKUP;//0x80E5
		//恢复联系人
			public static final short IPITXL_PERSONAL_RESTORE_CONTACT															=230;//0xE6
			/**
			 * -32768 + 230 = -32538 (0x80E6).
			 */
			public static final short IPITXL_PERSONAL_RESTORE_CONTACT_RESP									  =-32768+IPITXL_PERSONAL_RESTORE_CONTACT;//0x80E6


		/*集团联系人头像上传*/
		public static final short IPITXL_ENT_PHOTO_UPLOAD					      =	249;//0xF9
		/**
		 * -32768 + 249 = -32519 (0x80F9).
		 */
		public static final short IPITXL_ENT_PHOTO_UPLOAD_RESP  	      =  -32768+ IPITXL_ENT_PHOTO_UPLOAD;//0x80F9

		/*下载头像*/
		public static final short IPITXL_DOWNLOAD_PHOTO						      =250;//0xFA
		/**
		 * -32768 + 250 = -32518.
		 */
		public static final short IPITXL_DOWNLOAD_PHOTO_RESP        	=  -32768+ IPITXL_DOWNLOAD_PHOTO;//0x80FA
		/*上传头像*/
		public static final short IPITXL_UPLOAD_PHOTO						      =	251;//0xFB
		/**
		 * -32768 + 251 = -32517.
		 */
		public static final short IPITXL_UPLOAD_PHOTO_RESP     	      =  -32768+ IPITXL_UPLOAD_PHOTO;//0x80FB
		/*通信统计数据上传*/
		public static final short IPITXL_COMMUNICATION_INFO_UPLOAD  	=			  252;//0xFC
		/**
		 * -32768 + 252 = -32516 (0x80FC).
		 */
		public static final short IPITXL_COMMUNICATION_INFO_UPLOAD_RESP = -32768+IPITXL_COMMUNICATION_INFO_UPLOAD;//0x80FC
	/* 查看公司通告*/
		public static final short IPITXL_ENT_ANNOUNCEMENT_LIST  	  	  =			  253;//0xFD
		/**
		 * -32768 + 253 = -32515.
		 */
		public static final short IPITXL_ENT_ANNOUNCEMENT_LIST_RESP = -32768+IPITXL_ENT_ANNOUNCEMENT_LIST;//0x80FD
	/*批量获取公司通告*/
		public static final short IPITXL_ENT_ANNOUNCEMENT_BATCH  	  	  =			  254;//0xFE
		/**
		 * -32768 + 254 = -32514.
		 */
		public static final short IPITXL_ENT_ANNOUNCEMENT_BATCH_RESP = -32768+IPITXL_ENT_ANNOUNCEMENT_BATCH;//0x80FE
	/*查看公告阅读情况*/
		public static final short IPITXL_ENT_ANNOUNCEMENT_STATUS_REQ 	  	=			  255;//0xFF
		/**
		 * -32768 + 255 = -32513 (0x80FF).
		 */
		public static final short IPITXL_ENT_ANNOUNCEMENT_STATUS_REQ_RESPONSE  = -32768+IPITXL_ENT_ANNOUNCEMENT_STATUS_REQ;//0x80FF;
	/*阅读状态上报相应*/
		public static final short IPITXL_ENT_ANNOUNCEMENT_CHANGE_REQ 	  	=			  256;//0x100
		/**
		 * 256 no longer fits in one byte, and the response -32768 + 256 = -32512 has the pattern
		 * 0x8100.
		 */
		public static final short IPITXL_ENT_ANNOUNCEMENT_CHANGE_REQ_RESPONSE  = -32768+IPITXL_ENT_ANNOUNCEMENT_CHANGE_REQ;//0x8100;
	/*下载联系人头像*/
		public static final short IPITXL_DOWNLOAD_CONTACT_PHOTO						      =	257;//0x101
		/**
		 * -32768 + 257 = -32511 (0x8101).
		 */
		public static final short IPITXL_DOWNLOAD_CONTACT_PHOTO_RESP   	  =  -32768+ IPITXL_DOWNLOAD_CONTACT_PHOTO;//0x8101
		

		/**临时群组全量信息*/
		public static final int IPITXL_ENT_IM_TEMP_GROUP_FULL = 317;
		/**
		 * Although it sits among the short IPITXL_ names, this pair is declared int, so its
		 * response is 317 + 32768 = 33085 rather than a negative short, and getCommadName has no
		 * case for it.
		 */
		public static final int IPITXL_ENT_IM_TEMP_GROUP_FULL_RESPONSE =32768+IPITXL_ENT_IM_TEMP_GROUP_FULL;

		/**用户建议反馈请求*/
		public static final short IPITXL_USER_SUGGESTION_FEEDBACK						=855;//0x357
		/**
		 * -32768 + 855 = -31913 (0x8357).
		 */
		public static final short IPITXL_USER_SUGGESTION_FEEDBACK_RESP  		=	-32768+IPITXL_USER_SUGGESTION_FEEDBACK;//0x8357
		
		/**获取最新版本信息请求*/
		public static final short IPITXL_GET_LASTVERSION_INFO							=851;//0x353
		/**
		 * -32768 + 851 = -31917 (0x8353).
		 */
		public static final short IPITXL_GET_LASTVERSION_INFO_RESP  			=	-32768+IPITXL_GET_LASTVERSION_INFO;//0x8353
		
		/*手机客户端自动升级*/
		public static final short IPITXL_CLIENT_AUTO_UPDATE               =305;//0x131
		/*手机客户端自动升级响应*/
		public static final short IPITXL_CLIENT_AUTO_UPDATE_RESP          =-32768+IPITXL_CLIENT_AUTO_UPDATE;//0x8131
		/*密码修改*/
		public static final short IPITXL_USER_PWD_MODIFY                  =304;//0x130
		/*密码修改 响应*/
		public static final short IPITXL_USER_PWD_MODIFY_RESP             =-32768+IPITXL_USER_PWD_MODIFY;//0x8130

		/*动态验证码获取*/
		public static final short IPITXL_MOBILE_VCODE_GET                 =303;//0x12F
		/*动态验证码获取*/
		public static final short IPITXL_MOBILE_VCODE_GET_RESP            =-32768+IPITXL_MOBILE_VCODE_GET;//0x812F
		/*用户状态码描述获取*/
		public static final short IPITXL_USER_STATUS_GET                  =302;//0x12E
		/*用户状态码描述获取 响应*/
		public static final short IPITXL_USER_STATUS_GET_RESP             =-32768+IPITXL_USER_STATUS_GET;//0x812E
		/*返回状态码对应表获取*/
		public static final short IPITXL_ERROR_DESC_GET             =301;//0x12D
		/*返回状态码对应表获取  响应*/
		public static final short IPITXL_ERROR_DESC_GET_RESP        =-32768+IPITXL_ERROR_DESC_GET;//0x812D
		/*获取二维码*/
		public static final short IPITXL_GET_QR_CODE             =307;//0x133
		/*获取二维码  响应*/
		public static final short IPITXL_GET_QR_CODE_RESP        =-32768+IPITXL_GET_QR_CODE;//0x8133

		/********************************************************************************联系人群发短信*********************************************************************/
		/**群发短信 => */
		public static final short  IPITXL_GROUP_SMS_SEND                        =			401;//0x191
		/**群发短信 => 响应*/
		public static final short  IPITXL_GROUP_SMS_SEND_RESP   =  -32768+IPITXL_GROUP_SMS_SEND;//0x8191
		/**集团内消息 => */
		public static final short  IPITXL_MSG_ENT_SEND                   =			501;//0x1F5
		/**集团内消息 响应 */
		public static final short  IPITXL_MSG_ENT_SEND_RESP       =-32768+IPITXL_MSG_ENT_SEND;//0x81F5
		/**集团内消息通知*/
		public static final short  IPITXL_MSG_ENT_NOTIFY                   =			502;//0x1F6
		/**集团内消息通知 响应 */
		public static final short  IPITXL_MSG_ENT_NOTIFY_RESP       =			503;//0x1F7
		/*获取当前用户企业列表*/
		public static final short  IPITXL_GET_ENT_LIST                    =			 310;//0x136
		/*获取当前用户企业列表 响应*/
		public static final short  IPITXL_GET_ENT_LIST_RESP       =-32768+IPITXL_GET_ENT_LIST;//0x8136
		/**获取单点登录token */
		public static final short  IPITXL_GET_TOKEN                   =			 600;//0x258
		/**获取单点登录token 响应 */
		public static final short  IPITXL_GET_TOKEN_RESP       =-32768+IPITXL_GET_TOKEN;//0x8258
		
		/**离线集团内消息共两条*/
		public static final short  IPITXL_OFFLINE_MSG_GET               =			 601;//0x259
		/**
		 * The data response is the usual -32768 + 601 = -32167 (0x8259).
		 */
		public static final short  IPITXL_OFFLINE_MSG_GET_DATA_RESP        =-32768+IPITXL_OFFLINE_MSG_GET;//0x8259
		/**
		 * This second answer to the offline fetch is the plain value 602, with bit 15 clear.
		 * isCmdRequest therefore returns true and isCmdResponse false for it, and getCommadName
		 * names it in its request section as the success ACK.
		 */
		public static final short  IPITXL_OFFLINE_MSG_GET_SUCCESS_RESP        = 602;//0x25A
		/**获取最新皮肤版本信息*/
		public static final short IPITXL_CLIENT_GET_SKIN               =603;//0x25B
		/*获取最新皮肤版本信息响应*/
		public static final short IPITXL_CLIENT_GET_SKIN_RESP          =-32768+IPITXL_CLIENT_GET_SKIN;//0x825B
		/**获取消息token*/
		public static final short IPITXL_GET_MSG_TOKEN               =605;//0x25D
		/*获取消息token响应*/
		public static final short IPITXL_GET_MSG_TOKEN_RESP          =-32768+IPITXL_GET_MSG_TOKEN;//0x825D
		
		
		/**************************************************************商家信息*****************************************************************************************************************/
		/*获得各类别推荐商家版本号*/
		public static final short IPITXL_LIFE_CATEGORIES_VERSION          =1001;//0x3E9
		/*获得各类别推荐商家版本号 响应*/
		public static final short IPITXL_LIFE_CATEGORIES_VERSION_RESP     =-32768+IPITXL_LIFE_CATEGORIES_VERSION;//0x83E9
		
		/*获得指定类别推荐商家*/
		public static final short IPITXL_LIFE_GET_RECOMMENDED_BUSINESSES     =1002;//0x3EA
		/*获得指定类别推荐商家 响应*/
		public static final short IPITXL_LIFE_GET_RECOMMENDED_BUSINESSES_RESP=-32768+IPITXL_LIFE_GET_RECOMMENDED_BUSINESSES;//0x83EA
		
		/*获得指定类别商家*/
		public static final short IPITXL_LIFE_GET_BUSINESSES                 =1003;//0x3EB
		/*获得指定类别商家 响应*/
		public static final short IPITXL_LIFE_GET_BUSINESSES_RESP            =-32768+IPITXL_LIFE_GET_BUSINESSES;//0x83EB
		
		/*获得商家logo*/
		public static final short IPITXL_LIFE_DOWNLOAD_LOGO                 =1004;//0x3EC
		/*获得商家logo 响应*/
		public static final short IPITXL_LIFE_DOWNLOAD_LOGO_RESP            =-32768+IPITXL_LIFE_DOWNLOAD_LOGO;//0x83EC
		
		/*获得商家优惠劵*/
		public static final short IPITXL_LIFE_GET_BUSINESS_COUPON            =1005;//0x3ED
		/*获得商家优惠劵 响应*/
		public static final short IPITXL_LIFE_GET_BUSINESS_COUPON_RESP       =-32768+IPITXL_LIFE_GET_BUSINESS_COUPON;//0x83ED
		
		/*获得商家优惠券图片*/
		public static final short IPITXL_LIFE_DOWNLOAD_COUPON_PHOTO            =1006;//0x3EE
		/*获得商家优惠券图片 响应*/
		public static final short IPITXL_LIFE_DOWNLOAD_COUPON_PHOTO_RESP       =-32768+IPITXL_LIFE_DOWNLOAD_COUPON_PHOTO;//0x83EE
		
		/*获得指定类别推荐商家(全量)*/
		public static final short IPITXL_LIFE_GET_RECOMMENDED_BUSINESSES_FULL     =1007;
		/*获得指定类别推荐商家(全量) 响应*/
		public static final short IPITXL_LIFE_GET_RECOMMENDED_BUSINESSES_FULL_RESP=-32768+IPITXL_LIFE_GET_RECOMMENDED_BUSINESSES_FULL;
		/*获得指定类别商家(全量)*/
		public static final short IPITXL_LIFE_GET_BUSINESSES_FULL                 =1008;
		/*获得指定类别商家(全量) 响应*/
		public static final short IPITXL_LIFE_GET_BUSINESSES_FULL_RESP            =-32768+IPITXL_LIFE_GET_BUSINESSES_FULL;



	/**
	 * 根据命令字获取命令名称(语义化,方便调试输出)
	 * @param cmdKey 要转换语义名称的  命令字
	 * @return 命令名称,未知命令字返回"未知命令"
	 */
	public static String getCommadName(short cmdKey){
		// The label returned for any value that matches no case, including int-family responses
		// narrowed to short, such as -32068 from 33468.
		String commandName = "未知命令";
		// The switch is on a short, so every case constant must fit in a short. The short-family
		// constants and the int request values listed (all at most 720) qualify; the int responses
		// such as 33468 do not, which is why none of them can appear here.
		switch (cmdKey) {
					// Response cases come first and request cases follow. The order has no effect
					// on the result, because each value appears in only one case and every case
					// ends with break.
					case IPITXL_COMMAND_SEND_RESP:
						commandName = "命令推送响应";
						break;
					case IPITXL_ACCESS_CHANGE_NOTICE_RESP:
						commandName = "权限变更通知响应";
						break;
					case IPITXL_CONTACT_UPDATE_NOTICE_RESP:
						commandName = "通讯录更新通知响应";
						break;
					case IPITXL_STATUS_CHANGE_NOTICE_RESP:
						commandName = "联系人状态变更通知响应";
						break;
					case IPITXL_ANNOUNCEMENT_NOTICE_RESP:
						commandName = "公司通告通知响应";
						break;
					case IPITXL_LOGIN_RESP:
						commandName = "登录响应";
						break;
					case IPITXL_LOGIN_FAST_RESP:
						commandName = "快速登录响应";
						break;
					case IPITXL_RELOGIN_RESP:
						commandName = "重新登录响应";
						break;
					case IPITXL_SHAKE_HAND_RESP:
						commandName = "心跳包响应";
						break;
					case IPITXL_STATUS_CHANGE_RESP:
						commandName = "用户状态改变响应";
						break;
					case IPITXL_POSITION_SUBMIT_RESP:
						commandName = "用户位置信息上报响应";
						break;
					case IPITXL_ENT_INFO_GET_RESP:
						commandName = "企业信息获取响应";
						break;
					case IPITXL_GET_MSGSERVERINFO_RESP:
						commandName = "获取消息服务器信息响应";
						break;
					// Only the newer address query (111) has a response label;
					// IPITXL_GET_SERVER_URL_RESP (-32768 + 109) has no case and falls to the
					// default.
					case IPITXL_GET_SERVER_NEW_URL_RESP:
						commandName = "获取各服务器地址响应";
						break;
					// -32768 + 117 = -32651, a value isLoginCmdResp also accepts.
					case IPITXL_DYNAMIC_LOGIN_RESP:
						commandName = "动态密码登录响应";
						break;
					// -32768 + 118 = -32650.
					case IPITXL_THIRD_LIENT_LOGIN_RESP:
						commandName = "手机客户端单点登录响应";
						break;
					case IPITXL_ENT_DEPT_FULL_RESP:
						commandName = "集团联系人部门全量同步响应";
						break;
					case IPITXL_ENT_DEPT_INC_RESP:
						commandName = "集团联系人部门增量同步响应";
						break;
					case IPITXL_ENT_CONTACT_FULL_RESP:
						commandName = "集团联系人全量同步响应";
						break;
					case IPITXL_ENT_CONTACT_INC_RESP:
						commandName = "集团联系人基本信息增量同步响应";
						break;
					case IPITXL_ENT_CONTACT_EXT_RESP:
						commandName = "集团联系人扩展信息获取响应";
						break;
					case IPITXL_DEPT_CONTACT_EXT_RESP:
						commandName = "部门联系人扩展信息获取响应";
						break;
					case IPITXL_GET_CONTACTS_STATUS_RESP:
						commandName = "获得联系人状态响应";
						break;
					case IPITXL_ENT_CONTACT_EXT_NEW_RESP:
						commandName = "二期集团联系人扩展信息获取响应";
						break;
					case IPITXL_ENT_DEPT_FULL_RESP_205:
						commandName = "集团联系人部门全量同步响应2.0.5版本";
						break;
					case IPITXL_ENT_DEPT_INC_RESP_205:
						commandName = "集团联系人部门增量同步响应2.0.5版本";
						break;
					case IPITXL_ENT_CONTACT_FULL_RESP_211:
						commandName = "集团联系人全量同步响应2.1.1版本";
						break;
					case IPITXL_ENT_CONTACT_INC_RESP_211:
						commandName = "集团联系人基本信息增量同步响应2.1.1版本";
						break;
					// The RESPONSE-suffixed constant -32553 is matched like any RESP one; only the
					// value counts.
					case IPITXL_ENT_IM_GROUP_FULL_RESPONSE:
						commandName = "固定群信息同步响应";
						break;
					case IPITXL_ENT_CONTACT_FULL_RESP_221:
						commandName = "集团联系人全量同步响应2.2.1版本";
						break;
					case IPITXL_ENT_CONTACT_INC_RESP_221:
						commandName = "集团联系人基本信息增量同步响应2.2.1版本";
						break;
					case IPITXL_ENT_CONTACT_FULL_RESP_332:
						commandName = "集团联系人全量同步响应3.3.2版本";
						break;
					case IPITXL_ENT_CONTACT_INC_RESP_332:
						commandName = "集团联系人基本信息增量同步响应3.3.2版本";
						break;
					case IPITXL_PERSONAL_GROUP_FULL_TO_SERVER_RESP:
						commandName = "个人联系人组别全量同步(同步到云端)响应";
						break;
					case IPITXL_PERSONAL_CONTACT_FULL_TO_SERVER_RESP:
						commandName = "个人联系人全量同步(同步到云端)响应";
						break;
					case IPITXL_PERSONAL_GROUP_FULL_RESP:
						commandName = "个人联系人组别全量同步响应";
						break;
					case IPITXL_PERSONAL_GROUP_SYNC_RESP:
						commandName = "个人联系人组别同步响应";
						break;
					case IPITXL_PERSONAL_CONTACT_FULL_RESP:
						commandName = "个人联系人全量同步响应";
						break;
					case IPITXL_PERSONAL_CONTACT_SYNC_RESP:
						commandName = "个人联系人同步响应";
						break;
					case IPITXL_PERSONAL_GROUP_TRANSFER_RESP:
						commandName = "个人联系人转移分组响应";
						break;
					case IPITXL_PERSONAL_GROUP_INC_RESP:
						commandName = "个人联系人组别增量同步响应";
						break;
					case IPITXL_PERSONAL_CONTACT_INC_RESP:
						commandName = "个人联系人增量同步响应";
						break;
					case IPITXL_PERSONAL_QUERY_CONTACT_BACKUP_RESP:
						commandName = "查看备份列表接口响应";
						break;
					case IPITXL_PERSONAL_RESTORE_CONTACT_RESP:
						commandName = "恢复联系人接口响应";
						break;
					case IPITXL_ENT_PHOTO_UPLOAD_RESP:
						commandName = "集团联系人头像上传响应";
						break;
					case IPITXL_DOWNLOAD_PHOTO_RESP:
						commandName = "下载头像响应";
						break;
					case IPITXL_UPLOAD_PHOTO_RESP:
						commandName = "上传头像响应";
						break;
					case IPITXL_COMMUNICATION_INFO_UPLOAD_RESP:
						commandName = "通话统计数据上传响应";
						break;
					case IPITXL_ENT_ANNOUNCEMENT_LIST_RESP:
						commandName = "查看公司通告响应";
						break;
					case IPITXL_ENT_ANNOUNCEMENT_BATCH_RESP:
						commandName = "批量获取公司通告响应";
						break;
					case IPITXL_ENT_ANNOUNCEMENT_STATUS_REQ_RESPONSE:
						commandName = "查看公告阅读情况响应";
						break;
					case IPITXL_ENT_ANNOUNCEMENT_CHANGE_REQ_RESPONSE:
						commandName = "阅读状态上报相应";
						break;
					// Responses for the utility range 301 to 305 are named here; -32768 + 301 =
					// -32467.
					case IPITXL_ERROR_DESC_GET_RESP:
						commandName = "返回状态码对应表获取响应";
						break;
					case IPITXL_USER_STATUS_GET_RESP:
						commandName = "用户在线状态码描述获取响应";
						break;
					case IPITXL_MOBILE_VCODE_GET_RESP:
						commandName = "动态验证码获取响应";
						break;
					case IPITXL_USER_PWD_MODIFY_RESP:
						commandName = "密码修改响应";
						break;
					case IPITXL_CLIENT_AUTO_UPDATE_RESP:
						commandName = "手机客户端自动升级响应";
						break;
					case IPITXL_GROUP_SMS_SEND_RESP:
						commandName = "联系人群发短信响应";
						break;
					case IPITXL_MSG_ENT_SEND_RESP:
						commandName = "集团内发送消息响应";
						break;
					case IPITXL_GET_TOKEN_RESP:
						commandName = "获取单点登录token响应";
						break;
					// Only the data response -32167 is named in this section; the ACK 602 is
					// handled among the requests.
					case IPITXL_OFFLINE_MSG_GET_DATA_RESP:
						commandName = "获取离线集团内消息响应";
						break;
					case IPITXL_GET_LASTVERSION_INFO_RESP:
						commandName = "获取最新版本信息响应";
						break;
					case IPITXL_USER_SUGGESTION_FEEDBACK_RESP:
						commandName = "建议反馈响应";
						break;
					case IPITXL_LIFE_CATEGORIES_VERSION_RESP:
						commandName = "获得各类别推荐商家版本号响应";
						break;
					case IPITXL_LIFE_GET_RECOMMENDED_BUSINESSES_RESP:
					// Two labels share one body, so the incremental (1002) and full (1007)
					// responses get the same text.
					case IPITXL_LIFE_GET_RECOMMENDED_BUSINESSES_FULL_RESP:
						commandName = "获得指定类别推荐商家响应";
						break;
					case IPITXL_LIFE_GET_BUSINESSES_RESP:
					// The 1003 and 1008 responses likewise share one label.
					case IPITXL_LIFE_GET_BUSINESSES_FULL_RESP:
						commandName = "获得指定类别商家响应";
						break;
					case IPITXL_LIFE_DOWNLOAD_LOGO_RESP:
						commandName = "获得商家logo响应";
						break;
					case IPITXL_LIFE_GET_BUSINESS_COUPON_RESP:
						commandName = "获得商家优惠劵响应";
						break;
					case IPITXL_LIFE_DOWNLOAD_COUPON_PHOTO_RESP:
						commandName = "获得商家优惠券图片响应";
						break;
											// The request cases start here; all of them have bit
											// 15 clear.
											case IPITXL_COMMAND_SEND:					commandName = "命令推送"; break; //0x01,
					
											case IPITXL_ACCESS_CHANGE_NOTICE:	commandName = "权限变更通知"; break; //0x02,
					
					case IPITXL_CONTACT_UPDATE_NOTICE:commandName= "通讯录更新通知"; break;//0x03,
					
											case IPITXL_STATUS_CHANGE_NOTICE:	commandName = "联系人状态变更通知"; break;//0x04,
					
											case IPITXL_ANNOUNCEMENT_NOTICE:	commandName = "公司通告通知"; break;//0x05,
					
					
					// IPITXL_LOGIN is 101; the int file-upload notice also uses 101, but a short
					// argument of 101 always yields the login label.
					case IPITXL_LOGIN:commandName="登录";break;//0x65,
					
					case IPITXL_LOGIN_FAST: commandName = "快速登录";  break;
					
					case IPITXL_RELOGIN: commandName = "重新登录";  break;
					
					case IPITXL_SHAKE_HAND: commandName = "心跳包"; break;//0x68,
					
					case IPITXL_STATUS_CHANGE: commandName = "用户状态改变";  break; //0x69,
					
					case IPITXL_POSITION_SUBMIT: commandName= "用户位置信息上报";  break;//0x6A,
					
					
					case IPITXL_ENT_INFO_GET: commandName= "企业信息获取";  break;//0x6B,
					
					
					case IPITXL_GET_MSGSERVERINFO: commandName = "获取消息服务器信息"; break;//0x6C,
					
					// 111 is named here, while 109 (IPITXL_GET_SERVER_URL) has no case and returns
					// the unknown label.
					case IPITXL_GET_SERVER_NEW_URL:
						commandName = "获取各服务器地址请求";
						break;// 0x6F
					
					// 113 has a label, but its response -32655 has none and returns the default.
					case IPITXL_LOGIN_NEW_REQ:
						commandName = "新版登录（包含普通登录和动态登录）";
						break;//
					
					case IPITXL_DYNAMIC_LOGIN:  //0x75
						commandName = "动态密码登录";
						break;//
					
					case IPITXL_THIRD_LIENT_LOGIN:       //0x76,
						commandName = "手机客户端单点登录";
						break;
					
					case IPITXL_ENT_DEPT_FULL:		  //201,0xC9
						commandName = "集团联系人部门全量同步";
						break;//
					
					case IPITXL_ENT_DEPT_INC:		  //202,0xCA
						commandName = "集团联系人部门增量同步";
						break;//
					
					case IPITXL_ENT_CONTACT_FULL:
						commandName = "集团联系人全量同步";
						break;//
					
					case IPITXL_ENT_CONTACT_INC:
						commandName = "集团联系人基本信息增量同步";
						break;//
					
					case IPITXL_ENT_CONTACT_EXT:
						commandName = "集团联系人扩展信息获取";
						break;//
					
					case IPITXL_DEPT_CONTACT_EXT:
						commandName = "部门联系人扩展信息获取";
						break;//
					
					case IPITXL_GET_CONTACTS_STATUS:
						commandName = "获得联系人状态";
						break;
					
					case IPITXL_ENT_CONTACT_EXT_NEW:
						commandName = "二期集团联系人扩展信息获取";
						break;//
					
					case IPITXL_ENT_DEPT_FULL_205:
						commandName = "集团联系人部门全量同步2.0.5版本";
						break;//
					
					case IPITXL_ENT_DEPT_INC_205:
						commandName = "集团联系人部门增量同步2.0.5版本";
						break;//
					
					case IPITXL_ENT_CONTACT_FULL_211:		  //213,0xD5
						commandName = "集团联系人全量同步2.1.1版本";
						break;//
					
					case IPITXL_ENT_CONTACT_INC_211:		  //0xD6
						commandName = "集团联系人基本信息增量同步2.1.1版本";
						break;//
					
					case IPITXL_ENT_IM_GROUP_FULL:
						commandName = "固定群信息同步请求";
						break;//
					
					case IPITXL_ENT_CONTACT_FULL_221:
						commandName = "集团联系人全量同步2.2.1版本";
						break;
					case IPITXL_ENT_CONTACT_INC_221:
						commandName = "集团联系人基本信息增量同步2.2.1版本";
						break;
					
					case IPITXL_ENT_CONTACT_FULL_332:
						commandName = "集团联系人全量同步3.3.2版本";
						break;
					case IPITXL_ENT_CONTACT_INC_332:
						commandName = "集团联系人基本信息增量同步3.3.2版本";
						break;
					
					// 个人联系人
					case IPITXL_PERSONAL_GROUP_FULL_TO_SERVER:
						commandName = "个人联系人组别全量同步(同步到云端)";
						break;//
					
					case IPITXL_PERSONAL_CONTACT_FULL_TO_SERVER:
						commandName = "个人联系人全量同步(同步到云端)";
						break;//
					
					case IPITXL_PERSONAL_GROUP_FULL:
						commandName = "个人联系人组别全量同步";
						break;//
					
					case IPITXL_PERSONAL_GROUP_SYNC:
						commandName = "个人联系人组别同步";
						break;//
					
					case IPITXL_PERSONAL_CONTACT_FULL:
						commandName = "个人联系人全量同步";
						break;//
					
					case IPITXL_PERSONAL_CONTACT_SYNC:
						commandName = "个人联系人同步";
						break;//
					
					case IPITXL_PERSONAL_GROUP_TRANSFER:
						commandName = "个人联系人转移分组";
						break;//
					
					case IPITXL_PERSONAL_GROUP_INC:
						commandName = "个人联系人组别增量同步";
						break;//
					
					case IPITXL_PERSONAL_CONTACT_INC:
						commandName = "个人联系人增量同步";
						break;//
					case IPITXL_PERSONAL_QUERY_CONTACT_BACKUP:
						commandName = "查看备份列表接口";
						break;//
					
					case IPITXL_PERSONAL_RESTORE_CONTACT:
						commandName = "恢复联系人接口";
						break;//
					
					case IPITXL_ENT_PHOTO_UPLOAD:
						commandName = "集团联系人头像上传";
						break;//
					
					case IPITXL_DOWNLOAD_PHOTO:
						commandName = "下载头像";
						break;//
						
					case IPITXL_UPLOAD_PHOTO:
						commandName = "上传头像";
						break;//
					
					case IPITXL_COMMUNICATION_INFO_UPLOAD:
						commandName = "通话统计数据上传";
						break;//
						
					case IPITXL_ENT_ANNOUNCEMENT_LIST:  //0xFD
						commandName = "查看公司通告";
						break;
					
					case IPITXL_ENT_ANNOUNCEMENT_BATCH:
						commandName = "批量获取公司通告";
						break;
					
					case IPITXL_ENT_ANNOUNCEMENT_STATUS_REQ:
						commandName = "查看公告阅读情况";
						break;
					
					case IPITXL_ENT_ANNOUNCEMENT_CHANGE_REQ:
						commandName = "阅读状态上报";
						break;
					
					case IPITXL_ERROR_DESC_GET:
						commandName = "返回状态码对应表获取";
						break;//0x12D,
					
					case IPITXL_USER_STATUS_GET:
						commandName = "用户在线状态码描述获取";
						break;//
					
					case IPITXL_MOBILE_VCODE_GET:
						commandName = "动态验证码获取";
						break;//
					
					case IPITXL_USER_PWD_MODIFY:          //304,0x130,
						commandName = "密码修改";
						break;
					
					case IPITXL_CLIENT_AUTO_UPDATE:						//305,0x131,
						commandName = "手机客户端自动升级";
						break;
					
					case IPITXL_GET_ENT_LIST:                     commandName = "获取当前用户企业列表"; break;//0x136
					
					case IPITXL_GROUP_SMS_SEND:
						commandName = "联系人群发短信";
						break;
					
					case IPITXL_MSG_ENT_SEND:
						commandName = "集团内发送消息";
						break;//0x1F5
					
					case IPITXL_MSG_ENT_NOTIFY:
						commandName = "集团内消息通知";
						break;//0x1F6
					
					// IPITXL_MSG_ENT_NOTIFY_RESP is the plain value 503 rather than a -32768
					// offset, so it is matched among the requests even though its label says
					// response.
					case IPITXL_MSG_ENT_NOTIFY_RESP:
						commandName = "集团内消息通知响应";
						break;//0x1F7
					
					case IPITXL_GET_TOKEN:                   //0x258,
						commandName = "获取单点登录token";
						break;
					
					case IPITXL_OFFLINE_MSG_GET:		   //601,
						commandName = "获取离线集团内消息";
						break;
					
					case IPITXL_OFFLINE_MSG_GET_SUCCESS_RESP:		   //602,
						commandName = "获取离线集团内消息成功ACK";
						break;
					
					case IPITXL_CLIENT_GET_SKIN:		   //603,
						commandName = "获取最新皮肤版本信息";
						break;
					
					// These conference cases are int constants (700 to 720). Java accepts them in
					// a short switch because each is a compile-time constant that fits in a short.
					// A caller passes (short) 700 to get the label.
					case PROTOCOL_CMD_IPITXL_CREATECONFERENCE:
						commandName  = "电话会议--创建会议请求";
						break;
					
					case PROTOCOL_CMD_IPITXL_MODIFYCONFERENCE:
						commandName  = "修改预约会议请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_CANCELCONFERENCE:
						commandName  = "电话会议--取消预约会议请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_QUERYCONFERENCEINFO:
						commandName  = "电话会议--查询会议详细信息请求";
						break;
				
					case PROTOCOL_CMD_IPITXL_QUERYCONFERENCELIST:
						commandName  = "电话会议--查询会议列表请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_INVITESUBSCRIBER:
						commandName  = "电话会议--邀请用户参加会议请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_INVITEALLSUBSCRIBER:
						commandName  = "电话会议--邀请所有用户参加会议请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_REMOVESUBSCRIBER:
						commandName  = "电话会议--踢出会议成员请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_REMOVECONFERENCE:
						commandName  = "电话会议--结束会议请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_LOCKCONFERENCE:
						commandName  = "电话会议--锁定/解锁会议请求";
						break;
					
					case PROTOCOL_CMD_IPITXL_PROLONGCONFERENCE:
						commandName  = "电话会议--延长会议时间请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_SETBOARDROOMSILENCESTATE:
						commandName  = "电话会议--会议全场闭音请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_SETLISTENSTATE:
						commandName  = "电话会议--与会者静音/取消静音请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_SETSILENCE:
						commandName  = "电话会议--与会者闭音请求";
						break;
					
					case PROTOCOL_CMD_IPITXL_SETRECORD:
						commandName  = "电话会议--启动/暂停会议录制请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_DOWNLOADRECORDFILE:
						commandName  = "电话会议--下载录制文件请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_PLAYRECORDFILE:
						commandName  = "电话会议--在线点播录制文件请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_REMOVERECORDFILE:
						commandName  = "电话会议--删除录制文件请求";
						break;
					
					// 718 is labelled as a request because in this exchange the server starts it.
					case PROTOCOL_CMD_IPITXL_NOTIFYCONFERENCE:	    //0x2CE
						commandName  = "电话会议--会议状态通知【服务端调用APP端】请求";
						break;
					
					case PROTOCOL_CMD_IPITXL_NOTIFYINVITERESULT:		//0x2CF
						commandName  = "电话会议--会议与会者状态通知【服务端调用APP端】请求";
						break;
						
					case PROTOCOL_CMD_IPITXL_SETCONFERENCECHAIRMAN:
						commandName  =  "电话会议--设置会议的主席角色请求";
						break;

					// Like the other values above 255 here, 851 fits in a short, and its response
					// -31917 has its own label earlier in the switch.
					case	IPITXL_GET_LASTVERSION_INFO:
						commandName = "获取最新版本信息";
						break;
					
					case IPITXL_USER_SUGGESTION_FEEDBACK:
						commandName = "建议反馈请求";
						break;

					case IPITXL_LIFE_CATEGORIES_VERSION:
						commandName = "获得各类别推荐商家版本号";
						break;//
					// The FULL variant (1007) shares this label with 1002, just as their responses
					// do.
					case IPITXL_LIFE_GET_RECOMMENDED_BUSINESSES:
					case IPITXL_LIFE_GET_RECOMMENDED_BUSINESSES_FULL:
						commandName = "获得指定类别推荐商家";
						break;//
					// 1003 and 1008 share one label.
					case IPITXL_LIFE_GET_BUSINESSES:
					case IPITXL_LIFE_GET_BUSINESSES_FULL:
						commandName = "获得指定类别商家";
						break;//
					case IPITXL_LIFE_DOWNLOAD_LOGO:
						commandName = "获得商家logo";
						break;//
					case IPITXL_LIFE_GET_BUSINESS_COUPON:
						commandName = "获得商家优惠劵";
						break;//
					case IPITXL_LIFE_DOWNLOAD_COUPON_PHOTO:
						commandName = "获得商家优惠券图片";
						break;
					// Unlisted values leave commandName at its initial unknown text.
					default:
						break;
		}
		return commandName;
	}




	/**
	 * Request test for a short command word, true when bit 15 is clear.
	 */
	public static boolean isCmdRequest(short paramShort)
	{
		// The short is sign-extended to int before the mask, and 0x8000 then picks bit 15, its
		// sign bit. The test is therefore the same as paramShort >= 0: 101 gives 0 and counts as a
		// request, while -32667 (0x8065) gives 0x8000 and does not.
		return (paramShort & 0x8000) == 0;
	}
	
	/**
	 * The exact complement of isCmdRequest: every short value is one or the other.
	 */
	public static boolean isCmdResponse(short paramShort)
	{
		// Example: IPITXL_LOGIN_RESP = -32768 + 101 = -32667 has bit 15 set, so this returns true;
		// an int response such as 33032 must first be narrowed to -32504 to pass.
		return (paramShort & 0x8000) != 0;
	}
	
	/**是否为登录请求*/
	public static boolean isLoginCmdReq(short paramShort)
	{
		// Matches 101 (login), 102 (fast), 103 (relogin), 118 (mobile single sign-on) and 113 (new
		// login). The dynamic-password (117) and scan-code (115) requests are not among these
		// values.
		return  (paramShort == 101) || (paramShort == 102) || (paramShort == 103) || (paramShort == 118) || (paramShort == 113);
	}
	
	/**判断 服务端发送登录响应  */
	public static boolean isLoginCmdResp(short paramShort)
	{
		// Each literal is -32768 plus a login request: 101 gives -32667, 102 gives -32666, 103
		// gives -32665, 113 gives -32655, 115 gives -32653, 117 gives -32651 and 118 gives -32650.
		// So the responses to the scan-code and dynamic logins count here, although their requests
		// are absent from isLoginCmdReq.
		return (paramShort == -32667) ||(paramShort == -32666) || (paramShort == -32650) || (paramShort == -32665) || (paramShort == -32651) || (paramShort == -32653) || (paramShort == -32655);
	}
	
	/**客户端发送 工具类命令字范围(301~400)*/
	public static boolean isUtilCmdReq(short paramShort){
		// Both ends are inclusive: 301 and 400 return true, while 300 and 401 return false. Any
		// response word is negative, so it always fails this test.
		return (paramShort >= 301) && (paramShort <= 400);
	}
	/**服务端响应 工具类命令字范围*/
	public static boolean isUtilCmdResp(short paramShort){
		// && short-circuits, so the mask is applied only when bit 15 is set. The compound
		// assignment then narrows back to short and changes only the local copy. For example,
		// -32463 (0x8131) & 32767 = 305 falls within 301..400 and returns true, while the request
		// 305 itself fails the first test.
		return isCmdResponse(paramShort) && isUtilCmdReq(paramShort &= 32767);
	}
}
