/*
 * Plain holder for a picture path, a title and a click URL, each set and read through its own
 * accessor pair with no checks.
 */
package com.valberix.base;

/**
 * One focus picture of the home page.
 */
public class Focus {
	private String imgpath;
	private String title;
	private String clickurl;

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

	public String getClickurl() {
		return clickurl;
	}

	public void setClickurl(String clickurl) {
		this.clickurl = clickurl;
	}
}
