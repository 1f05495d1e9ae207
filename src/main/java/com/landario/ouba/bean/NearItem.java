/*
 * Plain property holder for one person in the near list. NearAdapter reads it to fill a row and
 * builds the MemberActivity extras from its id, icon, username and sex.
 */
package com.landario.ouba.bean;

/**
 * A person of the near lists.
 */
public class NearItem {
	private String age;
	private String description;
	private String icon;
	private String id;
	private String sex;
	/**
	 * distance and gold are Strings that NearAdapter shows as given, so any formatting comes from
	 * whoever sets them.
	 */
	private String distance;
	private String username;
	private String gold;
	/**
	 * hadImages and black are booleans that stay false until set.
	 */
	private boolean hadImages;
	/**
	 * An int; NearAdapter shows the online tag only for 1.
	 */
	private int online;
	private int role;
	/**
	 * Passed to Constants.getLevelIcon to pick the badge.
	 */
	private String level;
	private String singlePay;
	private boolean black;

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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public boolean isHadImages() {
		return hadImages;
	}

	public void setHadImages(boolean hadImages) {
		this.hadImages = hadImages;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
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

	public boolean isBlack() {
		return black;
	}

	public void setBlack(boolean black) {
		this.black = black;
	}
}
