/*
 * Persistent catalogue entry of a wiki document: a name, an order number, its content, the owning
 * document and a list of editors. Converting it to KmsWikiCatelogForm uses the inherited rules
 * plus two: the owner becomes its id, and the editor list becomes id and name strings.
 */
package com.selnotix.kmss.kms.wiki.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc;
import com.selnotix.kmss.kms.wiki.forms.KmsWikiCatelogForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 百科目录
 */
@SuppressWarnings("serial")
public class KmsWikiCatelog extends BaseModel {

	/**
	 * 目录名称
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 排序号
	 */
	protected Integer fdOrder;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 目录内容
	 */
	protected String docContent;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * 所属百科
	 */
	protected KmsKnowledgeBaseDoc fdMain;

	public KmsKnowledgeBaseDoc getFdMain() {
		return fdMain;
	}

	public void setFdMain(KmsKnowledgeBaseDoc fdMain) {
		this.fdMain = fdMain;
	}

	/**
	 * 可编辑者
	 */
	protected List authEditors = new ArrayList();

	/**
	 * Each new instance starts with an empty list. The setter stores the caller's list object
	 * itself, so later changes to that list show here.
	 */
	public List getAuthEditors() {
		return authEditors;
	}

	public void setAuthEditors(List authEditors) {
		this.authEditors = authEditors;
	}

	@Override
	public Class getFormClass() {
		return KmsWikiCatelogForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call into a static map shared by all instances. The editor rule takes
		// the model attributes fdId:fdName into the form fields authEditorIds:authEditorNames.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdMain.fdId", "fdMainId");
			toFormPropertyMap.put("authEditors", new ModelConvertor_ModelListToString(
					"authEditorIds:authEditorNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
