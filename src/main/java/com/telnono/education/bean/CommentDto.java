/*
 * Holds one comment with no setters; creatdate is the server's time text, which DateUtils.getTime
 * can shorten for display, and imageUrl is the avatar address.
 */
package com.telnono.education.bean;

/**
 * One comment of a news item: the commenter's name and avatar, the text and the time.
 */
public class CommentDto extends BaseDto {
	private String nickname;
	private String comment;
	private String creatdate;
	private String imageUrl;

	public String getNickname() {
		return nickname;
	}
	public String getComment() {
		return comment;
	}
	public String getCreatdate() {
		return creatdate;
	}
	public String getImageUrl() {
		return imageUrl;
	}
}
