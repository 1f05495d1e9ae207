/*
 * Plain property holder with no logic for one person in the friend lists. FriendAdapter filters on
 * state and shows the friend tag for state 0.
 */
package com.landario.ouba.bean;

/**
 * A person of the friend, find and black lists; state 1 I like, -1 likes me, 0 both.
 */
public class FriendItem {
	private String age;
	private String description;
	private String icon;
	private String id;
	private String sex;
	/**
	 * An int that defaults to 0 when never set, which FriendAdapter treats as already friends.
	 */
	private int state;
	private String username;
	private int role;
	/**
	 * A String that the adapters pass to Constants.getLevelIcon to pick the badge.
	 */
	private String level;
	/**
	 * A String, stored as given.
	 */
	private String singlePay;

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getSinglePay() {
		return singlePay;
	}

	public void setSinglePay(String singlePay) {
		this.singlePay = singlePay;
	}
}
