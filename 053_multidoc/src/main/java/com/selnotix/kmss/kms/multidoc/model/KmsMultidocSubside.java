/*
 * Model for a multidoc subside record that holds a creator, creation time, knowledge category,
 * save-to-approval flag, subject and creator mapping keys, a name and a template XML text. The XML
 * text is read and written through the base model's lazy-field hooks; the other properties are
 * plain fields. Conversion to KmsMultidocSubsideForm uses one property map that all instances
 * share and that is built on first use.
 */
package com.selnotix.kmss.kms.multidoc.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocSubsideForm;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class KmsMultidocSubside extends BaseCoreInnerModel implements InterceptFieldEnabled  {

	/**
	 * Read and written only through readLazyField and writeLazyField in getFdTmpXml and
	 * setFdTmpXml, so other code should go through those accessors rather than the field.
	 */
	protected String fdTmpXml;

	/* 文档创建者 */
	protected SysOrgPerson docCreator;

	/* 文档创建时间 */
	protected Date docCreateTime;

	/* 文档分类 */
	private KmsKnowledgeCategory category;

	/* 是否保存到审批区 */
	private Boolean fdSaveApproval = Boolean.TRUE;
	/* 属性的映射关系Key */
	private String docSubjectMapping;
	private String fdName;
	/*
	 * 属性的映射关系Key
	 */
	private String docCreatorMapping;

	public SysOrgPerson getDocCreator() {
		return this.docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return this.docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public KmsKnowledgeCategory getCategory() {
		return this.category;
	}

	public void setCategory(KmsKnowledgeCategory category) {
		this.category = category;
	}

	public Boolean getFdSaveApproval() {
		return fdSaveApproval;
	}

	public void setFdSaveApproval(Boolean fdSaveApproval) {
		this.fdSaveApproval = fdSaveApproval;
	}

	public String getDocSubjectMapping() {
		return docSubjectMapping;
	}

	public void setDocSubjectMapping(String docSubjectMapping) {
		this.docSubjectMapping = docSubjectMapping;
	}

	public String getDocCreatorMapping() {
		return docCreatorMapping;
	}

	public void setDocCreatorMapping(String docCreatorMapping) {
		this.docCreatorMapping = docCreatorMapping;
	}

	public String getFdTmpXml() {
		// Hands the current field value to the base model's lazy-field hook and returns what the
		// hook gives back, cast to String.
		return (String) readLazyField("fdTmpXml", this.fdTmpXml);
	}

	public void setFdTmpXml(String fdTmpXml) {
		// The hook gets both the old and the new value, and its return value is what gets stored
		// in the field.
		this.fdTmpXml = (String) writeLazyField("fdTmpXml", this.fdTmpXml,
				fdTmpXml);
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	@Override
    public Class getFormClass() {
		return KmsMultidocSubsideForm.class;
	}

	/**
	 * Static, so one map serves every instance; it stays null until the first call to
	 * getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent mappings are copied first, and the four entries below add the nested ids
			// and names. For example, docCreator.fdId maps to the form property docCreatorId.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("category.fdId", "categoryId");
			toFormPropertyMap.put("category.fdName", "categoryName");
		}
		return toFormPropertyMap;
	}

}
