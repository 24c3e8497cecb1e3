/*
 * Builds, as plain strings, the SQL that creates the app's local tables and one index. Each static
 * method starts its own StringBuffer, appends a table name and a parenthesised list of column
 * definitions, and returns the text without running it. No state is shared between calls, so they
 * can be called in any order. The one exception is the index statement: it names T_GroupContacts,
 * so it can only be executed once that table exists. Every table builder except the one for
 * T_PERSON_NAME_PINYIN adds a currentContactId INTEGER column.
 */
package com.melbevex.gx.ipioffice.constants;

public class SchemaSql
{
	/**
	 * 组通讯录
	 */
	public static String createGroupContactsTableSql(){
		// Column fragments end with a comma because the PRIMARY KEY clause comes last. The result
		// reads CREATE TABLE T_GroupContacts(dept_id INTEGER NOT NULL, ... ,PRIMARY
		// KEY(dept_id,_id,currentContactId)); with no space before the opening parenthesis.
		StringBuffer createSql = new StringBuffer("CREATE TABLE ");
		createSql.append("T_GroupContacts");	
		createSql.append("(");
		createSql.append("dept_id").append(" INTEGER NOT NULL,");
		// _id is declared LONG, a type name SQLite gives NUMERIC affinity, so whole numbers are
		// still stored as 64-bit integers.
		createSql.append("_id").append(" LONG NOT NULL,");
		createSql.append("name").append(" VARCHAR(30) NOT NULL,");
		createSql.append("phone").append(" VARCHAR(30) NOT NULL,");
		createSql.append("email").append(" VARCHAR(50),");
		createSql.append("position").append(" VARCHAR(60) NOT NULL,");
		createSql.append("photo").append(" BLOB,");
		// The four pinyin and number columns are nullable, unlike name, phone and position, so an
		// insert may leave them out.
		createSql.append("firstNamePy")
				.append(" varchar(200),");
		createSql.append("firstNameToNumber")
				.append(" varchar(200),");
		createSql.append("fullNamePy")
				.append(" varchar(200),");
		createSql.append("fullNameToNumber")
				.append(" varchar(200),");
		// sync_status and sync_photo are NOT NULL with no default, so every insert must supply
		// both or the constraint rejects the row.
		createSql.append("sync_status").append(" INTEGER NOT NULL,");
		createSql.append("sync_photo").append(" INTEGER NOT NULL,");
		createSql.append("sort_key").append(" INTEGER,");
		
		createSql.append("viewLev").append(" INTEGER,");
		createSql.append("openLev").append(" INTEGER,");
		createSql.append("openAccount").append(" INTEGER,");
		
		createSql.append("currentContactId").append(" INTEGER,");
		// The key spans three columns, so the same dept_id and _id pair can appear once for each
		// distinct currentContactId, while a repeated triple is rejected.
		createSql.append("PRIMARY KEY(dept_id,_id,currentContactId)");
		// Unlike the other builders, this string ends with a semicolon after the closing
		// parenthesis.
		createSql.append(");");			
		return	createSql.toString();
	}
	
	/**
	 * Produces CREATE INDEX if not exists Grp_Contact_Name ON T_GroupContacts(name COLLATE
	 * LOCALIZED ASC). The if not exists clause lets it run again without error, but the table must
	 * already exist. LOCALIZED is not one of SQLite's built-in collations, so the database
	 * executing this must have it registered.
	 */
	public static String createGroupContactNameIndexSql(){
		return 	new StringBuffer("").append("CREATE INDEX if not exists Grp_Contact_Name ON ")
			.append("T_GroupContacts").append("(")
			.append("name").append(" COLLATE LOCALIZED ASC)")
			.toString();
		
	}
	
