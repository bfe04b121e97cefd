/*
 * Extends a news list item with three string flags for the details view (pinned, tread and
 * favourite state), each read and written only through its own getter and setter pair.
 */
package com.telnono.education.bean;

public class NewsDetailsDto  extends NewslistDto{
	private String is_top;//是否置顶 1置顶 0 未置顶
	private String is_tread;//是否拍砖
	private String is_enshrine;//0 为能收藏，1为已收藏
	
	public String getIs_top() {
		return is_top;
	}
	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}
	public String getIs_tread() {
		return is_tread;
	}
	public void setIs_tread(String is_tread) {
		this.is_tread = is_tread;
	}
	public String getIs_enshrine() {
		return is_enshrine;
	}
	public void setIs_enshrine(String is_enshrine) {
		this.is_enshrine = is_enshrine;
	}
}
