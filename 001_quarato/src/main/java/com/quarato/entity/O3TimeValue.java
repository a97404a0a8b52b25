/*
 * Bean for one ozone record, holding an id, a Date, the ozone value and time_24Int. The fields are
 * boxed, so each may be null. setFormat_time stores the given Date object itself.
 */
package com.quarato.entity;

import java.util.Date;

public class O3TimeValue {
	private Integer uid;
	private Date format_time;
    private Double o3;
    private Integer time_24Int;
    
	public Double getO3() {
		return o3;
	}
	public void setO3(Double o3) {
		this.o3 = o3;
	}
	public Date getFormat_time() {
		return format_time;
	}
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public void setFormat_time(Date format_time) {
		this.format_time = format_time;
	}
	public Integer getTime_24Int() {
		return time_24Int;
	}
	public void setTime_24Int(Integer time_24Int) {
		this.time_24Int = time_24Int;
	}
}
