/*
 * Models a kmaps template with a name, content, description, last alteror, status, history
 * editions, a category of type KmsKmapsTemplCategory and per-instance attachment forms.
 * getFormClass and getToFormPropertyMap pair it with KmsKmapsTemplateForm and map nested creator,
 * alteror and category properties onto flat id and name fields.
 */
package com.selnotix.kmss.kms.kmaps.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.kms.kmaps.forms.KmsKmapsTemplateForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.List;

public class KmsKmapsTemplate extends SysDocBaseInfo implements IAttachment {

	protected String fdName;
	protected String docContent;
	protected String fdDescription;
	protected SysOrgElement docAlteror;
	/**
	 * New instances start with status "30" until setDocStatus replaces it.
	 */
	protected String docStatus = "30";

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getDocContent() {
		return docContent;
	}

	@Override
	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	@Override
	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	@Override
	public Class getFormClass() {
		return KmsKmapsTemplateForm.class;
	}

	/**
	 * Static, so every instance shares one map; the first getToFormPropertyMap call that finds it
	 * null builds it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherited mappings go in first, so the entries below replace any mapping with the
			// same model path.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			// docCreateTime is mapped through a converter set to date type "date" rather than by
			// property name alone.
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("date"));
			toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
			toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
		}
		return toFormPropertyMap;
	}

	/*
	 * 存放附件的Map 例如：{att1:{附件1},att2:{附件2}...}
	 */
	protected AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	/**
	 * Returns the field itself, so callers add or change attachment entries directly on this
	 * model.
	 */
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	protected List docHistoryEditions;

	public List getDocHistoryEditions() {
		return docHistoryEditions;
	}

	public void setDocHistoryEditions(List docHistoryEditions) {
		this.docHistoryEditions = docHistoryEditions;
	}

	protected KmsKmapsTemplCategory docCategory = null;

	public KmsKmapsTemplCategory getDocCategory() {
		return this.docCategory;
	}

	public void setDocCategory(KmsKmapsTemplCategory docCategory) {
		this.docCategory = docCategory;
	}

}
