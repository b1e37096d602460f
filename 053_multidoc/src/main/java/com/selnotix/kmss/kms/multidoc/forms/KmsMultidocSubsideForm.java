/*
 * Holds the settings by which a template files its documents into the knowledge base as
 * KmsMultidocSubside. These are the fdTmpXml text, the creator and creation time, the target
 * category, an approval switch, subject and creator mappings, and a name. reset returns every
 * field to its starting value. The property map is built once, shared, and adds id converters for
 * the creator and the category on top of the inner form's map.
 */
package com.selnotix.kmss.kms.multidoc.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of KmsMultidocSubside, carried by the template forms that let their documents be filed
 * into the knowledge base; the owner is set through fdModelId and fdModelName.
 */
public class KmsMultidocSubsideForm extends BaseCoreInnerForm {

	private String fdTmpXml;

	private String docCreatorId;

	private String docCreatorName;

	/**
	 * The creation time is kept as a string, and this class adds no converter for it.
	 */
	private String docCreateTime;

	private String categoryId;

	private String categoryName;

	/**
	 * Defaults to the string true, and reset restores true rather than null, so a request that
	 * omits the field leaves it true.
	 */
	private String fdSaveApproval = "true";

	/**
	 * The subject and creator mappings are plain strings with no converter in this class.
	 */
	private String docSubjectMapping;

	private String docCreatorMapping;

	private String fdName;

	public String getFdTmpXml() {
		return fdTmpXml;
	}

	public void setFdTmpXml(String fdTmpXml) {
		this.fdTmpXml = fdTmpXml;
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

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getFdSaveApproval() {
		return fdSaveApproval;
	}

	public void setFdSaveApproval(String fdSaveApproval) {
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

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdTmpXml = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		categoryId = null;
		categoryName = null;
		fdSaveApproval = "true";
		docSubjectMapping = null;
		docCreatorMapping = null;
		fdName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsMultidocSubside.class;
	}

	/**
	 * Built on first use and then shared by every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Begins with the inner form's entries, then adds the two id converters.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreatorId becomes a SysOrgPerson in docCreator, not a general org element as in
			// the document forms.
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel(
					"docCreator", SysOrgPerson.class));
			// categoryId becomes a KmsKnowledgeCategory in category; categoryName and
			// docCreatorName get no converter.
			toModelPropertyMap.put("categoryId", new FormConvertor_IDToModel(
					"category", KmsKnowledgeCategory.class));
		}
		return toModelPropertyMap;
	}
}
