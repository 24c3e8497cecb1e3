/*
 * Holds reminder settings for nine prefixes: msg, email, notice, vote, gzlist, activity, gtasks,
 * remind and schedule. Each prefix has one Sound int and one Tanping int. There are only plain
 * getters and setters, one per field, with no checks, so any int is accepted, and a new instance
 * starts with every value at 0. The class is Serializable, so a whole set of settings can be saved
 * or passed as one object.
 */
package com.melbevex.gx.ipioffice.model;

import java.io.Serializable;

public class MsgRemind implements Serializable {

	/**
	 * Pinned, so previously serialized instances still load after compatible changes such as
	 * adding another pair of fields.
	 */
	private static final long serialVersionUID = 8163774555886568326L;
	/**
	 * Fields come in Sound and Tanping pairs sharing a prefix. A new prefix needs both fields plus
	 * a getter and a setter for each, to match the rest.
	 */
	private int msgSound;
	private int msgTanping;
	private int emailSound;
	private int emailTanping;
	private int noticeSound;
	private int noticeTanping;
	private int voteSound;
	private int voteTanping;
	private int gzlistSound;
	private int gzlistTanping;
	private int activitySound;
	private int activityTanping;
	private int gtasksSound;
	private int gtasksTanping;
	private int remindSound;
	private int remindTanping;
	private int scheduleSound;
	private int scheduleTanping;

	/**
	 * Each accessor only returns or stores its own field, so setting one value never changes
	 * another.
	 */
	public int getActivitySound() {
		return activitySound;
	}

	public int getActivityTanping() {
		return activityTanping;
	}

	public int getEmailSound() {
		return emailSound;
	}

	public int getEmailTanping() {
		return emailTanping;
	}

	public int getGtasksSound() {
		return gtasksSound;
	}

	public int getGtasksTanping() {
		return gtasksTanping;
	}

	public int getGzlistSound() {
		return gzlistSound;
	}

	public int getGzlistTanping() {
		return gzlistTanping;
	}

	public int getMsgSound() {
		return msgSound;
	}

	public int getMsgTanping() {
		return msgTanping;
	}

	public int getNoticeSound() {
		return noticeSound;
	}

	public int getNoticeTanping() {
		return noticeTanping;
	}

	public int getRemindSound() {
		return remindSound;
	}

	public int getRemindTanping() {
		return remindTanping;
	}

	public int getScheduleSound() {
		return scheduleSound;
	}

	public int getScheduleTanping() {
		return scheduleTanping;
	}

	public int getVoteSound() {
		return voteSound;
	}

	public int getVoteTanping() {
		return voteTanping;
	}

	public void setActivitySound(int activitySound) {
		this.activitySound = activitySound;
	}

	public void setActivityTanping(int activityTanping) {
		this.activityTanping = activityTanping;
	}

	public void setEmailSound(int emailSound) {
		this.emailSound = emailSound;
	}

	public void setEmailTanping(int emailTanping) {
		this.emailTanping = emailTanping;
	}

	public void setGtasksSound(int gtasksSound) {
		this.gtasksSound = gtasksSound;
	}

	public void setGtasksTanping(int gtasksTanping) {
		this.gtasksTanping = gtasksTanping;
	}

	public void setGzlistSound(int gzlistSound) {
		this.gzlistSound = gzlistSound;
	}

	public void setGzlistTanping(int gzlistTanping) {
		this.gzlistTanping = gzlistTanping;
	}

	public void setMsgSound(int msgSound) {
		this.msgSound = msgSound;
	}

	public void setMsgTanping(int msgTanping) {
		this.msgTanping = msgTanping;
	}

	public void setNoticeSound(int noticeSound) {
		this.noticeSound = noticeSound;
	}

	public void setNoticeTanping(int noticeTanping) {
		this.noticeTanping = noticeTanping;
	}

	public void setRemindSound(int remindSound) {
		this.remindSound = remindSound;
	}

	public void setRemindTanping(int remindTanping) {
		this.remindTanping = remindTanping;
	}

	public void setScheduleSound(int scheduleSound) {
		this.scheduleSound = scheduleSound;
	}

	public void setScheduleTanping(int scheduleTanping) {
		this.scheduleTanping = scheduleTanping;
	}

	public void setVoteSound(int voteSound) {
		this.voteSound = voteSound;
	}

	public void setVoteTanping(int voteTanping) {
		this.voteTanping = voteTanping;
	}

}
