/*
 * Persistent model of an online help document. It holds the subject, an attachment id, the create
 * and publish times, the creator, the status, the module name and path, and a list of catalog
 * entries. Its conversion to SysHelpMainForm uses a property map that is built once into a static
 * field. In that map both dates convert as date-time text, the creator is flattened to an id and a
 * name, and the catalog list is converted entry by entry. The attachment forms come from
 * MainCommonModel.
 */
package com.selnotix.kmss.sys.help.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.help.forms.SysHelpMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 在线帮助主文档：标题、所属模块、状态（"30" 为发布）、发布生成的 HTML 附件和目录列表
 */
public class SysHelpMain extends MainCommonModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances and null until the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	private String docSubject;

	private String fdAttId;

	private Date docCreateTime;

	private Date docPublishTime;

	private SysOrgPerson docCreator;

	private String docStatus;

	private String fdModuleName;

	private String fdModulePath;

	/**
	 * Starts as an empty list, so the getter returns null only after setSysHelpCatelogList(null).
	 */
	private List<SysHelpCatelog> sysHelpCatelogList = new ArrayList<SysHelpCatelog>();

	/**
	 * Overrides the parent's null, so this model does map to a form.
	 */
	@Override
	public Class<SysHelpMainForm> getFormClass() {
		return SysHelpMainForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries go in first, and the puts below add to them or replace them by
			// key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Both dates are converted with the "datetime" type, so the form text carries the time
			// of day as well as the date.
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("datetime"));
			toFormPropertyMap.put("docPublishTime",
					new ModelConvertor_Common("docPublishTime")
							.setDateTimeType("datetime"));
			// Nested model properties on the left feed flat form properties on the right: creator
			// id to docCreatorId and creator name to docCreatorName.
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// Each catalog entry is converted as a model of its own, giving the form a list of
			// catalog forms.
			toFormPropertyMap.put("sysHelpCatelogList",
					new ModelConvertor_ModelListToFormList("sysHelpCatelogList"));
		}
		return toFormPropertyMap;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdAttId() {
		return fdAttId;
	}

	public void setFdAttId(String fdAttId) {
		this.fdAttId = fdAttId;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	public String getFdModulePath() {
		return fdModulePath;
	}

	public void setFdModulePath(String fdModulePath) {
		this.fdModulePath = fdModulePath;
	}

	public List<SysHelpCatelog> getSysHelpCatelogList() {
		return sysHelpCatelogList;
	}

	/**
	 * Replaces the list reference, so the empty list created with the object is dropped.
	 */
	public void setSysHelpCatelogList(List<SysHelpCatelog> sysHelpCatelogList) {
		this.sysHelpCatelogList = sysHelpCatelogList;
	}
}
