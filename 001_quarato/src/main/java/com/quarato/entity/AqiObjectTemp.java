/*
 * Bean that pairs a type label with an iaqi held as a nullable Double, which keeps fractions.
 */
package com.quarato.entity;

public class AqiObjectTemp {
	private String type;
	private Double iaqi;
	
   public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Double getIaqi() {
		return iaqi;
	}
	public void setIaqi(Double iaqi) {
		this.iaqi = iaqi;
	}
}
