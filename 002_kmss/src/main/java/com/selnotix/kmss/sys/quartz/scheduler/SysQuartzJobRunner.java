/*
 * Runs one scheduled job on a pool thread and records the run in a job log. run builds a context
 * that holds a fresh log record and the job's parameter, saves that record, invokes the target
 * method reflectively inside a new transaction, then stamps the end time and duration and updates
 * the record. Log writes go to the system log service when one was passed in and the config key
 * log.openLogService is "true", otherwise to the job log service. saveLog and updateLog make the
 * same choice, so the add and the update reach the same store. Logging failures are caught and
 * only logged, so a failed save does not stop the job from running.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogSystemForm;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.log.service.ISysLogJobService;
import com.selnotix.kmss.sys.log.service.ISysLogSystemService;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContextHolder;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.lang.reflect.Method;
import java.util.Date;

import org.springframework.transaction.TransactionStatus;

/**
 * 定时任务的托管执行类
 */
public class SysQuartzJobRunner implements Runnable {

	private Method method;
	private SysQuartzJob jobModel;
	private ISysLogJobService sysLogJobService;
	private ISysLogSystemService sysLogSystemService;
	private Object service;

	/**
	 * This constructor leaves sysLogSystemService null, which sends every log write to
	 * sysLogJobService.
	 */
	public SysQuartzJobRunner(Object service, Method method,
							  SysQuartzJob jobModel, ISysLogJobService sysLogJobService) {
		this.service = service;
		this.method = method;
		this.jobModel = jobModel;
		this.sysLogJobService = sysLogJobService;
	}

	public SysQuartzJobRunner(Object service, Method method,
							  SysQuartzJob jobModel, ISysLogJobService sysLogJobService,ISysLogSystemService sysLogSystemService) {
		this.service = service;
		this.method = method;
		this.jobModel = jobModel;
		this.sysLogJobService = sysLogJobService;
		this.sysLogSystemService = sysLogSystemService;
	}
	
	public SysQuartzJob getJobModel() {
		return jobModel;
	}

	@Override
	public void run() {
		// 构造运行时的环境，包括日志对象和用户自定义参数等
		SysQuartzJobContextImp context = buildContext(jobModel);

		// 保存日志
		saveLog(context);

		// 在新事务中执行任务
		runJob(context);

		// 更新日志记录
		updateLog(context);

	}

	/**
	 * For system jobs the subject is a resource key that is resolved to display text. The record
	 * starts as successful and names its target as "service.method()", and the raw parameter goes
	 * both into the messages and into the context.
	 */
	private SysQuartzJobContextImp buildContext(SysQuartzJob jobModel) {
		String title = jobModel.getFdSubject();
		if (jobModel.getFdIsSysJob()) {
			title = ResourceUtil.getString(title);
		}
		SysLogJob logModel = new SysLogJob();
		logModel.setFdStartTime(new Date());
		logModel.setFdSubject(title);
		logModel.setFdSuccess(Boolean.TRUE);
		logModel.setFdJobClass(jobModel.getFdJobService() + "."
				+ jobModel.getFdJobMethod() + "()");
		if (StringUtil.isNotNull(jobModel.getFdParameter())) {
			logModel.setFdMessages("参数：" + jobModel.getFdParameter());
		}
		return new SysQuartzJobContextImp(logModel, jobModel.getFdParameter());
	}

