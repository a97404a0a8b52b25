/*
 * Holds a bucket's name and date as plain strings through getters and setters, with no checking or
 * conversion.
 */
package com.quarato.ne.s3;

public class BucketInfo {
	private String nameString;
	private String dateString;

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}
}
