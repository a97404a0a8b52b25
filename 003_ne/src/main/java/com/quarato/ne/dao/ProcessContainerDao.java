/*
 * Keeps process_container_info rows in step with an application's containers through BaseDao's
 * executeUpdate. insert adds a container with the database's now() as input time. update rewrites
 * one container's state and current key and value by container id. updateAll moves every RUNNING
 * container of an application to the application's job state. Each method returns the affected-row
 * count, or 0 when the statement could not run.
 */
package com.quarato.ne.dao;

import com.quarato.ne.bean.ProcessAppInfo;
import com.quarato.ne.bean.ProcessContainerInfo;

import java.util.ArrayList;
import java.util.List;

public class ProcessContainerDao extends BaseDao {

	public int insert(ProcessContainerInfo info) {
		List<Object> params = new ArrayList<Object>();
		StringBuffer sqlStr = null;
		sqlStr = new StringBuffer();
		sqlStr.append("insert into process_container_info (");
		sqlStr.append(" application_id, ");
		sqlStr.append(" container_id, ");
		sqlStr.append(" node_ip, ");
		sqlStr.append(" node_name, ");
		sqlStr.append(" container_state, ");
		sqlStr.append(" container_type, ");
		sqlStr.append(" current_key, ");
		sqlStr.append(" current_value, ");
		sqlStr.append(" input_time, ");
		// Nine placeholders take the nine params below in the same order; input_time sits between
		// current_value and log_path and is filled by now(), not by a parameter.
		sqlStr.append(" log_path) values (?,?,?,?,?,?,?,?,now(),?)");

		params.add(info.getApplication_id());
		params.add(info.getContainer_id());
		params.add(info.getNode_ip());
		params.add(info.getNode_name());
		params.add(info.getContainer_state());
		params.add(info.getContainer_type());
		params.add(info.getCurrent_key());
		params.add(info.getCurrent_value());
		params.add(info.getLog_path());

		return this.executeUpdate(sqlStr.toString(), params);
	}

	public int update(ProcessContainerInfo info) {
		List<Object> params = new ArrayList<Object>();
		StringBuffer sqlStr = null;
		sqlStr = new StringBuffer();
		sqlStr.append("update process_container_info set container_state = ?");
		sqlStr.append(", current_key = ?");
		sqlStr.append(", current_value = ?");
		sqlStr.append(" where container_id = ?");

		params.add(info.getContainer_state());
		params.add(info.getCurrent_key());
		params.add(info.getCurrent_value());
		params.add(info.getContainer_id());
		return this.executeUpdate(sqlStr.toString(), params);
	}

	public int updateAll(ProcessAppInfo appInfo) {
		List<Object> params = new ArrayList<Object>();
		StringBuffer sqlStr = null;
		sqlStr = new StringBuffer();
		sqlStr.append("update process_container_info set container_state = ?");
		sqlStr.append(" where application_id = ?");
		// Only rows still RUNNING change, so containers already in another state keep it; a
		// job_state of FAILED, for example, marks only the remaining running containers FAILED.
		sqlStr.append(" and container_state = 'RUNNING'");

		// The application's job state, not a container state, is written into container_state.
		params.add(appInfo.getJob_state());
		params.add(appInfo.getApplication_id());
		return this.executeUpdate(sqlStr.toString(), params);
	}
}
