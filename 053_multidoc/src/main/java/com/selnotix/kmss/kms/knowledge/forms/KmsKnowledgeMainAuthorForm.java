/*
 * Form for one author row of a knowledge document, held in KmsKnowledgeBaseDocForm's author list.
 * It names KmsKnowledgeMainAuthor as its model and maps the author's org id and the owning
 * document id to model references.
 */
package com.selnotix.kmss.kms.knowledge.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeMainAuthor;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 知识文档作者表单
 */
@SuppressWarnings("serial")
public class KmsKnowledgeMainAuthorForm extends ExtendForm {

	/**
	 * 作者组织ID
	 */
	private String fdOrgId = null;

	public String getFdOrgId() {
		return fdOrgId;
	}

	public void setFdOrgId(String fdOrgId) {
		this.fdOrgId = fdOrgId;
	}

	/**
	 * 作者组织名称
	 */
	private String fdOrgName = null;

	public String getFdOrgName() {
		return fdOrgName;
	}

	public void setFdOrgName(String fdOrgName) {
		this.fdOrgName = fdOrgName;
	}

	/**
	 * 所属文档ID
	 */
	private String fdDocId = null;

	public String getFdDocId() {
		return fdDocId;
	}

	public void setFdDocId(String fdDocId) {
		this.fdDocId = fdDocId;
	}

	/**
	 * 作者序号
	 */
	private int fdAuthorFag;

	/**
	 * fdAuthorFag is a primitive, so it reads 0 when never set, and reset puts it back to 0 rather
	 * than null.
	 */
	public int getFdAuthorFag() {
		return fdAuthorFag;
	}

	public void setFdAuthorFag(int fdAuthorFag) {
		this.fdAuthorFag = fdAuthorFag;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdOrgId = null;
		fdOrgName = null;
		fdDocId = null;
		fdAuthorFag = 0;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsKnowledgeMainAuthor.class;
	}

	/**
	 * Shared by every instance and filled on the first call to getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdOrgId becomes the fdSysOrgElement reference, loaded as a SysOrgElement.
			toModelPropertyMap.put("fdOrgId", new FormConvertor_IDToModel(
					"fdSysOrgElement", SysOrgElement.class));
			// fdDocId becomes fdSysDocBaseInfo, typed as KmsKnowledgeBaseDoc; the document form
			// passes this same name when it converts its author list.
			toModelPropertyMap.put("fdDocId", new FormConvertor_IDToModel(
					"fdSysDocBaseInfo", KmsKnowledgeBaseDoc.class));
		}
		return toModelPropertyMap;
	}
}
