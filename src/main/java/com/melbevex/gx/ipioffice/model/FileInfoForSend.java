/*
 * Describes one entry in a file picker for sending. It is Parcelable so it can pass between
 * Android components, and Comparable so a list sorts with folders first. Only the name, path, size
 * and position cross a Parcel. The logo, date, selection state, folder flag and file type come
 * back as defaults. equals and hashCode rely on the name and path alone, so two entries for the
 * same file are equal whatever their selection state.
 */
package com.melbevex.gx.ipioffice.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class FileInfoForSend implements Parcelable, Comparable<FileInfoForSend> {

	public String fileName;

	public Drawable fileLogo;

	public String filePath;

	public long fileSize;

	public String fileDate;

	public boolean isSelected = false;

	public boolean isDir = false;

	public int position;
	/**
	 * 文件分类小类
	 */
	public int fileType;

	public FileInfoForSend() {

	}

	/**
	 * Reads in the exact order that writeToParcel writes: string, string, long, int. Changing one
	 * side without the other shifts every value after it.
	 */
	private FileInfoForSend(Parcel source) {
		fileName = source.readString();
		filePath = source.readString();
		fileSize = source.readLong();
		position = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(filePath);
		dest.writeLong(fileSize);
		dest.writeInt(position);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileInfoForSend other = (FileInfoForSend) obj;
		if (fileName == null) {
			if (other.fileName != null)
				return false;
		} else if (!fileName.equals(other.fileName))
			return false;
		if (filePath == null) {
			if (other.filePath != null)
				return false;
		} else if (!filePath.equals(other.filePath))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal entries hash alike in sets and maps.
		result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
		result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "FileInfoForSend [fileName=" + fileName + ", fileLogo=" + fileLogo
				+ ", filePath=" + filePath + ", fileSize=" + fileSize
				+ ", fileDate=" + fileDate + ", isSelected=" + isSelected
				+ ", isDir=" + isDir + ", position=" + position + ", fileType="
				+ fileType + "]";
	}

	public static final Parcelable.Creator<FileInfoForSend> CREATOR = new Creator<FileInfoForSend>() {

		@Override
		public FileInfoForSend[] newArray(int size) {
			return new FileInfoForSend[size];
		}

		@Override
		public FileInfoForSend createFromParcel(Parcel source) {
			return new FileInfoForSend(source);
		}
	};

	@Override
	public int compareTo(FileInfoForSend another) {
		// Starts at 1, so when the other entry is a folder and this one is not, this entry sorts
		// after it.
		int ret = 1;
		if (another.isDir) { // 比较对象为文件夹
			if (isDir) {
				// Both are folders, so they are ordered by name, ignoring case.
				ret = (fileName.compareToIgnoreCase(another.fileName));
			}
		} else { // 比较对象为文件
			if (isDir) {
				// This is a folder and the other is a file, so the folder goes first.
				ret = -1;
			} else {
				// 类型为 1 的文件排在其它文件之后
				if (another.fileType == 1) {
					if (fileType == 1) {
						ret = fileName.compareToIgnoreCase(another.fileName);
					} else {
						ret = -1;
					}
				} else if (fileType == 1) {
					// For example, a type-1 file "a" against a type-3 file "b" returns 1. The
					// type-1 file goes last even though its name sorts first.
					ret = 1;
				} else {
					ret = fileName.compareToIgnoreCase(another.fileName);
				}
			}

		}
		return ret;
	}
}
