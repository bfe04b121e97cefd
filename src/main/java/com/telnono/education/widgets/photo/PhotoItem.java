/*
 * Unchangeable pair of a media store id and a file path; only the path has a getter.
 */
package com.telnono.education.widgets.photo;

import java.io.Serializable;

/**
 * One photo of an album: its media store id and file path.
 */
public class PhotoItem implements Serializable {
	private int id;
	private String path;

	public PhotoItem(int id, String path) {
		this.id = id;
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
