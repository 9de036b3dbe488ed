/*
 * Holds one message as three strings fixed by the constructor and is serializable with a fixed
 * serialVersionUID. The text and timestamp have getters; messageType has none and is never read
 * back in this class.
 */
package com.rennenor.link51.model;

import java.io.Serializable;

public class Messages implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;
	private String messageType;
	private String messageTimestamp;

	public Messages(String message, String messageType, String messageTimestamp) {
		this.message = message;
		this.messageType = messageType;
		this.messageTimestamp = messageTimestamp;
	}

	public String getMessage() {
		return message;
	}

	public String getMessageTimestamp() {
		return messageTimestamp;
	}
}