	///组通讯录扩展信息表
	public static String createGroupContactsExtTableSql() {
	
		// No primary key and no NOT NULL column are declared, so the schema accepts duplicate
		// contact_id and dept_id pairs and rows whose fields are all empty. attr1 to attr5 are
		// generic TEXT columns with no use fixed here.
		StringBuffer createSql = new StringBuffer("CREATE TABLE ");
		createSql.append("T_GroupContacts_Ext");	
		createSql.append("(");
		createSql.append("contact_id").append(" LONG,");
		createSql.append("dept_id").append(" INTEGER,");
		createSql.append("mobile").append(" VARCHAR(30),");
		createSql.append("shortnum").append(" VARCHAR(10),");
		createSql.append("officePhone").append(" TEXT,");
		createSql.append("homePhone").append(" TEXT,");
		createSql.append("officeAddr").append(" TEXT,");
		createSql.append("homeAddr").append(" TEXT,");
		createSql.append("QQ").append(" VARCHAR(50),");
		createSql.append("feixin").append(" VARHCAR(50),");
		createSql.append("msn").append(" VARCHAR(50),");
		createSql.append("perwebsite").append(" VARHCAR(100),");
		createSql.append("fax").append(" VARCHAR(30),");
		createSql.append("currentContactId").append(" INTEGER,");
		createSql.append("attr1").append(" TEXT,");
		createSql.append("attr2").append(" TEXT,");
		createSql.append("attr3").append(" TEXT,");
		createSql.append("attr4").append(" TEXT,");
		// The last column has no trailing comma because the closing parenthesis follows directly.
		// Adding a column after it means adding a comma here first.
		createSql.append("attr5").append(" TEXT");
		
	
		createSql.append(")");
		return createSql.toString();
	}


	/**
	 * 组通讯录部门信息
	 */
	public static String createDepartmentTableSql(){
		// _id, deptName and parentId are NOT NULL, but no primary key or unique constraint is
		// declared, so two rows with the same _id are both kept.
		StringBuffer createSql = new StringBuffer("CREATE TABLE ");
		createSql.append("T_Department");		
		createSql.append("(");		
		createSql.append("_id").append(" INTEGER NOT NULL,");
		createSql.append("deptName").append(" VARCHAR(30) NOT NULL,");
		createSql.append("parentId").append(" INTEGER NOT NULL,");	
		createSql.append("version").append(" TEXT,");
		createSql.append("sync").append(" INTEGER,");
		createSql.append("size").append(" INTEGER,");
		createSql.append("deptAllName").append(" VARCHAR(100),");
		createSql.append("currentContactId").append(" INTEGER,");
		createSql.append("sort_key").append(" INTEGER");
		
		createSql.append(")");			
		return	createSql.toString();
	}
	
	
	/**
	 * Each of the ct, cu, cm and other prefixes gets an incoming and an outgoing pair of count and
	 * time columns, sixteen in all. Every column except _id and currentContactId is NOT NULL with
	 * no default, so an insert must supply all sixteen plus analyse_date.
	 */
	public static String createCallsLogAnalyseTableSql(){
		StringBuffer sqlBuffer = new StringBuffer(); 
		// currentContactId is appended before other_outgoing_time, so the chain ends with
		// other_outgoing_time, whose definition closes the parenthesis. A column added at the end
		// needs a comma inserted there.
		sqlBuffer.append("CREATE TABLE ").append("T_CallsLogAnalyse").append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("analyse_date").append(" varchar(10) not null,")
				.append("ct_incoming_count").append(" INTEGER not null,")
				.append("ct_incoming_time").append(" INTEGER not null,")
				.append("ct_outgoing_count").append(" INTEGER not null,")
				.append("ct_outgoing_time").append(" INTEGER not null,")
				.append("cu_incoming_count").append(" INTEGER not null,")
				.append("cu_incoming_time").append(" INTEGER not null,")
				.append("cu_outgoing_count").append(" INTEGER not null,")
				.append("cu_outgoing_time").append(" INTEGER not null,")
				.append("cm_incoming_count").append(" INTEGER not null,")
				.append("cm_incoming_time").append(" INTEGER not null,")
				.append("cm_outgoing_count").append(" INTEGER not null,")
				.append("cm_outgoing_time").append(" INTEGER not null,")
				.append("other_incoming_count").append(" INTEGER not null,")
				.append("other_incoming_time").append(" INTEGER not null,")
				.append("ohter_outgoing_count").append(" INTEGER not null,")
				.append("currentContactId").append(" INTEGER,")
				.append("other_outgoing_time")
				.append(" INTEGER not null)");
		return sqlBuffer.toString();
	}
	
