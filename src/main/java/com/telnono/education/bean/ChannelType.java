/*
 * Holds a channel's id and tab name with no setters, so both stay 0 and null until filled from
 * outside.
 */
package com.telnono.education.bean;

/**
 * One news channel: its id and the name shown on its tab.
 */
public class ChannelType extends BaseDto {
	private int id;
	private String name;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
