/*
 * Stores organization elements as LbpmTempOrg rows tied to a process or task instance, and finds,
 * counts or deletes them per process, node or task. Every lookup picks a private executor by the
 * instance's type; that executor builds the query parameter map and names the query for each query
 * kind. The executor list is filled only in afterPropertiesSet, so lookups fail with
 * TypeUnsupportedException until that has run. A before-process-delete event removes all rows of
 * that process.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.TypeUnsupportedException;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.engine.service.OrgTemporaryStore;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * 临时放入人员数据逻辑
 * 
 */
public class OrgTemporaryStoreService
		implements OrgTemporaryStore, InitializingBean, ApplicationListener {

	/**
	 * Injected through setAccessManager; every save, find, count and delete here goes through it.
	 */
	private AccessManager accessManager;

	/**
	 * dbql的类型
	 * 
	 */
	private enum DbqlType {
		/**
		 * 查询全部，可以用在流程实例、节点实例、任务实例下
		 */
		FIND,
		/**
		 * 按照机构类型查询，可以用在流程实例、节点实例、任务实例下
		 */
		FINDONORGTYPE,
		/**
		 * 包含人员查询，可以用在流程实例、节点实例、任务实例下
		 */
		INCLUDED,
		/**
		 * 按照机构类型,包含人员查询，可以用在流程实例、节点实例、任务实例下
		 */
		INCLUDEDONORGTYPE,
		/**
		 * 删除，可以用在流程实例、节点实例、任务实例下
		 */
		DELETE,
		/**
		 * 按照机构类型删除，可以用在流程实例、节点实例、任务实例下
		 */
		DELETEONORGTYPE
	}

	/**
	 * 存放执行器
	 */
	private List<DoExecute> executes = new ArrayList<OrgTemporaryStoreService.DoExecute>();

	@Override
	public String appendTempOrgElement(SysOrgElement org, String fdOrgType,
			Instance instance) throws TypeUnsupportedException {

		LbpmTempOrg tempOrg = new LbpmTempOrg();
		tempOrg.setFdOrg(org);
		tempOrg.setFdOrgType(fdOrgType);
		// Only process and task instances can be stored. A NodeInstance falls through to the else
		// branch and gets TypeUnsupportedException, even though node-level lookups exist.
		if (instance instanceof ProcessInstance) {
			tempOrg.setFdProcessId(instance.getFdId());
		} else if (instance instanceof TaskInstance) {
			TaskInstance taskInstance = (TaskInstance) instance;
			tempOrg.setFdProcessId(taskInstance.getFdProcessInstanceId());
			tempOrg.setFdTaskId(taskInstance.getFdId());
			tempOrg.setFdTaskType(taskInstance.getFdActivityType());
			// Recording the task's node activity id as factNodeId lets node-level queries, keyed
			// by processId and factNodeId, find rows added through a task.
			tempOrg.setFdFactNodeId(taskInstance.getFdNode().getFdActivityId());
		} else {

			// A null instance fails every instanceof test and lands here, so it gets
			// WorkflowRuntimeException instead of the type error below.
			if (instance == null)
				throw new WorkflowRuntimeException("实例参数不能为空");

			throw new TypeUnsupportedException(
					"不能识别的实例对象：" + instance.getClass().getName());
		}

		accessManager.save(tempOrg);

		return tempOrg.getFdId();
	}

	@Override
	public List<String> appendTempOrgElements(List<SysOrgElement> orgs,
			String orgType, Instance instance) throws TypeUnsupportedException {

		// Elements are saved one by one, so the returned ids follow the order of orgs. If a save
		// throws partway through, the rows saved before it stay saved.
		List<String> fdIds = new ArrayList<String>(orgs.size());
		for (SysOrgElement org : orgs) {
			String fdId = appendTempOrgElement(org, orgType, instance);
			fdIds.add(fdId);
		}
		return fdIds;
	}

	@Override
	public void deleteTempOrgElements(String orgType, Instance instance) {

		// Rows are loaded with the by-type find query and then deleted one at a time.
		List<LbpmTempOrg> tempOrgs = findTempOrgs(orgType, instance);

		for (LbpmTempOrg tempOrg : tempOrgs) {
			accessManager.delete(tempOrg);
		}

	}

	@Override
	public List<SysOrgElement> findTempOrgElements(String orgType,
			Instance instance) throws TypeUnsupportedException {
		List<LbpmTempOrg> tempOrgs = findTempOrgs(orgType, instance);
		return getOrgElements(tempOrgs);
	}

	private List<LbpmTempOrg> findTempOrgs(String orgType, Instance instance) {
		List<LbpmTempOrg> tempOrgs;
		// A null orgType makes Assert throw IllegalArgumentException before any query runs.
		Assert.notNull(orgType);
		DoExecute doExecute = getExecute(instance);
		Map<String, Object> paramInfo = doExecute.getParamInfo(instance);
		// getParamInfo builds a new map on each call, so adding keys here affects only this query.
		paramInfo.put("orgType", orgType);

		tempOrgs = accessManager.find(
				doExecute.getDbql(DbqlType.FINDONORGTYPE), paramInfo);

		// A null result from find becomes an empty list, so callers can always iterate.
		if (tempOrgs == null) {
			tempOrgs = new ArrayList<LbpmTempOrg>();
		}

		return tempOrgs;
	}

	@Override
	public boolean isIncludedInRange(List<String> orgElementIds, String orgType, Instance instance)
			throws TypeUnsupportedException {
		Assert.notNull(orgType);
		DoExecute doExecute = getExecute(instance);
		Map<String, Object> paramInfo = doExecute.getParamInfo(instance);
		paramInfo.put("orgType", orgType);
		paramInfo.put("ids", orgElementIds);
		// The count query returns one value, read as a Long. For example, a count of 2 gives true,
		// while a count of 0 or an empty result gives false.
		List<?> countList = accessManager
				.findValue(doExecute.getDbql(DbqlType.INCLUDEDONORGTYPE), paramInfo);
		if (!CollectionUtils.isEmpty(countList)) {
			Long count = (Long) countList.get(0);
			if (count > 0) {
				return true;
			}
		}

		return false;
	}

	@Override
	public List<SysOrgElement> findTempOrgElements(Instance instance)
			throws TypeUnsupportedException {
		List<LbpmTempOrg> tempOrgs = findTempOrgs(instance);
		return getOrgElements(tempOrgs);
	}

	@SuppressWarnings("unchecked")
	private List<LbpmTempOrg> findTempOrgs(Instance instance) {
		List<LbpmTempOrg> tempOrgs;
		DoExecute doExecute = getExecute(instance);
		Map<String, Object> paramInfo = doExecute.getParamInfo(instance);

		tempOrgs = accessManager.find(doExecute.getDbql(DbqlType.FIND), paramInfo);
		if (tempOrgs == null) {
			tempOrgs = new ArrayList<LbpmTempOrg>();
		}
		return tempOrgs;
	}

	@Override
	public boolean isIncludedInRange(List<String> orgElementIds,
			Instance instance) throws TypeUnsupportedException {
		DoExecute doExecute = getExecute(instance);
		Map<String, Object> paramInfo = doExecute.getParamInfo(instance);
		// The ids list is bound as the query's ids parameter, so the count covers any of the given
		// element ids.
		paramInfo.put("ids", orgElementIds);
		List<?> countList = accessManager.findValue(doExecute.getDbql(DbqlType.INCLUDED),
				paramInfo);
		if (!CollectionUtils.isEmpty(countList)) {
			Long count = (Long) countList.get(0);
			if (count > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first executor whose supports accepts the instance is used, so list order matters if an
	 * instance matches more than one type. No match, or an empty list, throws.
	 */
	private DoExecute getExecute(Instance instance) {
		// 根据不同的实例类型
		for (DoExecute execute : executes) {
			if (execute.supports(instance)) {
				return execute;
			}
		}
		throw new TypeUnsupportedException(
				"没找到支持" + instance.getClass().getName() + "类型的DBQL执行器");
	}

	// 抽象执行器，隔离不同的实例类型（流程实例、节点实例、任务实例）
	private abstract class DoExecute {
		// 获取参数map集合
		protected abstract Map<String, Object> getParamInfo(Instance instance);

		// 对应DbqlType下不同的语句
		protected abstract String getDbql(DbqlType type);

		// 是否支持对应的实例类型
		protected abstract boolean supports(Instance instance);
	}

	/**
	 * The process executor binds only processId, taken from the instance's own fdId.
	 */
	private class DoExecuteForProcess extends DoExecute {

		@Override
		protected Map<String, Object> getParamInfo(Instance instance) {

			Map<String, Object> paramInfo = new HashMap<String, Object>();
			paramInfo.put("processId", instance.getFdId());
			return paramInfo;
		}

		@Override
		protected String getDbql(DbqlType type) {

			// Each of the six query kinds maps to a named query, so null is returned only for a
			// null type.
			if (DbqlType.FIND.equals(type))
				return "LbpmTempOrg.findByProcessId";
			if (DbqlType.FINDONORGTYPE.equals(type))
				return "LbpmTempOrg.findByProcessIdAndType";
			if (DbqlType.INCLUDED.equals(type))
				return "LbpmTempOrg.findCountByProcessIdAndOrgId";
			if (DbqlType.INCLUDEDONORGTYPE.equals(type))
				return "LbpmTempOrg.findCountByProcessIdAndTypeAndOrgId";
			if (DbqlType.DELETE.equals(type))
				return "LbpmTempOrg.deleteByProcessId";
			if (DbqlType.DELETEONORGTYPE.equals(type))
				return "LbpmTempOrg.deleteByProcessIdAndType";

			return null;
		}

		@Override
		protected boolean supports(Instance instance) {
			return instance instanceof ProcessInstance;
		}
	}

	private class DoExecuteForNode extends DoExecute {

		@Override
		protected Map<String, Object> getParamInfo(Instance instance) {

			// The node executor binds processId and factNodeId. These match the factNodeId written
			// when a row is saved through a task.
			NodeInstance nodeInstance = (NodeInstance) instance;
			Map<String, Object> paramInfo = new HashMap<String, Object>();
			paramInfo.put("processId", nodeInstance.getFdProcessInstanceId());
			paramInfo.put("factNodeId", nodeInstance.getFdActivityId());
			return paramInfo;
		}

		@Override
		protected String getDbql(DbqlType type) {
			if (DbqlType.FIND.equals(type))
				return "LbpmTempOrg.findByNodeFactId";
			if (DbqlType.FINDONORGTYPE.equals(type))
				return "LbpmTempOrg.findByNodeFactIdAndType";
			if (DbqlType.INCLUDED.equals(type))
				return "LbpmTempOrg.findCountByNodeFactIdAndOrgId";
			if (DbqlType.INCLUDEDONORGTYPE.equals(type))
				return "LbpmTempOrg.findCountByNodeFactIdAndTypeAndOrgId";
			if (DbqlType.DELETE.equals(type))
				return "LbpmTempOrg.deleteByNodeFactId";
			if (DbqlType.DELETEONORGTYPE.equals(type))
				return "LbpmTempOrg.deleteByNodeFactIdAndType";

			return null;
		}

		@Override
		protected boolean supports(Instance instance) {
			return instance instanceof NodeInstance;
		}
	}

	private class DoExecuteForTask extends DoExecute {

		@Override
		protected Map<String, Object> getParamInfo(Instance instance) {

			// The task executor binds processId, taskId and taskType, the same three values
			// appendTempOrgElement writes for a task.
			TaskInstance taskInstance = (TaskInstance) instance;
			Map<String, Object> paramInfo = new HashMap<String, Object>();
			paramInfo.put("processId", taskInstance.getFdProcessInstanceId());
			paramInfo.put("taskId", taskInstance.getFdId());
			paramInfo.put("taskType", taskInstance.getFdActivityType());
			return paramInfo;
		}

		@Override
		protected String getDbql(DbqlType type) {
			if (DbqlType.FIND.equals(type))
				return "LbpmTempOrg.findByTask";
			if (DbqlType.FINDONORGTYPE.equals(type))
				return "LbpmTempOrg.findByTaskAndType";
			if (DbqlType.INCLUDED.equals(type))
				return "LbpmTempOrg.findCountByTaskAndOrgId";
			if (DbqlType.INCLUDEDONORGTYPE.equals(type))
				return "LbpmTempOrg.findCountByTaskAndTypeAndOrgId";
			if (DbqlType.DELETE.equals(type))
				return "LbpmTempOrg.deleteByTask";
			if (DbqlType.DELETEONORGTYPE.equals(type))
				return "LbpmTempOrg.deleteByTaskAndType";

			return null;
		}

		@Override
		protected boolean supports(Instance instance) {
			return instance instanceof TaskInstance;
		}
	}

	/**
	 * Rows are mapped to their organization element in query order. A null or empty row list gives
	 * an empty result.
	 */
	private List<SysOrgElement> getOrgElements(List<LbpmTempOrg> tempOrgs) {
		List<SysOrgElement> orgElements = new ArrayList<SysOrgElement>();
		if (!CollectionUtils.isEmpty(tempOrgs)) {
			for (LbpmTempOrg tempOrg : tempOrgs) {
				orgElements.add(tempOrg.getFdOrg());
			}
		}
		return orgElements;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		//流程删除的时候删除下面的所有关系
		if (event instanceof Event_BeforeProcessDelete) {
			// The event source is cast to LbpmProcess and passed on as an Instance. Which executor
			// handles it is decided by its supports checks.
			LbpmProcess process = (LbpmProcess) event.getSource();
			this.deleteTempOrgElements(process);
		}
	}

	@Override
	public void deleteTempOrgElements(Instance instance)
			throws TypeUnsupportedException {
		// Uses the all-types find query, so every row for the instance is deleted regardless of
		// org type.
		List<LbpmTempOrg> tempOrgs = findTempOrgs(instance);

		for (LbpmTempOrg tempOrg : tempOrgs) {
			accessManager.delete(tempOrg);
		}

	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// The registration order (process, node, task) is the order getExecute tries the
		// executors.
		executes.add(new DoExecuteForProcess());
		executes.add(new DoExecuteForNode());
		executes.add(new DoExecuteForTask());
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
}
