package com.drabeto.press.it.macro.creator.time.saver;

/**
 * One phone number of a contact.
 */
public class ContactData {
	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/** The number, as the number chooser lists it. */
	@Override
	public String toString() {
		return phoneNumber;
	}
}
