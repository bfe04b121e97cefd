/*
 * Carries one news item: its display text, up to three title images, up and down vote counts and
 * the flags for the current user. Only the vote counts and the flags have setters, so a screen can
 * update an item in place after a vote or collect action without fetching it again.
 */
package com.telnono.education.bean;

/**
 * One news item of a list; filled by JsonAPI from the keys of the same names. The flags are
 * strings: "1" not yet, "0" done.
 */
public class NewslistDto extends BaseDto {
	private int id;
	private String title;
	private String source;
	/**
	 * Kept as text, so the count is shown exactly as the server sent it and is never parsed.
	 */
	private String comment_count;
	private String release_time;
	private int img_type;
	private String title_img1;
	private String title_img2;
	private String title_img3;
	private int news_type;
	private String content_html;
	private int top;
	private int tread;
	private String is_top;
	private String is_tread;
	private String is_enshrine;
	private String sns_url;
	private String tag1;
	private String source_url;
	private String source_img;

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getSource() {
		return source;
	}
	public String getComment_count() {
		return comment_count;
	}
	public String getRelease_time() {
		return release_time;
	}
	public int getImg_type() {
		return img_type;
	}
	public String getTitle_img1() {
		return title_img1;
	}
	public String getTitle_img2() {
		return title_img2;
	}
	public String getTitle_img3() {
		return title_img3;
	}
	public int getNews_type() {
		return news_type;
	}
	public String getContent_html() {
		return content_html;
	}
	/**
	 * top and tread are counts; unlike most fields they have setters, so they can be changed
	 * locally alongside the matching is_ flags.
	 */
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public int getTread() {
		return tread;
	}
	public void setTread(int tread) {
		this.tread = tread;
	}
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
	public String getSns_url() {
		return sns_url;
	}
	public String getTag1() {
		return tag1;
	}
	public String getSource_url() {
		return source_url;
	}
	public String getSource_img() {
		return source_img;
	}

	@Override
	public String toString() {
		return "NewslistDto [id=" + id + ", title=" + title + ", news_type=" + news_type
				+ ", content_html=" + content_html + "]";
	}
}
