/*
 * Wraps a subclass's old-API map logic, supplied in customMap, so that the task's container is
 * tracked in a database. configure finds the application and job IDs by job name, then asks the
 * cluster's REST services which container runs this task attempt and fills one shared
 * containerInfo record. map prints diagnostics, inserts that record with the current key and
 * value, and then delegates. close sets the record's final state from the container's stderr file
 * and updates it, so configure must run first.
 */
package com.quarato.ne.hadoop.mapred;

import com.quarato.ne.bean.ProcessAppInfo;
import com.quarato.ne.bean.ProcessContainerInfo;
import com.quarato.ne.dao.ProcessAppDao;
import com.quarato.ne.dao.ProcessContainerDao;
import com.quarato.ne.hadoop.io.BytesWritable;
import com.quarato.ne.util.AddressUtil;
import com.quarato.ne.util.CalendarUtil;
import com.quarato.ne.util.FileUtil;
import com.quarato.ne.util.HttpUtil;
import com.quarato.ne.util.PropertyUtil;

import java.io.IOException;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;

/**
 * 
 * 
 * <p>为了统计作业容器计算过程中的关键数据，在此硬编码</p>
 * <p>自定义Mapper</p>
 *
 */
public abstract class CustomMapper<K1,V1,K2,V2> extends MapReduceBase implements Mapper<K1, V1, K2, V2> {
	
	/**
	 * <p>applicationID</p>
	 */
	private String applicationID 	= "";
	/**
	 * <p>jobID</p>
	 */
	private String jobID 			= "";
	/**
	 * <p>jobName</p>
	 */
	private String jobName 			= "";
	/**
	 * <p>执行日志路径</p>
	 */
	private String logPath 			= "";
	/**
	 * <p>任务ID</p>
	 */
	private String taskId 			= "";
	/**
	 * <p>任务容器ID</p>
	 */
	private String taskAttemptId 	= "";
	/**
	 * <p>{@link ProcessAppDao}</p>
	 */
	private ProcessAppDao appDao 	= null;
	/**
	 * <p>{@link ProcessContainerInfo}</p>
	 */
	private ProcessContainerInfo containerInfo 	= null;
	/**
	 * <p>{@link ProcessContainerDao}</p>
	 */
	private ProcessContainerDao containerDao 	= null;

	@Override
	public void configure(JobConf job) {
		try {
			this.jobName = job.getJobName();
			this.appDao = new ProcessAppDao();
			// IDs come from a stored record matched by job name; with no match both stay empty and
			// the URLs below are built with empty IDs.
			ProcessAppInfo appInfo = this.appDao.getAppInfo(jobName);
			if(appInfo != null){
				this.applicationID = appInfo.getApplication_id();
				this.jobID = appInfo.getJob_id();
			}
			this.containerInfo = new ProcessContainerInfo();
			this.containerDao = new ProcessContainerDao();
			PropertyUtil projectUtil = PropertyUtil.getInstance("project");
			PropertyUtil systemUtil = PropertyUtil.getInstance("system");
			String clusterUrl = projectUtil.getValue("project", "hadoopCluster");
			this.logPath = systemUtil.getValue("system", "logPath");
			this.taskId = job.get("mapreduce.task.id");
			this.taskAttemptId = job.get("mapreduce.task.attempt.id");
			
			// The cluster apps endpoint returns the application's trackingUrl, which leads to its
			// MapReduce application master, where the task-attempt details are queried next.
			String url = clusterUrl + "/ws/v1/cluster/apps/" + this.applicationID;
			String resultJson = HttpUtil.sendGet(url, null);
			JSONObject appResponse = JSONObject.fromObject(resultJson);
			JSONObject jsonApp = appResponse.getJSONObject("app");
			String trackingUrl = jsonApp.getString("trackingUrl");
			// trackingUrl is joined with no separator, so it must already end in a slash.
			url = trackingUrl + "ws/v1/mapreduce/jobs/" + this.jobID + "/tasks/" + this.taskId + "/attempts/" + this.taskAttemptId;
			String attemptsResult = HttpUtil.sendGet(url, null);
			JSONObject attempt = JSONObject.fromObject(attemptsResult).getJSONObject("taskAttempt");
			
			this.containerInfo.setApplication_id(this.applicationID);
			this.containerInfo.setContainer_id(attempt.getString("assignedContainerId"));
			this.containerInfo.setContainer_state(attempt.getString("state"));
			this.containerInfo.setContainer_type(attempt.getString("type"));
			this.containerInfo.setNode_ip(AddressUtil.getHostIp());
			this.containerInfo.setNode_name(AddressUtil.getHostName());
			// The log directory is logPath + applicationID + "/" + containerId; close rebuilds
			// this same path to find stderr, so the two must stay in step.
			this.containerInfo.setLog_path(this.logPath + this.applicationID + "/" + attempt.getString("assignedContainerId"));
		} catch (Exception e) {
			// Errors are only printed and the task continues; fields set before the failure keep
			// their values and the rest keep their defaults.
			System.err.println(e.getMessage());
		}
	}

