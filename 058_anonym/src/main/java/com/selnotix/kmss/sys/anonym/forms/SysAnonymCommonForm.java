/*
 * Carries a common anonym document between the web layer and SysAnonymCommon: subject, number,
 * summary, content, availability, person and department names, and ten generic docField slots of
 * mixed types. reset clears these fields and also, through the AnonymExtForm setters, the
 * inherited model, key, time, category, anonym ID and status values. getToModelPropertyMap adds
 * three things to the parent's map: a datetime conversion for docPublishTime, an ID-to-model link
 * from anonymCateId, and no-convert marks for the creation, alteration and Date-typed fields.
 */
package com.selnotix.kmss.sys.anonym.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.anonym.data.AnonymExtForm;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCate;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCommon;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class SysAnonymCommonForm extends AnonymExtForm {

	/**
	 * Built once and shared by all instances. See getToModelPropertyMap for how it is initialized.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;
	private String fdName;
	private String docSubject;
	private String fdNumber;
	private String fdOrder;
	private String fdDesc;
	private String fdSummary;
	private String docContent;
	private String fdIsAvailable;
	private String docCreatorName;
	private String docAuthorName;
	private String docAlterorName;
	private String fdDeptName;
	private String docField1;
	private String docField2;
	private String docField3;
	private String docField4;
	private String docField5;
	/**
	 * docField1 to docField5 are strings like the other fields. docField6 to docField8 are Date,
	 * docField9 is Integer and docField10 is Boolean.
	 */
	private Date docField6;
	private Date docField7;
	private Date docField8;
	private Integer docField9;
	private Boolean docField10;
	
	public Date getDocField6() {
		return docField6;
	}
	public void setDocField6(Date docField6) {
		this.docField6 = docField6;
	}
	public Date getDocField7() {
		return docField7;
	}
	public void setDocField7(Date docField7) {
		this.docField7 = docField7;
	}
	public Date getDocField8() {
		return docField8;
	}
	public void setDocField8(Date docField8) {
		this.docField8 = docField8;
	}
	public Integer getDocField9() {
		return docField9;
	}
	public void setDocField9(Integer docField9) {
		this.docField9 = docField9;
	}
	public Boolean getDocField10() {
		return docField10;
	}
	public void setDocField10(Boolean docField10) {
		this.docField10 = docField10;
	}
	/**
	 * Nulls this class's fields and, through the parent's setters, the inherited fdModelId,
	 * fdModelName, fdKey, three timestamps, category ID and name, fdAnonymId and fdStatus. The
	 * parent reset runs last. A field added to this class needs its own line here, or it keeps its
	 * earlier value after reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdName = null;
		super.setFdModelId(null);
		super.setFdModelName(null);
		super.setFdKey(null);
		super.setDocCreateTime(null);
		super.setDocPublishTime(null);
		super.setDocAlterTime(null);
		this.docSubject = null;
		this.fdNumber = null;
		this.fdOrder = null;
		this.fdDesc = null;
		this.fdSummary = null;
		this.docContent = null;
		this.fdIsAvailable = null;
		this.docField1 = null;
		this.docField2 = null;
		this.docField3 = null;
		this.docField4 = null;
		this.docField5 = null;
		this.docField6 = null;
		this.docField7 = null;
		this.docField8 = null;
		this.docField9 = null;
		this.docField10 = null;
		this.docCreatorName = null;
		this.docAuthorName = null;
		this.docAlterorName = null;
		this.fdDeptName = null;
		super.setAnonymCateId(null);
		super.setAnonymCateName(null);
		super.setFdAnonymId(null);
		super.setFdStatus(null);
		super.reset(mapping, request);
	}

	@Override
	public Class<SysAnonymCommon> getModelClass() {
		return SysAnonymCommon.class;
	}
	
	/**
	 * Follows the same pattern as the other forms: the map is filled in a local variable and
	 * assigned to the volatile static field only when complete. Readers therefore see either null
	 * or a full map.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// docPublishTime goes through a common converter set to the "datetime" type.
			// docCreateTime and docAlterTime, by contrast, are only marked no-convert.
			toModelPropertyMap.put("docPublishTime",
					new FormConvertor_Common("docPublishTime").setDateTimeType("datetime"));
			// The category ID resolves to a SysAnonymCate, which is written to the model's
			// sysAnonymCate property rather than to a property named after the form field.
			toModelPropertyMap.put("anonymCateId", new FormConvertor_IDToModel("sysAnonymCate", SysAnonymCate.class));
			// Only the three Date-typed slots get no-convert marks. docField9 and docField10 have
			// no entry here.
			toModelPropertyMap.addNoConvertProperty("docField6");	
			toModelPropertyMap.addNoConvertProperty("docField7");	
			toModelPropertyMap.addNoConvertProperty("docField8");	
			SysAnonymCommonForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}
	public String getFdName() {
		return this.fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	public String getDocSubject() {
		return this.docSubject;
	}
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	
	public String getFdNumber() {
		return this.fdNumber;
	}
	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}
	
	public String getFdOrder() {
		return this.fdOrder;
	}
	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}
	
	public String getFdDesc() {
		return this.fdDesc;
	}
	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}
	
	public String getFdSummary() {
		return this.fdSummary;
	}
	public void setFdSummary(String fdSummary) {
		this.fdSummary = fdSummary;
	}
	
	public String getDocContent() {
		return this.docContent;
	}
	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}
	
	public String getFdIsAvailable() {
		return this.fdIsAvailable;
	}
	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}
	public String getDocField1() {
		return docField1;
	}
	public void setDocField1(String docField1) {
		this.docField1 = docField1;
	}
	public String getDocField2() {
		return docField2;
	}
	public void setDocField2(String docField2) {
		this.docField2 = docField2;
	}
	public String getDocField3() {
		return docField3;
	}
	public void setDocField3(String docField3) {
		this.docField3 = docField3;
	}
	public String getDocField4() {
		return docField4;
	}
	public void setDocField4(String docField4) {
		this.docField4 = docField4;
	}
	public String getDocField5() {
		return docField5;
	}
	public void setDocField5(String docField5) {
		this.docField5 = docField5;
	}
	public String getDocCreatorName() {
		return docCreatorName;
	}
	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}
	public String getDocAuthorName() {
		return docAuthorName;
	}
	public void setDocAuthorName(String docAuthorName) {
		this.docAuthorName = docAuthorName;
	}
	public String getDocAlterorName() {
		return docAlterorName;
	}
	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}
	public String getFdDeptName() {
		return fdDeptName;
	}
	public void setFdDeptName(String fdDeptName) {
		this.fdDeptName = fdDeptName;
	}
}
