/*
 * Holds one chat message as plain get and set properties with no logic or checks. String fields
 * stay null and int fields stay 0 until their setters run, so an unset mState, mType, pType or
 * pValue reads the same as an explicit 0. Getter and setter names keep each field's name as
 * written, such as getmContent and getpType.
 */
package com.landario.ouba.bean;

/**
 * One chat message row of the CHAT table.
 */
public class ChatItem {
	private String id;
	/**
	 * addTime is kept as the String given to the setter, with no parsing.
	 */
	private String addTime;
	private String mContent;
	private int mState;
	private int mType;
	private String userId;
	private String friendId;
	private String senderId;
	private String mFileName;
	private String mFileSize;
	private int pType;
	private int pValue;
	private String pId;
	private String pGift;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getmFileName() {
		return mFileName;
	}

	public void setmFileName(String mFileName) {
		this.mFileName = mFileName;
	}

	/**
	 * The setter keeps the m prefix, but the matching getter is getFileSize near the end of the
	 * class.
	 */
	public void setmFileSize(String mFileSize) {
		this.mFileSize = mFileSize;
	}

	public int getpType() {
		return pType;
	}

	public void setpType(int pType) {
		this.pType = pType;
	}

	public int getpValue() {
		return pValue;
	}

	public void setpValue(int pValue) {
		this.pValue = pValue;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getpGift() {
		return pGift;
	}

	public void setpGift(String pGift) {
		this.pGift = pGift;
	}

	/**
	 * Returns mFileSize; this is the only getter whose name drops the field's m prefix.
	 */
	public String getFileSize() {
		return mFileSize;
	}
}
