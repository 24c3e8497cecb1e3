/*
 * Decodes incoming protocol frames into Message objects, picking each body class from a table
 * keyed by command ID. The table is filled once in the private constructor of a single eagerly
 * built instance. getInstance hands out that instance and replaces the logger shared by all
 * callers. decode parses the header and a binary body in one pass, while decodeHeader followed by
 * decodeBody keeps the raw body bytes first and later parses them as JSON text. In decode and
 * decodeHeader, the top bit of the 16-bit command ID decides whether the header is a request or a
 * response header.
 */
package com.melbevex.txl.protocol.message;

import com.alibaba.fastjson.JSON;
import com.melbevex.txl.protocol.message.contact.CommunicationInfoUploadReq;
import com.melbevex.txl.protocol.message.contact.DeptContactExtReq;
import com.melbevex.txl.protocol.message.contact.DeptContactExtRsp;
import com.melbevex.txl.protocol.message.contact.DeptFullRsp;
import com.melbevex.txl.protocol.message.contact.DeptFullRsp205;
import com.melbevex.txl.protocol.message.contact.DeptIncReq;
import com.melbevex.txl.protocol.message.contact.DeptIncRsp;
import com.melbevex.txl.protocol.message.contact.DeptIncRsp205;
import com.melbevex.txl.protocol.message.contact.DownContactPhotoRsp;
import com.melbevex.txl.protocol.message.contact.DownPhotoReq;
import com.melbevex.txl.protocol.message.contact.DownPhotoRsp;
import com.melbevex.txl.protocol.message.contact.EntAnnouncementBatchReq;
import com.melbevex.txl.protocol.message.contact.EntAnnouncementBatchRsp;
import com.melbevex.txl.protocol.message.contact.EntAnnouncementChangeReq;
import com.melbevex.txl.protocol.message.contact.EntAnnouncementChangeRsp;
import com.melbevex.txl.protocol.message.contact.EntAnnouncementReq;
import com.melbevex.txl.protocol.message.contact.EntAnnouncementRsp;
import com.melbevex.txl.protocol.message.contact.EntAnnouncementStatusReq;
import com.melbevex.txl.protocol.message.contact.EntAnnouncementStatustRsp;
import com.melbevex.txl.protocol.message.contact.EntContactExtReq;
import com.melbevex.txl.protocol.message.contact.EntContactExtRsp;
import com.melbevex.txl.protocol.message.contact.EntContactFullReq;
import com.melbevex.txl.protocol.message.contact.EntContactFullRsp;
import com.melbevex.txl.protocol.message.contact.EntContactFullRsp211;
import com.melbevex.txl.protocol.message.contact.EntContactFullRsp221;
import com.melbevex.txl.protocol.message.contact.EntContactFullRsp332;
import com.melbevex.txl.protocol.message.contact.EntContactIncReq;
import com.melbevex.txl.protocol.message.contact.EntContactIncRsp;
import com.melbevex.txl.protocol.message.contact.EntContactIncRsp211;
import com.melbevex.txl.protocol.message.contact.EntContactIncRsp221;
import com.melbevex.txl.protocol.message.contact.EntContactIncRsp332;
import com.melbevex.txl.protocol.message.contact.GetContactStatusReq;
import com.melbevex.txl.protocol.message.contact.GetContactStatusRsp;
import com.melbevex.txl.protocol.message.contact.NewEntContactExtReq;
import com.melbevex.txl.protocol.message.contact.NewEntContactExtRsp;
import com.melbevex.txl.protocol.message.contact.NotifyPCQRCodeLoginReq;
import com.melbevex.txl.protocol.message.contact.PerContactFullRsp;
import com.melbevex.txl.protocol.message.contact.PerContactFullToSrvReq;
import com.melbevex.txl.protocol.message.contact.PerContactFullToSrvRsp;
import com.melbevex.txl.protocol.message.contact.PerContactIncReq;
import com.melbevex.txl.protocol.message.contact.PerContactIncRsp;
import com.melbevex.txl.protocol.message.contact.PerQueryContactBackupRsp;
import com.melbevex.txl.protocol.message.contact.PerRestoreContactReq;
import com.melbevex.txl.protocol.message.contact.PerRestoreContactRsp;
import com.melbevex.txl.protocol.message.contact.QRCodeResp;
import com.melbevex.txl.protocol.message.contact.SuggestionFeedbackReq;
import com.melbevex.txl.protocol.message.contact.UploadPhotoReq;
import com.melbevex.txl.protocol.message.group.GroupInfoFullReq;
import com.melbevex.txl.protocol.message.group.GroupInfoFullRsp;
import com.melbevex.txl.protocol.message.header.MessageHeaderReq;
import com.melbevex.txl.protocol.message.header.MessageHeaderRsp;
import com.melbevex.txl.protocol.message.immsg.ImEntNotityReq;
import com.melbevex.txl.protocol.message.immsg.ImEntNotityRsp;
import com.melbevex.txl.protocol.message.immsg.ImEntSendReq;
import com.melbevex.txl.protocol.message.life.BusCategoryRsp;
import com.melbevex.txl.protocol.message.life.BusinessCouponReq;
import com.melbevex.txl.protocol.message.life.BusinessCouponRsp;
import com.melbevex.txl.protocol.message.life.BusinessFullRsp;
import com.melbevex.txl.protocol.message.life.BusinessReq;
import com.melbevex.txl.protocol.message.life.BusinessRsp;
import com.melbevex.txl.protocol.message.life.DownloadBusinessLogoReq;
import com.melbevex.txl.protocol.message.life.DownloadBusinessLogoRsp;
import com.melbevex.txl.protocol.message.life.DownloadCouponPhotoReq;
import com.melbevex.txl.protocol.message.life.DownloadCouponPhotoRsp;
import com.melbevex.txl.protocol.message.life.RecommendedBusinessFullRsp;
import com.melbevex.txl.protocol.message.life.RecommendedBusinessReq;
import com.melbevex.txl.protocol.message.life.RecommendedBusinessRsp;
import com.melbevex.txl.protocol.message.login.EntInfoRsp;
import com.melbevex.txl.protocol.message.login.GetEntListReq;
import com.melbevex.txl.protocol.message.login.GetEntListRsp;
import com.melbevex.txl.protocol.message.login.GetMsgServerInfoReq;
import com.melbevex.txl.protocol.message.login.GetMsgServerInfoRsp;
import com.melbevex.txl.protocol.message.login.GetServerUrlNewReq;
import com.melbevex.txl.protocol.message.login.GetServerUrlNewRsp;
import com.melbevex.txl.protocol.message.login.GetServerUrlReq;
import com.melbevex.txl.protocol.message.login.GetServerUrlRsp;
import com.melbevex.txl.protocol.message.login.GetTokenReq;
import com.melbevex.txl.protocol.message.login.GetTokenRsp;
import com.melbevex.txl.protocol.message.login.LoginDynamicRsp;
import com.melbevex.txl.protocol.message.login.LoginQRReq;
import com.melbevex.txl.protocol.message.login.LoginReq;
import com.melbevex.txl.protocol.message.login.LoginRsp;
import com.melbevex.txl.protocol.message.login.PositionSubmitReq;
import com.melbevex.txl.protocol.message.login.QuickLoginReq;
import com.melbevex.txl.protocol.message.login.QuickLoginRsp;
import com.melbevex.txl.protocol.message.login.ReLoginReq;
import com.melbevex.txl.protocol.message.login.ReLoginRsp;
import com.melbevex.txl.protocol.message.login.StatusChangeReq;
import com.melbevex.txl.protocol.message.login.ThridClientsLoginResp;
import com.melbevex.txl.protocol.message.notice.AccessChangeNoticeReq;
import com.melbevex.txl.protocol.message.notice.AnnouncementNoticeReq;
import com.melbevex.txl.protocol.message.notice.ContactUpdateNoticeReq;
import com.melbevex.txl.protocol.message.notice.StatusChangeNoticeReq;
import com.melbevex.txl.protocol.message.offline.ImEntOffLineGetSuccessRsp;
import com.melbevex.txl.protocol.message.offline.ImEntOffLineMsgGetRsp;
import com.melbevex.txl.protocol.message.set.ClientAutoUpdateReq;
import com.melbevex.txl.protocol.message.set.ClientAutoUpdateRsp;
import com.melbevex.txl.protocol.message.set.GetLastVersionInfoReq;
import com.melbevex.txl.protocol.message.set.GetLastVersionInfoRsp;
import com.melbevex.txl.protocol.message.set.GetSkinVersionInfoReq;
import com.melbevex.txl.protocol.message.set.GetSkinVersionInfoRsp;
import com.melbevex.txl.protocol.message.tool.ErrorCodeReq;
import com.melbevex.txl.protocol.message.tool.ErrorCodeRsp;
import com.melbevex.txl.protocol.message.tool.PasswordModifyReq;
import com.melbevex.txl.protocol.message.tool.UserStatusRsp;
import com.melbevex.txl.protocol.message.tool.VcodeGetReq;
import com.melbevex.txl.protocol.util.LogAdapter;
import com.melbevex.txl.protocol.util.NetBits;
import com.melbevex.txl.protocol.util.OffSet;

