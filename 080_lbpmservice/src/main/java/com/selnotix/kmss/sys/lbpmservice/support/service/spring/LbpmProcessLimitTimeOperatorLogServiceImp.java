/*
 * Writes operator log rows for a node or task event and ties each row to a parent operation log.
 * addOperatorLog picks its path from the event source. For a node event it writes rows for each
 * pending workitem of the node, then for each history workitem found for the same process and
 * node. For a workitem event it writes rows for that one workitem. The two saveByOrgType overloads
 * decide how many rows a workitem gives, and history rows also carry finish time, cost time and
 * handler. addNotifyOperatorLog writes one row per pending workitem and saves it through the base
 * service rather than the execution's access manager.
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
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessLimitTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessLimitTimeOperatorLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmHistoryWorkItemService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessLimitTimeOperatorLogService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.List;

public class LbpmProcessLimitTimeOperatorLogServiceImp extends BaseServiceImp implements ILbpmProcessLimitTimeOperatorLogService {
	@Override
	public void addOperatorLog(EventExecutionContext execution, LbpmProcessLimitTimeOperationLog fdProcessOperatingLog) {
		ProcessInstance process = execution.getProcessInstance();
		// The node record comes straight from the execution context, so its workitem list is the
		// node's current pending work.
		LbpmNode node = execution.getNodeInstance();
		String pattern = ResourceUtil.getString("date.format.time.sec");
		//执行到节点
		if (execution.getEventSource() instanceof NodeInstance) {
			//获取当前节点的待办
			List<LbpmWorkitem> lws = node.getFdWorkitems();
			// A node with no pending workitems writes nothing here, but its history workitems are
			// still logged below.
			for (LbpmWorkitem lw : lws) {
				//按照类型保存
				saveByOrgType(execution, fdProcessOperatingLog, lw);
			}
			//获取当前节点的已办
			ILbpmHistoryWorkItemService hws = (ILbpmHistoryWorkItemService) SpringBeanUtil.getBean("lbpmHistoryWorkItemService");
			// The history service is fetched from Spring by bean name on each call, and rows are
			// matched by process id and node id.
			List<LbpmHistoryWorkitem> lhws = hws.findByProcessIdAndNodeIdAndStatus(process.getFdId(), node.getFdId());
			for (LbpmHistoryWorkitem lhw : lhws) {
				//按照类型保存
				saveByOrgType(execution, fdProcessOperatingLog, lhw);
			}
		}
		//若执行到任务
		else if (execution.getEventSource() instanceof WorkitemInstance) {
			//保存任务操作日志
			LbpmWorkitem lw = execution.getWorkitem();
			// Event sources that are neither a node nor a workitem fall through both branches and
			// write no rows.
			saveByOrgType(execution, fdProcessOperatingLog, lw);
		}
	}
	
	
	/**
	 * 任务操作日志
	 */
	private void saveByOrgType(EventExecutionContext execution, LbpmProcessLimitTimeOperationLog fdProcessOperatingLog, 
			LbpmWorkitem lw) {
		String pattern = ResourceUtil.getString("date.format.time.sec");
		// 处理人非类型8时，按其下人员逐个保存
		if (lw.getFdExpecter() != null && lw.getFdExpecter().getFdOrgType() != 8) {
			// An expecter whose org type is not 8 is expanded into its persons, one row each. For
			// example, three persons give three rows with the same workitem id, each naming one
			// person as expected. An empty person list saves nothing.
			List<SysOrgElement> fdExpecters = lw.getFdExpecter().getFdPersons();
			for (SysOrgElement fdExpecter : fdExpecters) {
				LbpmProcessLimitTimeOperatorLog operatorLog = new LbpmProcessLimitTimeOperatorLog();
				operatorLog.setFdProcessOperatingLog(fdProcessOperatingLog);
				operatorLog.setFdWorkItemId(lw.getFdId()); // 任务ID
				operatorLog.setFdWorkItemStartTime(lw.getFdStartDate()); // 开始时间
				operatorLog.setFdWorkItemStatus(lw.getFdStatus()); // 任务状态
				// The current time is formatted with the configured pattern and parsed back, so
				// the stored time keeps only the precision that pattern carries.
				operatorLog.setDocCreateTime(DateUtil.convertStringToDate(
						DateUtil.convertDateToString(Calendar.getInstance().getTime(), pattern),
						pattern)); // 创建时间
				operatorLog.setFdExpected(fdExpecter); // 预期处理人
				// Saved through the execution's access manager, unlike addNotifyOperatorLog, which
				// uses the base add.
				execution.getAccessManager().save(operatorLog);
			}
		} else {
			// Reached when the expecter is null or has org type 8, and writes a single row with
			// the expecter unchanged, which may be null.
			LbpmProcessLimitTimeOperatorLog operatorLog = new LbpmProcessLimitTimeOperatorLog();
			operatorLog.setFdProcessOperatingLog(fdProcessOperatingLog);
			
			operatorLog.setFdWorkItemId(lw.getFdId()); // 任务ID
			operatorLog.setFdWorkItemStartTime(lw.getFdStartDate()); // 开始时间
			operatorLog.setFdWorkItemStatus(lw.getFdStatus()); // 任务状态
			operatorLog.setDocCreateTime(DateUtil.convertStringToDate(
					DateUtil.convertDateToString(Calendar.getInstance().getTime(), pattern),
					pattern)); // 创建时间
			operatorLog.setFdExpected(lw.getFdExpecter());
			execution.getAccessManager().save(operatorLog);
		}
	}
	
	/**
	 * 任务操作日志
	 */
	private void saveByOrgType(EventExecutionContext execution, LbpmProcessLimitTimeOperationLog fdProcessOperatingLog, 
			LbpmHistoryWorkitem lhw) {
		String pattern = ResourceUtil.getString("date.format.time.sec");
		// 处理人非类型8时，按其下人员逐个保存
		if (lhw.getFdExpecter() != null && lhw.getFdExpecter().getFdOrgType() != 8) {
			List<SysOrgElement> fdExpecters = lhw.getFdExpecter().getFdPersons();
			for (SysOrgElement fdExpecter : fdExpecters) {
				LbpmProcessLimitTimeOperatorLog operatorLog = new LbpmProcessLimitTimeOperatorLog();
				operatorLog.setFdProcessOperatingLog(fdProcessOperatingLog);
				operatorLog.setFdWorkItemId(lhw.getFdId()); // 任务ID
				operatorLog.setFdWorkItemStartTime(lhw.getFdStartDate()); // 开始时间
				// Finish time and cost time are set only in the history variant, because pending
				// workitems have neither.
				operatorLog.setFdWorkItemEndTime(lhw.getFdFinishDate()); // 完成时间
				operatorLog.setFdWorkItemStatus(lhw.getFdStatus()); // 任务状态
				operatorLog.setFdWorkItemCostTime(lhw.getFdCostTime()); // 耗时
				// When the expecter is expanded, each person is stored as both handler and
				// expected person.
				operatorLog.setFdHandler(fdExpecter); // 处理人
				operatorLog.setDocCreateTime(DateUtil.convertStringToDate(
						DateUtil.convertDateToString(Calendar.getInstance().getTime(), pattern),
						pattern)); // 创建时间
				operatorLog.setFdExpected(fdExpecter); // 预期处理人
				execution.getAccessManager().save(operatorLog);
			}
		} else {
			LbpmProcessLimitTimeOperatorLog operatorLog = new LbpmProcessLimitTimeOperatorLog();
			operatorLog.setFdProcessOperatingLog(fdProcessOperatingLog);
			
			operatorLog.setFdWorkItemId(lhw.getFdId()); // 任务ID
			operatorLog.setFdWorkItemStartTime(lhw.getFdStartDate()); // 开始时间
			operatorLog.setFdWorkItemEndTime(lhw.getFdFinishDate()); // 完成时间
			operatorLog.setFdWorkItemStatus(lhw.getFdStatus()); // 任务状态
			operatorLog.setFdWorkItemCostTime(lhw.getFdCostTime()); // 耗时
			// Without expansion, the handler is the one recorded on the history workitem.
			operatorLog.setFdHandler(lhw.getFdHandler()); // 处理人
			operatorLog.setDocCreateTime(DateUtil.convertStringToDate(
					DateUtil.convertDateToString(Calendar.getInstance().getTime(), pattern),
					pattern)); // 创建时间
			operatorLog.setFdExpected(lhw.getFdExpecter());
			execution.getAccessManager().save(operatorLog);
		}
	}

	@Override
	public void addNotifyOperatorLog(LbpmNode node,LbpmProcessLimitTimeOperationLog fdProcessOperatingLog) throws Exception {
		String pattern = ResourceUtil.getString("date.format.time.sec");
		//获取当前节点的待办
		List<LbpmWorkitem> lws = node.getFdWorkitems();
		for (LbpmWorkitem lw : lws) {
			// Unlike saveByOrgType, there is no expansion by org type: each pending workitem gives
			// exactly one row with its expecter as is.
			LbpmProcessLimitTimeOperatorLog operatorLog = new LbpmProcessLimitTimeOperatorLog();
			operatorLog.setFdExpected(lw.getFdExpecter());
			operatorLog.setFdProcessOperatingLog(fdProcessOperatingLog);

			operatorLog.setFdWorkItemId(lw.getFdId()); // 任务ID
			operatorLog.setFdWorkItemStartTime(lw.getFdStartDate()); // 开始时间
			operatorLog.setFdWorkItemStatus(lw.getFdStatus()); // 任务状态
			operatorLog.setDocCreateTime(DateUtil.convertStringToDate(
					DateUtil.convertDateToString(Calendar.getInstance().getTime(), pattern),
					pattern)); // 创建时间
			super.add(operatorLog);
		}
	}
}
