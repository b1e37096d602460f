/*
 * Runs a target job repeatedly across a time range. It starts at startTime and steps by a month, a
 * day or an hour, as the target's timeexp resolves, until the next step reaches endTime. Each step
 * writes the current time into the target properties as exectime and creates a new job by
 * reflection from the jobtype property under a fixed package prefix. The new job gets tasks from
 * the injected TaskFactory, runs with a null context, and the loop sleeps before stepping.
 * startTime, endTime, the target properties and the task factory must be set before execute.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job.support;

import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.AbstractJob;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.TimeExpParser;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.task.factory.TaskFactory;
import com.selnotix.kmss.third.ftsearch.utils.DateTimeUtils;

import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/** 周期执行实现
 * 根据设置的开始-结束时间定时间段起始值，然后根据时间解析确定的周期值向后递时间，周期运行工作 
 */
public class CycleJob extends AbstractJob {
	
	public final int default_sleepTime = 5000;
	static Logger logger = Logger.getLogger(CycleJob.class);
		
	private String defaultJobPackage ="com.kge.swjk.job";
	private ApplicationContext appCtx;
	private String cycleValue;
	/** 即job的睡眠时间*/
	private String sleepTime;
	
	private String startTime;
	private String endTime;
	
	private Properties targetJobProp;
	
	private TaskFactory taskFactory;

	@Override
	public void setTaskFactory(TaskFactory taskFactory) {
		this.taskFactory = taskFactory;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appCtx = applicationContext;
	}

	public ApplicationContext getApplicationContext() {
		return this.appCtx;
	}
	
	private Job CreateJob(Properties jobProp) throws JobExecutionException{
		String jobType="";
		try {
			jobType = jobProp.getProperty("jobtype");
			// jobtype must be a simple class name in that package with a public no-argument
			// constructor; any failure becomes a JobExecutionException.
			AbstractJob job = (AbstractJob) Class.forName(defaultJobPackage +"." +jobType).newInstance();
			job.setJobProps(jobProp);	
			job.setTasks(taskFactory.newTasks(jobProp)); 
			return job;
		} catch (Exception ex) {
			throw new JobExecutionException("创建工作异常： jobtype");
		}		
	}
	
	protected Date nextTimeItem(Date curDate, String timeType) {
		// Any time type other than Monthly or Daily steps by one hour, including null when timeexp
		// cannot be parsed.
		if ( "Monthly".equals(timeType)){
			return DateTimeUtils.getNextMonth(curDate);
		}else if("Daily".equals(timeType)){
			return DateTimeUtils.getNextDay(curDate);		
		}else{
			return DateTimeUtils.getNextHour(curDate);
		}
	}
	
	private int getSleepTime(){		
		int zzz = default_sleepTime;
		try {
			// A missing or non-numeric sleeptime falls back to 5000 ms.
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
		
		Job nextTask;
		Date curTimeItem  ;
		Date endDT ;
		String jobTimeType ;
		
		int zzz =  getSleepTime();
		curTimeItem = DateTimeUtils.StringToDate(startTime);
		endDT = DateTimeUtils.StringToDate(endTime);
		jobTimeType = getJobTimeType(targetJobProp);
		
		while (true) {
			targetJobProp.setProperty("exectime", DateTimeUtils.DateToString(curTimeItem));
			
			logger.info("任务开始... ");
			logger.info(curTimeItem);
			System.out.println(curTimeItem);
			
			nextTask = CreateJob(targetJobProp);
			// An exception from the job is not caught here, so it ends the whole cycle.
			nextTask.execute(null);
			
			logger.info("任务结束.");
			logger.info("ZZZ...");
			
			try {
				Thread.sleep(zzz);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			curTimeItem	=nextTimeItem(curTimeItem, jobTimeType);
			// The end is exclusive and is checked only after a run, so the start always runs once.
			// For example, Daily from the 1st to the 3rd runs the 1st and the 2nd.
			if (curTimeItem.compareTo(endDT) >=0) {
				break ; // 本次循环完成。。。
			}
		}
	}
	
	
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setTargetJobProp(Properties targetJobProp) {
		this.targetJobProp = targetJobProp;
	}
	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}
}
