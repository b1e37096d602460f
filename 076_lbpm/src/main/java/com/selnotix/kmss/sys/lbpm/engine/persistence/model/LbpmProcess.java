/*
 * One running process instance, stored through BaseCoreInnerModel and handed to the engine as a
 * ProcessInstance. It holds name, status and model identifiers, creator and identity, timing and
 * efficiency figures, and lists of its nodes, work items, executions and time-limit logs, plus
 * links to parent and child instances. Some state is derived: setting the create time also fills
 * the year and month strings, and recalculateFields rebuilds fdHierarchyId from the parent's
 * stored value. fdDetail goes through the lazy-field hooks, and a transient map carries scratch
 * data for each object.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessLimitTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作流实例流程
 */
public class LbpmProcess extends BaseCoreInnerModel implements InterceptFieldEnabled , ProcessInstance{

	private static final long serialVersionUID = -3050405453612931036L;

	/**
	 * Load-type codes 0 to 3. fdLoadType is an Integer, so passing one of these shorts straight to
	 * setFdLoadType does not compile: Java will not widen a short and then box it to Integer, and
	 * the caller must cast to int.
	 */
	public static final short LOAD_FROM_XML = 0;

	public static final short LOAD_FROM_XML_ORG = 1;

	public static final short LOAD_FROM_TEMPLATE = 2;

	public static final short LOAD_FROM_TABLE = 3;

	public Class<?> getFormClass() {
		return null;
	}

	/**
	 * 流程实例名称
	 */
	private String fdName;

	/**
	 * 主文档主题
	 */
	private String docSubject;
	
	/**
	 * 主文档状态
	 */
	private String docStatus;

	/**
	 * 所使用的模板ID
	 */
	private String fdTemplateId;

	/**
	 * 流程实例状态
	 */
	private String fdStatus;

	/**
	 * 应用名称
	 */
	private String fdModelName;

	/**
	 * 应用ID
	 */
	private String fdModelId;

	/**
	 * 目前在使用的模板文档
	 */
	private String fdTemplateModelId;

	/**
	 * 应用KEY
	 */
	private String fdKey;

	/**
	 * Accessed only through readLazyField and writeLazyField under the key "fdDetail", so it may
	 * load apart from the other fields.
	 */
	private String fdDetail;

	// 创建者
	private SysOrgElement fdCreator = null;

	/**
	 * 创建时间
	 */
	private Date fdCreateTime;

	/**
	 * 流程实例创建的年份（yyyy）
	 */
	private String fdCreateYear;

	/**
	 * 流程实例创建的年份-月（yyyy-MM）
	 */
	private String fdCreateMonth;

	/**
	 * 流程实例上次处理时间
	 */
	private Date fdLastHandleTime;

	/** 流程加载方式 **/
	private Integer fdLoadType = null;

	/** 身份 **/
	private SysOrgElement fdIdentity = null;

	/** 流程实例层级ID，格式为x+fdId+x+fdId+...x */
	private String fdHierarchyId = null;

	/**
	 * 流程实例来源ID
	 */
	private String fdSourceId;

	public String getFdParentNodeFdId() {
		return fdParentNodeFdId;
	}

	public void setFdParentNodeFdId(String fdParentNodeFdId) {
		this.fdParentNodeFdId = fdParentNodeFdId;
	}

	public String getFdParentNodeId() {
		return fdParentNodeId;
	}

	public void setFdParentNodeId(String fdParentNodeId) {
		this.fdParentNodeId = fdParentNodeId;
	}

	/**
	 * Two plain strings about the parent node; nothing here keeps them in step with fdParent.
	 */
	private String fdParentNodeFdId;

	private String fdParentNodeId;

	/**
	 * 来源进程实例
	 */
	private LbpmProcess fdParent;

	/**
	 * 子流程状态
	 */
	private Integer fdSubStatus = 0;

	/**
	 * Turns a null into 0 and writes that 0 back into the field. After setFdSubStatus(null), the
	 * next read returns 0 and the field holds 0 from then on.
	 */
	public Integer getFdSubStatus() {
		if (fdSubStatus == null)
			fdSubStatus = 0;
		return fdSubStatus;
	}

	public void setFdSubStatus(Integer fdSubStatus) {
		this.fdSubStatus = fdSubStatus;
	}

	/**
	 * 子流程实例
	 */
	private List<LbpmProcess> fdChildren;

