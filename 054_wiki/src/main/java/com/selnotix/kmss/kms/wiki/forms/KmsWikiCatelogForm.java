/*
 * Web form of one wiki catalogue entry, with every value held as text and KmsWikiCatelog as its
 * model. When the form becomes a model, the conversion map adds two rules to the inherited ones:
 * the owning document id becomes the fdMain reference, and the editor id list becomes the
 * authEditors list of organisation elements. No rule is added for authEditorNames.
 */
package com.selnotix.kmss.kms.wiki.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelog;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 百科目录表单
 */
@SuppressWarnings("serial")
public class KmsWikiCatelogForm extends ExtendForm {

	/**
	 * 目录名称
	 */
	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 排序号
	 */
	protected String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 目录内容
	 */
	protected String docContent = null;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * 所属百科ID
	 */
	protected String fdMainId = null;

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	/**
	 * 可编辑者ID
	 */
	protected String authEditorIds = null;

	public String getAuthEditorIds() {
		return authEditorIds;
	}

	public void setAuthEditorIds(String authEditorIds) {
		this.authEditorIds = authEditorIds;
	}

	/**
	 * 可编辑者名称
	 */
	protected String authEditorNames = null;

	public String getAuthEditorNames() {
		return authEditorNames;
	}

	public void setAuthEditorNames(String authEditorNames) {
		this.authEditorNames = authEditorNames;
	}

	/**
	 * Clears all six fields before the parent reset, so no value set earlier on this instance
	 * survives.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdOrder = null;
		docContent = null;
		fdMainId = null;
		authEditorIds = null;
		authEditorNames = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsWikiCatelog.class;
	}

	/**
	 * One map is shared by every instance. It is volatile, so a thread that sees the field
	 * non-null also sees the entries put into the map before it was published.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is filled in a local variable and only then assigned to the static field, so
		// readers never get a half-filled map. Two threads arriving together may each build one,
		// and the last assignment stays.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdMainId", new FormConvertor_IDToModel(
					"fdMain", KmsKnowledgeBaseDoc.class));
			toModelPropertyMap.put("authEditorIds", new FormConvertor_IDsToModelList(
					"authEditors", SysOrgElement.class));
			KmsWikiCatelogForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}
}