	private void saveLog(SysQuartzJobContextImp context) {
		try {
			SysLogJob logJob = context.getLogModel();
			if (sysLogSystemService !=null
					&& "true".equals(ResourceUtil.getKmssConfigString("log.openLogService"))) {
				SysLogSystemForm dto = new SysLogSystemForm();
				// The DTO takes the record's fdId, and updateLog sends the same id again to match
				// this entry; success starts at 0.
				dto.setFdId(logJob.getFdId());
				dto.setFdStartTime(logJob.getFdStartTime());
				dto.setFdSubject(logJob.getFdSubject());
				dto.setFdSuccess(0);
				dto.setFdServiceBean(logJob.getFdJobClass());
				dto.setFdDesc(logJob.getFdMessages());
				dto.setFdType(LogConstant.LogSystemType.JOB.getVal());
				sysLogSystemService.add(dto);
			}else {
				// The saved record is reloaded by the returned id and put back into the context,
				// so updateLog updates the reloaded instance.
				String add = sysLogJobService.add(logJob);
				IBaseModel byPrimaryKey = sysLogJobService.findByPrimaryKey(add);
				context.setLogModel((SysLogJob) byPrimaryKey);
			}

		} catch (Exception e) {
			context.getLogger().error("保存日志时发生错误", e);
		}
	}

	private void runJob(SysQuartzJobContextImp context) {
		TransactionStatus status = null;
		String title = jobModel.getFdSubject();
		try {
			// The job gets its own new transaction, which is committed only if the method returns
			// normally; any exception rolls it back and is passed to context.logError.
			status = TransactionUtils.beginNewTransaction();
			// The holder lets job code reach the context; the finally block removes it because
			// pool threads are reused.
			SysQuartzJobContextHolder.set(context);
			context.getLogger().debug("开始执行：" + title);
			// A method with no parameters is called bare and any other is passed the context, so a
			// job method takes either nothing or a single context argument.
			if (method.getParameterTypes().length == 0) {
				method.invoke(service);
			} else {
				method.invoke(service, context);
			}
			TransactionUtils.getTransactionManager().commit(status);
		}  catch (Exception e) {
			if (status != null) {
				try {
					TransactionUtils.getTransactionManager().rollback(status);
				} catch (Exception ex) {
					context.getLogger().error(title + "事务回滚出错", ex);
				}
			}
			context.logError(e);
		} finally {
			SysQuartzJobContextHolder.remove();
			context.getLogger().debug(title + "执行完毕");
		}
	}


	private void updateLog(SysQuartzJobContextImp context) {
		SysLogJob logModel = context.getLogModel();
		logModel.setFdEndTime(new Date());
		// Adding 0.0 forces double division, so the duration is in seconds with a fraction, e.g.
		// 1500 ms gives "1.5".
		String costTime = String.valueOf((logModel.getFdEndTime().getTime()
				- logModel.getFdStartTime().getTime() + 0.0) / 1000);
		context.logMessage(ResourceUtil
				.getString("sysQuartzJob.cronExpression.total", "sys-quartz")
				+ ":"
				+ costTime
				+ ResourceUtil.getString(
				"sysQuartzJob.cronExpression.field.second2", "sys-quartz"));
		logModel.setFdTaskDuration(costTime
				+ ResourceUtil.getString(
				"sysQuartzJob.cronExpression.field.second2", "sys-quartz"));
		try {
			if (sysLogSystemService !=null
					&& "true".equals(ResourceUtil.getKmssConfigString("log.openLogService"))){
				SysLogSystemForm dto = new SysLogSystemForm();
				dto.setFdId(logModel.getFdId());
				dto.setFdEndTime(logModel.getFdEndTime());
				// Here the duration is a millisecond count, unlike the seconds string kept in
				// fdTaskDuration; success maps to 0 and failure to -1.
				long taskDuration = logModel.getFdEndTime().getTime() - logModel.getFdStartTime().getTime();
				dto.setFdTaskDuration(taskDuration);
				dto.setFdSuccess(logModel.getFdSuccess()?0:-1);
				dto.setFdDesc(logModel.getFdMessages());
				dto.setFdType(LogConstant.LogSystemType.JOB.getVal());
				sysLogSystemService.update(dto);
			}else {
				sysLogJobService.update(logModel);
			}
		} catch (Exception e) {
			context.getLogger().error("保存日志时发生错误", e);
		}
	}
}
