/*
 * Plain holder for the update offer: an int version code, the update URL, a signature, a type and
 * a description. It has no logic, and every field stays null or 0 until its setter runs.
 */
package com.landario.ouba.bean;

/**
 * The newest client version the server offers.
 */
public class ClientVersion {
	private int versionCode;
	private String updateUrl;
	private String signature;
	/**
	 * type is kept as the raw int given to setType.
	 */
	private int type;
	private String updateDescription;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUpdateDescription() {
		return updateDescription;
	}

	public void setUpdateDescription(String updateDescription) {
		this.updateDescription = updateDescription;
	}
}
