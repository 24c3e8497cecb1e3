/*
 * Serializable set of four media flags, audio, video, HD video and data; the four-argument
 * constructor sets all at once, and the no-arg constructor leaves all false.
 */
package com.melbevex.txl.protocol.conference;

import java.io.Serializable;

/**
 * 会议媒体类型
 */
public class ConferenceType implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public ConferenceType(){
		
	}
	
	/**
	 * Argument order is audio, video, HD video, data; all are boolean, so swapped arguments still
	 * compile.
	 */
	public ConferenceType(boolean bAudio, boolean bVideo, boolean bHDVideo, boolean bData){
		this.bAudio = bAudio ;
		this.bVideo = bVideo;
		this.bHDVideo = bHDVideo;
		this.bData = bData ;
	}
	
    /**
     * 声音
     */
    private boolean bAudio;
    /**
     * 视频
     */
    private boolean bVideo;
    /**
     * 高清视频
     */
    private boolean bHDVideo;
    /**
     * 数据
     */
    private boolean bData;
    
    
	/**
	 * Getters use a get prefix with an upper-case B rather than is.
	 */
	public boolean getBAudio() {
		return bAudio;
	}
	public boolean getBData() {
		return bData;
	}
	public boolean getBHDVideo() {
		return bHDVideo;
	}
	public boolean getBVideo() {
		return bVideo;
	}
	public void setbAudio(boolean bAudio) {
		this.bAudio = bAudio;
	}
	public void setbData(boolean bData) {
		this.bData = bData;
	}
	public void setbHDVideo(boolean bHDVideo) {
		this.bHDVideo = bHDVideo;
	}
	public void setbVideo(boolean bVideo) {
		this.bVideo = bVideo;
	}

    
}