	/**
	 * Creates the list on first access and keeps it in the field, so items added to the returned
	 * list stay attached to this instance.
	 */
	public List<LbpmProcess> getFdChildren() {
		if (fdChildren == null) {
			fdChildren = new ArrayList<LbpmProcess>();
		}
		return fdChildren;
	}

	public void setFdChildren(List<LbpmProcess> children) {
		this.fdChildren = children;
	}

	public LbpmProcess getFdParent() {
		return fdParent;
	}

	public void setFdParent(LbpmProcess fdParent) {
		this.fdParent = fdParent;
	}

	/**
	 * 节点顺序集合
	 */
	private List<LbpmNode> fdNodes = new ArrayList<LbpmNode>();

	/**
	 * 待办记录
	 */
	private List<LbpmWorkitem> fdWorkitems = new ArrayList<LbpmWorkitem>();

	/**
	 * 执行者记录
	 */
	private List<LbpmExecution> fdExecutions = new ArrayList<LbpmExecution>();

	/**
	 * 定时器设置表
	 */
	private List<LbpmProcessLimitTimeOperationLog> lbpmProcessLimitTimeOperationLogs = new ArrayList<LbpmProcessLimitTimeOperationLog>();

	/**
	 * 定时器操作记录表
	 */
	private List<LbpmProcessOverTimeOperationLog> lbpmProcessOverTimeOperationLogs = new ArrayList<LbpmProcessOverTimeOperationLog>();
	
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdTemplateModelId() {
		return fdTemplateModelId;
	}

	public void setFdTemplateModelId(String fdTemplateModelId) {
		this.fdTemplateModelId = fdTemplateModelId;
	}