	public static String createRecentUserTableSql(){
		StringBuffer sqlBuffer = new StringBuffer();
		// uid, date, type, nameType and read must be supplied on insert, while disturbing falls
		// back to 0 when omitted. date and topTime are text, so ordering by them is lexical: for
		// example "10" sorts before "9" unless the stored values have a fixed width.
		sqlBuffer.append("CREATE TABLE ").append("Msg_RecentUser").append(" (")
				.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("uid").append(" Integer not null,")
				.append("name").append(" text,")
				.append("members").append(" text,")
				.append("date").append(" text not null,")
				.append("content").append(" text,")
				.append("type").append(" Integer not null,")
				.append("nameType").append(" Integer not null,")
				.append("read").append(" Integer not null,")
				.append("topTime").append(" text,")
				.append("currentContactId").append(" INTEGER,")
				.append("disturbing").append(" Integer default (0))");
		return sqlBuffer.toString();
	}
	
	public static String createChatTableSql(){
		StringBuffer sqlBuffer = new StringBuffer();
		// conversationId and members are required text. nameType defaults to 1 and isNetGroup to 0
		// when an insert leaves them out, while managerId and msgToken stay NULL.
		sqlBuffer.append("CREATE TABLE ").append("Msg_Chat")
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("conversationId").append(" text not null,")
				.append("name").append(" text,")
				.append("members").append(" text not null,")
				.append("type").append(" Integer not null,")
				.append("date").append(" text not null,")
				.append("managerId").append(" Integer,")
				.append("nameType").append(" Integer default (1),")
				.append("isNetGroup").append(" Integer default (0),")
				.append("currentContactId").append(" INTEGER,")
				.append("msgToken").append(" Integer)");
		return sqlBuffer.toString();
	}
	
	public static String createTablesTableSql(){
		StringBuffer sqlBuffer = new StringBuffer();
		// Only tableName is required. _id uses AUTOINCREMENT, so ids keep rising and the id of a
		// deleted row is never handed out again.
		sqlBuffer.append("CREATE TABLE ").append("Msg_Tables")
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("currentContactId").append(" INTEGER,")
				.append("tableName")
				.append(" text not null)");
		return sqlBuffer.toString();
	}
	
	public static String createDraftTableSql(){
		StringBuffer sqlBuffer = new StringBuffer();
		// No primary key or unique constraint is declared, so several rows with the same uid and
		// currentContactId can coexist. Keeping one draft per uid is left to whoever writes the
		// rows.
		sqlBuffer.append("CREATE TABLE ").append("msg_draft").append(" (")
				.append("uid").append(" INTEGER not null,")
				.append("currentContactId").append(" INTEGER,")
				.append("content").append(" text not null)");
		return sqlBuffer.toString();
	}
	
	public static String createDisturbInterceptRecordTableSql() {
		StringBuffer sqlBuffer = new StringBuffer();
		// phoneNumber and isSMS must be supplied on every insert; name, content and time are
		// nullable text.
		sqlBuffer.append("CREATE TABLE ").append("Disturb_InterceptRecord")
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("phoneNumber").append(" text not null,")
				.append("name").append(" text,")
				.append("content").append(" text,")
				.append("isSMS").append(" Integer not null,")
				.append("currentContactId").append(" INTEGER,")
				.append("time").append(" text)");
		return sqlBuffer.toString();
	}
	
	public static String createBlackOrWhiteNumberTableSql() {
		StringBuffer sqlBuffer = new StringBuffer();
		// phoneNumber and isBlackNumber are required. Nothing stops the same number from appearing
		// more than once, with different isBlackNumber values or under different currentContactId
		// values.
		sqlBuffer.append("CREATE TABLE ").append("Disturb_BlackOrWhiteNumber")
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("phoneNumber")
				.append(" text not null,")
				.append("name").append(" text,")
				.append("currentContactId").append(" INTEGER,")
				.append("isBlackNumber")
				.append(" Integer not null)");
		return sqlBuffer.toString();
	}
	
	public static String createPersonNamePinyinTableSql() {
		StringBuffer sqlBuffer = new StringBuffer();
		// This table has no currentContactId. contact_id is declared Integer PRIMARY KEY, which
		// SQLite treats as the rowid, so a plain insert repeating an existing contact_id fails.
		sqlBuffer.append("CREATE TABLE ").append("T_PERSON_NAME_PINYIN")
				.append(" (").append("contact_id")
				.append(" Integer PRIMARY KEY, ")
				.append("version").append(" text, ")
				.append("pinyin").append(" text )");
		return sqlBuffer.toString();
	}
	
