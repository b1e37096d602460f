/*
 * Runs an automatic vote when a vote node's configured time limit expires. `supports` admits only
 * vote nodes that have a positive `dayOfVoteType` and a positive day, hour or minute.
 * `scheduleQuartzJob` then books a job for the working-hours end time plus one second. When the
 * job fires, `handleEvent` checks that both the node and the process have status "20". It then
 * fills every unvoted item of the node's vote record with the configured type and persists the
 * record. Finally it takes the default transition, writes an audit note and notifies the node's
 * active handlers.
 */
package com.selnotix.kmss.sys.lbpmservice.node.votenode.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.ProcessQueueTaskTrack;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpmservice.node.votenode.VoteNode;
import com.selnotix.kmss.sys.lbpmservice.quartz.AbstractQuartzListener;
import com.selnotix.kmss.sys.lbpmservice.quartz.HandlerQuartzListener;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmVoteItem;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmVoteMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 到期自动投票触发管理类，实现过期后自动执行投票操作
 */
public class DayOfVoteListener extends AbstractQuartzListener
		implements HandlerQuartzListener {

	/**
	 * Used only by `checkStatus` to log why an automatic vote was skipped.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(DayOfVoteListener.class);

	/**
	 * Adds the configured days, hours and minutes to the current time within the working hours of
	 * the process identity, then passes the due time to `doScheduleQuartzJob`; a non-vote node is
	 * skipped without scheduling.
	 */
	@Override
	public void scheduleQuartzJob(EventExecutionContext execution) {
		ManualNodeDefinition definition = (ManualNodeDefinition) execution
				.getNodeDefinition();
		if (!(definition instanceof VoteNode)) {
			return;
		}
		VoteNode nodeDef = (VoteNode) definition;
		Date date = execution.getServiceManager().getLbpmTimeCountService()
				.getEndTimeForWorkingHours(
						execution.getProcessInstance().getFdIdentity(),
						new Date(),
						nodeDef.getDayOfVote(),
						nodeDef.getHourOfVote(),
						nodeDef.getMinuteOfVote()
				);
		// For example, a computed end time of 18:00:00 schedules the job at 18:00:01.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 在到期时间基础上延后1秒执行
		calendar.add(Calendar.SECOND, 1);
		doScheduleQuartzJob(execution, calendar);
	}

	/**
	 * The job label comes from a resource key; the second context argument is null.
	 */
	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		return new LbpmQuartzContext(
				ResourceUtil.getString(
						"sys-lbpmservice-node-votenode:lbpm.quartz.dayOfVote"),
				null,
				execution);
	}

	/**
	 * For example, a type of 1 with day 0, hour 0 and minute 30 returns true, while a type of 0
	 * returns false whatever the time fields hold.
	 */
	@Override
	public boolean supports(ObservableElement element,
			EventExecutionContext context) {
		if (context.getEventSource() instanceof NodeInstance) {
			NodeDefinition definition = context.getNodeDefinition();
			if (definition instanceof VoteNode) {
				// 配置过了才能调用
				VoteNode nodeDefinition = (VoteNode) definition;
				if (nodeDefinition.getDayOfVoteType() > 0
						&& (nodeDefinition.getDayOfVote() > 0
								|| nodeDefinition.getHourOfVote() > 0
								|| nodeDefinition.getMinuteOfVote() > 0)) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns early when `checkStatus` fails or no vote record exists, so a job firing on a node
	 * that is no longer active changes nothing.
	 */
	public void handleEvent(final EventExecutionContext execution,
			final String parameter) throws Exception {

		if (!checkStatus(execution)) {
			return;
		}

		// 不需要重试
		ProcessQueueTaskTrack.disabledExceptionRetry();

		// The vote record is keyed by the node instance id, so each node instance has at most one
		// record.
		LbpmVoteMain vote = execution.getAccessManager().get(
				LbpmVoteMain.class, execution.getNodeInstance().getFdId(),
				true);
		if (vote == null) {
			// 不存在投票记录，不执行任何数据
			return;
		}
		NodeDefinition definition = execution.getNodeDefinition();
		VoteNode nodeDef = (VoteNode) definition;
		int voteType = nodeDef.getDayOfVoteType();
		Date voteTime = new Date();
		// Only items whose `fdVoteType` is 0 are overwritten, so votes already cast keep their
		// type; every filled item shares the same `voteTime`.
		for (LbpmVoteItem item : vote.getFdVoteItems()) {
			if (item.getFdVoteType() == 0) {
				item.setFdVoteType(voteType);
				item.setFdVoteTime(voteTime);
			}
		}
		// The filled items are saved before `takeDefaultTransition` moves the process past the
		// vote node.
		execution.getAccessManager().update(vote);

		// 结束投票节点
		execution.takeDefaultTransition();

		// 记录执行情况到系统操作记录
		String actionName = "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice-node-votenode:lbpmOperations.fdOperType.system.timeout.autoVote";
		String actionInfo = "sys-lbpmservice-node-votenode:lbpmOperations.fdOperType.system.timeout.autoVote";
		// Records the automatic vote as a system operation, using the resource keys above for the
		// action name and details.
		AuditNoteContext auditNoteContext = new AuditNoteContext(execution,
				"lbpmQuartzOperation", actionName, actionInfo, null, null);
		execution.getServiceManager().getLbpmAuditNoteAccessService()
				.add(auditNoteContext);

		// 提醒的人
		String notifyType = new LbpmBaseInfo().getSystemNotifyType();
		// Notify type 2 is sent with the active handlers of this node's fact node as recipients.
		NotifyContext notifyContext = new NotifyContext(
				execution.getMainModel(), getNotifyTargets(execution),
				notifyType, 2,
				execution.getEventSource(), execution.getNotifyLevel());
		notifyContext.setNotifyMessageKey(getNotifyMessageKey(execution));
		execution.getServiceManager().getNotifyService().send(notifyContext);
	}

	/**
	 * Both the node and the process must have status "20"; any other value, including null, is
	 * logged as not activated and returns false.
	 */
	private boolean checkStatus(EventExecutionContext execution) {
		LbpmNode node = execution.getNodeInstance();
		if (!"20".equals(node.getFdStatus())) {
			if (logger.isWarnEnabled()) {
				logger.warn(new StringBuilder("流程任务：").append(node.getFdId())
						.append("没有激活，不进行自动投票")
						.toString());
			}
			return false;
		}
		LbpmProcess process = execution.getProcessInstance();
		if (!"20".equals(process.getFdStatus())) {
			if (logger.isWarnEnabled()) {
				logger.warn(new StringBuilder("流程实例：").append(process.getFdId())
						.append("没有激活，不进行自动投票")
						.toString());
			}
			return false;
		}
		return true;
	}

	private NotifyMessageKey getNotifyMessageKey(
			EventExecutionContext execution) {
		return new NotifyMessageKey(
				"sys-lbpmservice-node-votenode:lbpmProcess.system.notify.timeout.autoVote");
	}

	/**
	 * Queries expecter logs by process id, fact node id and active flag, and adds each log's
	 * handler; duplicates are kept, and an empty list is returned when nothing matches.
	 */
	private List<SysOrgElement> getNotifyTargets(
			EventExecutionContext execution) {
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("fdProcessId",
				execution.getProcessInstance().getFdId());
		params.put("fdFactId",
				execution.getNodeInstance().getFdFactNodeId());
		params.put("fdIsActive", true);
		// 取当前节点中活动的处理人作为提醒对象
		List<LbpmExpecterLog> expecterLogs = execution.getAccessManager()
				.find("LbpmExpecterLog.findLogByNodeFactIdAndActive",
						params);
		// Both branches return the same list, which is empty when no log was found.
		if (!CollectionUtils.isEmpty(expecterLogs)) {
			for (LbpmExpecterLog expecterLog : expecterLogs) {
				targets.add(expecterLog.getFdHandler());
			}
			return targets;
		}
		return targets;
	}
}
