/*
 * Ties one business document to its tags. Alongside the inherited fields, it keeps the document's
 * subject, link, status, creator and times, plus the platform name, which defaults to "local". The
 * tag names themselves live in a list of relation records. The tag ids and the query condition are
 * marked in the file as submitted by the page and not saved. Form conversion copies the parent's
 * mappings, sends the creator's id to docCreatorId and folds the relation list into the single
 * form field fdTagNames, built from each relation's fdTagName.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;

import java.util.Date;
import java.util.List;

/**
 * 标签和业务文档的关系：一篇文档（fdModelName/fdModelId/fdKey）对应一条记录，标签名放在关系列表中
 */
public class SysTagMain extends BaseCoreInnerModel {

	/**
	 * Starts as null, unlike the lists of the other models, so a caller must set a list before
	 * adding relations to it.
	 */
	protected List<SysTagMainRelation> sysTagMainRelationList = null;

	public List<SysTagMainRelation> getSysTagMainRelationList() {
		return sysTagMainRelationList;
	}

	public void setSysTagMainRelationList(List<SysTagMainRelation> sysTagMainRelationList) {
		this.sysTagMainRelationList = sysTagMainRelationList;
	}

	// 所属平台
	protected String fdAppName = "local";

	public String getFdAppName() {
		return fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	// 文档链接
	protected String fdUrl;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	// 文档标题
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	// 标签ID，以分号分隔（页面提交，不保存）
	protected String fdTagIds = "";

	/**
	 * Never returns null: a null field reads as "", so callers can split the ids without a null
	 * check.
	 */
	public String getFdTagIds() {
		return fdTagIds == null ? "" : fdTagIds;
	}

	public void setFdTagIds(String fdTagIds) {
		this.fdTagIds = fdTagIds;
	}

	protected SysOrgElement docCreator;

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected Date docAlterTime;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	// 文档状态
	protected String docStatus;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	// 查询条件（页面提交，不保存）
	protected String fdQueryCondition;

	public String getFdQueryCondition() {
		return fdQueryCondition;
	}

	public void setFdQueryCondition(String fdQueryCondition) {
		this.fdQueryCondition = fdQueryCondition;
	}

	@Override
	public Class getFormClass() {
		return SysTagMainForm.class;
	}

	/**
	 * Shared by every instance and built on the first call, then reused.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			// The whole relation list becomes one form value named fdTagNames, taken from the
			// fdTagName of each relation in list order.
			toFormPropertyMap.put("sysTagMainRelationList",
					new ModelConvertor_ModelListToString("fdTagNames", "fdTagName"));
		}
		return toFormPropertyMap;
	}
}