	public static String createFrequenterContactsTableSql(){
		StringBuffer sqlBuffer = new StringBuffer();
		// pid, ptype, count, entType and lastTime are all NOT NULL without defaults. lastTime is
		// declared Long, which gets NUMERIC affinity, so whole-number values are kept as 64-bit
		// integers.
		sqlBuffer.append("CREATE TABLE ").append("frequenter_contacts").append(" (")
				 .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				 .append("pid").append(" Integer not null,")
				 .append("ptype").append(" Integer not null,")
				 .append("count").append(" Integer not null,")
				 .append("entType").append(" Integer not null,")
				 .append("currentContactId").append(" INTEGER,")
				 .append("lastTime").append(" Long not null)");
		return sqlBuffer.toString();
	}
	
	public static String createMarkNumberTableSql(){
		StringBuffer sqlBuffer = new StringBuffer();
		// isOwnMark is required. phoneNumber has no unique constraint, so each mark for the same
		// number is a separate row.
		sqlBuffer.append("CREATE TABLE ").append("mark_number").append(" (")
				 .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				 .append("phoneNumber").append(" text not null,")
				 .append("currentContactId").append(" INTEGER,")
				 .append("isOwnMark").append(" Integer not null)");
		return sqlBuffer.toString();
	}
	
	public static String createNetGroupTableSql(){
		StringBuffer sqlBuffer = new StringBuffer();
		// Every column except _id and currentContactId is NOT NULL. COUNT is TEXT, so a number
		// written there is stored and compared as text.
		sqlBuffer.append("CREATE TABLE ").append("NET_GROUP").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("GROUPID").append(" INTEGER NOT NULL,")
			.append("GROUPNAME").append(" TEXT NOT NULL,")
			.append("MANAGERID").append(" INTEGER NOT NULL,")
			.append("CREATETIME").append(" TEXT NOT NULL,")
			.append("currentContactId").append(" INTEGER,")
			.append("COUNT").append(" TEXT NOT NULL )");
		return sqlBuffer.toString();
	}
	
	public static String createNetGroupMemberTableSql(){
		StringBuffer sqlBuffer = new StringBuffer();
		// Each row pairs a GROUPID with a MEMBERID. No unique constraint prevents the same pair
		// from being inserted twice.
		sqlBuffer.append("CREATE TABLE ").append("NET_GROUP_MEMBER").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("GROUPID").append(" INTEGER NOT NULL,")
			.append("currentContactId").append(" INTEGER,")
			.append("MEMBERID").append(" INTEGER NOT NULL )");
		return sqlBuffer.toString();
	}
	
	
	public static String createSystemMsgTableSql(){
		StringBuffer sqlBuffer = new StringBuffer();
		// Only MSGTYPE is required. ACCEPTION and NOTICEID default to 0, and every other column
		// stays NULL when omitted.
		sqlBuffer.append("CREATE TABLE ").append("SYSTEM_MSG").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("MSGTYPE").append(" INTEGER NOT NULL,")
			.append("MSGCONTENT").append(" TEXT ,")
			.append("GROUPID").append(" INTEGER ,")
			.append("ACCEPTION").append(" INTEGER DEFAULT (0),")
			.append("MSGTIME").append(" TEXT,")
			.append("NOTICEID").append(" INTEGER DEFAULT (0),")
			.append("TITLE").append(" TEXT,")
			.append("ISSUER").append(" TEXT,")
			.append("URL").append(" TEXT,")
			.append("IMAGEURL").append(" TEXT,")
			.append("BUSTYPE").append(" INTEGER,")
			.append("SOURCE").append(" INTEGER,")
			.append("OPENTYPE").append(" INTEGER,")
			.append("currentContactId").append(" INTEGER,")
			.append("REVEIVERTIME").append(" INTEGER)");
		return sqlBuffer.toString();
	}
	
