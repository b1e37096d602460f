/*
 * Records who was expected to act on the workitems behind an overtime operation log entry, writing
 * one operator log row per expected person. addOperatorLog picks its source by the event type: a
 * node event covers both the node's current workitems and its history workitems, while a workitem
 * event covers only the context's workitem. The two saveByOrgType overloads expand an expecter
 * whose org type is not 8 into its persons, one row each, and otherwise write a single row with
 * the expecter itself. Those rows are saved through the execution's access manager, whereas
 * addNotifyOperatorLog saves through the inherited add and never expands.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperatorLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmHistoryWorkItemService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperatorLogService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.List;

public class LbpmProcessOverTimeOperatorLogServiceImp extends BaseServiceImp
		implements ILbpmProcessOverTimeOperatorLogService {

	/**
	 * When the event source is neither a NodeInstance nor a WorkitemInstance, no row is written.
	 */
	@Override
	public void addOperatorLog(EventExecutionContext execution,
			LbpmProcessOverTimeOperationLog fdProcessOperatingLog) {
		ProcessInstance process = execution.getProcessInstance();
		LbpmNode node = execution.getNodeInstance();
		String pattern = ResourceUtil.getString("date.format.time.sec");
		if (execution.getEventSource() instanceof NodeInstance) {
			List<LbpmWorkitem> lws = node.getFdWorkitems();
			for (LbpmWorkitem lw : lws) {
				saveByOrgType(execution, fdProcessOperatingLog, lw);
			}

			// The history service is looked up by bean name from the Spring context on each node
			// event rather than injected.
			ILbpmHistoryWorkItemService hws = (ILbpmHistoryWorkItemService) SpringBeanUtil.getBean("lbpmHistoryWorkItemService");
			// Fetches the history workitems of this same process and node, so finished work on the
			// node is logged alongside the open workitems.
			List<LbpmHistoryWorkitem> lhws = hws.findByProcessIdAndNodeIdAndStatus(process.getFdId(), node.getFdId());
			for (LbpmHistoryWorkitem lhw : lhws) {
				saveByOrgType(execution, fdProcessOperatingLog, lhw);
			}

		} else if (execution.getEventSource() instanceof WorkitemInstance) {
			LbpmWorkitem lw = execution.getWorkitem();
			saveByOrgType(execution, fdProcessOperatingLog, lw);
		}

	}

	/**
	 * This is the current-workitem variant, and it sets no end time, cost time or handler, unlike
	 * the history variant below.
	 */
	private void saveByOrgType(EventExecutionContext execution,
			LbpmProcessOverTimeOperationLog fdProcessOperatingLog,
			LbpmWorkitem lw) {
		String pattern = ResourceUtil.getString("date.format.time.sec");

		// A workitem without an expecter produces no row at all.
		if (lw.getFdExpecter() == null) {
			return;
		}
			// An expecter of any org type other than 8 is expanded into its persons. For example,
			// an expecter holding three persons gives three rows sharing one workitem id, while
			// type 8 gives one row with the expecter as is.
			if (lw.getFdExpecter()!=null && lw.getFdExpecter().getFdOrgType() != 8) {
				List<SysOrgElement> fdExpecters = lw.getFdExpecter()
						.getFdPersons();
				for (SysOrgElement fdExpecter : fdExpecters) {
					LbpmProcessOverTimeOperatorLog operatorLog = new LbpmProcessOverTimeOperatorLog();

					operatorLog
							.setFdProcessOperatingLog(fdProcessOperatingLog);
					operatorLog.setFdWorkItemId(lw.getFdId());
					operatorLog.setFdWorkItemStartTime(lw.getFdStartDate());
					operatorLog.setFdWorkItemStatus(lw.getFdStatus());
					// The current time is formatted with the configured pattern and parsed back,
					// so the stored creation time keeps only what that pattern can express.
					operatorLog.setDocCreateTime(DateUtil.convertStringToDate(
							DateUtil.convertDateToString(
									Calendar.getInstance().getTime(), pattern),
							pattern));
					operatorLog.setFdExpected(fdExpecter);

					// Saving goes through the execution's access manager, the same persistence the
					// engine uses for this event.
					execution.getAccessManager().save(operatorLog);
				}
			} else {
				LbpmProcessOverTimeOperatorLog operatorLog = new LbpmProcessOverTimeOperatorLog();
				operatorLog.setFdProcessOperatingLog(fdProcessOperatingLog);
				operatorLog.setFdWorkItemId(lw.getFdId());
				operatorLog.setFdWorkItemStartTime(lw.getFdStartDate());
				operatorLog.setFdWorkItemStatus(lw.getFdStatus());
				operatorLog.setDocCreateTime(DateUtil.convertStringToDate(
						DateUtil.convertDateToString(
								Calendar.getInstance().getTime(), pattern),
						pattern));
				operatorLog.setFdExpected(lw.getFdExpecter());

				execution.getAccessManager().save(operatorLog);
			}
	}

	/**
	 * The history variant has no early return, so a null expecter falls into the else branch and
	 * still yields one row with a null expected value and the recorded handler.
	 */
	private void saveByOrgType(EventExecutionContext execution,
			LbpmProcessOverTimeOperationLog fdProcessOperatingLog,
			LbpmHistoryWorkitem lhw) {
		String pattern = ResourceUtil.getString("date.format.time.sec");
			if (lhw.getFdExpecter() != null && lhw.getFdExpecter().getFdOrgType() != 8) {

			List<SysOrgElement> fdExpecters = lhw.getFdExpecter().getFdPersons();
			for (SysOrgElement fdExpecter : fdExpecters) {
				LbpmProcessOverTimeOperatorLog operatorLog = new LbpmProcessOverTimeOperatorLog();

				operatorLog.setFdProcessOperatingLog(fdProcessOperatingLog);
				operatorLog.setFdWorkItemId(lhw.getFdId());
				operatorLog.setFdWorkItemStartTime(lhw.getFdStartDate());
				operatorLog.setFdWorkItemEndTime(lhw.getFdFinishDate());
				operatorLog.setFdWorkItemStatus(lhw.getFdStatus());
				operatorLog.setFdWorkItemCostTime(lhw.getFdCostTime());
				// In the expanded case, each person is stored as both the handler and the expected
				// operator.
				operatorLog.setFdHandler(fdExpecter);
				operatorLog.setDocCreateTime(DateUtil.convertStringToDate(
						DateUtil.convertDateToString(
								Calendar.getInstance().getTime(), pattern),
						pattern));
				operatorLog.setFdExpected(fdExpecter);

				execution.getAccessManager().save(operatorLog);
			}
		} else {
			LbpmProcessOverTimeOperatorLog operatorLog = new LbpmProcessOverTimeOperatorLog();
			operatorLog.setFdProcessOperatingLog(fdProcessOperatingLog);
			operatorLog.setFdWorkItemId(lhw.getFdId());
			operatorLog.setFdWorkItemStartTime(lhw.getFdStartDate());
			operatorLog.setFdWorkItemEndTime(lhw.getFdFinishDate());
			operatorLog.setFdWorkItemStatus(lhw.getFdStatus());
			operatorLog.setFdWorkItemCostTime(lhw.getFdCostTime());
			// The single-row case keeps the actual handler from the history record.
			operatorLog.setFdHandler(lhw.getFdHandler());
			operatorLog.setDocCreateTime(DateUtil.convertStringToDate(
					DateUtil.convertDateToString(
							 Calendar.getInstance().getTime(), pattern),
					pattern));
			operatorLog.setFdExpected(lhw.getFdExpecter());
			execution.getAccessManager().save(operatorLog);
		}

	}

	/**
	 * Writes one row per current workitem of the node, with no null check or expansion of the
	 * expecter, and persists through the inherited add rather than an engine access manager.
	 */
	@Override
	public void addNotifyOperatorLog(LbpmNode node,
			LbpmProcessOverTimeOperationLog fdProcessOperatingLog)
			throws Exception {
		String pattern = ResourceUtil.getString("date.format.time.sec");
		List<LbpmWorkitem> lws = node.getFdWorkitems();
		for (LbpmWorkitem lw : lws) {
			LbpmProcessOverTimeOperatorLog operatorLog = new LbpmProcessOverTimeOperatorLog();

			operatorLog.setFdExpected(lw.getFdExpecter());
			operatorLog.setFdProcessOperatingLog(fdProcessOperatingLog);
			operatorLog.setFdWorkItemId(lw.getFdId());
			operatorLog.setFdWorkItemStartTime(lw.getFdStartDate());
			operatorLog.setFdWorkItemStatus(lw.getFdStatus());
			operatorLog.setDocCreateTime(DateUtil.convertStringToDate(
					DateUtil.convertDateToString(
							 Calendar.getInstance().getTime(), pattern),
					pattern));

			super.add(operatorLog);
		}

	}

}
