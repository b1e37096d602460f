/*
 * Form for SysTagMain, the link between a business document and its tags, carrying subject, source
 * app, URL, creator, times, status and tag names or IDs. reset restores defaults before the parent
 * reset. getToModelPropertyMap adds a converter that turns the semicolon-separated tag names into
 * a relation list on the model.
 */
package com.selnotix.kmss.sys.tag.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_NamesToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 标签和业务关系
 */
public class SysTagMainForm extends BaseCoreInnerForm {

	/**
	 * Has a getter but no setter and starts as null.
	 */
	protected List sysTagMainRelationList = null;

	public List getSysTagMainRelationList() {
		return sysTagMainRelationList;
	}

	/**
	 * 所属平台
	 */
	private String fdAppName = "local";

	/**
	 * 链接URL
	 */
	private String fdUrl = "";

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	/**
	 * Defaults to "local", and reset puts that value back.
	 */
	public String getFdAppName() {
		return fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	/**
	 * 标题
	 */
	private String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * Neither fdTagIds nor fdQueryCondition is touched by reset, so both keep their values.
	 */
	private String fdTagIds = "";

	public String getFdTagIds() {
		return fdTagIds;
	}

	public void setFdTagIds(String fdTagIds) {
		this.fdTagIds = fdTagIds;
	}

	/**
	 * 关键字
	 */
	private String fdTagNames = "";

	public String getFdTagNames() {
		return fdTagNames;
	}

	public void setFdTagNames(String fdTagNames) {
		this.fdTagNames = fdTagNames;
	}

	/**
	 * 创建人
	 */
	private String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * 创建时间
	 */
	private String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 更新时间
	 */
	private String docAlterTime = null;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 文档状态
	 */
	private String docStatus = null;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	/**
	 * 查询条件
	 */
	private String fdQueryCondition = null;

	public String getFdQueryCondition() {
		return fdQueryCondition;
	}

	public void setFdQueryCondition(String fdQueryCondition) {
		this.fdQueryCondition = fdQueryCondition;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.docSubject = null;
		// Tag names reset to an empty string rather than null, matching the field's initial value.
		this.fdTagNames = "";
		this.docCreatorId = null;
		this.docCreateTime = null;
		this.docAlterTime = null;
		this.docStatus = null;
		this.fdAppName = "local";
		this.fdUrl = "";
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysTagMain.class;
	}

	/**
	 * Created on the first call and then shared by all instances through the static field.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the parent's mappings so the fdTagNames entry is added on top of them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdTagNames is split on ";" and converted into SysTagMainRelation elements of the
			// model's sysTagMainRelationList, with fdMainTag and fdTagName passed to the converter
			// as the property names.
			toModelPropertyMap.put("fdTagNames",
					new FormConvertor_NamesToModelList(
							"sysTagMainRelationList", "fdMainTag",
							SysTagMain.class, "fdTagName",
							SysTagMainRelation.class).setSplitStr(";"));
		}
		return toModelPropertyMap;
	}
}
