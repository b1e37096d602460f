/*
 * Holds one record of an overdue-handling action on a process node. It mirrors the time-limit log
 * and adds an operation type, a day-count judgement, a processed flag and the time the handling
 * ran. The timeout is configured as separate day, hour and minute values. It owns a list of
 * LbpmProcessOverTimeOperatorLog entries, each pointing back through fdProcessOperatingLog. The
 * setters on either side set only their own field, so callers must link both directions
 * themselves.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 逾期则处理主表
 */
public class LbpmProcessOverTimeOperationLog extends BaseModel {

	/**
	 * Fixed serialization version; keep it unchanged as long as previously serialized instances
	 * must stay readable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 所属流程
	 */
	private LbpmProcess fdProcess;

	/**
	 * 操作类型
	 */
	private Integer operatingType;
	/**
	 * 节点ID
	 */
	private String fdNodeId;

	/**
	 * 实际节点ID
	 */
	private String fdFactNodeId;
	/**
	 * 实际节点名称
	 */
	private String fdFactNodeName;
	/**
	 * 计算规则
	 */
	private Integer dayOfPassRuleType;
	/**
	 * 天数判断
	 */
	private Integer dayOfPassType;
	/**
	 * 是否已处理
	 */
	private Integer isProcess;
	/**
	 * 处理时间
	 */
	private Date timeoutExcuTime;

	/**
	 * 设置时： 日
	 */
	private Integer timeoutSetDay;
	/**
	 * 设置时： 时
	 */
	private Integer timeoutSetHour;
	/**
	 * 设置时： 分
	 */
	private Integer timeoutSetMinu;

	/**
	 * 模板ID
	 */
	private String fdTemplateModelId;

	/**
	 * 文档创建时间
	 */
	private Date docCreateTime;

	/**
	 * 逾期则处理 操作人记录
	 */
	private List<LbpmProcessOverTimeOperatorLog> lbpmProcessOverTimeOperatorLogs = new ArrayList<>();

	/**
	 * 文档创建人
	 */
	private SysOrgElement docCreator;

	public LbpmProcess getFdProcess() {
		return fdProcess;
	}

	public void setFdProcess(LbpmProcess fdProcess) {
		this.fdProcess = fdProcess;
	}

	public Integer getOperatingType() {
		return operatingType;
	}

	/**
	 * The operation type is a numeric code kept as given; this class enforces no set of allowed
	 * values.
	 */
	public void setOperatingType(Integer operatingType) {
		this.operatingType = operatingType;
	}

	public String getFdNodeId() {
		return fdNodeId;
	}

	public void setFdNodeId(String fdNodeId) {
		this.fdNodeId = fdNodeId;
	}

	public String getFdFactNodeId() {
		return fdFactNodeId;
	}

	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}

	public String getFdFactNodeName() {
		return fdFactNodeName;
	}

	public void setFdFactNodeName(String fdFactNodeName) {
		this.fdFactNodeName = fdFactNodeName;
	}

	public Integer getDayOfPassRuleType() {
		return dayOfPassRuleType;
	}

	public void setDayOfPassRuleType(Integer dayOfPassRuleType) {
		this.dayOfPassRuleType = dayOfPassRuleType;
	}

	public Integer getDayOfPassType() {
		return dayOfPassType;
	}

	public void setDayOfPassType(Integer dayOfPassType) {
		// Stored separately from dayOfPassRuleType; nothing here relates the two codes or
		// validates either one.
		this.dayOfPassType = dayOfPassType;
	}

	public Integer getIsProcess() {
		return isProcess;
	}

	/**
	 * The processed state is an Integer rather than a boolean, so it can also be null; the meaning
	 * of each code is not defined in this class.
	 */
	public void setIsProcess(Integer isProcess) {
		this.isProcess = isProcess;
	}

	public Date getTimeoutExcuTime() {
		return timeoutExcuTime;
	}

	public void setTimeoutExcuTime(Date timeoutExcuTime) {
		// Stored as given; nothing here requires isProcess to be set when this time is set, or the
		// reverse.
		this.timeoutExcuTime = timeoutExcuTime;
	}

	public Integer getTimeoutSetDay() {
		return timeoutSetDay;
	}

	/**
	 * Day, hour and minute are separate nullable Integers; this class neither combines them nor
	 * checks their ranges.
	 */
	public void setTimeoutSetDay(Integer timeoutSetDay) {
		this.timeoutSetDay = timeoutSetDay;
	}

	public Integer getTimeoutSetHour() {
		return timeoutSetHour;
	}

	public void setTimeoutSetHour(Integer timeoutSetHour) {
		this.timeoutSetHour = timeoutSetHour;
	}

	public Integer getTimeoutSetMinu() {
		return timeoutSetMinu;
	}

	public void setTimeoutSetMinu(Integer timeoutSetMinu) {
		this.timeoutSetMinu = timeoutSetMinu;
	}

	public String getFdTemplateModelId() {
		return fdTemplateModelId;
	}

	public void setFdTemplateModelId(String fdTemplateModelId) {
		this.fdTemplateModelId = fdTemplateModelId;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	@Override
	public Class getFormClass() {
		// Returns null because this model has no form class.
		return null;
	}

	/**
	 * 逾期则处理 操作人记录
	 *
	 * @return
	 */
	public List<LbpmProcessOverTimeOperatorLog> getLbpmProcessOverTimeOperatorLogs() {
		// Returns the live list, not a copy. It starts as an empty ArrayList and is null only if
		// the setter was passed null.
		return lbpmProcessOverTimeOperatorLogs;
	}

	/**
	 * 逾期则处理 操作人记录
	 *
	 * @param lbpmProcessOverTimeOperatorLogs
	 */
	public void setLbpmProcessOverTimeOperatorLogs(
			List<LbpmProcessOverTimeOperatorLog> lbpmProcessOverTimeOperatorLogs) {
		// Replaces the list reference without copying, so the caller's list and this record share
		// the same object from then on.
		this.lbpmProcessOverTimeOperatorLogs = lbpmProcessOverTimeOperatorLogs;
	}
}