import lombok.SneakyThrows;

import java.util.HashMap;

public class MessageMapping implements MessageConstant {

	/**
	 * Created at class load, before any caller can reach it; with the constructor private this is
	 * the only instance, so the table is built exactly once.
	 */
	private static MessageMapping instance = new MessageMapping();

	/**
	 * Static and shared by every caller; each getInstance call overwrites it, so the last logger
	 * passed in is the one decode uses for all later messages.
	 */
	private static LogAdapter log = new LogAdapter();

	/**
	 * Keys are command IDs widened from signed short to int. Response IDs have the top bit set, so
	 * they are stored as negative ints: -32463 is 0x8131 in 16 bits, which is 0x8000 plus request
	 * ID 305. A key written as 0x8131 would never match, because lookups use new
	 * Integer(command_Id), which sign-extends.
	 */
	private HashMap<Integer, Class> mapping = null;

	private MessageMapping() {
		// HashMap.put replaces on a repeated key, so if an ID were listed twice only its last
		// class would be used. Several IDs share one class, such as 101, 113 and 117 for LoginReq,
		// and that class then decodes each of them.
		mapping = new HashMap<Integer, Class>();

		// Update
		mapping.put(new Integer(305), ClientAutoUpdateReq.class);
		mapping.put(new Integer(-32463), ClientAutoUpdateRsp.class);

		mapping.put(new Integer(301), ErrorCodeReq.class);
		mapping.put(new Integer(-32467), ErrorCodeRsp.class);
		mapping.put(new Integer(-32466), UserStatusRsp.class);
		mapping.put(new Integer(303), VcodeGetReq.class);
		mapping.put(new Integer(304), PasswordModifyReq.class);

		// 帐号登录
		mapping.put(new Integer(101), LoginReq.class);
		// -32667 is 0x8000 plus 101 in 16 bits, the response ID paired with login request 101.
		mapping.put(new Integer(-32667), LoginRsp.class);

		// 快速登录
		mapping.put(new Integer(102), QuickLoginReq.class);
		mapping.put(new Integer(-32666), QuickLoginRsp.class);

		// 重新登录
		mapping.put(new Integer(103), ReLoginReq.class);
		mapping.put(new Integer(-32665), ReLoginRsp.class);

		// 第三方登录
		mapping.put(new Integer(-32650), ThridClientsLoginResp.class);

		// 状态改变
		mapping.put(new Integer(105), StatusChangeReq.class);

		// 报告地址
		mapping.put(new Integer(106), PositionSubmitReq.class);

		// 获取企业信息
		mapping.put(new Integer(-32661), EntInfoRsp.class);

		// 117 reuses LoginReq, but its response, -32651 (0x8000 plus 117), decodes into
		// LoginDynamicRsp rather than LoginRsp.
		mapping.put(new Integer(117), LoginReq.class);
		mapping.put(new Integer(-32651), LoginDynamicRsp.class);

		// 获取消息服务器信息
		mapping.put(new Integer(108), GetMsgServerInfoReq.class);
		mapping.put(new Integer(-32660), GetMsgServerInfoRsp.class);

		// 获取服务器地址
		mapping.put(new Integer(109), GetServerUrlReq.class);
		mapping.put(new Integer(-32659), GetServerUrlRsp.class);

		mapping.put(new Integer(111), GetServerUrlNewReq.class);
		mapping.put(new Integer(-32657), GetServerUrlNewRsp.class);

		// 获取TOKEN
		mapping.put(new Integer(600), GetTokenReq.class);
		mapping.put(new Integer(-32168), GetTokenRsp.class);

		// 组织结构全量
		mapping.put(new Integer(-32567), DeptFullRsp.class);

		// 组织结构增量
		mapping.put(new Integer(202), DeptIncReq.class);
		mapping.put(new Integer(-32566), DeptIncRsp.class);

		// 组织结构全量
		mapping.put(new Integer(-32557), DeptFullRsp205.class);

		// 组织结构增量
		mapping.put(new Integer(212), DeptIncReq.class);
		// Requests 202 and 212 both decode into DeptIncReq, while their responses, -32566 and
		// -32556, decode into DeptIncRsp and DeptIncRsp205, so only the response ID tells the two
		// layouts apart.
		mapping.put(new Integer(-32556), DeptIncRsp205.class);

		// 企业通讯录全量
		mapping.put(new Integer(203), EntContactFullReq.class);
		mapping.put(new Integer(-32565), EntContactFullRsp.class);

		// 企业通讯录增量
		mapping.put(new Integer(204), EntContactIncReq.class);
		mapping.put(new Integer(-32564), EntContactIncRsp.class);

		// 企业通讯录全量
		mapping.put(new Integer(-32555), EntContactFullRsp211.class);

		// 企业通讯录增量
		mapping.put(new Integer(214), EntContactIncReq.class);
		mapping.put(new Integer(-32554), EntContactIncRsp211.class);

		// 企业通讯录全量
		mapping.put(new Integer(-32552), EntContactFullRsp221.class);

		// 企业通讯录增量
		mapping.put(new Integer(217), EntContactIncReq.class);
		mapping.put(new Integer(-32551), EntContactIncRsp221.class);

		// 企业通讯录全量
		mapping.put(new Integer(-32550), EntContactFullRsp332.class);

		// By the 0x8000 rule, request 218 pairs with -32550 (EntContactFullRsp332) and request 219
		// pairs with -32549 (EntContactIncRsp332), not with the response put next to it.
		mapping.put(new Integer(218), EntContactFullReq.class);
		mapping.put(new Integer(-32549), EntContactIncRsp332.class);

		// 企业通讯录增量
		mapping.put(new Integer(219), EntContactIncReq.class);

		// 获取企业通讯录扩展属性
		mapping.put(new Integer(205), EntContactExtReq.class);
		mapping.put(new Integer(-32563), EntContactExtRsp.class);

		mapping.put(new Integer(208), NewEntContactExtReq.class);
		mapping.put(new Integer(-32560), NewEntContactExtRsp.class);

		// 获取部门扩展属性
		mapping.put(new Integer(206), DeptContactExtReq.class);
		mapping.put(new Integer(-32562), DeptContactExtRsp.class);

		// 获取联系人状态
		mapping.put(new Integer(207), GetContactStatusReq.class);
		mapping.put(new Integer(-32561), GetContactStatusRsp.class);

		// 个人通讯录全量上传
		mapping.put(new Integer(221), PerContactFullToSrvReq.class);

		mapping.put(new Integer(-32547), PerContactFullToSrvRsp.class);

		// 个人通讯录全量
		mapping.put(new Integer(-32544), PerContactFullRsp.class);

		// 查询个人通讯录备份
		mapping.put(new Integer(-32539), PerQueryContactBackupRsp.class);

		// 恢复个人通讯录
		mapping.put(new Integer(230), PerRestoreContactReq.class);
		mapping.put(new Integer(-32538), PerRestoreContactRsp.class);

		// 个人通讯录增量
		mapping.put(new Integer(228), PerContactIncReq.class);
		mapping.put(new Integer(-32540), PerContactIncRsp.class);

		// 下载照片
		mapping.put(new Integer(250), DownPhotoReq.class);
		mapping.put(new Integer(-32518), DownPhotoRsp.class);

		// 批量下载通讯录人员头像
		mapping.put(new Integer(257), DownPhotoReq.class);
		// 250 and 257 share DownPhotoReq, but their responses -32518 and -32511 decode into
		// DownPhotoRsp and DownContactPhotoRsp respectively.
		mapping.put(new Integer(-32511), DownContactPhotoRsp.class);

		// 上传头像
		mapping.put(new Integer(251), UploadPhotoReq.class);

		// Neither 249 nor 251 has a response ID in the table, so their response frames that carry
		// a body decode to EmptyMessageBody.
		mapping.put(new Integer(249), UploadPhotoReq.class);

		// 上传个人通信参数
		mapping.put(new Integer(252), CommunicationInfoUploadReq.class);

		// 发布通知公告
		mapping.put(new Integer(253), EntAnnouncementReq.class);
		mapping.put(new Integer(-32515), EntAnnouncementRsp.class);

		// 获取公告接收状态
		mapping.put(new Integer(255), EntAnnouncementStatusReq.class);
		mapping.put(new Integer(-32513), EntAnnouncementStatustRsp.class);

		// 获取公告消息内容变更消息
		mapping.put(new Integer(256), EntAnnouncementChangeReq.class);
		mapping.put(new Integer(-32512), EntAnnouncementChangeRsp.class);

		// 批量获取公告消息
		mapping.put(new Integer(254), EntAnnouncementBatchReq.class);
		mapping.put(new Integer(-32514), EntAnnouncementBatchRsp.class);

		// 查询更新信息
		mapping.put(new Integer(851), GetLastVersionInfoReq.class);
		mapping.put(new Integer(-31917), GetLastVersionInfoRsp.class);

		// 换肤
		mapping.put(new Integer(603), GetSkinVersionInfoReq.class);
		mapping.put(new Integer(-32165), GetSkinVersionInfoRsp.class);

		// 提交用户意见
		mapping.put(new Integer(855), SuggestionFeedbackReq.class);

		// ----生活服务----------//
		mapping.put(new Integer(-31767), BusCategoryRsp.class);

		// 获取推荐商家信息
		mapping.put(new Integer(1002), RecommendedBusinessReq.class);
		mapping.put(new Integer(-31766), RecommendedBusinessRsp.class);

		// 获取商家信息
		mapping.put(new Integer(1003), BusinessReq.class);
		mapping.put(new Integer(-31765), BusinessRsp.class);

		// 获取推荐商家详细信息
		mapping.put(new Integer(1007), RecommendedBusinessReq.class);
		// 1002 and 1007 share RecommendedBusinessReq, and 1003 and 1008 share BusinessReq; each
		// pair is told apart by the class mapped to its response ID.
		mapping.put(new Integer(-31761), RecommendedBusinessFullRsp.class);

		// 获取商家详细信息
		mapping.put(new Integer(1008), BusinessReq.class);
		mapping.put(new Integer(-31760), BusinessFullRsp.class);

		// 生活服务下载图标
		mapping.put(new Integer(1004), DownloadBusinessLogoReq.class);
		mapping.put(new Integer(-31764), DownloadBusinessLogoRsp.class);

		// 获取商家优惠券
		mapping.put(new Integer(1005), BusinessCouponReq.class);
		mapping.put(new Integer(-31763), BusinessCouponRsp.class);

		// 下载商家优惠券图片
		mapping.put(new Integer(1006), DownloadCouponPhotoReq.class);
		mapping.put(new Integer(-31762), DownloadCouponPhotoRsp.class);

		// 接入信息变更
		mapping.put(new Integer(2), AccessChangeNoticeReq.class);

		// 通讯录更新通知
		mapping.put(new Integer(3), ContactUpdateNoticeReq.class);

		// 状态变更通知
		mapping.put(new Integer(4), StatusChangeNoticeReq.class);

		// 公告通知
		mapping.put(new Integer(5), AnnouncementNoticeReq.class);

		// 发送即时消息
		mapping.put(new Integer(501), ImEntSendReq.class);
		// 即时消息通知
		mapping.put(new Integer(502), ImEntNotityReq.class);
		// 503 has the top bit clear, so decode builds a MessageHeaderReq for it even though its
		// body class is ImEntNotityRsp; the header type follows the ID, not the class.
		mapping.put(new Integer(503), ImEntNotityRsp.class);

		// 企业离线消息拉取
		mapping.put(new Integer(-32167), ImEntOffLineMsgGetRsp.class);

		// 企业离线消息拉取确认
		mapping.put(new Integer(602), ImEntOffLineGetSuccessRsp.class);

		// 群信息全量
		mapping.put(new Integer(215), GroupInfoFullReq.class);
		mapping.put(new Integer(-32553), GroupInfoFullRsp.class);

		// 二维码登录服务信息
		mapping.put(new Integer(-32461), QRCodeResp.class);

		// 二维码登录
		mapping.put(new Integer(115), LoginQRReq.class);
		// -32653 is 0x8000 plus 115, so QR login answers share LoginDynamicRsp with the answer to
		// request 117.
		mapping.put(new Integer(-32653), LoginDynamicRsp.class);

		// 二维码登录通知 PC登录
		mapping.put(new Integer(112), NotifyPCQRCodeLoginReq.class);
		// -32656 is 0x8000 plus 112, so both directions of this exchange decode into
		// NotifyPCQRCodeLoginReq.
		mapping.put(new Integer(-32656), NotifyPCQRCodeLoginReq.class);

		// 获取企业列表
		mapping.put(new Integer(310), GetEntListReq.class);
		mapping.put(new Integer(-32458), GetEntListRsp.class);

		// 账户登录
		mapping.put(new Integer(113), LoginReq.class);
		// -32655 is 0x8000 plus 113; like request 101, this login answers with LoginRsp.
		mapping.put(new Integer(-32655), LoginRsp.class);

	}

