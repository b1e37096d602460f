/*
 * Carries a task analysis as a web form: its subject, what is analysed and how, whether children
 * and child tasks are included, the date settings and range, the bound organization elements, and
 * the creator and creation time. Every field is kept as the submitted string. reset clears them
 * all and then lets the parent clear its own. When the form is converted to SysTaskAnalyze, fields
 * are copied by the parent's rules except for three cases: docCreateTime is not converted,
 * fdBoundIds becomes a list of SysOrgElement in fdAnalyzeObjBoundList, and the two dates go
 * through FormConverter_Long2Date.
 */
package com.selnotix.kmss.sys.task.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.sys.task.converter.FormConverter_Long2Date;
import com.selnotix.kmss.sys.task.model.SysTaskAnalyze;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 任务分析表单：分析名称、对象、方式与时间范围。
 */
public class SysTaskAnalyzeForm extends BaseAuthForm {

	private String docSubject;

	private String fdAnalyzeObjType;

	private String fdAnalyzeType;

	private String fdIsincludechild;

	private String fdIsincludechildTask;

	private String fdDateType;

	private String fdDateQueryType;

	private String fdStartDate;

	private String fdEndDate;

	/**
	 * Ids of the bound organization elements, turned into the model's element list on conversion;
	 * fdBoundNames holds the matching names for the page.
	 */
	private String fdBoundIds;

	private String fdBoundNames;

	private String docCreatorId;

	private String docCreatorName;

	/**
	 * Kept only for display, since conversion to the model leaves it out.
	 */
	private String docCreateTime;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdAnalyzeObjType() {
		return fdAnalyzeObjType;
	}

	public void setFdAnalyzeObjType(String fdAnalyzeObjType) {
		this.fdAnalyzeObjType = fdAnalyzeObjType;
	}

	public String getFdAnalyzeType() {
		return fdAnalyzeType;
	}

	public void setFdAnalyzeType(String fdAnalyzeType) {
		this.fdAnalyzeType = fdAnalyzeType;
	}

	public String getFdIsincludechild() {
		return fdIsincludechild;
	}

	public void setFdIsincludechild(String fdIsincludechild) {
		this.fdIsincludechild = fdIsincludechild;
	}

	public String getFdIsincludechildTask() {
		return fdIsincludechildTask;
	}

	public void setFdIsincludechildTask(String fdIsincludechildTask) {
		this.fdIsincludechildTask = fdIsincludechildTask;
	}

	public String getFdDateType() {
		return fdDateType;
	}

	public void setFdDateType(String fdDateType) {
		this.fdDateType = fdDateType;
	}

	public String getFdDateQueryType() {
		return fdDateQueryType;
	}

	public void setFdDateQueryType(String fdDateQueryType) {
		this.fdDateQueryType = fdDateQueryType;
	}

	public String getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(String fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public String getFdEndDate() {
		return fdEndDate;
	}

	public void setFdEndDate(String fdEndDate) {
		this.fdEndDate = fdEndDate;
	}

	public String getFdBoundIds() {
		return fdBoundIds;
	}

	public void setFdBoundIds(String fdBoundIds) {
		this.fdBoundIds = fdBoundIds;
	}

	public String getFdBoundNames() {
		return fdBoundNames;
	}

	public void setFdBoundNames(String fdBoundNames) {
		this.fdBoundNames = fdBoundNames;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field is cleared, so a form reused for a new request keeps nothing from the last
		// one; a field added to this form must also be cleared here.
		docSubject = null;
		fdAnalyzeObjType = null;
		fdAnalyzeType = null;
		fdIsincludechild = null;
		fdIsincludechildTask = null;
		fdDateType = null;
		fdDateQueryType = null;
		fdStartDate = null;
		fdEndDate = null;
		fdBoundIds = null;
		fdBoundNames = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		// The parent's reset runs last and clears the fields it owns.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysTaskAnalyze.class;
	}

	/**
	 * Shared by every form instance and built on the first call, then reused.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's mappings are copied first, so the entries put below replace any mapping
			// it had for the same property.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// A submitted creation time is never written back, so it cannot change the saved one.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// The id string becomes a list of SysOrgElement set on the model's
			// fdAnalyzeObjBoundList.
			toModelPropertyMap.put("fdBoundIds",
					new FormConvertor_IDsToModelList("fdAnalyzeObjBoundList", SysOrgElement.class));
			// The start date, and the end date below, are set on the model through
			// FormConverter_Long2Date instead of plain copying.
			toModelPropertyMap.put("fdStartDate",
					new FormConverter_Long2Date("fdStartDate"));
			toModelPropertyMap.put("fdEndDate",
					new FormConverter_Long2Date("fdEndDate"));
		}
		return toModelPropertyMap;
	}
}