	@Override
    public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdkey) {
		this.fdKey = fdkey;
	}

	public String getFdDetail() {
		return (String) readLazyField("fdDetail", fdDetail);
	}

	public void setFdDetail(String fdDetail) {
		this.fdDetail = (String) writeLazyField("fdDetail", this.fdDetail,
				fdDetail);
	}

	@Override
    public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	/**
	 * A non-null date also fills fdCreateYear in yyyy form and fdCreateMonth in yyyy-MM form
	 * through DateUtil. A null date clears fdCreateTime but leaves the year and month strings as
	 * they were.
	 */
	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
		if (fdCreateTime != null) {
			this.fdCreateYear = DateUtil.convertDateToString(fdCreateTime,
					"yyyy");// 年
			this.fdCreateMonth = DateUtil.convertDateToString(fdCreateTime,
					"yyyy-MM");// 月
		}
	}

	public String getFdCreateYear() {
		return fdCreateYear;
	}

	public String getFdCreateMonth() {
		return fdCreateMonth;
	}

	/**
	 * Setting the year or month directly can leave them out of step with fdCreateTime; the next
	 * non-null setFdCreateTime overwrites both.
	 */
	public void setFdCreateYear(String fdCreateYear) {
		this.fdCreateYear = fdCreateYear;
	}

	public void setFdCreateMonth(String fdCreateMonth) {
		this.fdCreateMonth = fdCreateMonth;
	}

	public Date getFdLastHandleTime() {
		return fdLastHandleTime;
	}

	public void setFdLastHandleTime(Date fdLastHandleTime) {
		this.fdLastHandleTime = fdLastHandleTime;
	}

	@Override
	public SysOrgElement getFdIdentity() {
		return fdIdentity;
	}

	public void setFdIdentity(SysOrgElement fdIdentity) {
		this.fdIdentity = fdIdentity;
	}

	public Integer getFdLoadType() {
		return fdLoadType;
	}

	public void setFdLoadType(Integer fdLoadType) {
		this.fdLoadType = fdLoadType;
	}

	public List<LbpmNode> getFdNodes() {
		return fdNodes;
	}

	public void setFdNodes(List<LbpmNode> fdNodes) {
		this.fdNodes = fdNodes;
	}

	public List<LbpmWorkitem> getFdWorkitems() {
		return fdWorkitems;
	}

	public void setFdWorkitems(List<LbpmWorkitem> fdWorkitems) {
		this.fdWorkitems = fdWorkitems;
	}

	public List<LbpmExecution> getFdExecutions() {
		return fdExecutions;
	}

	public void setFdExecutions(List<LbpmExecution> fdExecutions) {
		this.fdExecutions = fdExecutions;
	}

	/**
	 * Always the constant "processInstance", whatever the instance's state.
	 */
	public String getFdActivityType() {
		return "processInstance";
	}

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	/**
	 * For a root instance with id a1 this gives "xa1x". For a child with id b2 whose parent holds
	 * "xa1x", it gives "xa1xb2x". It reads the parent's stored fdHierarchyId rather than
	 * recomputing it, so the parent must already be up to date. A null parent value becomes the
	 * text "null" at the front.
	 */
	private String getTreeHierarchyId() {
		if (getFdParent() == null) {
			return new StringBuilder("x").append(getFdId()).append("x")
					.toString();
		} else {
			return new StringBuilder(String.valueOf(getFdParent().getFdHierarchyId()))
					.append(getFdId()).append("x").toString();
		}
	}

	public String getFdSourceId() {
		return fdSourceId;
	}

	public void setFdSourceId(String fdSourceId) {
		this.fdSourceId = fdSourceId;
	}

	/**
	 * Runs the base recalculation first, then overwrites fdHierarchyId, so any value set through
	 * setFdHierarchyId is replaced here.
	 */
	@Override
    public void recalculateFields() {
		super.recalculateFields();
		setFdHierarchyId(getTreeHierarchyId());
	}

	/**
	 * 是否是异常状态
	 * 
	 * @return
	 */
	public boolean isError() {
		// True only when the status is exactly the string "21"; a null status gives false.
		return "21".equals(getFdStatus());
	}

	/**
	 * Transient, so Java serialization skips it and it comes back null; getTempData recreates it
	 * empty on the next call.
	 */
	private transient Map<String, Object> tempData = null;

	public final Map<String, Object> getTempData() {
		if (tempData == null) {
			tempData = new HashMap<String, Object>();
		}
		return tempData;
	}

	/**
	 * 通过节点ID找到流程节点
	 * 
	 * @param nodeId
	 * @return
	 */
	public LbpmNode getNodeByNodeId(String nodeId) {
		// Scans fdNodes in list order and returns the first node whose fact node id equals nodeId,
		// or null if none match. Every node reached before a match must have a non-null fact id,
		// or the equals call throws NullPointerException.
		for (LbpmNode lbpmNode : getFdNodes()) {
			if (lbpmNode.getFdFactNodeId().equals(nodeId)){
				return lbpmNode;
			}
		}
		return null;
	}

	/**
	 * 删除页面标记
	 */
	private Integer docDeleteFlag = 0;

	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	/**
	 * Constant "lbpm" for every instance.
	 */
	public String getMechanismName() {
		return "lbpm";
	}

	/**
	 * Both this and fdWorkTime default to -1 rather than null, while fdEfficiency stays null until
	 * set.
	 */
	private Long fdCostTime = -1L;

	public Long getFdCostTime() {
		return fdCostTime;
	}

	public void setFdCostTime(Long fdCostTime) {
		this.fdCostTime = fdCostTime;
	}

	/**
	 * 记录实际运行时长
	 */
	private Long fdWorkTime = -1L;
	/**
	 * 记录效率数据
	 */
	private Double fdEfficiency;

	public Long getFdWorkTime() {
		return fdWorkTime;
	}

	public void setFdWorkTime(Long fdWorkTime) {
		this.fdWorkTime = fdWorkTime;
	}

	public Double getFdEfficiency() {
		return fdEfficiency;
	}

	public void setFdEfficiency(Double fdEfficiency) {
		this.fdEfficiency = fdEfficiency;
	}

	public List<LbpmProcessLimitTimeOperationLog> getLbpmProcessLimitTimeOperationLogs() {
		return lbpmProcessLimitTimeOperationLogs;
	}

	/**
	 * Replaces the whole list reference; the same holds for the other list setters in this class.
	 */
	public void setLbpmProcessLimitTimeOperationLogs(
			List<LbpmProcessLimitTimeOperationLog> lbpmProcessLimitTimeOperationLogs) {
		this.lbpmProcessLimitTimeOperationLogs = lbpmProcessLimitTimeOperationLogs;
	}

	public List<LbpmProcessOverTimeOperationLog> getLbpmProcessOverTimeOperationLogs() {
		return lbpmProcessOverTimeOperationLogs;
	}

	public void setLbpmProcessOverTimeOperationLogs(
			List<LbpmProcessOverTimeOperationLog> lbpmProcessOverTimeOperationLogs) {
		this.lbpmProcessOverTimeOperationLogs = lbpmProcessOverTimeOperationLogs;
	}

	/**
	 * Null until set; nothing in this class derives it from fdStatus.
	 */
	private Date fdEndedTime;

	public Date getFdEndedTime() {
		return fdEndedTime;
	}

	public void setFdEndedTime(Date fdEndedTime) {
		this.fdEndedTime = fdEndedTime;
	}
}
