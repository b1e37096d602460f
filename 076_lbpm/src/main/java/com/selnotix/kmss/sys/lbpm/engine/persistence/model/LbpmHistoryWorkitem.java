/*
 * Persistent record of one work item in a process's history: who was expected to handle it, the
 * handler and the actual executor, when it arrived and finished, its status, view and timing
 * figures, and notification settings. It also links to its LbpmProcess, its LbpmHistoryNode and a
 * parent work item. It holds state only: each getter returns its field as stored and each setter
 * replaces it, with no checks and no derived values.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

public class LbpmHistoryWorkitem extends BaseModel {

	private static final long serialVersionUID = -3050405453612931036L;

	/**
	 * Returns null, so no form class is bound to this model.
	 */
	public Class<?> getFormClass() {
		return null;
	}

	/** 预计执行者 */
	protected SysOrgElement fdExpecter;

	public LbpmHistoryWorkitem() {
		super();
	}

	/** 任务到达时间 */
	protected Date fdStartDate;

	/** 任务完成时间 */
	protected Date fdFinishDate;

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public Date getFdFinishDate() {
		return fdFinishDate;
	}

	public void setFdFinishDate(Date fdFinishDate) {
		this.fdFinishDate = fdFinishDate;
	}

	/** 处理者 */
	protected SysOrgElement fdHandler = null;

	public SysOrgElement getFdHandler() {
		return fdHandler;
	}

	public void setFdHandler(SysOrgElement fdHandler) {
		this.fdHandler = fdHandler;
	}

	/** 处理完成后是否通知 */
	private Boolean fdNotifyOnFinish;

	public Boolean getFdNotifyOnFinish() {
		return fdNotifyOnFinish;
	}

	public void setFdNotifyOnFinish(Boolean fdNotifyOnFinish) {
		this.fdNotifyOnFinish = fdNotifyOnFinish;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/** 处理完成后通知类型 */
	private String fdNotifyType;

	/** 所属流程（来自Process） */
	protected LbpmProcess fdProcess;

	public LbpmProcess getFdProcess() {
		return fdProcess;
	}

	public void setFdProcess(LbpmProcess fdProcess) {
		this.fdProcess = fdProcess;
	}

	/** 状态 */
	protected String fdStatus;

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * Starts as false rather than null, so a new record reads false until set; the setter still
	 * accepts null.
	 */
	protected Boolean fdIsDisInList = false;

	public Boolean getFdIsDisInList() {
		return fdIsDisInList;
	}

	public void setFdIsDisInList(Boolean fdIsDisInList) {
		this.fdIsDisInList = fdIsDisInList;
	}

	public SysOrgElement getFdExpecter() {
		return fdExpecter;
	}

	public void setFdExpecter(SysOrgElement fdExpecter) {
		this.fdExpecter = fdExpecter;
	}
	
	private String fdActivityType;

	public String getFdActivityType() {
		return fdActivityType;
	}

	public void setFdActivityType(String fdActivityType) {
		this.fdActivityType = fdActivityType;
	}

	/** 实际执行者 */
	protected SysOrgElement fdAccer;

	public SysOrgElement getFdAccer() {
		return fdAccer;
	}

	public void setFdAccer(SysOrgElement fdAccer) {
		this.fdAccer = fdAccer;
	}

	/** 实际执行者类型 */
	protected String fdAccerType;

	public String getFdAccerType() {
		return fdAccerType;
	}

	public void setFdAccerType(String fdAccerType) {
		this.fdAccerType = fdAccerType;
	}

	/**
	 * The setter below carries this field's description.
	 */
	protected LbpmHistoryNode fdNode;

	public LbpmHistoryNode getFdNode() {
		return fdNode;
	}

	/** 所属节点 */
	public void setFdNode(LbpmHistoryNode fdNode) {
		this.fdNode = fdNode;
	}

	/**
	 * Points to another record of this same type, so history work items can be linked parent to
	 * child.
	 */
	protected LbpmHistoryWorkitem fdParent;

	public LbpmHistoryWorkitem getFdParent() {
		return fdParent;
	}

	public void setFdParent(LbpmHistoryWorkitem fdParent) {
		this.fdParent = fdParent;
	}

	/**
	 * Kept as one opaque string; nothing in this class parses it.
	 */
	private String fdParameter;

	public String getFdParameter() {
		return fdParameter;
	}

	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}

	/**
	 * Starts as null, unlike fdWorkTime below, which starts at -1.
	 */
	private Long fdCostTime;
	public Long getFdCostTime() {
		return fdCostTime;
	}

	public void setFdCostTime(Long fdCostTime) {
		this.fdCostTime = fdCostTime;
	}

	/**
	 * Null until set, so a reader sees null, true or false.
	 */
	private Boolean fdIsLook;
	public Boolean getFdIsLook(){
		return fdIsLook;
	}
	public void setFdIsLook(Boolean fdIsLook) {
		this.fdIsLook = fdIsLook;
	}

	/**
	 * Null until set; nothing here ties it to fdIsLook.
	 */
	private Date fdViewDate;
	public Date getFdViewDate() {
		return fdViewDate;
	}

	public void setFdViewDate(Date fdViewDate) {
		this.fdViewDate = fdViewDate;
	}

	/**
	 * Defaults to -1 rather than null, so a record whose work time was never set reads -1 and
	 * cannot be told apart from one explicitly set to -1.
	 */
	private Long fdWorkTime = -1L;

	public Long getFdWorkTime() {
		return fdWorkTime;
	}

	public void setFdWorkTime(Long fdWorkTime) {
		this.fdWorkTime = fdWorkTime;
	}
}
