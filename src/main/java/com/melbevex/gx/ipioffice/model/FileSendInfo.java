/*
 * Serializable record of one file transfer between a sender and a recipient. It covers the total
 * length and the current position, the server location, upload and download states, the local and
 * real paths, a preview name, media play state and duration, and a cancel setting. All fields are
 * public. Callers read and write them directly, with no checks.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;

/**
 * 文件传送对象
 */
public class FileSendInfo implements Serializable {

    private static final long serialVersionUID = 3980330021844011952L;

    public int _id;

    /**
     * 发送者ID
     */
    public long senderId;

    /**
     * 接收者ID(对方ID)
     */
    public long recipientId;

    /**
     * 文件总长度
     */
    public long fileLength;

    /**
     * 文件名
     */
    public String fileName;

    /**
     * 文件的当前位置
     */
    public long position;

    /**
     * 文件资源ID
     */
    public long sourceId;

    public short optType;

    /**
     * 文件在服务器保存路径
     */
    public String serverInfo;

    /***
     * 发送时间
     */
    public String sendTime;

    /***
     * 文件上传状态
     */
    public short uploadState;

    /***
     * 文件下载状态
     */
    public short downState;
    public int chat_id;
    public int msg_chat_id;

    /**
     * 本地地址
     */
    public String filePath;

    /**
     * 音频和视频存储真实路径
     */
    public String realFileName;

    /**
     * 压缩预览图名称
     */
    public String previewName;

    /**
     * 音频和视频播放状态
     */
    public short playState;
    public short videoDuration;
    /**
     * Starts at -1 instead of 0, so a fresh object can be told apart from one given sequence 0.
     */
    public int seq = -1;

    public boolean isContinue = false;
    /**
     * 是否可以取消
     */
    public int cancelType;

    @Override
    public String toString() {


        // Lists the fields in declaration order, but videoDuration and isContinue are not included
        // in the text.
        StringBuffer sb = new StringBuffer();
        sb.append("FileSendInfo [_id=");
        sb.append(_id);
        sb.append(", senderId=");
        sb.append(senderId);
        sb.append(", recipientId=");
        sb.append(recipientId);
        sb.append(", fileLength=");
        sb.append(fileLength);
        sb.append(", fileName=");
        sb.append(fileName);
        sb.append(", position=");
        sb.append(position);
        sb.append(", sourceId=");
        sb.append(sourceId);
        sb.append(", optType=");
        sb.append(optType);
        sb.append(", serverInfo=");
        sb.append(serverInfo);
        sb.append(", sendTime=");
        sb.append(sendTime);
        sb.append(", uploadState=");
        sb.append(uploadState);
        sb.append(", downState=");
        sb.append(downState);
        sb.append(", chat_id=");
        sb.append(chat_id);
        sb.append(", msg_chat_id=");
        sb.append(msg_chat_id);
        sb.append(", filePath=");
        sb.append(filePath);
        sb.append(", realFileName=");
        sb.append(realFileName);
        sb.append(", previewName=");
        sb.append(previewName);
        sb.append(", playState=");
        sb.append(playState);
        sb.append(", seq=");
        sb.append(seq);
        sb.append(", cancelType=");
        sb.append(cancelType);
        sb.append("]");

        return sb.toString();
    }

}
