/*
 * Runs a target job once per time item, in order, sleeping between items. On each execute the
 * timeItems and sleeptime properties are read. The target job's properties are loaded from
 * TaskRepository by the targetJobprop name unless they were set beforehand. For each item, the
 * target properties get that item as exectime, and a new job is built through the injected
 * JobFactory from a JobBundle and run with a null context. The factory is set by
 * PropertiesJobFactory when it creates this job, because the class is JobFactoryAware.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job.support;

import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.AbstractJob;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.JobBundle;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.JobFactoryAware;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.TimeExpParser;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.repo.impl.TaskRepository;
import com.selnotix.kmss.third.ftsearch.utils.DateTimeUtils;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.spi.JobFactory;

/** 批量执行实现<br>
 * <p>根据设置的timeItem内容顺序执行,一个timeItem执行完后会休眠sleepTime时间(ms)
 */
public class BatchJob extends AbstractJob implements JobFactoryAware {

	public final int default_sleepTime = 5000;
	
	static Logger logger = Logger.getLogger(BatchJob.class);

	/** 即job的睡眠时间*/
	private String sleepTime;
	private int itemIndex;
	private String[] timeItems;
	private Properties targetJobProp;

	private JobFactory jobFactory; 

	public void setTimeItem(String timeItem) {
		// A null or empty value leaves timeItems as it was; otherwise items are split on ';', so
		// "a;b;c" gives three runs.
		if (timeItem == null || timeItem.equals("")) return;
		timeItems= timeItem.split(";");
	}
	
	@Override
	public void setJobFactory(JobFactory jobFactory) {
		this.jobFactory = jobFactory;
	}		
	
	private AbstractJob CreateJob(Properties jobProp) throws JobExecutionException{
		String jobName="";
		try {
			jobName = jobProp.getProperty("jobname");
			String execTimeExp = jobProp.getProperty("exectime");
			
			// The target properties must hold jobname and an exectime that StringToDate can parse.
			// Any failure here or in the factory becomes a JobExecutionException naming the job.
			JobBundle jb = JobBundle.getJobBundleInst(jobName, DateTimeUtils.StringToDate(execTimeExp)) ;
			return (AbstractJob) jobFactory.newJob(jb);
		} catch (Exception ex) {
			throw new JobExecutionException("创建工作异常： "+ jobName);
		}			 
	}

	private int getSleepTime(){		
		// A missing or non-numeric sleeptime falls back to 5000 ms; for example "2000" gives 2000
		// and "abc" gives 5000.
		int zzz = default_sleepTime;
		try {
			zzz = Integer.valueOf(sleepTime);
		} catch (Exception ex) {
			zzz = default_sleepTime;
		}
		return zzz;
	}	

	private String getJobTimeType(Properties jobProps) {
		String jobTimeType = jobProps.getProperty("timeexp");
		TimeExpParser tep ;
		try {
			tep = TimeExpParser.getInstance(jobTimeType) ;
			return tep.getTimeType();
		} catch (Exception ex) {
			return null;
		}

	}


	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {		
		try {
			setTimeItem(jobProps.getProperty("timeItems"));
			setSleepTime(jobProps.getProperty("sleeptime"));
			if ( targetJobProp == null) {
				String targetJobType = (String)getProperty("targetJobprop");
				targetJobProp =TaskRepository.getSingleInstance().getTaskConf(targetJobType);
			}
		} catch (Exception ex) {
			throw new JobExecutionException("工作【"+ jobName+ "】初始化错误："+ex.getMessage());
		}

		int zzz =  getSleepTime();
		itemIndex =0;
		
		getJobTimeType(targetJobProp);
		while (true) {
			targetJobProp.setProperty("exectime", timeItems[itemIndex]);
			logger.info("任务开始... ");
			logger.info("任务时间："+timeItems[itemIndex]);
			try {
				AbstractJob job = CreateJob(targetJobProp);
				// A failed item is swallowed by the catch below, so the remaining items still run.
				job.execute(null);
			} catch (JobExecutionException ex) {
				//不管。
			}

			logger.info("任务结束.");			
			logger.info("ZZZ...");
			try {
				Thread.sleep(zzz);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			itemIndex+=1;		
			if (itemIndex>timeItems.length-1){
				break;
			}
		}
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}

	public void setTargetJobProp(Properties targetJobProp) {
		this.targetJobProp = targetJobProp;
	}
}
