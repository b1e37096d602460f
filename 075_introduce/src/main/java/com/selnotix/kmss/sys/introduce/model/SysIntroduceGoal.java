/*
 * Holds one target of an introduction record. It links a SysIntroduceMain to the organization
 * element it is aimed at, carries an owerAdd flag, and assigns its own id lazily.
 */
package com.selnotix.kmss.sys.introduce.model;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.IDGenerator;

import java.io.Serializable;

/**
 * 推荐目标
 */
public class SysIntroduceGoal implements Serializable {
	/**
	 * 版本编号
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 缺省构造函数
	 */
	public SysIntroduceGoal() {
	}

	private SysIntroduceMain sysIntroduceMain;
	
	private SysOrgElement sysOrgElement;
	
	/**
	 * Starts as FALSE, so an unset flag reads as false rather than null.
	 */
	private Boolean owerAdd=Boolean.FALSE;
	
	/**
	 * 对应的推荐对象
	 * @return
	 */
	public SysIntroduceMain getSysIntroduceMain() {
		return sysIntroduceMain;
	}

	public void setSysIntroduceMain(SysIntroduceMain sysIntroduceMain) {
		this.sysIntroduceMain = sysIntroduceMain;
	}

	public SysOrgElement getSysOrgElement() {
		return sysOrgElement;
	}

	public void setSysOrgElement(SysOrgElement sysOrgElement) {
		this.sysOrgElement = sysOrgElement;
	}
	
	public Boolean getOwerAdd() {
		return owerAdd;
	}

	public void setOwerAdd(Boolean owerAdd) {
		this.owerAdd = owerAdd;
	}

	private String fdId;
	
	public String getFdId() {
		// The first call with no id generates and stores one, so later calls return the same
		// value; setFdId can still replace it, including with null, which makes the next get
		// generate a new id.
		if (fdId == null)
			fdId = IDGenerator.generateID();
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

}
