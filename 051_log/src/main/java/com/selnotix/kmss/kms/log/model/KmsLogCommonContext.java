/*
 * Logs the context of a document from another module. It adds the author's id and name, and the id
 * of the document it was taken from, to the shared context fields. It uses KmsLogDocContextForm as
 * its form and maps the category's id and name to flat form fields, once for the class. It reports
 * the author as owner, the main document id as target and the other-module constant as type.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.kms.log.forms.KmsLogDocContextForm;
import com.selnotix.kmss.kms.log.util.KmsLogTypeConstant;

/**
 * 其它应用的文档场景: the same fields as a document context, kept apart for the modules that are not knowledge documents.
 */
public class KmsLogCommonContext extends KmsLogContext {

	private static final long serialVersionUID = 1L;

	/**
	 * 作者
	 */
	protected String fdAuthor;

	public String getFdAuthor() {
		return fdAuthor;
	}

	public void setFdAuthor(String fdAuthor) {
		this.fdAuthor = fdAuthor;
	}

	/**
	 * 作者名称
	 */
	protected String fdAuthorName;

	public String getFdAuthorName() {
		return fdAuthorName;
	}

	public void setFdAuthorName(String fdAuthorName) {
		this.fdAuthorName = fdAuthorName;
	}

	/**
	 * 文档原始id (转入文档)
	 */
	protected String docOriginId;

	public String getDocOriginId() {
		return docOriginId;
	}

	public void setDocOriginId(String docOriginId) {
		this.docOriginId = docOriginId;
	}

	@Override
	public Class getFormClass() {
		return KmsLogDocContextForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCategory.fdId", "fdCategoryId");
			toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");
		}
		return toFormPropertyMap;
	}

	@Override
	public String getOwner() {
		// The owner is fdAuthor, not the creator as in the question context, so a null author
		// gives a null owner.
		return getFdAuthor();
	}

	@Override
	public String getTargetId() {
		return getDocMainId();
	}

	@Override
	public int getType() {
		return KmsLogTypeConstant.LOG_TYPE_ORTHER;
	}
}
