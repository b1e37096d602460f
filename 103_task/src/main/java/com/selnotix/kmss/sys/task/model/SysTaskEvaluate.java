/*
 * Holds one evaluation of a task: the task, the chosen approval grade, the text, the evaluator and
 * the time. getFormClass names SysTaskEvaluateForm as the form side. getToFormPropertyMap tells
 * the conversion which model paths fill which form fields; it is built on the first call and then
 * shared by every instance through the static field.
 */
package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.forms.SysTaskEvaluateForm;

import java.util.Date;

/**
 * 任务考评：对一个任务的考评等级与内容。
 */
public class SysTaskEvaluate extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 所考评的任务
	 */
	private SysTaskMain sysTaskMain;

	/**
	 * 考评等级
	 */
	private SysTaskApprove sysTaskApprove;

	/**
	 * 考评内容
	 */
	private String docContent;

	/**
	 * 考评人
	 */
	private SysOrgElement docCreator;

	/**
	 * 考评时间
	 */
	private Date docCreateTime;

	public SysTaskMain getSysTaskMain() {
		return sysTaskMain;
	}

	public void setSysTaskMain(SysTaskMain sysTaskMain) {
		this.sysTaskMain = sysTaskMain;
	}

	public SysTaskApprove getSysTaskApprove() {
		return sysTaskApprove;
	}

	public void setSysTaskApprove(SysTaskApprove sysTaskApprove) {
		this.sysTaskApprove = sysTaskApprove;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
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
		return SysTaskEvaluateForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries come first, then the fields of the linked task, grade and
			// evaluator are added.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each key is a path into the model and each value is a form field. For example, the
			// evaluator's fdName becomes docCreatorName and the task's docSubject becomes
			// fdTaskName.
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// The creation time goes through a converter set to the datetime type instead of being
			// mapped to a field name.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			// The grade is sent as its id and its fdApprove text, so the form can show the chosen
			// grade without loading it again.
			toFormPropertyMap.put("sysTaskApprove.fdId", "fdApproveId");
			toFormPropertyMap.put("sysTaskApprove.fdApprove", "fdApproveName");
			toFormPropertyMap.put("sysTaskMain.fdId", "fdTaskId");
			toFormPropertyMap.put("sysTaskMain.docSubject", "fdTaskName");
		}
		return toFormPropertyMap;
	}
}
