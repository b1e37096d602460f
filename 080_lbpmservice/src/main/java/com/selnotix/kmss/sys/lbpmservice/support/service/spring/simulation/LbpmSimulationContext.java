/*
 * Holds the state of one simulated run of a workflow test example: the drafter, the process
 * definition followed, the run log, the per-node logs, the visited route and the plan record the
 * run belongs to. The constructor that takes an example fills nearly all of this. It creates an
 * empty node-log list and route, and a new log stamped with the example's id and title. It looks
 * up the form file name by the example's model id, reads the drafter from the example's stored
 * data, and loads the latest definition of the template bound to the model. Callers may then
 * replace the identity and attach a plan record. simulationType is never set by this class.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlanRecord;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.hibernate.Session;
import org.hibernate.query.Query;

public class LbpmSimulationContext {
	/**
	 * Node type and join mode name constants; they are instance fields, not static, so they are
	 * read through a context object.
	 */
	final public String ENDNODE = "endNode";
	final public String SPLITNODE = "splitNode";
	final public String JOINNODE = "joinNode";
	final public String JOINNODE_ANYONE = "anyone";

	private SysOrgElement identity;
	private ProcessDefinitionInfo processDefinitionInfo;
	private LbpmSimulationLog lbpmSimulationLog;
	private List<LbpmSimulationNodeTestLog> lbpmSimulationNodeTestLogs;
	private LbpmSimulationExample lbpmSimulationExample;
	private String extendFilePath;
	/**
	 * Boxed and null until a caller sets it; testing it directly in an if throws
	 * NullPointerException while it is still null.
	 */
	private Boolean simulationType;
	private LbpmSimulationPlanRecord lbpmSimulationPlanRecord;

	// 历史路径
	private StringBuffer historyRoute;

	/**
	 * The buffer is handed out by reference, so anything appended by a holder of it changes this
	 * context's route too.
	 */
	public StringBuffer getHistoryRoute() {
		return historyRoute;
	}
	public void setHistoryRoute(StringBuffer historyRoute) {
		this.historyRoute = historyRoute;
	}


	public SysOrgElement getIdentity() {
		return identity;
	}
	public void setIdentity(SysOrgElement identity) {
		this.identity = identity;
	}
	public ProcessDefinitionInfo getProcessDefinitionInfo() {
		return processDefinitionInfo;
	}
	public void setProcessDefinitionInfo(
			ProcessDefinitionInfo processDefinitionInfo) {
		this.processDefinitionInfo = processDefinitionInfo;
	}
	public List<LbpmSimulationNodeTestLog> getLbpmSimulationNodeTestLogs() {
		return lbpmSimulationNodeTestLogs;
	}
	public void setLbpmSimulationNodeTestLogs(
			List<LbpmSimulationNodeTestLog> lbpmSimulationNodeTestLogs) {
		this.lbpmSimulationNodeTestLogs = lbpmSimulationNodeTestLogs;
	}
	public LbpmSimulationExample getLbpmSimulationExample() {
		return lbpmSimulationExample;
	}
	public void setLbpmSimulationExample(
			LbpmSimulationExample lbpmSimulationExample) {
		this.lbpmSimulationExample = lbpmSimulationExample;
	}
	public String getExtendFilePath() {
		return extendFilePath;
	}
	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}
	public Boolean getSimulationType() {
		return simulationType;
	}
	public void setSimulationType(Boolean simulationType) {
		this.simulationType = simulationType;
	}

	public LbpmSimulationLog getLbpmSimulationLog() {
		return lbpmSimulationLog;
	}

	public void setLbpmSimulationLog(LbpmSimulationLog lbpmSimulationLog) {
		this.lbpmSimulationLog = lbpmSimulationLog;
	}

	public LbpmSimulationPlanRecord getLbpmSimulationPlanRecord() {
		return lbpmSimulationPlanRecord;
	}

	public void setLbpmSimulationPlanRecord(
			LbpmSimulationPlanRecord lbpmSimulationPlanRecord) {
		this.lbpmSimulationPlanRecord = lbpmSimulationPlanRecord;
	}

	/**
	 * Leaves every field null, including the node-log list and route, unlike the example-based
	 * constructor.
	 */
	public LbpmSimulationContext() {
	}

	//通过测试用例转换为测试上下文
	public LbpmSimulationContext(LbpmSimulationExample lbpmSimulationExample)
			throws Exception {
		// Created empty up front so code that iterates the node logs works even when no node was
		// logged.
		setLbpmSimulationNodeTestLogs(new ArrayList<LbpmSimulationNodeTestLog>());
		setLbpmSimulationExample(lbpmSimulationExample);
		// Stays null when the example has no model id or no top-level form template matches it.
		setExtendFilePath(getModelExtendFilePath(lbpmSimulationExample.getFdModelId()));
		// The drafter is the organization element whose id is stored in the example; callers may
		// override it afterwards.
		setIdentity(identity(lbpmSimulationExample));
		//初始化历史路径
		setHistoryRoute(new StringBuffer());
		//初始化产生历史执行记录log
		setLbpmSimulationLog(new LbpmSimulationLog());
		getLbpmSimulationLog().setFdExampleId(lbpmSimulationExample.getFdId());
		getLbpmSimulationLog().setFdExampleTitle(lbpmSimulationExample.getFdTitle());
		// Looked up from the Spring container by bean name, because this object is built with new
		// and gets no injection.
		ILbpmTemplateService templateService = (ILbpmTemplateService) SpringBeanUtil
				.getBean("lbpmTemplateService");
		// The template is found from the example's model id and template model name; the third
		// argument is passed as null.
		LbpmTemplate template = templateService.getLbpmTemplateByModel(lbpmSimulationExample.getFdModelId(),lbpmSimulationExample.getFdTemplateModelName(),null);
		//封装流程定义对象 获取路由对象LbpmTemplate以及转化为job
		ProcessDefinitionInfo processDefinitionInfo =  templateService.getLastDefinitionByTemplate(template);
		setProcessDefinitionInfo(processDefinitionInfo);
	}


	/**
	 * Reads the "dataValue" of the example's "detail_attr_value" entry and loads the organization
	 * element with that primary key; the result is null if no element has that key.
	 */
	private SysOrgElement identity(LbpmSimulationExample lbpmSimulationExample) throws Exception{
		SysOrgElement result = null;
		JSONObject data = lbpmSimulationExample.getData("detail_attr_value");
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService)SpringBeanUtil.getBean("sysOrgCoreService");
		result = sysOrgCoreService.findByPrimaryKey(data.getString("dataValue"));
		return result;
	}

	private String getModelExtendFilePath(String modelId) {
		String result = null;
		if (StringUtil.isNotNull(modelId)) {
			Session session = ((IBaseDao)SpringBeanUtil
					.getBean("KmssBaseDao")).getHibernateSession();
			// Only top-level forms are matched: rows with a parent form are excluded.
			String strHql = "SELECT fdFormFileName FROM SysFormTemplate sft WHERE sft.fdModelId=:modelId and fdParentForm is null";
			Query query = session.createQuery(strHql);
			query.setString("modelId", modelId);
			// Hibernate's uniqueResult throws NonUniqueResultException if more than one row
			// matches, and returns null for none.
			Object hqlResult = query.uniqueResult();
			if (hqlResult != null) {
				result = (String) hqlResult;
			}
		}

		return result;
	}

}
