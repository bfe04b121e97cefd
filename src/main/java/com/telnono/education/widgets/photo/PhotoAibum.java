/*
 * Serializable album record, so it can travel in an Intent or Bundle along with its list of
 * photos.
 */
package com.telnono.education.widgets.photo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One album (media store bucket): its name, the id of its cover photo, how many photos it has
 * (as text) and the photos.
 */
public class PhotoAibum implements Serializable {
	private String name;
	private int coverId;
	private String count;
	/**
	 * Starts empty and is returned by reference, so callers add photos through getBitList.
	 */
	private ArrayList<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Takes the id of the cover photo, not a bitmap.
	 */
	public void setBitmap(int coverId) {
		this.coverId = coverId;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public ArrayList<PhotoItem> getBitList() {
		return bitList;
	}
}
