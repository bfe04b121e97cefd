/*
 * Holds one user with no setters; uid is numeric, while age and location are kept as text. The
 * fields change only when a new instance is filled.
 */
package com.telnono.education.bean;

/**
 * The user as the server returns it from login, register, update and password calls.
 */
public class LoginInfoDto extends BaseDto {
	private int uid;
	private String phone;
	private String password;
	private String nickname;
	private String photo;
	private String age;
	private String location;

	public int getUid() {
		return uid;
	}
	public String getPhone() {
		return phone;
	}
	public String getPassword() {
		return password;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPhoto() {
		return photo;
	}
	public String getAge() {
		return age;
	}
	public String getLocation() {
		return location;
	}
}
