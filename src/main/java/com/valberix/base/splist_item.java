/*
 * Plain holder of three strings, each set and read through its own accessor pair with no checks or
 * conversion.
 */
package com.valberix.base;

/**
 * One goods row of a category list; url holds the item's tbitemid.
 */
public class splist_item {
	private String imgpath;
	private String title;
	private String url;

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
