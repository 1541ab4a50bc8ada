/*
 * LitePal stores each instance as a row through the save, find and count calls inherited from
 * DataSupport. id is read only and has no setter in the code.
 */
package com.valberix.liteq;

import org.litepal.crud.DataSupport;

/**
 * A saved favourite: the product's title and its item id (spid).
 */
public class Cang extends DataSupport {
	private int id;
	private String title;
	private String spid;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}
}