	public static String createFileSendInfoTableSql() {
		StringBuffer sqlBuffer = new StringBuffer();
		// Several NOT NULL columns have no default and must be set on insert: senderId,
		// recipientId, fileLength, fileName, optType, sendTime, msg_chat_id and chat_id. position,
		// uploadState, downState and playState start at 0, and cancelType starts at -1.
		sqlBuffer.append("CREATE TABLE ").append("T_FileSendInfo")
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT COLLATE NOCASE,")
				.append("senderId")
				.append(" INTEGER NOT NULL,")
				.append("recipientId")
				.append(" INTEGER NOT NULL,")
				.append("fileLength")
				.append(" INTEGER NOT NULL,")
				.append("fileName").append(" TEXT NOT NULL,")
				.append("position")
				.append(" INTEGER NOT NULL DEFAULT (0),")
				.append("sourceId").append(" INTEGER,")
				.append("optType").append(" TEXT NOT NULL,")
				.append("serverInfo").append(" TEXT,")
				.append("sendTime")
				.append(" TEXT NOT NULL,")
				.append("uploadState")
				.append(" INTEGER DEFAULT (0),")
				.append("downState")
				.append(" INTEGER DEFAULT (0),")
				.append("filePath").append(" TEXT,")
				.append("realFileName").append(" TEXT,")
				.append("msg_chat_id")
				.append(" INTEGER NOT NULL,")
				.append("chat_id")
				.append(" INTEGER NOT NULL,")
				.append("previewName").append(" TEXT,")
				.append("cancelType")
				.append(" INTEGER DEFAULT (-1),")
				.append("currentContactId")
				.append(" INTEGER,")
				.append("videoDuration")
				.append(" INTEGER,")
				.append("playState")
				.append(" INTEGER DEFAULT (0))");
		return sqlBuffer.toString();
	}

	public static String createMsgStatusReferTableSql() {
		StringBuffer sqlBuffer = new StringBuffer();
		// msgId, conversationId and sendId are required TEXT columns, and groupType is a required
		// integer; only currentContactId may be NULL.
		sqlBuffer.append("CREATE TABLE ").append("T_MSGSTATUSREFER")
				.append(" (").append("_id")
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT COLLATE NOCASE,")
				.append("msgId")
				.append(" TEXT NOT NULL,")
				.append("conversationId")
				.append(" TEXT NOT NULL,")
				.append("sendId")
				.append(" TEXT NOT NULL,")
				.append("currentContactId")
				.append(" INTEGER,")
				.append("groupType")
				.append(" INTEGER NOT NULL )");
		return sqlBuffer.toString();
	}
	
	public static String createFileDynamicTableSql(){
		// No column besides _id has a NOT NULL constraint, and count starts at 0 when an insert
		// omits it.
		StringBuffer createSql = new StringBuffer("CREATE TABLE ");
		createSql.append("T_FILE_DYNAMIC");		
		createSql.append("(");
		createSql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		createSql.append("contactId").append(" INTEGER,");
		createSql.append("type").append(" INTEGER,");
		createSql.append("time").append(" TEXT,");
		createSql.append("count").append(" INTEGER DEFAULT (0),");
		createSql.append("uploadDir").append(" TEXT,");
		createSql.append("currentContactId").append(" INTEGER,");
		createSql.append("operationType").append(" INTEGER");
		createSql.append(")");			
		return	createSql.toString();
	}
	
	public static String createFileInfoTableSql(){
		// fileDynamicId is a plain INTEGER with no foreign key, so the schema neither checks nor
		// removes any matching T_FILE_DYNAMIC row. fileSize and fileId are declared LONG and so
		// get NUMERIC affinity.
		StringBuffer createSql = new StringBuffer("CREATE TABLE ");
		createSql.append("T_FILE_INFO");		
		createSql.append("(");
		createSql.append("fileDynamicId").append(" INTEGER,");
		createSql.append("fileName").append(" TEXT,");
		createSql.append("fileSize").append(" LONG,");
		createSql.append("filePath").append(" TEXT,");
		createSql.append("fileUrl").append(" TEXT,");
		createSql.append("fileId").append(" LONG,");
		createSql.append("currentContactId").append(" INTEGER,");
		createSql.append("isUploadFinish").append(" INTEGER");
		createSql.append(")");			
		return	createSql.toString();
	}
	
