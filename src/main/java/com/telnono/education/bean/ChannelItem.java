package com.telnono.education.bean;

/**
 * A cached channel row, the type ChannelDaoInface.addCache takes.
 */
public class ChannelItem extends BaseDto {
}
