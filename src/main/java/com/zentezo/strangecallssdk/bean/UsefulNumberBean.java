/*
 * Holds one number record as plain string fields, a catalog-id array and a list of PhonesBean
 * entries, filled through setters and read back through getters. It implements Serializable with a
 * fixed serialVersionUID. toString builds a one-line summary from a subset of the fields, showing
 * only the first phone and the catalog ids joined by catalogIdsString.
 */
package com.zentezo.strangecallssdk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 实体类 , 记录 类 属性 */
public class UsefulNumberBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after the class
     * changes, as long as the changes stay compatible.
     */
    private static final long serialVersionUID = 4316763226940319803L;
	private String pageId;

	/**
	 * May be null; toString checks for null before passing it to catalogIdsString.
	 */
	private String[] catalogIds;
	private String distance;
	private String latitude;
	private String longitude;
	private String address;
	private String telephone;
	/**
	 * toString reads only element 0 of this list; any other phones are left out of the summary.
	 */
	private ArrayList<PhonesBean> phones;
	private String type;
	/**
	 * 所属名字
	 */
	private String name;
	private String data;
	/**
	 * 数据来源
	 */
	private String dataFrom;
	private String coupon;
	private String groupon;
	private String weibo;
	private String website;
	private String banner;
	private String logo;
	/**
	 * 数据来源的路径
	 */
	private String path;

	/**
	 * Joins the given array, not the field, and appends a comma after every element including the
	 * last, so {"a","b"} gives "a,b," and an empty array gives "". The argument must not be null,
	 * because reading strings.length on null throws NullPointerException. Both return paths give
	 * the same value.
	 */
	public String catalogIdsString(String[] strings) {
		String ids = "";
		if (strings.length > 0) {
			for (int i = 0; i < strings.length; i++) {
				ids += strings[i] + ",";
			}
			return ids;
		}
		return ids;
	}
	public String getAddress() {
		return address;
	}
	public String getBanner() {
		return banner;
	}
	public String[] getCatalogIds() {
		return catalogIds;
	}
	public String getCoupon() {
		return coupon;
	}
	public String getData() {
		return data;
	}
	public String getDataFrom() {
		return dataFrom;
	}
	public String getDistance() {
		return distance;
	}
	public String getGroupon() {
		return groupon;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLogo() {
		return logo;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getName() {
		return name;
	}
	public String getPageId() {
		return pageId;
	}
	public String getPath() {
		return path;
	}
	public ArrayList<PhonesBean> getPhones() {
		return phones;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getType() {
		return type;
	}
	public String getWebsite() {
		return website;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setCatalogIds(String[] catalogIds) {
		this.catalogIds = catalogIds;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDataFrom(String dataFrom) {
		this.dataFrom = dataFrom;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setGroupon(String groupon) {
		this.groupon = groupon;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPhones(ArrayList<PhonesBean> phones) {
		this.phones = phones;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	@Override
	public String toString() {
		// Stays "" when phones is null, empty, or its first element is null, so the summary never
		// fails on a missing phone.
		String number = "";
		if (phones != null && phones.size() > 0) {
			if (phones.get(0) != null) {
				number = phones.get(0).getPhone();
			}
		}
		// Null fields are printed as the text "null" by string concatenation. Address,
		// coordinates, telephone and the other remaining fields are not included.
		return "NumberEntity [pageId=" + pageId + ", catalogids="
				+ (getCatalogIds() == null ? "null" : catalogIdsString(getCatalogIds())) + ", name=" + name
				+ ", number=" + number + ", dataFrom=" + dataFrom + ", path="
				+ path + ", logo=" + logo + ", type=" + type + ", website="
				+ website + ", pageId=" + pageId + "]";
	}
	
}
