/*
 * Connects a stored list of job configurations to a Quartz scheduler. Registering saves the
 * configuration in the JobSource first. Every configuration flagged as released is then turned
 * into a JobDetail plus a cron trigger and scheduled. Releasing and unreleasing only add or remove
 * the scheduled job and leave the stored configuration alone. At Spring start-up
 * afterPropertiesSet installs the job factory, schedules each released stored job and adds a
 * global listener. All jobs share the one group jobGroup, which the delete calls also use.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.service.impl;

import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.AbstractJob;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.listener.SimpleJobListener;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.repo.JobConfBean;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.repo.source.JobSource;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.service.JobServiceException;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.service.JobServiceV2;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.timeexp.support.FullCronTimeExp;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.spi.JobFactory;
import org.springframework.beans.factory.InitializingBean;

public class JobServiceSpringQuartzJobSourceImpl implements JobServiceV2,
		InitializingBean {

	 
	static final Logger logger = Logger.getLogger(JobServiceSpringQuartzJobSourceImpl.class);

	/**
	 * 工作工厂
	 */
	private JobFactory jobFactory;
	
	private Scheduler scheduler;

	/**
	 * 工作源
	 */
	private JobSource jobSource;

	/**
	 * <p>
	 * 功能描述：工作组，默认为"DEFAULT"
	 * </p>
	 */
	private String jobGroup = "DEFAULT";

	/** Cron表达式模板 */
	private final String TimeExp_Pattern = "0 {0} {1} {2} {3} ?";


	/**
	 * 
	 * <p>
	 * 功能描述：根据Cron表达式和触发器名（不包含组名）构造一个Cron触发器
	 * </p>
	 * 
	 * @param triggerName 触发器名
	 * @param timeExp Cron表达式，格式为“0 分 时 日 月 星期”。
	 * @return CronTrigger对象
	 * @throws ParseException
	 *             表达式非法异常
	 */
	private Trigger getCronTrigger(String triggerName, String timeExp)
			throws ParseException {
		// The constructor requires a literal "0" followed by five space-separated fields that
		// Quartz accepts, and throws ParseException otherwise; toString then supplies the
		// normalized expression handed to the trigger.
		FullCronTimeExp tep = new FullCronTimeExp(timeExp);
		return new CronTrigger(triggerName, null, tep.toString());
	}


	/**
	 * 
	 *
	 * see JobServiceV2#jobRegister(JobConfBean) .
	 */

	@Override
	public void jobRegister(JobConfBean conf) throws JobServiceException {
		// 将工作配置信息保存到JobSource数据源
		try {
			// Storing comes first, so if it fails nothing is scheduled. A later scheduling failure
			// inside doJobRegister is only logged, so the job stays stored but unscheduled.
			jobSource.addJob(conf);
		} catch (com.selnotix.kmss.third.ftsearch.framework.scheduler.SchedulerException e) {
			throw new JobServiceException("保存工作异常：" + e.getMessage());
		}

		// 如果工作配置信息未开放，则立刻返回;否则继续执行工作注册
		doJobRegister(conf);
	}

	/**
	 * 
	 * see JobServiceV2#jobUnReg(java.lang.String) .
	 */

	@Override
	public void jobUnReg(String jobName) throws JobServiceException {
		// The stored entry is deleted before the scheduled job, so if the scheduler call fails the
		// configuration is already gone from the store.
		try {
			// 将工作从JobSource删除 
			jobSource.deleteJob(jobName);
			// 从Scheduler中删除工作
			scheduler.deleteJob(jobName, jobGroup);
		} catch (org.quartz.SchedulerException ex) {
			logger.error("注销工作异常: " + ex.getMessage(), ex);
			throw new JobServiceException("注销工作异常：" + ex.getMessage());
		} catch (com.selnotix.kmss.third.ftsearch.framework.scheduler.SchedulerException e) {
			logger.error("删除工作异常: " + e.getMessage());
			throw new JobServiceException("删除工作异常：" + e.getMessage());
		}

	}

	/**
	 * 
	 *
	 * see JobServiceV2#jobRelease(java.lang.String) .
	 */

	@Override
	public void jobRelease(String jobName) throws JobServiceException {
		// 获取工作配置信息
		JobConfBean conf = jobSource.getJobConfBean(jobName);
		// 进行工作注册登记
		doJobRegister(conf);
	}

	/**
	 * 
	 *
	 * see JobServiceV2#jobUnRelease(java.lang.String) .
	 */

	@Override
	public void jobUnRelease(String jobName) throws JobServiceException {
		// 从Scheduler中删除工作
		try {
			// Only the scheduled job and its triggers are removed; the stored configuration,
			// including its released flag, is not touched here.
			scheduler.deleteJob(jobName, jobGroup);
		} catch (org.quartz.SchedulerException ex) {
			logger.error("注销工作异常: " + ex.getMessage(), ex);
			throw new JobServiceException("注销工作异常：" + ex.getMessage());
		}

	}

	@Override
	public List<JobConfBean> listRegJob() throws JobServiceException {
		// Only configurations flagged released are returned, each as a deepClone copy; one failing
		// clone aborts the whole call. Released does not guarantee scheduled, since scheduling
		// errors are only logged.
		List<JobConfBean> clones=new ArrayList<JobConfBean>();
		List<JobConfBean> confs=jobSource.getAllJobConfs();
		try{
			for(int i=0;i<confs.size();i++){
				if(confs.get(i).isReleased()){
					JobConfBean clone=(JobConfBean)confs.get(i).deepClone();
					clones.add(clone);
				}
			}
		}catch(Exception e){
			logger.error("列出注册工作克隆工作异常：" + e.getMessage(), e);
			throw new JobServiceException("列出注册工作克隆工作异常：" + e.getMessage());
		}
		return clones;
	}
	
	/**
	 * 功能描述：执行工作注册,如果工作配置信息未开放，则立刻返回。
	 * 注册失败时只记录日志。
	 * 
	 * @throws JobServiceException
	 *             工作处理错误。
	 */
	private void doJobRegister(JobConfBean conf) throws JobServiceException{
		//	 如果工作配置信息未开放，则立刻返回
		if (!conf.isReleased()) return;

		// 创建JobDetail和Trigger，并进行工作注册

			try {
				// 创建JobDetail
				String jobName = conf.getJobName();
				String timeExp = conf.getTimeExp();
				// Every job is registered with the same job class, AbstractJob, under jobGroup, so
				// jobs are told apart only by name.
				JobDetail jobDetail = new JobDetail(jobName, jobGroup,
						AbstractJob.class);

				// 创建Cron触发器
				try {
					// The trigger is named after the job, e.g. job "rebuildIndex" gets trigger
					// "rebuildIndex_Trigger".
					Trigger trigger = getCronTrigger(jobName + "_Trigger", timeExp);

					// 向Scheduler注册Job和Trigger信息
					scheduler.scheduleJob(jobDetail, trigger);
					logger.info("注册工作 [" + jobName + "] successful");

				} catch (ParseException ex) {
					// Wrapping the parse error lets the single outer catch log bad expressions and
					// scheduler errors, such as an already scheduled job name, the same way,
					// without rethrowing.
					throw new org.quartz.SchedulerException("新建触发器异常："
							+ ex.getMessage());
				}
			} catch (org.quartz.SchedulerException ex) {
				logger.error("注册工作异常：" + ex.getMessage());
			}
	
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		
		// Installs the injected factory, which Quartz uses to create job instances when triggers
		// fire.
		scheduler.setJobFactory(jobFactory);
		 
		// 对开放的工作进行注册
		for (JobConfBean job : jobSource.getAllJobConfs()) {
			if (!job.isReleased()) continue;
			doJobRegister(job);
		}
		// The listener is added after the released jobs are scheduled and applies to every job in
		// this scheduler.
		JobListener jobListener=new SimpleJobListener("SimpleJobListener");
		scheduler.addGlobalJobListener(jobListener);
	}
	public JobSource getJobSource() {
		return jobSource;
	}

	public void setJobSource(JobSource jobSource) {
		this.jobSource = jobSource;
	}

	public void setJobFactory(JobFactory jobFactory) {
		this.jobFactory = jobFactory;
	}
	public Scheduler getScheduler() {
		return scheduler;
	}

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

}
