/*
 * Plain property holder for one conversation in the recent list: the last message, its time and
 * unread count, plus the friend's name, icon, level, description and sex. RecentAdapter renders
 * mContent as HTML, and an img source that is an integer is drawn as that drawable id.
 */
package com.landario.ouba.bean;

/**
 * One conversation of the recent list, completed with the friend's user data.
 */
public class RecentItem {
	private String userId;
	private String mContent;
	private String addTime;
	/**
	 * RecentAdapter shows the count only when it is above zero.
	 */
	private int unreadCount;
	private String username;
	private String userIcon;
	private String level;
	private String description;
	private String sex;
	/**
	 * An int that stays 0 until set.
	 */
	private int singleCoin;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getSingleCoin() {
		return singleCoin;
	}

	public void setSingleCoin(int singleCoin) {
		this.singleCoin = singleCoin;
	}
}
