/*
 * Records one handler assignment on a task of a process. The record holds the handler and how that
 * handler came to the task, coded by the HANLDER_TYPE constants as preset, proxy, proxied or
 * handover. It also holds an index, an active flag, an authorization id and two permission
 * strings. Every field is a plain holder with a getter and setter, and the class adds no logic of
 * its own.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 流程执行转交业务模型
 *
 */

@SuppressWarnings({ "serial" })
public class LbpmExpecterLog extends BaseModel {

	private static final long serialVersionUID = 5804589639269358720L;
	// The codes are strings, not ints, so compare fdHandlerType with equals against these
	// constants.
	public final static String HANLDER_TYPE_EXPECTER = "1";//预设置
	public final static String HANLDER_TYPE_BYACCR = "2";//代理
	public final static String HANLDER_TYPE_BYPROXY = "3";//被代理
	public final static String HANLDER_TYPE_HANDOVER = "4";//转交

	/** 处理类型 */
	private String fdHandlerType;

	/** 流程实例ID */
	private String fdProcessId;

	/** 任务实例ID */
	private String fdTaskId;

	/** 任务类型 */
	private String fdTaskType;

	private String fdFactId;

	// fdIndex and fdIsActive are boxed, so both stay null until set, and unboxing them unchecked
	// throws NullPointerException.
	private Integer fdIndex;

	private Boolean fdIsActive;

	private SysOrgElement fdHandler;//转交人或代办人

	/**
	 * 权限ID
	 */
	private String fdAuthId;

	// Both permission flags are kept as strings, and the code here does not fix which text means
	// true.
	private String  canFastReview;
    private String  canAssignPass;

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	public String getFdHandlerType() {
		return fdHandlerType;
	}

	public void setFdHandlerType(String fdHandlerType) {
		this.fdHandlerType = fdHandlerType;
	}

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public String getFdTaskType() {
		return fdTaskType;
	}

	public void setFdTaskType(String fdTaskType) {
		this.fdTaskType = fdTaskType;
	}

	public String getFdFactId() {
		return fdFactId;
	}

	public void setFdFactId(String fdFactId) {
		this.fdFactId = fdFactId;
	}

	public Integer getFdIndex() {
		return fdIndex;
	}

	public void setFdIndex(Integer fdIndex) {
		this.fdIndex = fdIndex;
	}

	public Boolean getFdIsActive() {
		return fdIsActive;
	}

	public void setFdIsActive(Boolean fdIsActive) {
		this.fdIsActive = fdIsActive;
	}

	public SysOrgElement getFdHandler() {
		return fdHandler;
	}

	public void setFdHandler(SysOrgElement fdHandler) {
		this.fdHandler = fdHandler;
	}

	public String getFdAuthId() {
		return fdAuthId;
	}

	public void setFdAuthId(String fdAuthId) {
		this.fdAuthId = fdAuthId;
	}

    public String getCanFastReview() {
		return canFastReview;
	}

	public void setCanFastReview(String canFastReview) {
		this.canFastReview = canFastReview;
	}

	public String getCanAssignPass() {
		return canAssignPass;
	}

	public void setCanAssignPass(String canAssignPass) {
		this.canAssignPass = canAssignPass;
	}
}