	/**
	 * Formats bytes as space-separated two-digit uppercase hex for the debug log, with a leading
	 * space: {0x0A, (byte)0xFF} gives " 0A FF", and an empty array gives an empty string.
	 */
	public static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF stops sign extension, so byte 0xFF prints as ff rather than
			// ffffffff.
			stmp = (Integer.toHexString(b[n] & 0XFF));
			// Single-digit values get a leading zero so every byte takes two characters.
			if (stmp.length() == 1)
				hs = hs + " 0" + stmp;
			else
				hs = hs + " " + stmp;
		}
		return hs.toUpperCase();
	}

	/**
	 * Returns the shared instance and installs a_log as the static logger, which affects every
	 * holder of the instance, not just this caller.
	 */
	public static MessageMapping getInstance(LogAdapter a_log) {
		log = a_log;
		return instance;
	}

	/**
	 * Standalone check that a sample JSON login body parses into LoginReq through fastjson; none
	 * of the decode methods call it.
	 */
	public static void main(String[] args) {
		String body = "{\"encryptFactor\":1,\"entDeptVer\":0,\"mobileModel\":\"iPhone\",\"personVer\":0,\"mobile\":\"13800000000\",\"clientVersion\":4352,\"personGroupVer\":0,\"password\":\"E1786865F3D7024B76DFD51F520D51DF\",\"ver\":0,\"entVer\":0,\"client\":1,\"status\":1}";
		LoginReq loginReq = JSON.parseObject(body, LoginReq.class);
		System.out.println(loginReq);
	}

	/**
	 * Lombok's SneakyThrows lets the checked InstantiationException and IllegalAccessException
	 * rethrown below leave the method without a throws clause.
	 */
	@SneakyThrows
	public Message decode(byte[] data) {
		Message ret = null;

		// Null or empty input yields null rather than an exception.
		if ((data == null) || (data.length == 0)) {
			return ret;
		}

		// 取命令字
		int offset = 2;
		// The command ID is the 16-bit field at byte offset 2. It is read ahead of the full header
		// because it picks the header class.
		short command_Id = NetBits.getShort(data, offset);

		offset = 4;
		// The 32-bit field at offset 4 is the length the frame claims.
		int data_Length = NetBits.getInt(data, offset);

		// Only frames shorter than their claimed length are dropped, with a warning and a null
		// result. A 20-byte array claiming 24 returns null, while an array longer than its claim
		// is still decoded.
		if (data.length < data_Length) {
			log.warn("MessageMapping_decode", "收到消息实际长度[" + data.length + "]"
					+ "小于内容中长度[" + data_Length + "]，抛弃，命令字："
					+ "0X"
					+ Integer.toHexString((int) command_Id & 0xffff) + "消息内容："
					+ NetBits.toHEXString(data));
		} else {

			ret = new Message();
			MessageHeader mh = null;
			// command_Id is sign-extended to int, and ~0x7fff is 0xFFFF8000. For 305 (0x0131) the
			// AND is 0, giving a request header. For -32463 (0x8131) it is 0xFFFF8000, equal to
			// (short)0x8000 widened to -32768, giving a response header.
			if ((command_Id & (~0x7fff)) == (short) 0) {
				mh = new MessageHeaderReq(command_Id);

			} else if ((command_Id & (~0x7fff)) == (short) 0x8000) {
				mh = new MessageHeaderRsp(command_Id);
				mh.setRspMessage(true);
			} else {
				return null;
			}

			mh.readObject(data);

			// The body starts right after the header, at getHeaderLength() bytes from the start of
			// data.
			int contentSize = mh.getHeaderLength();
			MessageBody mb = null;

			// A frame holding only a header gets an EmptyMessageBody, so a message returned from
			// here always has a non-null body.
			if (contentSize == data.length) {
				mb = new EmptyMessageBody();
			} else {
				byte[] content = NetBits.getBytes(data, contentSize);
				// IDs missing from the table still decode, with an EmptyMessageBody and the body
				// bytes ignored.
				if (mapping.containsKey(new Integer(command_Id))) {

					Class c = mapping.get(new Integer(command_Id));
					try {
						// Class.newInstance needs an accessible no-argument constructor on the
						// mapped class; the new body then reads its own binary layout from
						// content.
						mb = (MessageBody) c.newInstance();
						mb.readObject(content);
					} catch (InstantiationException e1) {
						throw e1;
					} catch (IllegalAccessException e1) {
						throw e1;
					}
				} else {
					mb = new EmptyMessageBody();
				}
			}

			ret.setHeader(mh);
			ret.setMbody(mb);

			// Masking with 0xffff prints a response ID as 8131 rather than ffff8131.
			log.info("MessageMapping_decode", "--"
					+ "收到消息，命令字：0X"
					+ Integer.toHexString((int) command_Id & 0xffff));
			log.info("MessageMapping_decode", ret.toString());
			// The full frame is dumped only at debug level, through byte2hex.
			log.debug("MessageMapping_decode", "解码消息：" + byte2hex(data));
		}

		// Null here means the frame was rejected for being shorter than its claimed length.
		return ret;

	}

	/**
	 * decode message body
	 * 
	 * @param msg
	 *            Message
	 * @return Message
	 */
	public Message decodeBody(Message msg) {

		// A null message or one without a header is returned as is, so null in gives null out.
		if ((msg == null) || (msg.getHeader() == null)) {
			return msg;
		}

		MessageBody mb = null;
		short commandId = msg.getHeader().getCommand_Id();
		// Missing or zero-length body bytes, which decodeHeader produces for a header-only frame,
		// give an EmptyMessageBody.
		if ((null == msg.getBodys()) || (msg.getBodys().length == 0)) {
			msg.setMbody(new EmptyMessageBody());
		} else {
			byte[] content = msg.getBodys();

			if (mapping.containsKey(new Integer(commandId))) {

				OffSet offSet = new OffSet(0);
				// Unlike decode, this path treats the whole body as text, read from offset 0 for
				// its full length, and parses it as JSON rather than calling readObject.
				String stra = NetBits.getString(content, offSet, content.length);
				Class c = mapping.get(new Integer(commandId));
				try {
					// fastjson fills the mapped class's fields from matching JSON keys.
					mb = (MessageBody) JSON.parseObject(stra, c);
				} catch (Exception e) {
					// Any parse failure leaves the body null, so on this path a caller can get a
					// message whose body is null.
					mb = null;
				}
			} else {
				// Unmapped IDs get an EmptyMessageBody, and their bytes are dropped.
				mb = new EmptyMessageBody();
			}
			msg.setMbody(mb);

		}

		return msg;
	}

	/**
	 * decode message header
	 * 
	 * @param data
	 *            byte[]
	 * @return Message
	 */
	public Message decodeHeader(byte[] data) {
		Message ret = null;

		if ((data == null) || (data.length == 0)) {
			return ret;
		}

		// 取命令字
		int offset = 2;
		// Same layout as decode: the command ID at offset 2 chooses the header class.
		short command_Id = NetBits.getShort(data, offset);

		offset = 4;
		NetBits.getInt(data, offset);

		ret = new Message();
		MessageHeader mh = null;
		// Same top-bit test as decode: non-negative IDs get a request header and negative ones a
		// response header.
		if ((command_Id & (~0x7fff)) == (short) 0) {
			mh = new MessageHeaderReq(command_Id);

		} else if ((command_Id & (~0x7fff)) == (short) 0x8000) {
			mh = new MessageHeaderRsp(command_Id);
			mh.setRspMessage(true);
		} else {
			return null;
		}

		mh.readObject(data);

		int contentSize = mh.getHeaderLength();

		byte[] content = null;
		// A header-only frame keeps an empty array rather than null, which decodeBody turns into
		// an EmptyMessageBody.
		if (contentSize == data.length) {
			content = new byte[0];
		} else {
			content = NetBits.getBytes(data, contentSize);
		}
		ret.setHeader(mh);
		// The raw body bytes are kept on the message unparsed; decodeBody must be called
		// afterwards to set a body.
		ret.setBodys(content);

		return ret;
	}

}
