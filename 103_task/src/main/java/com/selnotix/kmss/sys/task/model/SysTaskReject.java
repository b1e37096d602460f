/*
 * Records that a task was sent back: which task, why, the appointer involved, who returned it and
 * when. It pairs with SysTaskRejectForm through getFormClass, and getToFormPropertyMap lists how
 * its own fields and those of the linked objects reach that form. The map is made on the first
 * call and reused by all instances.
 */
package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.forms.SysTaskRejectForm;

import java.util.Date;

/**
 * 任务退回：退回人、退回原因与被指派的人。
 */
public class SysTaskReject extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 被退回的任务
	 */
	private SysTaskMain sysTaskMain;

	/**
	 * 退回原因
	 */
	private String fdReason;

	/**
	 * 任务的指派人
	 */
	private SysOrgElement fdAppoint;

	/**
	 * 退回人
	 */
	private SysOrgElement docCreator;

	/**
	 * 退回时间
	 */
	private Date docCreateTime;

	public SysTaskMain getSysTaskMain() {
		return sysTaskMain;
	}

	public void setSysTaskMain(SysTaskMain sysTaskMain) {
		this.sysTaskMain = sysTaskMain;
	}

	public String getFdReason() {
		return fdReason;
	}

	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	public SysOrgElement getFdAppoint() {
		return fdAppoint;
	}

	public void setFdAppoint(SysOrgElement fdAppoint) {
		this.fdAppoint = fdAppoint;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public Class getFormClass() {
		return SysTaskRejectForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Starts from the parent's entries, then adds the paths of the linked creator,
			// appointer and task.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// The return time is formatted by a converter of datetime type rather than copied to a
			// named field.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			// The appointer reaches the form as an id and a name, fdAppointId and fdAppointName,
			// in the same way the task reaches it as fdTaskId and fdTaskName.
			toFormPropertyMap.put("fdAppoint.fdId", "fdAppointId");
			toFormPropertyMap.put("fdAppoint.fdName", "fdAppointName");
			toFormPropertyMap.put("sysTaskMain.fdId", "fdTaskId");
			toFormPropertyMap.put("sysTaskMain.docSubject", "fdTaskName");
		}
		return toFormPropertyMap;
	}
}
