/*
 * Holds a dispatched document as a persistent model. It has plain fields, links to its
 * KmSmissiveTemplate and to organisation elements and persons, and raw lists for send departments,
 * copy departments and properties. getFormClass ties it to KmSmissiveMainForm, and
 * getToFormPropertyMap says how the related objects become that form's id and name strings. It
 * also implements ISysNotifyModel and inherits further fields from KmSmissiveMainMechanismBase.
 */
package com.selnotix.kmss.km.smissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.smissive.forms.KmSmissiveMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;
import java.util.List;

/**
 * A dispatched document: its template, number, urgency, secrecy, departments, issuer and
 * publication time, with the readers and attachment rights of its base.
 */
public class KmSmissiveMain extends KmSmissiveMainMechanismBase
		implements ISysNotifyModel {

	private static final long serialVersionUID = 1L;

	protected String docSubject;

	protected KmSmissiveTemplate fdTemplate;

	protected String fdTitle;

	/**
	 * A Boolean object, so it can be null as well as true or false; unboxing a null here throws
	 * NullPointerException.
	 */
	protected Boolean fdFlowFlag;

	protected String fdUrgency;

	protected String fdSecret;

	protected String fdFileNo;

	protected SysOrgElement fdMainDept;

	/**
	 * Raw list; the to-form map reads fdId and fdName from each element, so its elements must
	 * carry those properties.
	 */
	protected List fdSendDept;

	protected List fdCopyDept;

	protected SysOrgPerson fdIssuer;

	protected SysOrgPerson docAuthor;

	protected Date docPublishTime;

	protected String fdNotifyType;

	protected List docProperties;

	/**
	 * Marked as an override, so code that holds the document through a supertype reads the subject
	 * through this getter.
	 */
	@Override
	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public KmSmissiveTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(KmSmissiveTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	public String getFdTitle() {
		return fdTitle;
	}

	public void setFdTitle(String fdTitle) {
		this.fdTitle = fdTitle;
	}

	public Boolean getFdFlowFlag() {
		return fdFlowFlag;
	}

	public void setFdFlowFlag(Boolean fdFlowFlag) {
		this.fdFlowFlag = fdFlowFlag;
	}

	public String getFdUrgency() {
		return fdUrgency;
	}

	public void setFdUrgency(String fdUrgency) {
		this.fdUrgency = fdUrgency;
	}

	public String getFdSecret() {
		return fdSecret;
	}

	public void setFdSecret(String fdSecret) {
		this.fdSecret = fdSecret;
	}

	public String getFdFileNo() {
		return fdFileNo;
	}

	public void setFdFileNo(String fdFileNo) {
		this.fdFileNo = fdFileNo;
	}

	public SysOrgElement getFdMainDept() {
		return fdMainDept;
	}

	public void setFdMainDept(SysOrgElement fdMainDept) {
		this.fdMainDept = fdMainDept;
	}

	public List getFdSendDept() {
		return fdSendDept;
	}

	public void setFdSendDept(List fdSendDept) {
		this.fdSendDept = fdSendDept;
	}

	public List getFdCopyDept() {
		return fdCopyDept;
	}

	public void setFdCopyDept(List fdCopyDept) {
		this.fdCopyDept = fdCopyDept;
	}

	public SysOrgPerson getFdIssuer() {
		return fdIssuer;
	}

	public void setFdIssuer(SysOrgPerson fdIssuer) {
		this.fdIssuer = fdIssuer;
	}

	public SysOrgPerson getDocAuthor() {
		return docAuthor;
	}

	public void setDocAuthor(SysOrgPerson docAuthor) {
		this.docAuthor = docAuthor;
	}

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public List getDocProperties() {
		return docProperties;
	}

	public void setDocProperties(List docProperties) {
		this.docProperties = docProperties;
	}

	@Override
	public Class getFormClass() {
		return KmSmissiveMainForm.class;
	}

	/**
	 * Static, so the map is built on the first getToFormPropertyMap call and then shared by every
	 * instance of the class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * The related persons, departments and the template reach the form as id and name fields.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The base class's entries are copied in first, and this class's entries are added
			// after them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Dotted keys read a property of the related object; for example, fdTemplate.fdId goes
			// to the form's fdTemplateId.
			toFormPropertyMap.put("fdTemplate.fdId", "fdTemplateId");
			toFormPropertyMap.put("fdTemplate.fdName", "fdTemplateName");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAuthor.fdName", "docAuthorName");
			toFormPropertyMap.put("fdMainDept.fdName", "fdMainDeptName");
			toFormPropertyMap.put("fdIssuer.fdId", "fdIssuerId");
			toFormPropertyMap.put("fdIssuer.fdName", "fdIssuerName");
			// One entry fills two form fields: for send departments A and B, fdSendDeptIds gets
			// the fdId values of both and fdSendDeptNames gets the fdName values of both.
			toFormPropertyMap.put("fdSendDept", new ModelConvertor_ModelListToString(
					"fdSendDeptIds:fdSendDeptNames", "fdId:fdName"));
			toFormPropertyMap.put("fdCopyDept", new ModelConvertor_ModelListToString(
					"fdCopyDeptIds:fdCopyDeptNames", "fdId:fdName"));
			// setDateTimeType("date") makes the converter write docPublishTime as a date-type
			// string instead of passing the Date object.
			toFormPropertyMap.put("docPublishTime", new ModelConvertor_Common(
					"docPublishTime").setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}
}
