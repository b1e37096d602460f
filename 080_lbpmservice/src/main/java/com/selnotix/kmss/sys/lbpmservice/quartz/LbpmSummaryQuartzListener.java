/*
 * Keeps a scheduled job in step with each summary approval configuration. A create event builds
 * and adds a daily job, an update event rewrites the matching job's schedule and titles, and a
 * before-delete event removes that job. The job is tied to its configuration through fdModelId and
 * fdModelName, which update and delete use to find it. It calls execute on the
 * lbpmSummaryApprovalConfigService bean, with the configuration id as parameter, at a time of day
 * taken from the configuration's notice-time JSON.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpm.engine.exception.PerstenceRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_AfterSummaryConfigCreate;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_AfterSummaryConfigUpdate;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_BeforeSummaryConfigDelete;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSummaryApprovalConfig;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 汇总审批配置变更时产生/更新/删除定时任务
 *
 */
public class LbpmSummaryQuartzListener implements ApplicationListener<ApplicationEvent> {
	private static final Logger logger = LoggerFactory.getLogger(LbpmSummaryQuartzListener.class);

	/**
	 * Filled on first use by getSysQuartzJobService, which fetches the bean from the Spring
	 * context only while this field is still null.
	 */
	private ISysQuartzJobService quartzJobService;

	private ISysQuartzJobService getSysQuartzJobService() {
		if (quartzJobService == null) {
			quartzJobService = (ISysQuartzJobService) SpringBeanUtil.getBean("sysQuartzJobService");
		}
		return quartzJobService;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent applicationEvent) {
		// Events of any other type pass through every branch and are ignored.
		if (applicationEvent == null) {
			return;
		}
		if (applicationEvent instanceof Event_AfterSummaryConfigCreate) {
        	// 产生定时任务
        	scheduleJobs((Event_AfterSummaryConfigCreate) applicationEvent);
        } else if (applicationEvent instanceof Event_BeforeSummaryConfigDelete) {
        	deleteJobs((Event_BeforeSummaryConfigDelete) applicationEvent);
        } else if (applicationEvent instanceof Event_AfterSummaryConfigUpdate) {
        	updateJobs((Event_AfterSummaryConfigUpdate)applicationEvent);
        }
	}

	// 产生定时任务
    @SuppressWarnings("deprecation")
	private void scheduleJobs(Event_AfterSummaryConfigCreate pEvent) {
    	LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig = pEvent.getLbpmSummaryApprovalConfig();
		if(lbpmSummaryApprovalConfig==null) {
			return ;
		}
		SysQuartzJob job = new SysQuartzJob();
		// This call sits outside the try, so a notice-time JSON without one of its keys fails the
		// create event before the job is added.
		job.setFdCronExpression(getCronExpression(lbpmSummaryApprovalConfig));
		job.setFdEnabled(true);
		job.setFdJobMethod("execute");
		job.setFdJobService("lbpmSummaryApprovalConfigService");
		job.setFdModelId(lbpmSummaryApprovalConfig.getFdId());
		job.setFdModelName(ModelUtil.getModelClassName(lbpmSummaryApprovalConfig));
		// 将设置条件对象Id作为任务参数
		job.setFdParameter(lbpmSummaryApprovalConfig.getFdId());
		job.setFdRunType(4);

		// 主题,标题,标题拼音,链接
		String fdSubject = ResourceUtil.getString("lbpmSummaryApprovalConfig.quartz.subject", "sys-lbpmservice-support", ResourceUtil.getLocaleByUser(), lbpmSummaryApprovalConfig.getFdTemplateName());
		job.setFdSubject(fdSubject);
		job.setFdTitle(fdSubject);
		// Takes the pinyin of the subject, lowercases it and removes every run of non-word
		// characters, e.g. pinyin "Hui Zong-1" yields "huizong1".
		job.setFdTitlePinyin(ChinesePinyinComparator.getPinyinStringWithDefaultFormat(fdSubject).toLowerCase().replaceAll("\\W+", ""));

		String url = ModelUtil.getModelUrl(lbpmSummaryApprovalConfig);
		if(StringUtil.isNotNull(url)) {
			// Keeps only the path before the query string and appends a view query, e.g.
			// "/a/config.do?method=edit" becomes "/a/config.do?method=view&fdId=<config id>". With
			// no URL, the job gets no link.
			String pre = url.split("\\?")[0];
			job.setFdLink(pre + "?method=view&fdId="+lbpmSummaryApprovalConfig.getFdId());
		}

		job.setFdDescription("sys-lbpmservice-support:lbpmSummaryApprovalConfig.quartz.description");
		job.setFdRequired(Boolean.TRUE);

		// A failed add is rethrown as PerstenceRuntimeException and reaches the event publisher,
		// while update and delete only log their errors.
		try {
			getSysQuartzJobService().add(job);
		} catch (Exception ex) {
			throw new PerstenceRuntimeException(ex);
		}

    }

