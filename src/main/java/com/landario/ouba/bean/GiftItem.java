/*
 * Plain property holder for one catalogue entry. payValue is kept as text, and url is only the
 * file part that GiftAdapter appends to the upload path.
 */
package com.landario.ouba.bean;

/**
 * A gift, rich item or packet of the catalogue.
 */
public class GiftItem {
	private String id;
	private String name;
	private String url;
	private String payValue;
	/** 礼物墙上同一礼物的件数 */
	private int count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPayValue() {
		return payValue;
	}

	public void setPayValue(String payValue) {
		this.payValue = payValue;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Lists id, name, url and payValue, but leaves out count.
	 */
	@Override
	public String toString() {
		return "GiftItem[id=" + id + ", name=" + name + ", url=" + url + ", payValue=" + payValue + "]";
	}
}
