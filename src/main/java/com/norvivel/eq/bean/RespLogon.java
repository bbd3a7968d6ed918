/*
 * Holds a logon reply: a verify flag, a timestamp, a recMinute count, a message and the logged-in
 * user.
 */
package com.norvivel.eq.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.norvivel.core.bean.Entity;
import com.norvivel.core.bean.User;

import java.util.Date;

public class RespLogon extends Entity {

	public String getMessage() {
		return message;
	}

	public Date getNow() {
		return now;
	}

	public int getRecMinute() {
		return recMinute;
	}

	public User getUser() {
		return user;
	}

	public Boolean getVerify() {
		return verify;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNow(Date now) {
		this.now = now;
	}

	public void setRecMinute(int recMinute) {
		this.recMinute = recMinute;
	}

	/**
	 * fastjson fills this from the JSON key "member" rather than from a key derived from the
	 * setter name.
	 */
	@JSONField(name = "member")
	public void setUser(User user) {
		this.user = user;
	}

	public void setVerify(Boolean verify) {
		this.verify = verify;
	}

	/**
	 * verify is a Boolean and stays null when never set. recMinute is an int and reads 0 when
	 * never set.
	 */
	private Boolean verify;
	private Date now;
	private int recMinute;
	private String message;
	private User user;

}
