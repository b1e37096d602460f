/*
 * Holds the settings of one loan category: its own flags and subject-title rules, plus what the
 * platform's workflow, form, numbering, relation, archive and attachment interfaces read from a
 * category. Conversion to FsscLoanCategoryForm is driven by getToFormPropertyMap, which builds one
 * static mapping on first use and reuses it for every instance afterwards. The constructor creates
 * an empty SysNumberMainMapp and the attachment map is created with each object, so both exist
 * before any setter runs, while the remaining references start as null until set.
 */
package com.selnotix.kmss.fssc.loan.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanCategoryForm;
import com.selnotix.kmss.sys.archives.interfaces.ISysArchivesFileTemplateModel;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateModel;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberModel;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.util.AutoHashMap;

/**
 * 借款类别 数据对象
 */
public class FsscLoanCategory extends SysSimpleCategoryAuthTmpModel implements ISysLbpmTemplateModel, IAttachment,
		ISysNumberModel, ISysFormTemplateModel, ISysRelationMainModel, ISysArchivesFileTemplateModel {
	
	/**
	 * Names the form type that pairs with this model when values are copied between the two.
	 */
	public Class<FsscLoanCategoryForm> getFormClass() {
		return FsscLoanCategoryForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built lazily into a static field, so the first call on any instance fills it and every later
	 * call, on any instance, gets that same map back. The inherited mappings are copied first and
	 * the entries below extend them: creation time is shown as a full date-time, fdHierarchyId and
	 * authReaderFlag are left out of conversion, parent and creator references are flattened into
	 * separate id and name form fields, and the reader and editor lists become pairs of id and
	 * name strings.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.addNoConvertProperty("fdHierarchyId");
			toFormPropertyMap.addNoConvertProperty("authReaderFlag");
			toFormPropertyMap.put("fdParent.fdName", "fdParentName");
			toFormPropertyMap.put("fdParent.fdId", "fdParentId");

			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			// The two colon-separated arguments pair up in order: authReaderIds is filled from
			// each reader's fdId and authReaderNames from its fdName, and authEditors below
			// follows the same pattern.
			toFormPropertyMap.put("authReaders",
					new ModelConvertor_ModelListToString("authReaderIds:authReaderNames", "fdId:fdName"));
			toFormPropertyMap.put("authEditors",
					new ModelConvertor_ModelListToString("authEditorIds:authEditorNames", "fdId:fdName"));
		}
		return toFormPropertyMap;

	}

	/**
	 * 可删除行
	 **/
	private String fdIsErasable;

	public String getFdIsErasable() {
		return fdIsErasable;
	}

	public void setFdIsErasable(String fdIsErasable) {
		this.fdIsErasable = fdIsErasable;
	}

	/**
	 * 是否支持移动端
	 */
	private Boolean fdIsMobile;

	public Boolean getFdIsMobile() {
		return fdIsMobile;
	}

	public void setFdIsMobile(Boolean fdIsMobile) {
		this.fdIsMobile = fdIsMobile;
	}

	private String fdLoanTotalType;

	public String getFdLoanTotalType() {
		return fdLoanTotalType;
	}

	public void setFdLoanTotalType(String fdLoanTotalType) {
		this.fdLoanTotalType = fdLoanTotalType;
	}

	/**
	 * 称合同还款日期 1:是 0:否
	 */
	private String fdIsContRepayDay;

	public String getFdIsContRepayDay() {
		return fdIsContRepayDay;
	}

	public void setFdIsContRepayDay(String fdIsContRepayDay) {
		this.fdIsContRepayDay = fdIsContRepayDay;
	}

	/**
	 * 扩展字段
	 */
	private String fdExtendFields;

	public String getFdExtendFields() {
		return fdExtendFields;
	}

	public void setFdExtendFields(String fdExtendFields) {
		this.fdExtendFields = fdExtendFields;
	}

	/**
	 * 是否科目预测 0:否 1:是
	 */
	private Boolean fdIsProject;

	public Boolean getFdIsProject() {
		return fdIsProject;
	}

	public void setFdIsProject(Boolean fdIsProject) {
		this.fdIsProject = fdIsProject;
	}

	/**
	 * Adds nothing of its own and only runs the parent's recalculation.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	/** 是否需要报销标签 True False */
	private boolean fdIsRequiredFee;

	/**
	 * Backed by a primitive boolean, so an unset value reads as false, unlike the Boolean flags
	 * above, which can be null.
	 */
	public boolean getFdIsRequiredFee() {
		return fdIsRequiredFee;
	}

	public void setFdIsRequiredFee(boolean fdIsRequiredFee) {
		this.fdIsRequiredFee = fdIsRequiredFee;
	}

	/**
	 * 流程标题规则 文本
	 */
	private String fdSubjectRuleText;

	public String getFdSubjectRuleText() {
		return fdSubjectRuleText;
	}

	public void setFdSubjectRuleText(String fdSubjectRuleText) {
		this.fdSubjectRuleText = fdSubjectRuleText;
	}

	/**
	 * 流程标题规则 JSON
	 */
	private String fdSubjectRule;

	public String getFdSubjectRule() {
		return fdSubjectRule;
	}

	public void setFdSubjectRule(String fdSubjectRule) {
		this.fdSubjectRule = fdSubjectRule;
	}

	/**
	 * 流程标题 类型 0:默认 1:自定义
	 */
	private String fdSubjectType;

	public String getFdSubjectType() {
		return fdSubjectType;
	}

	public void setFdSubjectType(String fdSubjectType) {
		this.fdSubjectType = fdSubjectType;
	}


	

	/**
	 * Creates the numbering mapping up front so a new category starts with a non-null
	 * SysNumberMainMapp, and setSysNumberMainMappModel can still replace it later.
	 */
	public FsscLoanCategory() {
		sysNumberMainMappModel = new SysNumberMainMapp();		
	}
	/**
	 * 建模xml
	 */
	private String docXform;

	/**
	 * Goes through the inherited readLazyField helper, passing the property name and the current
	 * value, instead of returning the field directly, and setDocXform likewise stores whatever
	 * writeLazyField returns.
	 */
	public String getDocXform() {
		return (String) readLazyField("docXform", docXform);
	}

	public void setDocXform(String docXform) {
		this.docXform = (String) writeLazyField("docXform", this.docXform, docXform);
	}

	/**
	 * 是否使用建模表单
	 */
	private java.lang.Boolean docUseXform;

	public java.lang.Boolean getDocUseXform() {
		return docUseXform;
	}

	public void setDocUseXform(java.lang.Boolean docUseXform) {
		this.docUseXform = docUseXform;
	}


	private java.util.List sysWfTemplateModels;

	public java.util.List getSysWfTemplateModels() {
		return sysWfTemplateModels;
	}

	public void setSysWfTemplateModels(java.util.List sysWfTemplateModels) {
		this.sysWfTemplateModels = sysWfTemplateModels;
	}
	private com.selnotix.kmss.sys.number.model.SysNumberMainMapp sysNumberMainMappModel;

	public com.selnotix.kmss.sys.number.model.SysNumberMainMapp getSysNumberMainMappModel() {
		return sysNumberMainMappModel;
	}

	public void setSysNumberMainMappModel(
			com.selnotix.kmss.sys.number.model.SysNumberMainMapp sysNumberMainMappModel) {
		this.sysNumberMainMappModel = sysNumberMainMappModel;
	}
	private SysRelationMain sysRelationMain = null;

	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}
	private java.util.List sysFormTemplateModels;

	public java.util.List getSysFormTemplateModels() {
		return sysFormTemplateModels;
	}

	public void setSysFormTemplateModels(java.util.List sysFormTemplateModels) {
		this.sysFormTemplateModels = sysFormTemplateModels;
	}
	/**
	 * One map per category object, created with the AttachmentDetailsForm class, and
	 * getAttachmentForms hands back this same instance on every call, so changes made through it
	 * stay on this object.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
	private SysArchivesFileTemplate sysArchivesFileTemplate = null;

	public SysArchivesFileTemplate getSysArchivesFileTemplate() {
		return sysArchivesFileTemplate;
	}

	public void setSysArchivesFileTemplate(SysArchivesFileTemplate sysArchivesFileTemplate) {
		this.sysArchivesFileTemplate = sysArchivesFileTemplate;
	}

    
}
