/*
 * Wraps a MapReduce reducer so that each reduce task records its container in a database. Setup
 * finds the latest attempt of this task through the cluster REST services, stores a container row
 * and sets containerId in the configuration. Cleanup marks the row FAILED or SUCCESSED depending
 * on whether stderr is empty. The run loop goes through each key group twice: first to record its
 * values, then through reduce, using the value iterator's mark and reset so reduce still sees
 * every value. Before each reduce call, the row is updated with all keys and values read so far.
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
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.hadoop.mapreduce.ReduceContext;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * 自定义Reducer类
 * KEYOUT,VALUEOUT为输出的Key与Value类型
 *
 * @param <KEYIN>
 * @param <VALUEIN>
 * @param <KEYOUT>
 * @param <VALUEOUT>
 */
public class CustomReducer<KEYIN, VALUEIN, KEYOUT, VALUEOUT> extends
		Reducer<KEYIN, VALUEIN, KEYOUT, VALUEOUT> {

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
	public final void setup(Reducer<KEYIN, VALUEIN, KEYOUT, VALUEOUT>.Context context)
			throws IOException, InterruptedException {
		
		// 创建Dao
		appDao = new ProcessAppDao();
		// 根据作业名称获取信息
		ProcessAppInfo appInfo = appDao.getAppInfo(context.getJobName());
		// 获取应用ID
		if (appInfo != null && appInfo.getApplication_id() != null) {
			// The application id is looked up by job name first. When no stored record gives one,
			// the job id with "job" replaced by "application" is used instead, e.g.
			// job_1500000000000_0007 becomes application_1500000000000_0007.
			this.applicationID = appInfo.getApplication_id();
		} else {
			this.applicationID = context.getJobID().toString()
					.replace("job", "application");
		}

		
		// 创建容器信息
		this.containerInfo = new ProcessContainerInfo();

		// 创建容器Dao
		this.containerDao = new ProcessContainerDao();

		// 获取属性
		PropertyUtil projectUtil = PropertyUtil.getInstance("project");
		// Properties and DAOs are set up outside the try, so exceptions from them leave setup,
		// while REST, JSON and insert failures below are only printed and leave containerInfo
		// partly filled.
		PropertyUtil systemUtil = PropertyUtil.getInstance("system");

		// 获取集群地址
		String clusterUrl = projectUtil.getValue("project", "hadoopCluster");

		// 获取日志路径
		this.logPath = systemUtil.getValue("system", "logPath");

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

			// trackingUrl must end with a slash, since "ws/v1/..." is appended to it directly.
			String attemptsResult = HttpUtil.sendGet(url, null);

			JSONObject attemptsResponse = JSONObject.fromObject(attemptsResult);

			JSONObject jsonAttempts = attemptsResponse.getJSONObject("taskAttempts");
			JSONArray attempts = jsonAttempts.getJSONArray("taskAttempt");
			// The last listed attempt is taken as the current one. An empty list gives index -1
			// and throws, which the catch reports.
			JSONObject attempt = attempts.getJSONObject(attempts.size() - 1);

			String type = attempt.getString("type");

			// Attempt types that contain REDUCE are stored as plain REDUCE. Other types are stored
			// unchanged.
			if (type.contains("REDUCE")) {
				type = "REDUCE";
			}

			// 设置Containerid
			context.getConfiguration().set("containerId",
					attempt.getString("assignedContainerId"));

			// 3、设置Container信息
			this.containerInfo.setApplication_id(this.applicationID);
			this.containerInfo.setContainer_id(attempt
					.getString("assignedContainerId"));
			this.containerInfo.setContainer_state(attempt
					.getString("state"));
			this.containerInfo.setContainer_type(type);
			this.containerInfo.setNode_ip(AddressUtil.getHostIp());
			this.containerInfo.setNode_name(AddressUtil.getHostName());
			// No separator is added after logPath, so the configured value must end with one.
			// Cleanup rebuilds this same path to read stderr.
			this.containerInfo.setLog_path(this.logPath+this.applicationID+"/"+attempt
					.getString("assignedContainerId"));

			// 保存Container信息到数据库
			this.containerDao.insert(this.containerInfo);

			// 输出信息
			System.out
					.println("------------------------com.quarato.ne.hadoop.mapreduce.CustomReducer.java----------------------->");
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
	public final void cleanup(Reducer<KEYIN, VALUEIN, KEYOUT, VALUEOUT>.Context context)
			throws IOException, InterruptedException {

		try {
			// 设置Container的状态
			byte[] err = FileUtil.getBytesFromFile(this.logPath+this.applicationID+"/"
					+ this.containerInfo.getContainer_id() + "/stderr");

			// Any bytes in stderr count as failure, even a warning written there. If reading the
			// file fails, the exception is printed and the state and row stay unchanged.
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
	 * 逐个处理key及其所有value，并记录当前处理的key与value
	 * 
	 * @param context
	 * @throws IOException
	 * @throws InterruptedException
	 */
	@Override
	public void run(Reducer<KEYIN, VALUEIN, KEYOUT, VALUEOUT>.Context context)
			throws IOException, InterruptedException {
		
		// Run replaces the Reducer's default loop, so setup and cleanup are called here, with
		// cleanup in the finally block so it runs even when reduce throws.
		this.setup(context);
		String keyStr="";
		String valueStr="";
		try {
			while (context.nextKey()) {
				
				// Class names are compared as exact strings, so subclasses fall to toString.
				// LongWritable keys are recorded as the word LongWritable, and other keys by
				// toString.
				if ("org.apache.hadoop.io.LongWritable".equals(context.getCurrentKey().getClass().getName())) {
					keyStr += "LongWritable,";
				} else {
					keyStr += context.getCurrentKey().toString() + ",";
				}

				Iterable<VALUEIN> values=context.getValues();
						
				// The values are iterated here to record them before reduce sees them. The
				// iterator is marked first and reset after, so that reduce runs over the same
				// group again.
				Iterator<VALUEIN> marked = values.iterator();
				if (marked instanceof ReduceContext.ValueIterator) {
					((ReduceContext.ValueIterator<VALUEIN>) marked).mark();
				}
				// Value strings run on across keys. After key a with values 1,2 and key b with
				// value 3, the stored key is "a,b" and the stored value "1,2,3", with no marker of
				// which values belong to which key.
				for(VALUEIN v: values){
					if ("com.quarato.ne.hadoop.io.BytesWritable"
							.equals(v.getClass().getName())) {
						// BytesWritable values are recorded by getPath rather than by their
						// content.
						BytesWritable bw = (BytesWritable) context
								.getCurrentValue();
						valueStr += bw.getPath() + ",";
					} else if ("org.apache.hadoop.io.LongWritable".equals(v.getClass()
							.getName())) {
						valueStr += "LongWritable,";
					} else {
						valueStr += v.toString() + ",";
					}
				}
				// Without this reset, the iterator would be exhausted by the loop above and reduce
				// would receive no values for this key.
				if (marked instanceof ReduceContext.ValueIterator) {
					((ReduceContext.ValueIterator<VALUEIN>) marked).reset();
				}
				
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

				// The row is updated before reduce runs, so if reduce fails, the database already
				// names the group it was working on.
				reduce(context.getCurrentKey(), context.getValues(), context);
				
				// Clears the values buffered since mark, so the backup store does not carry this
				// group into the next key.
				Iterator<VALUEIN> iter = context.getValues().iterator();
				if(iter instanceof ReduceContext.ValueIterator){
					ReduceContext.ValueIterator itr = (ReduceContext.ValueIterator) iter;
					itr.resetBackupStore();
				}

				// Puts back the separators cut before the update, so the next key and its values
				// are appended after commas.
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
			
			// These print the full key and value history of the task once the trailing comma is
			// cut, then cleanup sets the final state.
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
