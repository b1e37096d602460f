/*
 * Runs as a workflow robot node that starts soliciting opinions on a send document. When the
 * document has main recipients or recipient groups and the node configuration names a receive
 * template, execute pauses the process. It then builds a relation from the process id, node id and
 * node type, and has the send service add the advice with that template. If the document's
 * deadline is still in the future, saveExpiredQuartz registers a one-shot scheduled job that calls
 * updateDeadTimeAdvice on the send service at the deadline.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.model.KmImissiveAdviceRelation;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveTemplateService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces.RobotNodeService;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.support.AbstractRobotNodeServiceImp;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 征求意见节点机器人服务类
 */
public class KmImissiveSendAdviceRobotService extends AbstractRobotNodeServiceImp implements RobotNodeService {

	private IKmImissiveSendMainService kmImissiveSendMainService;
	private IKmImissiveReceiveTemplateService kmImissiveReceiveTemplateService;
	/**
	 * Stores the scheduled job that fires at the advice deadline.
	 */
	private ISysQuartzCoreService sysQuartzCoreService;

	public void setKmImissiveSendMainService(IKmImissiveSendMainService kmImissiveSendMainService) {
		this.kmImissiveSendMainService = kmImissiveSendMainService;
	}

	public void setKmImissiveReceiveTemplateService(
			IKmImissiveReceiveTemplateService kmImissiveReceiveTemplateService) {
		this.kmImissiveReceiveTemplateService = kmImissiveReceiveTemplateService;
	}

	public void setSysQuartzCoreService(ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}

	// 根据截止时间和提前天数返回定时器规则
	private String getCronExpression(Date date, int beforeDay) {
		// Builds a Quartz cron string in the order seconds, minutes, hours, day of month, month,
		// "?", year, with seconds fixed at 0, so it fires only once. For example, 9:30 on day 15
		// of month 3 with beforeDay 0 gives "0 30 9 15 3 ? " followed by the year, where
		// Calendar's zero-based month 2 becomes 3.
		StringBuffer cronExpression = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add rolls over month and year boundaries, e.g. day 2 minus 5 days lands in the
		// previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -beforeDay);
		cronExpression.append("0 ").append((calendar.get(Calendar.MINUTE)) + " ")
				.append((calendar.get(Calendar.HOUR_OF_DAY)) + " ")
				.append((calendar.get(Calendar.DAY_OF_MONTH)) + " ")
				.append((calendar.get(Calendar.MONTH) + 1) + " ")
				.append("? ").append(calendar.get(Calendar.YEAR));
		return cronExpression.toString();
	}

	/**
	 * The job is keyed by deadTimeAdviceQuartz and bound to the send document. Its JSON parameter
	 * carries the document id as fdMainId for the method being called, and an offset of 0 makes it
	 * fire at the deadline itself.
	 */
	public void saveExpiredQuartz(KmImissiveSendMain kmImissiveSendMain)
			throws Exception {
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		quartzContext.setQuartzJobMethod("updateDeadTimeAdvice");
		quartzContext.setQuartzJobService("kmImissiveSendMainService");
		quartzContext.setQuartzKey("deadTimeAdviceQuartz");
		JSONObject parameter = new JSONObject();
		parameter.put("fdMainId", kmImissiveSendMain.getFdId());
		quartzContext.setQuartzParameter(parameter.toString());
		quartzContext.setQuartzSubject("征求意见稿，标题:" + kmImissiveSendMain.getDocSubject());
		quartzContext.setQuartzCronExpression(getCronExpression(kmImissiveSendMain.getFdDeadTime(), 0));
		sysQuartzCoreService.saveScheduler(quartzContext, kmImissiveSendMain);
	}

	private static Logger logger = LoggerFactory.getLogger(KmImissiveSendAdviceRobotService.class);

	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) context.getMainModel();
		// Without main recipients or recipient groups the node does nothing and never calls
		// waitForSignal.
		if (!kmImissiveSendMain.getFdMissiveMainto().isEmpty() || !kmImissiveSendMain.getFdMissiveMaintoGroup().isEmpty()) {
			// Only fdTemplateId is read from the node's JSON configuration; an absent key gives an
			// empty string and skips all the work below.
			JSONObject json = JSONObject.fromObject(getConfigContent(context));
			String fdTemplateId = json.optString("fdTemplateId");
			if (StringUtil.isNotNull(fdTemplateId)) {
				// 暂停流程
				context.waitForSignal();
				// 获取流程实例ID
				String processId = context.getProcessInstance().getFdId();
				// 获取节点实例ID
				String taskId = context.getNodeInstance().getFdId();
				// 获取节点类型
				String activityType = context.getNodeInstance().getFdActivityType();
				// The relation holds the process, node type and node ids of the paused node, and
				// its id is set to the send document's id.
				KmImissiveAdviceRelation signRela = new KmImissiveAdviceRelation(processId, activityType, taskId);
				signRela.setFdId(kmImissiveSendMain.getFdId());
				KmImissiveReceiveTemplate kmImissiveReceiveTemplate = (KmImissiveReceiveTemplate) kmImissiveReceiveTemplateService
						.findByPrimaryKey(fdTemplateId);
				// 添加征求意见
				kmImissiveSendMainService.addAdvice(kmImissiveSendMain, kmImissiveReceiveTemplate, 
						signRela);
				// 截止时间未到时新增定时任务
				Date fdDeadTime = kmImissiveSendMain.getFdDeadTime();
				// Only a deadline later than the current time gets a job; a null or past deadline
				// schedules nothing.
				if (fdDeadTime != null && fdDeadTime.getTime() > new Date().getTime()) {
					saveExpiredQuartz(kmImissiveSendMain);
				}
			}
		}

	}

}
