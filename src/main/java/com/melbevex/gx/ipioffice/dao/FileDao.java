/*
 * Keeps the local records of file upload and download activity in a SQLCipher database. Upload
 * "dynamics" live in T_FILE_DYNAMIC, the files attached to them in T_FILE_INFO, and per-file
 * upload and download records in T_YUNFILE_FILE_UPLOAD and T_YUNFILE_FILE_DOWNLOAD. Every query
 * and write filters or stamps rows with MainApplication.contactId through currentContactId, so
 * results depend on the contact current at call time. An upload inserts a dynamic first and uses
 * the returned id as the fileDynamicId of its file rows; a download starts with
 * insertDownloadRecord and is then advanced by the status, position, path and info updates.
 */
package com.melbevex.gx.ipioffice.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.melbevex.gx.ipioffice.base.MainApplication;
import com.melbevex.gx.ipioffice.database.AddressBookDbHelper;
import com.melbevex.gx.ipioffice.model.FileDynamicDownloadInfo;
import com.melbevex.gx.ipioffice.model.FileDynamicInfo;
import com.melbevex.gx.ipioffice.model.FileInfo;
import com.melbevex.gx.ipioffice.model.MyFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class FileDao {
	
	/**
	 * Opened once in the constructor and shared by every method; this class never closes it.
	 */
	private SQLiteDatabase db;
	private AddressBookDbHelper helper;
	public FileDao(Context context) {
		
		helper = AddressBookDbHelper.getInstance( context);
		// SQLCipher can read the database only when this passphrase matches the one it was created
		// with.
		db = helper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
	}
	
	/**
	 * 根据动态id查询已经上传完成的文件
	 * @param fileDynamicId 文件动态id
	 * @return int 返回已经上传完成文件的个数
	 */
	public int countFinishedFiles(int fileDynamicId) {
		int count = 0;
		// count(*) always yields one row, so count stays 0 only when no finished file for this
		// dynamic and contact matches; the ids are spliced into the SQL text as numbers.
		Cursor cursor = db.rawQuery("select count(*) from T_FILE_INFO where fileDynamicId="+fileDynamicId+" and isUploadFinish=1 and currentContactId = " + MainApplication.contactId,null);
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	//插入文件上传动态，返回insertId
	public int insertFileDynamic(int type,String uploadDir, int operationType) {
		int id = -1;
		db.execSQL(
				"insert into T_FILE_DYNAMIC(contactId,type,uploadDir,operationType,currentContactId) values(?,?,?,?,?)",
				new Object[] {MainApplication.contactId,type,uploadDir,operationType, MainApplication.contactId});
		
		// The new row's id is read back as the largest _id in the whole table, not filtered by
		// contact; the insert just made means the table is not empty.
		Cursor cursor = db.rawQuery("select max(_id) as max_id from T_FILE_DYNAMIC", null);
		
		if(cursor != null){
			cursor.moveToFirst();
			
			id = cursor.getInt(0);
		}
		
		cursor.close();
		
		return id;
	}

	/**
	 * 插入文件上传，下载动态
	 * @param type 动态类型
	 * @param uploadDir 文件存放的路径
	 * @param operationType 操作类型
	 * @param time 动态生成的时间
	 * @param count 上传文件的数量
	 * @return int 插入的数据的id
	 */
	public int insertFileDynamicWithTime(int type,String uploadDir, int operationType,String time, int count ) {
		int id = -1;
		db.execSQL(
				"insert into T_FILE_DYNAMIC(contactId,type,uploadDir,operationType,time,count,currentContactId) values(?,?,?,?,?,?,?)",
				new Object[] {MainApplication.contactId,type,uploadDir,operationType,time,count, MainApplication.contactId});
		
		// Same id read-back as insertFileDynamic, so the result is -1 only if the cursor is null.
		Cursor cursor = db.rawQuery("select max(_id) as max_id from T_FILE_DYNAMIC", null);
		
		if(cursor != null){
			cursor.moveToFirst();
			
			id = cursor.getInt(0);
		}
		
		cursor.close();
		
		return id;
	}
	
	//查询下载进度，没有下载记录时返回-1
	public int loadDownloadStatus(MyFileInfo file) {
		// Besides the returned status, a found row also copies its stored path and position into
		// the given file, so a caller can resume from where the download stopped.
		int downStatus = 0;
		Cursor cursor = db.rawQuery("select downStatus,filePath,position from T_YUNFILE_FILE_DOWNLOAD where fileId="+file.getId()+" and currentContactId = " + MainApplication.contactId,null);
		// Telling "no row" apart from a stored status matters: a fresh record from
		// insertDownloadRecord reports 0, a missing one -1.
		if(cursor.getCount() > 0){
			if (cursor.moveToFirst()) {
				downStatus = cursor.getInt(0);
				file.setClientFileUrl(cursor.getString(1));
				file.setPosition(cursor.getLong(2));
			}
		} else {
			downStatus = -1;
		}
		
		cursor.close();
		
		return downStatus;
	}
	
	//读取所有动态
	//返回读取的动态集合;返回结果按照动态的id降序排列
	public List<FileDynamicInfo> getFileDynamicList() {
		
		List<FileDynamicInfo> list = new ArrayList<FileDynamicInfo>();
		
		Map<Integer, List<FileInfo>> fileMap = new HashMap<Integer, List<FileInfo>>();
		
		// The finish test sits in the ON clause, so a dynamic with no finished files still yields
		// one row with null file columns instead of being dropped; descending _id puts the newest
		// dynamic first.
		String sql = "select t1._id,t1.contactId,t1.type,t1.time,t1.count,t1.uploadDir,t1.operationType,t2.fileName,t2.fileSize,t2.filePath,t2.fileUrl from T_FILE_DYNAMIC t1 left join T_FILE_INFO t2 on t1._id = t2.fileDynamicId and t2.isUploadFinish=1 where t1.contactId="+MainApplication.contactId+" and t1.currentContactId = " + MainApplication.contactId +" order by t1._id desc";
		
		Cursor cursor = db.rawQuery(sql, null);
		
		//创建返回动态列表
		while (cursor.moveToNext()) {
			
			// Rows whose dynamic count is 0 or less are skipped entirely, so such dynamics never
			// appear in the list.
			if(cursor.getInt(4) > 0){
				
				int _id = cursor.getInt(0);
				
				// Later rows of the same dynamic append to the list already attached to it,
				// because the map holds the same list object. Example: dynamic 7 with finished
				// files A and B gives two rows; the first builds the dynamic with A, the second
				// adds B.
				if(fileMap.containsKey(_id)){					
					
					FileInfo file = new FileInfo();

					file.fileName =  cursor.getString(7);
					file.fileSize = cursor.getLong(8);
					file.filePath = cursor.getString(9);
					file.fileUrl = cursor.getString(10);
					
					fileMap.get(_id).add(file);
				} else {
					
					FileDynamicInfo dynamic = new FileDynamicInfo();
					
					dynamic.setContactId(cursor.getLong(1));
					dynamic.setType(cursor.getInt(2));
					dynamic.setTime(cursor.getString(3));
					dynamic.setCount(cursor.getInt(4));
					dynamic.setUploadDir( cursor.getString(5));	
					dynamic.setOperationType(cursor.getInt(6));
					dynamic.set_id(_id);
					
					ArrayList<FileInfo> fileList =  new ArrayList<FileInfo>();
						
					// A null fileSize means the left join matched no finished file, leaving the
					// dynamic with an empty list.
					if (!cursor.isNull(8)) {
						FileInfo file = new FileInfo();

						file.fileName =  cursor.getString(7);
						file.fileSize = cursor.getLong(8);
						file.filePath = cursor.getString(9);
						file.fileUrl = cursor.getString(10);
						fileList.add(file);
					}
					
					fileMap.put(_id, fileList);
					
					dynamic.setFileInfoList(fileList);
					
					list.add(dynamic);
				}
			}
		}

		cursor.close();
		
		return list;
	}
	
	/**
	 * 修改上传的文件数量和时间
	 * @param dynamicId
	 * @param count
	 * @param time
	 */
	public void updateFileDynamic(int dynamicId, int count, String time) {
		
		// Matches on both id and contact, so a dynamic owned by another contact is left untouched.
		String sql = "update T_FILE_DYNAMIC set count=?, time=? where _id=? and currentContactId=?";
		
		db.execSQL(sql, new Object[]{count, time, dynamicId, MainApplication.contactId });
	}
	
	//修改文件下载状态
	public void updateDownloadStatus(int status, long fileId) {
		
		// The stored status is what loadDownloadStatus returns and what getDownloadList filters on
		// (value 1).
		String sql = "update T_YUNFILE_FILE_DOWNLOAD set downStatus=? where fileId=? and currentContactId=?";
		
		db.execSQL(sql, new Object[]{status, fileId, MainApplication.contactId});
	}
	
	//修改文件上传信息状态
	public void updateUploadFinish(long fileId, int isUploadFinish) {
		
		// Sets the flag that countFinishedFiles and getFileDynamicList count and join on.
		String sql = "update T_FILE_INFO set isUploadFinish=? where fileId=? and currentContactId=?";
		
		db.execSQL(sql, new Object[]{isUploadFinish,fileId, MainApplication.contactId});
	}
	
	//修改文件下载位置
	public void updateDownloadPosition(long position, long fileId) {
		
		// This is the position loadDownloadStatus copies back into the file.
		String sql = "update T_YUNFILE_FILE_DOWNLOAD set position=? where fileId=? and currentContactId=?";
		
		db.execSQL(sql, new Object[]{position,  fileId, MainApplication.contactId});
	}
	
	//插入文件上传记录
	public void insertUploadRecord(long fileId, String clientFilePath) {
		db.execSQL("insert into T_YUNFILE_FILE_UPLOAD(fileId,filePath,currentContactId) values(?,?,?)",
				new Object[] {fileId,clientFilePath,MainApplication.contactId});
	}
	
	//插入上传文件信息
	public void insertFileInfo(MyFileInfo file,int isUploadFinish) {
		
		// A file already recorded for this contact is not inserted again, and its existing
		// isUploadFinish value is kept.
		Cursor cursor = db.rawQuery("select * from T_FILE_INFO where fileId="+file.getId()+" and currentContactId = " + MainApplication.contactId,null);
		
		if(cursor.getCount() <= 0 ){
		db.execSQL("insert into T_FILE_INFO(fileDynamicId,fileName,fileSize,filePath,fileUrl,fileId,isUploadFinish,currentContactId)" +
				" values(?,?,?,?,?,?,?,?)",
				new Object[] {file.getT_dynamic_id(), 
				file.getFileName(),
				file.getFileLength(),
				file.getClientFileUrl(),
				file.getFileUrl(),
				file.getId(), isUploadFinish, MainApplication.contactId});
		}
		
		cursor.close();
	}
	
	//修改文件下载信息
	public void updateDownloadInfo(String time, long fileSize,long fileId) {
		
		db.execSQL("update T_YUNFILE_FILE_DOWNLOAD set downTime=?,fileSize=? where fileId=? and currentContactId=?",
				new Object[] {time,fileSize,fileId, MainApplication.contactId});
	}
	
	//修改下载记录的文件路径和名字
	public void updateDownloadPath(String filePath,String fileName,long fileId){
		
		db.execSQL("update T_YUNFILE_FILE_DOWNLOAD set filePath=?,fileName=? where fileId=? and currentContactId=?",
				new Object[] {filePath, fileName, fileId, MainApplication.contactId});
		
	}
	
	//删除下载信息
	public void deleteDownloads(List<FileDynamicDownloadInfo> downloadList) {
		
		for (int i = 0; i < downloadList.size(); i++) {
			
			// One delete per entry, outside any transaction; an empty list does nothing.
			db.execSQL("delete from T_YUNFILE_FILE_DOWNLOAD where fileId = " + downloadList.get(i).getFileId() + " and currentContactId = " + MainApplication.contactId);			
		}
		
	}
	
	//保存上传
	public void insertFileInfos(List<MyFileInfo> fileList, int fileDynamicId) {
		
		// Unlike insertFileInfo, no duplicate check is made, and every row is stored with
		// isUploadFinish 1.
		db.beginTransaction();
		
		String sql = "insert into T_FILE_INFO(fileDynamicId,fileName,fileSize,filePath,fileUrl,fileId,isUploadFinish,currentContactId)" +
		" values(?,?,?,?,?,?,?,?)";
		
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			
			for (MyFileInfo file : fileList) {
				
				statement.bindLong(1, fileDynamicId);
				statement.bindString(2, file.getFileName());
				statement.bindLong(3, file.getFileLength());
				statement.bindString(4, file.getClientFileUrl());
				statement.bindString(5, file.getFileUrl());
				statement.bindLong(6, file.getId());
				statement.bindLong(7, 1);
				statement.bindLong(8, MainApplication.contactId);
				// The compiled statement is reused: each pass rebinds all eight parameters before
				// inserting.
				statement.executeInsert();
			}
			
			// If any bind or insert throws, this is skipped and endTransaction rolls back every
			// row of the batch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			
			Log.i("DB_INFO", e.getMessage());
		
		} finally{
		
			// Commits only when the transaction was marked successful; the statement is closed
			// afterwards either way.
			db.endTransaction();
			
			statement.close();
		
		}
	}
	
	//判断文件信息记录是否存在
	public boolean hasFileInfo(long fileId) {
		
		boolean isExist = false;
		
		// Same count(*) pattern as hasUploadRecord and hasDownloadRecord, each on its own table.
		Cursor cursor = db.rawQuery("select count(*) from T_FILE_INFO where fileId="+fileId+" and currentContactId = " + MainApplication.contactId,null);
		
		if(cursor.moveToFirst()){
			
			if(cursor.getInt(0) > 0){
				
				isExist = true;
			}
		}
		
		cursor.close();
		
		return isExist;
	}
	
	//读取上传记录的文件路径，没有记录时返回空字符串
	public String getUploadFilePath(long fileId){
		
		// Stays the empty string when no upload record exists; with several records the first row
		// returned wins.
		String filePath = "";
		
		Cursor cursor = db.rawQuery("select filePath from T_YUNFILE_FILE_UPLOAD where fileId="+fileId+" and currentContactId = " + MainApplication.contactId,null);
		
		if(cursor.moveToFirst()){
			
			filePath = cursor.getString(0);
		}
		
		cursor.close();
		
		return filePath;
	}
	
	//获取下载完成的列表
	public List<FileDynamicDownloadInfo> getDownloadList(){
		
		List<FileDynamicDownloadInfo> downloadList = new ArrayList<FileDynamicDownloadInfo>();
		
		// Only records with downStatus 1 are listed, most recent downTime first.
		Cursor cursor = db.rawQuery("select fileName,filePath,fileSize,downTime,fileId from T_YUNFILE_FILE_DOWNLOAD where downStatus=1 and currentContactId = " + MainApplication.contactId + " order by downTime desc" , null);
		
		if(cursor.getCount() > 0 ){
			
			while (cursor.moveToNext()) {
				
				FileDynamicDownloadInfo info = new FileDynamicDownloadInfo();
				
				info.setFileName(cursor.getString(0));
				info.setFilePath(cursor.getString(1));
				info.setFileSize(cursor.getLong(2));
				info.setTime(cursor.getString(3));
				info.setFileId(cursor.getLong(4));
				
				downloadList.add(info);
			}
		}
		
		cursor.close();
		
		return downloadList;
	}
	
	//查询是否存在上传记录
	public boolean hasUploadRecord(long fileId){
		
		boolean isExist = false;
		
		Cursor cursor = db.rawQuery("select count(*) from T_YUNFILE_FILE_UPLOAD where fileId=" + fileId +" and currentContactId = "+MainApplication.contactId,null);
		
		if(cursor.moveToFirst()){
			
			if(cursor.getInt(0) > 0){
				
				isExist = true;
			}
		}
		
		cursor.close();
		
		return isExist;
	}
	
	//根据文件id查询fileDynamicId，取第一条记录
	public int getFileDynamicId(long fileId){
		
		int fileDynamicId = -1;
		
		// With several rows for the fileId, the first one returned is used; -1 means none.
		Cursor cursor = db.rawQuery("select fileDynamicId from T_FILE_INFO where fileId="+fileId+" and currentContactId = "+MainApplication.contactId,null);
		
		if(cursor.getCount() > 0){
			
			cursor.moveToFirst();
			
			fileDynamicId = cursor.getInt(0);
		}
		
		cursor.close();
		
		return fileDynamicId;
	}
	
	//添加下载记录
	public void insertDownloadRecord(long fieldId){
		
		// A new record starts with an empty path, status 0 and position 0; nothing here prevents a
		// second record for the same fileId, and hasDownloadRecord can check for one first.
		db.execSQL("insert into T_YUNFILE_FILE_DOWNLOAD(fileId,filePath,downStatus,position,currentContactId) values(?,?,?,?,?)", new Object[]{fieldId,"", 0,0, MainApplication.contactId});
	}
	
	//查询是否存在下载记录
	public boolean hasDownloadRecord(long fileId){
		
		boolean isExist = false;
		
		Cursor cursor = db.rawQuery("select count(*) from T_YUNFILE_FILE_DOWNLOAD where fileId=" + fileId +" and currentContactId = "+MainApplication.contactId,null);
		
		if(cursor.moveToFirst()){
			
			if(cursor.getInt(0) > 0){
				
				isExist = true;
			}
		}
		
		cursor.close();
		
		return isExist;
	}
}
