/*
 * Holds the posted values of one home knowledge entry as strings and converts them into
 * KmsHomeKnowledgeIntro. reset clears the fields of this class before the parent's reset runs. The
 * to-model map turns the posted docCategoryId into the model's docCategory object. In the other
 * direction, the model's own map fills docCategoryId and docCategoryName from that category.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeIntro;
import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeIntroCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 知识中心首页入口配置项 表单
 */
public class KmsHomeKnowledgeIntroForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	protected String fdName = null;

	protected String fdTopName = null;

	protected String fdTopUrl = null;

	/**
	 * Text form of the model's Date docAlterTime, so it is converted whenever it is copied to or
	 * from the model.
	 */
	protected String docAlterTime = null;

	protected String docCategoryId = null;

	protected String docCategoryName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdTopName() {
		return fdTopName;
	}

	public void setFdTopName(String fdTopName) {
		this.fdTopName = fdTopName;
	}

	public String getFdTopUrl() {
		return fdTopUrl;
	}

	public void setFdTopUrl(String fdTopUrl) {
		this.fdTopUrl = fdTopUrl;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field of this class is nulled here, so none keeps a value across a reset; a new
		// field must be added to this list as well.
		fdName = null;
		fdTopName = null;
		fdTopUrl = null;
		docAlterTime = null;
		docCategoryId = null;
		docCategoryName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsHomeKnowledgeIntro.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call and then shared by all instances through the static field, so
		// later calls return the same map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Copies the parent's entries first so the inherited conversions stay in effect next
			// to the one added below.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Converts the id text into a KmsHomeKnowledgeIntroCategory and sets it on the model's
			// docCategory property.
			toModelPropertyMap.put("docCategoryId", new FormConvertor_IDToModel(
					"docCategory", KmsHomeKnowledgeIntroCategory.class));
		}
		return toModelPropertyMap;
	}
}
