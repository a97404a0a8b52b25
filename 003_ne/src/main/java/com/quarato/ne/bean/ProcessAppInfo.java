/*
 * Plain holder of four strings: an application id, a job id, a job name and a job state. Every
 * field is null until set, and no value is checked or normalised.
 */
package com.quarato.ne.bean;

public class ProcessAppInfo {
	private String application_id;
	private String job_id;
	private String job_name;
	private String job_state;

	public String getApplication_id() {
		return application_id;
	}

	public void setApplication_id(String application_id) {
		this.application_id = application_id;
	}

	public String getJob_id() {
		return job_id;
	}

	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	public String getJob_name() {
		return job_name;
	}

	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}

	public String getJob_state() {
		return job_state;
	}

	public void setJob_state(String job_state) {
		this.job_state = job_state;
	}
}
