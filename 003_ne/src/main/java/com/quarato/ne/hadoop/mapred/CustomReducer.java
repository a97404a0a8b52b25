/*
 * Wraps a subclass's old-API reduce logic, supplied in customReduce, so that the task's container
 * is tracked in a database. configure keeps the JobConf, finds the application and job IDs by job
 * name, then queries the cluster's REST services for this task attempt's container and fills one
 * shared containerInfo record. reduce walks each key's values once to build a comma-joined summary
 * and buffer copies, inserts the record, and hands the copies to customReduce. close sets the
 * final state from the container's stderr file and updates the record.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableUtils;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reducer;
import org.apache.hadoop.mapred.Reporter;

public abstract class CustomReducer<K1,V1,K2,V2> extends MapReduceBase implements Reducer<K1, V1, K2, V2> {
	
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
	/**
	 * <p>{@link JobConf}, used to copy the values</p>
	 */
	private JobConf conf 			= null;

	@Override
	public void configure(JobConf job) {
		// conf is stored before the try block so that clone in reduce has it even when the lookups
		// below fail.
		this.conf = job;
		try {
			this.jobName = job.getJobName();
			this.appDao = new ProcessAppDao();
			// With no stored record for this job name, both IDs stay empty and the URLs below are
			// built with empty IDs.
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
			
			// The apps endpoint returns the application's trackingUrl, which leads to its
			// MapReduce application master, queried next for the task attempt.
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
			// close rebuilds this same directory path to find stderr, so the two must stay in
			// step.
			this.containerInfo.setLog_path(this.logPath + this.applicationID + "/" + attempt.getString("assignedContainerId"));
		} catch (Exception e) {
			// Errors are only printed and the task continues; fields set before the failure keep
			// their values.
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
			// The final state is written onto the record reduce inserted; any exception in this
			// block is printed, not rethrown.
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
	@SuppressWarnings("unchecked")
	public void reduce(K1 key, Iterator<V1> values, OutputCollector<K2, V2> output, Reporter reporter)
			throws IOException {
		String keyStr = "";
		String valueStr = "";
		try {
			
			System.out.println("------------------------com.quarato.ne.hadoop.mapred.CustomReducer.java------------------------>");
			System.out.println("-->the application id is : " + this.applicationID);
			System.out.println("-->the job id is : " + this.jobID);
			System.out.println("-->the job name is : " + this.jobName);
			System.out.println("-->the job started at " + CalendarUtil.formatDate(CalendarUtil.yyyy_MM_dd_HH_mm_ss, new Date()));
			System.out.println("-->the node name is : " + this.containerInfo.getNode_name());
			System.out.println("-->the node ip is : " + this.containerInfo.getNode_ip());
			System.out.println("-->the task id is : " + this.taskId);
			System.out.println("---------->");
			
			// Exact class-name matching records a LongWritable key as the word LongWritable; other
			// keys, subclasses included, use toString.
			if("org.apache.hadoop.io.LongWritable".equals(key.getClass().getName())){
				keyStr += "LongWritable";
			}else{
				keyStr += key.toString();
			}
			
			// The whole group is held in memory before customReduce runs, because the values
			// iterator can be walked only once and is consumed here to build the summary.
			List<V1> list = new ArrayList<V1>();
			while(values.hasNext()){
				// The framework reuses one value object per next() call, so a copy is buffered.
				V1 v = values.next();
				// BytesWritable values contribute their path, LongWritable values the word
				// LongWritable, others toString, each followed by a comma.
				if("com.quarato.ne.hadoop.io.BytesWritable".equals(v.getClass().getName())){
					BytesWritable bw = (BytesWritable)v;
					valueStr += bw.getPath() + ",";
				}else if("org.apache.hadoop.io.LongWritable".equals(v.getClass().getName())){
					valueStr += "LongWritable,";
				}else{
					valueStr += v.toString() + ",";
				}
				// WritableUtils.clone copies through serialization using conf, so every value must
				// be a Writable or the cast fails.
				list.add((V1) WritableUtils.clone((Writable) v, this.conf));
			}
			
			// Drops the trailing comma: values "x" and "y" build "x,y," and become "x,y"; an empty
			// group leaves "" and skips the substring.
			if(!"".equals(valueStr)){
				valueStr = valueStr.substring(0,valueStr.length() - 1);
			}
			
			this.containerInfo.setCurrent_key(keyStr);
			this.containerInfo.setCurrent_value(valueStr);
			// One row is inserted per key group, reusing the same containerInfo with only key and
			// value changed.
			this.containerDao.insert(this.containerInfo);
			
			// customReduce gets an iterator over the copies, since the framework's iterator is
			// already exhausted; an exception from it propagates after the finally block prints.
			customReduce(key, list.iterator(), output, reporter);
			
		} finally{
			System.out.println("-->the container id is : " + this.containerInfo.getContainer_id());
			System.out.println("-->the container type is : " + this.containerInfo.getContainer_type());
			System.out.println("-->the current key is : " + keyStr);
			System.out.println("-->the current value is : " + valueStr);
		}
		
	}
	
	public abstract void customReduce(K1 key, Iterator<V1> values, OutputCollector<K2, V2> output, Reporter reporter) throws IOException;
}
