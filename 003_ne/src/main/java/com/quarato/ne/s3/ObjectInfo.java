/*
 * Holds an object's name, size and date as plain strings through getters and setters; nothing is
 * parsed, so a size or date is kept exactly as it was given.
 */
package com.quarato.ne.s3;

public class ObjectInfo {
	private String nameString;
	private String sizeString;
	private String dateString;

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public String getSizeString() {
		return sizeString;
	}

	public void setSizeString(String sizeString) {
		this.sizeString = sizeString;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}
}
