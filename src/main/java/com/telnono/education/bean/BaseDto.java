/*
 * Holds the status fields of a response body, and analyseBody hands the parsed JSON back unchanged
 * unless a subclass overrides it.
 */
package com.telnono.education.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseDto implements Serializable {
	/**
	 * Status info of response JSON body
	 */
	public int error_code;
	public String sys_message;
	public String client_message;
	public String request;
	private static final long serialVersionUID = 1213087319218529863L;

	public Object analyseBody(JSONObject json) throws Exception {
		return json;
	}

}
