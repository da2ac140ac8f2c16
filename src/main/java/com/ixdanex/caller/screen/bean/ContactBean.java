package com.ixdanex.caller.screen.bean;

import android.net.Uri;

/**
 * One phone contact: its name, number and the contact's Uri, from which ContactAdapter reads the
 * photo.
 */
public class ContactBean {

	/**
	 * The values are kept exactly as the contacts provider returned them, with the number not
	 * normalised.
	 */
	private String name, number;
	private Uri photouri;

	public ContactBean(String name, String number, Uri photouri) {
		this.name = name;
		this.number = number;
		this.photouri = photouri;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public Uri getPhotouri() {
		return photouri;
	}
}
