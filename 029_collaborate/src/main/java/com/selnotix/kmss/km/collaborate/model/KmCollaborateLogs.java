/*
 * Model for one log entry on a collaboration document: when it happened, from which IP address,
 * what operation was done, by whom and on which document. getFormClass and getToFormPropertyMap
 * tell the framework converter how to copy it into KmCollaborateLogsForm. The author and document
 * references are flattened into id and name fields.
 */
package com.selnotix.kmss.km.collaborate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.collaborate.forms.KmCollaborateLogsForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 协同流转Model
 */
public class KmCollaborateLogs extends BaseModel {

	protected Date docCreateTime;

	public Date getDocCreateTime() {

		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String fdIpAddress;

	public String getFdIpAddress() {
		return fdIpAddress;
	}

	public void setFdIpAddress(String fdIpAddress) {
		this.fdIpAddress = fdIpAddress;
	}

	/*
	 * 发布、评论、转发、撤销、关闭、提交、重启或新建
	 */
	protected String operate;

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	/*
	 * 发起者
	 */
	protected SysOrgElement docAuthor;

	public SysOrgElement getDocAuthor() {
		return docAuthor;
	}

	public void setDocAuthor(SysOrgElement docAuthor) {
		this.docAuthor = docAuthor;
	}

	protected KmCollaborateMain fdDoc;

	public KmCollaborateMain getFdDoc() {
		return fdDoc;
	}

	public void setFdDoc(KmCollaborateMain fdDoc) {
		this.fdDoc = fdDoc;
	}

	/**
	 * Form
	 */
	@Override
	public Class getFormClass() {
		return KmCollaborateLogsForm.class;
	}

	/**
	 * A static cache shared by every instance and built on first use. Being volatile, the map
	 * becomes visible to other threads once it is assigned.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Starts from the superclass mappings, then adds the reference paths. For example,
		// docAuthor.fdName is copied to the form field docAuthorName.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());

			map.put("docAuthor.fdId", "docAuthorId");
			map.put("docAuthor.fdName", "docAuthorName");

			map.put("fdDoc.fdId", "fdDocId");
			// The form's fdDocName is filled from the document's subject, not from a name
			// property.
			map.put("fdDoc.docSubject", "fdDocName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

}
