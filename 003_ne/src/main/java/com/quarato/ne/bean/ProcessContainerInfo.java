/*
 * Plain holder of nine strings describing one container. It has the same application_id property
 * as ProcessAppInfo, so records of the two types can be matched on it. It also carries a container
 * id, the node's IP and name, the container's state and type, a current key and value pair, and a
 * log path. All fields are null until set.
 */
package com.quarato.ne.bean;

public class ProcessContainerInfo {
	private String application_id;
	private String container_id;
	private String node_ip;
	private String node_name;
	private String container_state;
	private String container_type;
	/**
	 * current_key and current_value are independent strings, and nothing here keeps them set
	 * together.
	 */
	private String current_key;
	private String current_value;
	/**
	 * Stored as given, and not checked to be a real path.
	 */
	private String log_path;

	public String getApplication_id() {
		return application_id;
	}

	public void setApplication_id(String application_id) {
		this.application_id = application_id;
	}

	public String getContainer_id() {
		return container_id;
	}

	public void setContainer_id(String container_id) {
		this.container_id = container_id;
	}

	public String getNode_ip() {
		return node_ip;
	}

	public void setNode_ip(String node_ip) {
		this.node_ip = node_ip;
	}

	public String getNode_name() {
		return node_name;
	}

	public void setNode_name(String node_name) {
		this.node_name = node_name;
	}

	public String getContainer_state() {
		return container_state;
	}

	public void setContainer_state(String container_state) {
		this.container_state = container_state;
	}

	public String getContainer_type() {
		return container_type;
	}

	public void setContainer_type(String container_type) {
		this.container_type = container_type;
	}

	public String getCurrent_key() {
		return current_key;
	}

	public void setCurrent_key(String current_key) {
		this.current_key = current_key;
	}

	public String getCurrent_value() {
		return current_value;
	}

	public void setCurrent_value(String current_value) {
		this.current_value = current_value;
	}

	public String getLog_path() {
		return log_path;
	}

	public void setLog_path(String log_path) {
		this.log_path = log_path;
	}
}
