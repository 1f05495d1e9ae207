/*
 * Plain property holder for one user, with no logic. Compared with NearItem it adds state and an
 * int singleCoin, and it lacks the online, gold, image and black fields.
 */
package com.landario.ouba.bean;

/**
 * A user as getUserList.action returns it.
 */
public class UserItem {
	private String age;
	private String description;
	private String icon;
	private String id;
	private String sex;
	/**
	 * state and role are ints that read 0 when never set.
	 */
	private int state;
	private String username;
	private int role;
	/**
	 * A String, stored as given without formatting.
	 */
	private String distance;
	private int singleCoin;
	/**
	 * A String, like the level of the other person types.
	 */
	private String level;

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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getSingleCoin() {
		return singleCoin;
	}

	public void setSingleCoin(int singleCoin) {
		this.singleCoin = singleCoin;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
