/*
 * Bean that pairs a type label with an Integer iaqi, and either may be null.
 */
package com.quarato.entity;

public class AqiObject{
	private String type;
	private Integer iaqi;
	
   public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Integer getIaqi() {
		return iaqi;
	}
	public void setIaqi(Integer iaqi) {
		this.iaqi = iaqi;
	}
	   
}
