/*
 * Plain mutable holder for an int block id and two long values named as download and upload
 * pointers, with no serialisation or checks of its own.
 */
package com.melbevex.txl.protocol.message.contact;

public class FileTransPointer
{
	private int blockId;
	private long downLoadPointer;
	private long uploadPointer;

	public int getBlockId()
	{
		return blockId;
	}

	public long getDownLoadPointer()
	{
		return downLoadPointer;
	}

	public long getUploadPointer()
	{
		return uploadPointer;
	}

	public void setBlockId(int blockId)
	{
		this.blockId = blockId;
	}

	public void setDownLoadPointer(long downLoadPointer)
	{
		this.downLoadPointer = downLoadPointer;
	}

	public void setUploadPointer(long uploadPointer)
	{
		this.uploadPointer = uploadPointer;
	}
}
