/*
 * Submits a MapReduce job, given either as a new-API Job or as an old-API JobConf, and tracks it
 * in the app table. Both paths run the same steps in order: submit, setup, monitorAndPrintJob,
 * cleanup. The static fields job, appInfo and appDao carry state from setup to cleanup. Setup must
 * come after a successful submit, because the tracking URL and job ID exist only once the job is
 * submitted, and cleanup updates the appInfo record that setup built.
 */
package com.quarato.ne.util;

import com.quarato.ne.bean.ProcessAppInfo;
import com.quarato.ne.dao.ProcessAppDao;
import com.quarato.ne.dao.ProcessContainerDao;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;

import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.security.UserGroupInformation;

/**
 * @function 处理MapReduce任务的工具类，获取任务监视页面URL地址并存放到任务配置文件中
 */
public class JobUtil {
    /**
     * Set only by the JobConf path; it is the user that the old-API job is submitted as.
     */
    private static UserGroupInformation clientUgi;
    private static Job job = null;

    private static String applicationId = "";
    private static ProcessAppInfo appInfo = null;
    private static ProcessAppDao appDao = null;

    // 提交新API的MapReduce任务
    public static void submitJob(Job submitJob) throws ClassNotFoundException, IOException, InterruptedException {
        job = submitJob;
        job.submit();
        setup();
        // Blocks and prints progress until the job completes, so cleanup records its final state.
        job.monitorAndPrintJob();
        cleanup();
    }

    // 提交旧API的MapReduce任务
    public static void submitJob(final JobConf jobConf) throws IOException, ClassNotFoundException, InterruptedException {
        clientUgi = UserGroupInformation.getCurrentUser();

        // Flags the mapper and reducer as old-API, keeping any value the caller already set.
        jobConf.setBooleanIfUnset("mapred.mapper.new-api", false);
        jobConf.setBooleanIfUnset("mapred.reducer.new-api", false);
        // The job is created and submitted inside doAs, so it runs as the current user.
        Job submitJob = clientUgi.doAs(new PrivilegedExceptionAction<Job>() {
            @Override
            public Job run() throws IOException, ClassNotFoundException, InterruptedException {
                Job job = Job.getInstance(jobConf);
                job.submit();
                return job;
            }
        });
        job = submitJob;
        setup();
        job.monitorAndPrintJob();
        cleanup();
    }

    // 新增信息到app表中,获取jobID、applicationId、任务监控URL
    private static void setup() throws IOException, InterruptedException {
        appInfo = new ProcessAppInfo();
        appDao = new ProcessAppDao();

        String trackingUrl = job.getTrackingURL();
        // Takes the text between the last "proxy/" and the last "/". For
        // ".../proxy/application_1_0001/" the start is just past the six characters of "proxy/",
        // which gives "application_1_0001".
        applicationId = trackingUrl.substring(trackingUrl.lastIndexOf("proxy/") + 6, trackingUrl.lastIndexOf("/"));

        appInfo.setApplication_id(applicationId);
        appInfo.setJob_id(job.getJobID().toString());
        appInfo.setJob_name(job.getJobName());
        appInfo.setJob_state(job.getJobState().name());
        appDao.insert(appInfo);

        // 传递任务的监控URL到配置文件
        job.getConfiguration().set("track", trackingUrl);
    }

    // 任务结束后，更新表中状态信息及Container情况
    private static void cleanup() throws IOException, InterruptedException {
        appInfo.setJob_state(job.getJobState().name());
        appDao.update(appInfo);

        ProcessContainerDao dao = new ProcessContainerDao();
        dao.updateAll(appInfo);
    }
}