	@Override
	public void close() throws IOException {
		try {
			// Any bytes in the container's stderr file mark it FAILED; an empty file marks it
			// SUCCESSED.
			byte[] err = FileUtil.getBytesFromFile(this.logPath + this.applicationID + "/" + this.containerInfo.getContainer_id() + "/stderr");
			if(err.length > 0){
				this.containerInfo.setContainer_state("FAILED");		
			}else{
				this.containerInfo.setContainer_state("SUCCESSED");
			}
			// The final state is written onto the record map inserted; any exception in this block
			// is printed, not rethrown.
			this.containerDao.update(this.containerInfo);
			System.out.println("<----------");
			System.out.println("-->the container state is : " + this.containerInfo.getContainer_state());
			System.out.println("<--------------------------------------------------------------------------------------------");
		} catch (Exception e) {
			System.err.println("the map is error at close function");
			System.err.println(e.getMessage());
		}
	}
	
	@Override
	public void map(K1 key, V1 value, OutputCollector<K2, V2> output, Reporter reporter)
			throws IOException {
		String keyStr = "";
		String valueStr = "";
		try {
			
			System.out.println("------------------------com.quarato.ne.hadoop.mapred.CustomMapper.java------------------------>");
			System.out.println("-->the application id is : " + this.applicationID);
			System.out.println("-->the job id is : " + this.jobID);
			System.out.println("-->the job name is : " + this.jobName);
			System.out.println("-->the job started at " + CalendarUtil.formatDate(CalendarUtil.yyyy_MM_dd_HH_mm_ss, new Date()));
			System.out.println("-->the node name is : " + this.containerInfo.getNode_name());
			System.out.println("-->the node ip is : " + this.containerInfo.getNode_ip());
			System.out.println("-->the task id is : " + this.taskId);
			System.out.println("---------->");
			
			// Class names are compared exactly, so a LongWritable key, such as a line offset from
			// text input, is recorded as the word LongWritable, and subclasses fall through to
			// toString.
			if("org.apache.hadoop.io.LongWritable".equals(key.getClass().getName())){
				keyStr += "LongWritable";
			}else{
				keyStr += key.toString();
			}
			
			// A BytesWritable value is recorded by its path, not its contents; for example, key
			// LongWritable 0 with Text "a b" is stored as "LongWritable" and "a b".
			if("com.quarato.ne.hadoop.io.BytesWritable".equals(value.getClass().getName())){
				BytesWritable bw = (BytesWritable)value;
				valueStr += bw.getPath();
			}else if("org.apache.hadoop.io.LongWritable".equals(value.getClass().getName())){
				valueStr += "LongWritable";
			}else{
				valueStr += value.toString();
			}
			this.containerInfo.setCurrent_key(keyStr);
			this.containerInfo.setCurrent_value(valueStr);
			// One row is inserted per input record, reusing the same containerInfo with only key
			// and value changed.
			this.containerDao.insert(this.containerInfo);
			
			// customMap runs only if the insert succeeds; an exception from either reaches the
			// framework after the finally block prints.
			customMap(key, value, output, reporter);
			
		} finally{
			System.out.println("-->the container id is : " + this.containerInfo.getContainer_id());
			System.out.println("-->the container type is : " + this.containerInfo.getContainer_type());
			System.out.println("-->the current key is : " + keyStr);
			System.out.println("-->the current value is : " + valueStr);
		}
	}
	
	public abstract void customMap(K1 key, V1 value, OutputCollector<K2, V2> output, Reporter reporter) throws IOException;
}
