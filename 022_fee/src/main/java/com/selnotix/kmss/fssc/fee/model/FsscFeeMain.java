package com.selnotix.kmss.fssc.fee.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.fee.forms.FsscFeeMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * FsscFeeMain
 */
public class FsscFeeMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	private String docNumber;

	private String docStatus;

	private FsscFeeTemplate docTemplate;

	private Boolean fdIsClosed;

	private String docSubject;

	private String fdControlType;

	private String docXform;

	private String docUseXform;

	private Date docPublishTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public FsscFeeTemplate getDocTemplate() {
		return docTemplate;
	}

	public void setDocTemplate(FsscFeeTemplate docTemplate) {
		this.docTemplate = docTemplate;
	}

	public Boolean getFdIsClosed() {
		return fdIsClosed;
	}

	public void setFdIsClosed(Boolean fdIsClosed) {
		this.fdIsClosed = fdIsClosed;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdControlType() {
		return fdControlType;
	}

	public void setFdControlType(String fdControlType) {
		this.fdControlType = fdControlType;
	}

	public String getDocXform() {
		return docXform;
	}

	public void setDocXform(String docXform) {
		this.docXform = docXform;
	}

	public String getDocUseXform() {
		return docUseXform;
	}

	public void setDocUseXform(String docUseXform) {
		this.docUseXform = docUseXform;
	}

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	@Override
	public Class<FsscFeeMainForm> getFormClass() {
		return FsscFeeMainForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docTemplate.fdId", "docTemplateId");
			toFormPropertyMap.put("docTemplate.fdName", "docTemplateName");
		}
		return toFormPropertyMap;
	}
}
