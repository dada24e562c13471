/*
 * Serializable holder for the customer behind an auction, keeping a phone number and a free-text
 * message that start null and are set independently, without checks.
 */
package com.sc.taxishark.beans;

import java.io.Serializable;

/**
 * The customer who posted an auction: contact phone and comment.
 */
public class Owner implements Serializable {
	private static final long serialVersionUID = 1L;
	private String phone;
	private String message;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
