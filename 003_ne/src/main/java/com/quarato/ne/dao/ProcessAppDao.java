/*
 * Writes and reads process_app_info rows through BaseDao: insert records a job under an
 * application with the database's now() as start time, update sets a job's state and finish time,
 * and getAppInfo looks up a job's application and job ids by name. Each method builds its SQL and
 * a parameter list whose order matches the placeholders.
 */
package com.quarato.ne.dao;

import com.quarato.ne.bean.ProcessAppInfo;

import java.util.ArrayList;
import java.util.List;

public class ProcessAppDao extends BaseDao {

	public int insert(ProcessAppInfo info) {
		List<Object> params = new ArrayList<Object>();
		StringBuffer sqlStr = null;
		sqlStr = new StringBuffer();
		sqlStr.append("insert into process_app_info (");
		sqlStr.append(" application_id, ");
		sqlStr.append(" job_id, ");
		sqlStr.append(" job_name, ");
		sqlStr.append(" job_state, ");
		sqlStr.append(" start_time) values (?,?,?,?,now())");

		params.add(info.getApplication_id());
		params.add(info.getJob_id());
		params.add(info.getJob_name());
		params.add(info.getJob_state());
		
		return this.executeUpdate(sqlStr.toString(), params);
	}
	
	public int update(ProcessAppInfo info){
		List<Object> params = new ArrayList<Object>();
		StringBuffer sqlStr = null;
		sqlStr = new StringBuffer();
		sqlStr.append("update process_app_info set ");
		sqlStr.append(" job_state = ? ");
		sqlStr.append(" ,finish_time = now()");
		sqlStr.append(" where job_name = ? and application_id = ?");
		
		params.add(info.getJob_state());
		params.add(info.getJob_name());
		params.add(info.getApplication_id());
		return this.executeUpdate(sqlStr.toString(), params);
	}
	
	public ProcessAppInfo getAppInfo(String jobName){
		List<Object> params = new ArrayList<Object>();
		StringBuffer sqlStr = null;
		sqlStr = new StringBuffer();
		sqlStr.append(" select application_id, job_id from process_app_info ");
		sqlStr.append(" where job_name = ? ");
		
		params.add(jobName);
		// Only APPLICATION_ID and JOB_ID are selected, so only setters for those two keys are
		// called. With several matching rows the first one is used, and with none a default
		// instance comes back instead of null.
		return (ProcessAppInfo)this.executeSearch(sqlStr.toString(), params,ProcessAppInfo.class);
	}
	
}