	public static String createYunfileFileDownloadTableSql(){
		// No key is declared, so one fileId can have several download rows. position and fileSize
		// are LONG columns kept beside the text filePath and downTime.
		StringBuffer createSql = new StringBuffer("CREATE TABLE ");
		createSql.append("T_YUNFILE_FILE_DOWNLOAD");		
		createSql.append("(");
		createSql.append("fileId").append(" LONG,");
		createSql.append("filePath").append(" TEXT,");
		createSql.append("downStatus").append(" INTEGER,");
		createSql.append("position").append(" LONG,");
		createSql.append("downTime").append(" TEXT,");
		createSql.append("fileName").append(" TEXT,");
		createSql.append("currentContactId").append(" INTEGER,");
		createSql.append("fileSize").append(" LONG");
		createSql.append(")");			
		return	createSql.toString();
	}
	
	public static String createYunfileFileUploadTableSql(){
		// There are only three nullable columns and no key, so the same fileId and filePath can be
		// recorded more than once.
		StringBuffer createSql = new StringBuffer("CREATE TABLE ");
		createSql.append("T_YUNFILE_FILE_UPLOAD");		
		createSql.append("(");
		createSql.append("fileId").append(" LONG,");
		createSql.append("currentContactId").append(" INTEGER,");
		createSql.append("filePath").append(" TEXT");
		createSql.append(")");			
		return	createSql.toString();
	}
	
	/**
	 * 登录表
	 */
	public static String createEntLoginTableSql(){
		// Every column is nullable and no key is declared, so the schema does not limit how many
		// login rows one user has. The four DataVer columns are plain integers.
		StringBuffer createSql = new StringBuffer("CREATE TABLE ");
		createSql.append("T_ENT_LOGIN");		
		createSql.append("(");
		createSql.append("entId").append(" LONG,");
		createSql.append("phone").append(" TEXT,");
		createSql.append("userName").append(" TEXT,");
		createSql.append("entName").append(" TEXT,");
		createSql.append("currentContactId").append(" INTEGER,");
		createSql.append("passWord").append(" TEXT,");
		createSql.append("loginStatus").append(" INTEGER,");
		createSql.append("userId").append(" INTEGER,");
		createSql.append("entDeptDataVer").append(" INTEGER,");
		createSql.append("entContactDataVer").append(" INTEGER,");
		createSql.append("perGroupDataVer").append(" INTEGER,");
		createSql.append("perContactDataVer").append(" INTEGER");
		createSql.append(")");			
		return	createSql.toString();
	}
	
	/**
	 * 信息提醒设置
	 */
	public static String createMsgRemindTableSql(){
		// Columns form three groups: two overall settings, then a Sound group and a Tanping group.
		// Each group covers the same eight kinds in the same order: msg, email, gtasks, notice,
		// gzlist, schedule, activity and vote.
		StringBuffer createSql = new StringBuffer("CREATE TABLE ");
		createSql.append("T_MSG_REMIND");		
		createSql.append("(");
		createSql.append("currentContactId").append(" INTEGER,");
		createSql.append("remindSound").append(" INTEGER,");
		createSql.append("remindTanping").append(" INTEGER,");
		
		createSql.append("msgSound").append(" INTEGER,");
		createSql.append("emailSound").append(" INTEGER,");
		createSql.append("gtasksSound").append(" INTEGER,");
		createSql.append("noticeSound").append(" INTEGER,");
		createSql.append("gzlistSound").append(" INTEGER,");
		createSql.append("scheduleSound").append(" INTEGER,");
		createSql.append("activitySound").append(" INTEGER,");
		createSql.append("voteSound").append(" INTEGER,");
		
		// The Tanping group mirrors the Sound group one for one, so a new kind needs a column in
		// both. The final column here carries no trailing comma, since the closing parenthesis
		// follows.
		createSql.append("msgTanping").append(" INTEGER,");
		createSql.append("emailTanping").append(" INTEGER,");
		createSql.append("gtasksTanping").append(" INTEGER,");
		createSql.append("noticeTanping").append(" INTEGER,");
		createSql.append("gzlistTanping").append(" INTEGER,");
		createSql.append("scheduleTanping").append(" INTEGER,");
		createSql.append("activityTanping").append(" INTEGER,");
		createSql.append("voteTanping").append(" INTEGER");
		
		createSql.append(")");			
		return	createSql.toString();
	}

}
