/*
 * Wraps a MapReduce mapper so that each map task records its YARN container in a database and
 * tracks its progress there. Setup works out the application id, asks the cluster REST services
 * for the latest attempt of this task, stores a container row and puts its container id into the
 * job configuration. The run loop updates that row before every record with the keys and values
 * seen so far, then passes the record to map. Cleanup sets the final state from the container's
 * stderr file. Run calls setup first and cleanup last, and both depend on the shared containerInfo
 * and containerDao that setup creates.
 */
package com.quarato.ne.hadoop.mapreduce;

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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.hadoop.mapreduce.Mapper;

/**
 * Map节点信息
 * 
 *
 * @param <K1>
 * @param <V1>
 * @param <K2>
 * @param <V2>
 */
public class CustomMapper<K1, V1, K2, V2> extends Mapper<K1, V1, K2, V2> {

	//应用编号
	private String applicationID = "";

	//日志路径
	private String logPath = "";

	// 容器信息
	private ProcessContainerInfo containerInfo = null;

	// 容器Dao
	private ProcessContainerDao containerDao = null;

	// Appdao
	private ProcessAppDao appDao = null;

	/**
	 * 初始化程序参数
	 * 
	 * @param context
	 * @throws IOException
	 * @throws InterruptedException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void setup(Mapper<K1, V1, K2, V2>.Context context)
			throws IOException, InterruptedException {

		// 创建Dao
		appDao = new ProcessAppDao();
		// 根据作业名称获取信息
		ProcessAppInfo appInfo = appDao.getAppInfo(context.getJobName());
		// 获取应用ID
		if (appInfo != null && appInfo.getApplication_id() != null) {
			this.applicationID = appInfo.getApplication_id();
		} else {
			// With no stored record (getAppInfo then gives a bean with no id), the id is derived
			// from the job id by swapping the prefix,
			// e.g. job_1500000000000_0007 becomes application_1500000000000_0007.
			this.applicationID = context.getJobID().toString()
					.replace("job", "application");
		}
		
		// 创建容器信息
		containerInfo = new ProcessContainerInfo();

		// 创建容器Dao
		containerDao = new ProcessContainerDao();

		// 获取属性
		PropertyUtil projectUtil = PropertyUtil.getInstance("project");
		// The property lookups and DAO creation sit outside the try, so any exception they raise
		// leaves setup; only the REST, JSON and database steps below are caught.
		PropertyUtil systemUtil = PropertyUtil.getInstance("system");

		// 获取集群地址
		String clusterUrl = projectUtil.getValue("project", "hadoopCluster");

		// 获取日志路径
		this.logPath = systemUtil.getValue("system", "logPath");

		// A failure from here on is only printed. The task keeps running with a partly filled
		// containerInfo, and later updates and the stderr path use whatever fields were set by
		// then.
		try {

			// 1、获取该应用信息
			String url = clusterUrl + "/ws/v1/cluster/apps/"
					+ this.applicationID;

			String resultJson = HttpUtil.sendGet(url, null);

			JSONObject appResponse = JSONObject.fromObject(resultJson);

			JSONObject jsonApp = appResponse.getJSONObject("app");

			// 获取Tracking URL
			String trackingUrl = jsonApp.getString("trackingUrl");

			// 2、获取容器信息
			url = trackingUrl + "ws/v1/mapreduce/jobs/"
					+ context.getJobID().toString() + "/tasks/"
					+ context.getTaskAttemptID().getTaskID().toString()
					+ "/attempts";

			// The tracking URL is joined directly to "ws/v1/...", so it must end with a slash.
			String attemptsResult = HttpUtil.sendGet(url, null);

			JSONObject attemptsResponse = JSONObject.fromObject(attemptsResult);

			JSONObject jsonAttempts = attemptsResponse.getJSONObject("taskAttempts");
			JSONArray attempts = jsonAttempts.getJSONArray("taskAttempt");
			// The last entry of the attempts array is taken as this attempt. An empty array gives
			// index -1, and the get throws into the catch below.
			JSONObject attempt = attempts.getJSONObject(attempts.size() - 1);

			// 设置Containerid
			context.getConfiguration().set("containerId",
					attempt.getString("assignedContainerId"));

			// 3、设置Container信息
			this.containerInfo.setApplication_id(this.applicationID);
			this.containerInfo.setContainer_id(attempt
					.getString("assignedContainerId"));
			this.containerInfo.setContainer_state(attempt
					.getString("state"));
			this.containerInfo.setContainer_type(attempt
					.getString("type"));
			this.containerInfo.setNode_ip(AddressUtil.getHostIp());
			this.containerInfo.setNode_name(AddressUtil.getHostName());
			// No separator is added after logPath, so the configured logPath must end with one.
			// Cleanup rebuilds this same path to find stderr.
			this.containerInfo.setLog_path(this.logPath+this.applicationID+"/"+attempt
					.getString("assignedContainerId"));

			// 保存Container信息到数据库
			this.containerDao.insert(this.containerInfo);

			// 输出信息
			System.out
					.println("------------------------com.quarato.ne.hadoop.mapreduce.CustomMapper.java------------------------>");
			System.out.println("-->the application id is : "
					+ this.applicationID);
			System.out.println("-->the job id is : "
					+ context.getJobID().toString());
			System.out.println("-->the job name is : " + context.getJobName());
			System.out
					.println("-->the job started at "
							+ CalendarUtil.formatDate(
									CalendarUtil.yyyy_MM_dd_HH_mm_ss, new Date()));
			System.out.println("-->the node name is : "
					+ this.containerInfo.getNode_name());
			System.out.println("-->the node ip is : "
					+ this.containerInfo.getNode_ip());
			System.out.println("-->the task id is : "
					+ context.getTaskAttemptID().getTaskID().toString());
			System.out.println("---------->");
		} catch (Exception ex) {
			System.err.println("the map is error at setup function");
			System.err.println(ex.getMessage());
		}

	}

	/**
	 * 清理工作
	 * 
	 * @param context
	 * @throws IOException
	 * @throws InterruptedException
	 */
	@Override
	public final void cleanup(Mapper<K1, V1, K2, V2>.Context context)
			throws IOException, InterruptedException {

		// Any bytes in stderr mark the container FAILED, and an empty file marks it SUCCESSED. If
		// reading the file fails, the exception is printed and the row is not updated.
		try {
			// 设置Container的状态
			byte[] err = FileUtil.getBytesFromFile(this.logPath+this.applicationID+"/"
					+ this.containerInfo.getContainer_id() + "/stderr");

			if (err.length > 0) {
				this.containerInfo.setContainer_state("FAILED");
			} else {

				this.containerInfo.setContainer_state("SUCCESSED");
			}

			this.containerDao.update(this.containerInfo);
			System.out.println("<----------");
			System.out.println("-->the container state is : "
					+ this.containerInfo.getContainer_state());
			System.out
					.println("<-----------------------------------------------------------------------------------------------");
		} catch (Exception ex) {
			System.err.println("the map is error at cleanup function");
			System.err.println(ex.getMessage());
		}
	}

