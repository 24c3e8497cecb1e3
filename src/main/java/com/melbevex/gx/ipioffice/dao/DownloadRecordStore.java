/*
 * Keeps file transfer records in T_FileSendInfo, addressed by sourceId except for one update keyed
 * by the row _id. Single-column updates go through buildUpdateSql, which maps a private short code
 * to one column name. The statement it builds binds the new value first and the sourceId second.
 * The read methods load a whole record, test whether one exists, or fetch only realFileName or
 * filePath, each returning a default when no row matches. Every bound value is passed as a string.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.Context;

import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.FileSendInfo;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DownloadRecordStore {

	private SQLiteDatabase database;
	
	/**
	 * Switch keys for buildUpdateSql, one per column. They are final fields with constant
	 * initializers, which makes them constant expressions usable as case labels.
	 */
	private final short optTypeCode = 1;
	private final short positionCode = 2;
	private final short uploadStateCode = 3;
	private final short downStateCode = 4;
	private final short realFileNameCode = 5;
	private final short serverInfoCode = 6;
	private final short playStateCode = 7;
	private final short cancelTypeCode = 8;
	
	public DownloadRecordStore(Context context) {
		AddressBookDbHelper dbHelper = AddressBookDbHelper.getInstance(context);
		database = dbHelper.getWritableDatabase("DB_PASSPHRASE_PLACEHOLDER");
	}
	
	/**
	 * For example, positionCode yields "update T_FileSendInfo set position = ? where sourceId =
	 * ?". Any code outside 1 to 8 throws UnsupportedOperationException.
	 */
	private String buildUpdateSql(short code){
		StringBuilder strBuild=new StringBuilder("update ");
		strBuild.append("T_FileSendInfo").append(" set ");
		switch(code){
			case optTypeCode:
				strBuild.append("optType");
				break;
			case positionCode:
				strBuild.append("position");
				break;
			case uploadStateCode:
				strBuild.append("uploadState");
				break;
			case downStateCode:
				strBuild.append("downState");
				break;
			case realFileNameCode:
				strBuild.append("realFileName");
				break;
			case serverInfoCode:
				strBuild.append("serverInfo");
				break;
			case playStateCode:
				strBuild.append("playState");
				break;
			case cancelTypeCode:
				strBuild.append("cancelType");
				break;
			default:
				throw new UnsupportedOperationException();
		}
		strBuild.append(" = ? ")
			.append(" where ").append("sourceId").append(" = ?");
		
		return strBuild.toString();
	}
	
	public FileSendInfo getBySourceId(long sourceId){
		// The null column list selects all columns, and each value is then read by its column
		// name.
		Cursor cursor = database.query("T_FileSendInfo", null, "sourceId = ?", new String[] { String.valueOf(sourceId) }, null, null, null);
		FileSendInfo fileSendInfo = null;
		// When several rows share the sourceId, each overwrites the last and the final one is
		// returned. With no match the result is null.
		while(cursor.moveToNext()){
			fileSendInfo =  new FileSendInfo();
			
			fileSendInfo._id = cursor.getInt(cursor.getColumnIndex("_id"));
			fileSendInfo.senderId = cursor.getLong(cursor.getColumnIndex("senderId"));
			fileSendInfo.recipientId = cursor.getLong(cursor.getColumnIndex("recipientId"));
			fileSendInfo.fileLength = cursor.getInt(cursor.getColumnIndex("fileLength"));
			fileSendInfo.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
			fileSendInfo.position = cursor.getLong(cursor.getColumnIndex("position"));
			fileSendInfo.sourceId = cursor.getLong(cursor.getColumnIndex("sourceId"));
			fileSendInfo.optType = cursor.getShort(cursor.getColumnIndex("optType"));
			fileSendInfo.serverInfo = cursor.getString(cursor.getColumnIndex("serverInfo"));
			fileSendInfo.sendTime = cursor.getString(cursor.getColumnIndex("sendTime"));
			fileSendInfo.uploadState = cursor.getShort(cursor.getColumnIndex("uploadState"));
			fileSendInfo.downState = cursor.getShort(cursor.getColumnIndex("downState"));
			fileSendInfo.chat_id = cursor.getInt(cursor.getColumnIndex("chat_id"));
			fileSendInfo.msg_chat_id= cursor.getInt(cursor.getColumnIndex("msg_chat_id"));
			fileSendInfo.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
			fileSendInfo.realFileName = cursor.getString(cursor.getColumnIndex("realFileName"));
			fileSendInfo.previewName = cursor.getString(cursor.getColumnIndex("previewName"));
			fileSendInfo.cancelType = cursor.getInt(cursor.getColumnIndex("cancelType"));
		}
		
		if(cursor != null)
			cursor.close();
		return fileSendInfo;
	}
	
	public void updateSourceIdById(int id,long sourceId){
		// Keyed by the row _id rather than sourceId, so it can assign the sourceId itself.
		database.execSQL("update T_FileSendInfo set sourceId = ? where _id = ?", new String[] { String.valueOf(sourceId), String.valueOf(id) });
	}
	
	public void updatePosition(long position,long sourceId){
		// The position goes in the first placeholder and the sourceId in the second, as
		// buildUpdateSql orders them.
		database.execSQL(buildUpdateSql(positionCode),new String[]{String.valueOf(position),String.valueOf(sourceId)});
	}
	
	public void updateServerInfo(String serverInfo,long sourceId){
		database.execSQL(buildUpdateSql(serverInfoCode),new String[]{String.valueOf(serverInfo),String.valueOf(sourceId)});
	}
	
	public void updateFileNames(String realFileName,String filePath,long sourceId){
		// Sets both names in a single statement, so the two columns change together.
		database.execSQL("update T_FileSendInfo set realFileName = ? ,filePath = ? where sourceId = ?", new String[] { realFileName, filePath, String.valueOf(sourceId) });
	}
	
	public void updateOptType(short optType,long sourceId){
		// The short value is bound as its decimal text.
		database.execSQL(buildUpdateSql(optTypeCode),new String[]{String.valueOf(optType),String.valueOf(sourceId)});
	}
	
	public void updateCancelType(int cancelType, long sourceId){
		// Same pattern as the other single-column updates, using cancelTypeCode.
		database.execSQL(buildUpdateSql(cancelTypeCode), new String[]{String.valueOf(cancelType), String.valueOf(sourceId)});
	}
	
	public void updatePlayState(short playState,long sourceId){
		database.execSQL(buildUpdateSql(playStateCode),new String[]{String.valueOf(playState),String.valueOf(sourceId)});
	}
	
	public boolean existsBySourceId(long sourceId){
		boolean flag=false;
		
		// True when any row has this sourceId. The id is placed into the SQL text as a number.
		Cursor cursor = database.rawQuery("select _id from T_FileSendInfo where sourceId="+sourceId, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			flag=true;
		}else {
			cursor.close();
			flag=false;
		}
		
		return flag;
	}
	
	public String getRealFileName(long sourceId){
		// Returns an empty string when no row matches; otherwise the first matching row's value is
		// returned.
		String realFileName="";
		
		String SQL=new StringBuilder("select ").append("realFileName")
				.append(" from ").append("T_FileSendInfo")
				.append(" where ").append("sourceId").append(" = ?").toString();
		Cursor cursor = database.rawQuery(SQL, new String[]{String.valueOf(sourceId)});
		
		if(cursor.moveToNext()){
			realFileName = cursor.getString(0);
		}
		
		if(cursor != null) 
			cursor.close();
		return realFileName;
	}
	
	
	public void updateUploadState(short uploadState,long SourceId){
		// Every single-column setter follows this pattern and updates all rows that share the
		// sourceId.
		database.execSQL(buildUpdateSql(uploadStateCode),new String[]{String.valueOf(uploadState),String.valueOf(SourceId)});
	}
	
	public String getFilePath(long sourceId){
		// Same lookup as getRealFileName but for filePath, also returning an empty string when
		// there is no match.
		String filePath="";
		
		String SQL=new StringBuilder("select ").append("filePath")
				.append(" from ").append("T_FileSendInfo")
				.append(" where ").append("sourceId").append(" = ?").toString();
		Cursor cursor = database.rawQuery(SQL, new String[]{String.valueOf(sourceId)});
		
		if(cursor.moveToNext()){
			filePath = cursor.getString(0);
		}
		
		if(cursor != null) 
			cursor.close();
		return filePath;
	}
	
	public void updateDownState(short downState,long SourceId){
		// Uses downStateCode, so only the downState column of the matching rows changes.
		database.execSQL(buildUpdateSql(downStateCode),new String[]{String.valueOf(downState),String.valueOf(SourceId)});
	}
	
}
