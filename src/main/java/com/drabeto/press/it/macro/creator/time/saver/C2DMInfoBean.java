/*
 * Serializable pair of an int message type and a string of message-specific data, reached only
 * through its getters and setters.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import java.io.Serializable;

public class C2DMInfoBean implements Serializable {

	private int messageType;
	
	private String  specificData;

	//Getters/Setters
	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getSpecificData() {
		return specificData;
	}

	public void setSpecificData(String specificData) {
		this.specificData = specificData;
	}
	
	
}