	/**
	 * 逐条处理输入，并记录当前处理的key与value
	 * 
	 * @param context
	 * @throws IOException
	 * @throws InterruptedException
	 */
	@Override
	public void run(Mapper<K1, V1, K2, V2>.Context context) throws IOException,
			InterruptedException {
		// Run replaces the Mapper's default loop, so setup and cleanup are invoked here, with
		// cleanup in the finally block.
		this.setup(context);
		String keyStr = "";
		String valueStr = "";
		try {
			while (context.nextKeyValue()) {
				// Class names are compared as exact strings, so subclasses fall to the toString
				// branch. LongWritable keys are recorded as the word LongWritable rather than
				// their value, and BytesWritable values below are recorded by getPath.
				if("org.apache.hadoop.io.LongWritable".equals(context.getCurrentKey().getClass().getName())){
					keyStr += "LongWritable,";
				}else{
					keyStr += context.getCurrentKey().toString() + ",";
				}
				
				if("com.quarato.ne.hadoop.io.BytesWritable".equals(context.getCurrentValue().getClass().getName())){
					BytesWritable bw=(BytesWritable) context.getCurrentValue();
					valueStr += bw.getPath() + ",";
				}else if("org.apache.hadoop.io.LongWritable".equals(context.getCurrentValue().getClass().getName())){
					valueStr+="LongWritable,";
				}else{
					valueStr += context.getCurrentValue().toString() + ",";
				}
				

				// keyStr and valueStr gather every record of this task. For keys k1 then k2, the
				// stored key is "k1" after the first record and "k1,k2" after the second, because
				// the separator cut here is added back after map.
				if (!"".equals(keyStr)) {
					keyStr = keyStr.substring(0, keyStr.length() - 1);
				}

				if (!"".equals(valueStr)) {
					valueStr = valueStr.substring(0, valueStr.length() - 1);
				}
				
				// 设置当前处理的key与value
				this.containerInfo.setCurrent_key(keyStr);
				this.containerInfo.setCurrent_value(valueStr);

				// 更新数据库
				this.containerDao.update(this.containerInfo);

				// The row is updated before map runs, so if map throws, the database already names
				// the record being processed.
				map(context.getCurrentKey(), context.getCurrentValue(), context);

				// Restores the separator cut above so the next record is appended after a comma.
				keyStr += ",";
				valueStr += ",";

			}
		} finally {
			
			// Only a trailing separator is cut; when the loop ended by an exception, it was
			// already cut.
			if (keyStr.endsWith(",")) {
				keyStr = keyStr.substring(0, keyStr.length() - 1);
			}

			if (valueStr.endsWith(",")) {
				valueStr = valueStr.substring(0, valueStr.length() - 1);
			}
			
			// These run even when map threw, and they print the whole key and value history of the
			// task.
			System.out.println("-->the container id is : "
					+ this.containerInfo.getContainer_id());
			System.out.println("-->the container type is : "
					+ this.containerInfo.getContainer_type());
			System.out.println("-->the current key is : " + keyStr);
			System.out.println("-->the current value is : " + valueStr);
			// 清理工作
			cleanup(context);
		}
	}
}
