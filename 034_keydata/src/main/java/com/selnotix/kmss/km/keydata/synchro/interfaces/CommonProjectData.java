/*
 * Carries one project record through key data synchronisation, adding plan and actual dates, day
 * counts, a status text and an executing department to the shared CommonKeydata fields. The
 * constructor fixes the type to the project constant of KeydataType. Every other field is set and
 * read as given through its accessor pair.
 */
package com.selnotix.kmss.km.keydata.synchro.interfaces;

import com.selnotix.kmss.km.keydata.base.common.KeydataType;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 项目主数据接口对象
 */
public class CommonProjectData extends CommonKeydata {

	protected Date fdPlanStart;

	protected Date fdPlanEnd;

	protected Date fdInfactStart;

	protected Date fdInfactEnd;

	/**
	 * Day counts are boxed Longs that stay null until set, and nothing here derives them from the
	 * start and end dates.
	 */
	protected Long fdPlanDays;

	protected Long fdInfactDays;

	protected String fdStatus;

	// 执行部门
	protected SysOrgElement fdExecutiveDept;

	public CommonProjectData(String modelName, String modelId, String fdName,
			String fdCode) {
		super(modelName, modelId, fdName, fdCode);

		super.setFdType(KeydataType.project.toString());
	}

	public Date getFdPlanStart() {
		return fdPlanStart;
	}

	/**
	 * The setter keeps the passed Date object itself, so later changes to that object show through
	 * the getter.
	 */
	public void setFdPlanStart(Date fdPlanStart) {
		this.fdPlanStart = fdPlanStart;
	}

	public Date getFdPlanEnd() {
		return fdPlanEnd;
	}

	public void setFdPlanEnd(Date fdPlanEnd) {
		this.fdPlanEnd = fdPlanEnd;
	}

	public Date getFdInfactStart() {
		return fdInfactStart;
	}

	public void setFdInfactStart(Date fdInfactStart) {
		this.fdInfactStart = fdInfactStart;
	}

	public Date getFdInfactEnd() {
		return fdInfactEnd;
	}

	public void setFdInfactEnd(Date fdInfactEnd) {
		this.fdInfactEnd = fdInfactEnd;
	}

	public Long getFdPlanDays() {
		return fdPlanDays;
	}

	public void setFdPlanDays(Long fdPlanDays) {
		this.fdPlanDays = fdPlanDays;
	}

	public Long getFdInfactDays() {
		return fdInfactDays;
	}

	public void setFdInfactDays(Long fdInfactDays) {
		this.fdInfactDays = fdInfactDays;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public SysOrgElement getFdExecutiveDept() {
		return fdExecutiveDept;
	}

	public void setFdExecutiveDept(SysOrgElement fdExecutiveDept) {
		this.fdExecutiveDept = fdExecutiveDept;
	}

}
