/*
 * Mutable holder for one station's daily pollutant data: seven readings (SO2, NO2, CO, one-hour
 * and eight-hour O3, PM2.5, PM10), the station id, the date, and an IAQI value for each reading.
 * The test code fills in the readings and passes the object to DayUtil.getHisAqiFormula, which
 * scores it. Nothing here computes the IAQI fields, and they are stored apart from the readings.
 * Each accessor stores or returns its field directly, with no checks.
 */
package com.quarato.entity;

import java.util.Date;

public class DayValue {
	/**
	 * Readings are boxed, so an unset one is null rather than 0. A real 0 reading is scored as
	 * IAQI 0 and the other pollutants still compete.
	 */
	private Double so2;
	private Double no2;
	private Double co;
	private Double o3OneTime;
	private Double o3EightTime;
	private Double pm25;
	private Double pm10;
	private String monitoring_id;
	/**
	 * The setter keeps the caller's mutable Date instance, so changing that Date afterwards also
	 * changes the date held here.
	 */
	private Date date;
	/**
	 * The IAQI fields are independent of the readings above. Setting a reading leaves its IAQI
	 * unchanged until something else writes it.
	 */
	private Double so2Iaqi;
	private Double no2Iaqi;
	private Double coIaqi;
	private Double o3OneTimeIaqi;
	private Double o3EightTimeIaqi;
	private Double pm25Iaqi;
	private Double pm10Iaqi;

	public Double getSo2() {
		return so2;
	}

	public void setSo2(Double so2) {
		this.so2 = so2;
	}

	public Double getNo2() {
		return no2;
	}

	public void setNo2(Double no2) {
		this.no2 = no2;
	}

	public Double getCo() {
		return co;
	}

	public void setCo(Double co) {
		this.co = co;
	}

	public Double getO3OneTime() {
		return o3OneTime;
	}

	public void setO3OneTime(Double o3OneTime) {
		this.o3OneTime = o3OneTime;
	}

	public Double getO3EightTime() {
		return o3EightTime;
	}

	public void setO3EightTime(Double o3EightTime) {
		this.o3EightTime = o3EightTime;
	}

	public Double getPm25() {
		return pm25;
	}

	public void setPm25(Double pm25) {
		this.pm25 = pm25;
	}

	public Double getPm10() {
		return pm10;
	}

	public void setPm10(Double pm10) {
		this.pm10 = pm10;
	}

	public String getMonitoring_id() {
		return monitoring_id;
	}

	public void setMonitoring_id(String monitoring_id) {
		this.monitoring_id = monitoring_id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Double getSo2Iaqi() {
		return so2Iaqi;
	}

	public void setSo2Iaqi(Double so2Iaqi) {
		this.so2Iaqi = so2Iaqi;
	}

	public Double getNo2Iaqi() {
		return no2Iaqi;
	}

	public void setNo2Iaqi(Double no2Iaqi) {
		this.no2Iaqi = no2Iaqi;
	}

	public Double getCoIaqi() {
		return coIaqi;
	}

	public void setCoIaqi(Double coIaqi) {
		this.coIaqi = coIaqi;
	}

	public Double getO3OneTimeIaqi() {
		return o3OneTimeIaqi;
	}

	public void setO3OneTimeIaqi(Double o3OneTimeIaqi) {
		this.o3OneTimeIaqi = o3OneTimeIaqi;
	}

	public Double getO3EightTimeIaqi() {
		return o3EightTimeIaqi;
	}

	public void setO3EightTimeIaqi(Double o3EightTimeIaqi) {
		this.o3EightTimeIaqi = o3EightTimeIaqi;
	}

	public Double getPm25Iaqi() {
		return pm25Iaqi;
	}

	public void setPm25Iaqi(Double pm25Iaqi) {
		this.pm25Iaqi = pm25Iaqi;
	}

	public Double getPm10Iaqi() {
		return pm10Iaqi;
	}

	public void setPm10Iaqi(Double pm10Iaqi) {
		this.pm10Iaqi = pm10Iaqi;
	}
}