    @SuppressWarnings("deprecation")
	private void updateJobs(Event_AfterSummaryConfigUpdate pEvent) {
    	LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig = pEvent.getLbpmSummaryApprovalConfig();
		if(lbpmSummaryApprovalConfig==null) {
			return ;
		}
		try {
			HQLInfo hqlInfo = new HQLInfo();
			String hql = "fdModelId = :modelId and fdModelName = :modelName";
			hqlInfo.setWhereBlock(hql);
			hqlInfo.setParameter("modelId", lbpmSummaryApprovalConfig.getFdId());
			hqlInfo.setParameter("modelName", ModelUtil.getModelClassName(lbpmSummaryApprovalConfig));
			// Only the first job matching the configuration's id and class name is updated, and if
			// none exists nothing is created. The link, enabled flag and service target keep their
			// stored values.
			SysQuartzJob sysQuartzJob = (SysQuartzJob) getSysQuartzJobService().findFirstOne(hqlInfo);
			if (sysQuartzJob != null) {
				sysQuartzJob.setFdCronExpression(getCronExpression(lbpmSummaryApprovalConfig));
				// 主题,标题,标题拼音
				String fdSubject = ResourceUtil.getString("lbpmSummaryApprovalConfig.quartz.subject", "sys-lbpmservice-support", ResourceUtil.getLocaleByUser(), lbpmSummaryApprovalConfig.getFdTemplateName());
				sysQuartzJob.setFdSubject(fdSubject);
				sysQuartzJob.setFdTitle(fdSubject);
				sysQuartzJob.setFdTitlePinyin(ChinesePinyinComparator.getPinyinStringWithDefaultFormat(fdSubject).toLowerCase().replaceAll("\\W+", ""));

				getSysQuartzJobService().update(sysQuartzJob);
			}
		} catch (Exception e) {
			logger.error("更新定时任务失败：",e);
		}
	}

	@SuppressWarnings("deprecation")
	private void deleteJobs(Event_BeforeSummaryConfigDelete pEvent) {
		LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig = pEvent.getLbpmSummaryApprovalConfig();
		if(lbpmSummaryApprovalConfig==null) {
			return ;
		}
		try {
			HQLInfo hqlInfo = new HQLInfo();
			String hql = "fdModelId = :modelId and fdModelName = :modelName";
			hqlInfo.setWhereBlock(hql);
			hqlInfo.setParameter("modelId", lbpmSummaryApprovalConfig.getFdId());
			hqlInfo.setParameter("modelName", ModelUtil.getModelClassName(lbpmSummaryApprovalConfig));
			// Only the first job found for the configuration is removed. Errors are logged and not
			// rethrown, so the event handling ends normally.
			SysQuartzJob sysQuartzJob = (SysQuartzJob) getSysQuartzJobService().findFirstOne(hqlInfo);
			if (sysQuartzJob != null) {
				getSysQuartzJobService().delete(sysQuartzJob);
			}
		} catch (Exception e) {
			logger.error("删除定时任务失败：",e);
		}
	}

	/**
	 * 根据配置的通知时间（时、分、秒）生成每天执行的cron表达式
	 */
	private String getCronExpression(LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig) {
		// Builds a Quartz cron string in seconds-minutes-hours order for every day, e.g.
		// {"hour":9,"minute":30,"second":0} gives "0 30 9 * * ?", which fires daily at 09:30:00. A
		// missing key makes getInt throw.
		String fdNoticeTimeJson = lbpmSummaryApprovalConfig.getFdNoticeTimeJson();
		JSONObject fdNoticeTimeJsonObj = JSONObject.fromObject(fdNoticeTimeJson);
		int second = fdNoticeTimeJsonObj.getInt("second");
		int minute = fdNoticeTimeJsonObj.getInt("minute");
		int hour = fdNoticeTimeJsonObj.getInt("hour");

		return second+" "+minute+" "+hour+" * * ?";
	}
}
