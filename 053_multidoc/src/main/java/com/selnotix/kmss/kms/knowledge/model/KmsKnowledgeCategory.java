/*
 * Knowledge category model built on the simple category with rights and templates. It adds the
 * flow templates of its documents, a property template, a number prefix, a template type, and a
 * document template and a wiki template. It also lists the documents filed under it and pairs with
 * KmsKnowledgeCategoryForm. KmsMultidocKnowledge returns its docCategory, of this type, as its
 * template.
 */
package com.selnotix.kmss.kms.knowledge.model;

import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeCategoryForm;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识分类; it carries the flow of its documents (key mainDoc)
 */
@SuppressWarnings("serial")
public class KmsKnowledgeCategory extends SysSimpleCategoryAuthTmpModel
		implements ISysPropertyTemplate, ISysWfTemplateModel {

	/**
	 * Flow templates required by ISysWfTemplateModel; this list starts null until set, unlike
	 * knowledges.
	 */
	private List<LbpmTemplate> sysWfTemplateModels;

	@Override
	public List<LbpmTemplate> getSysWfTemplateModels() {
		return sysWfTemplateModels;
	}

	@Override
	public void setSysWfTemplateModels(List<LbpmTemplate> sysWfTemplateModels) {
		this.sysWfTemplateModels = sysWfTemplateModels;
	}

	/**
	 * 属性模板
	 */
	protected SysPropertyTemplate sysPropertyTemplate;

	@Override
	public SysPropertyTemplate getSysPropertyTemplate() {
		return sysPropertyTemplate;
	}

	@Override
	public void setSysPropertyTemplate(SysPropertyTemplate sysPropertyTemplate) {
		this.sysPropertyTemplate = sysPropertyTemplate;
	}

	/**
	 * 编号前缀
	 */
	protected String fdNumberPrefix;

	public String getFdNumberPrefix() {
		return fdNumberPrefix;
	}

	public void setFdNumberPrefix(String fdNumberPrefix) {
		this.fdNumberPrefix = fdNumberPrefix;
	}

	/**
	 * 模板类型：1 文档，2 百科，3 文档与百科
	 */
	protected String fdTemplateType;

	/**
	 * Stored as text; the field comment lists 1, 2 and 3, but nothing in this class checks the
	 * value.
	 */
	public String getFdTemplateType() {
		return fdTemplateType;
	}

	public void setFdTemplateType(String fdTemplateType) {
		this.fdTemplateType = fdTemplateType;
	}

	/**
	 * 文档模板
	 */
	protected KmsMultidocKnowledge docTemplate;

	public KmsMultidocKnowledge getDocTemplate() {
		return docTemplate;
	}

	public void setDocTemplate(KmsMultidocKnowledge docTemplate) {
		this.docTemplate = docTemplate;
	}

	/**
	 * 百科模板
	 */
	protected KmsKnowledgeWikiTemplate wikiTemplate;

	public KmsKnowledgeWikiTemplate getWikiTemplate() {
		return wikiTemplate;
	}

	public void setWikiTemplate(KmsKnowledgeWikiTemplate wikiTemplate) {
		this.wikiTemplate = wikiTemplate;
	}

	/**
	 * 分类下的知识（多分类时文档也可出现在非主分类中）
	 */
	protected List<KmsKnowledgeBaseDoc> knowledges = new ArrayList<KmsKnowledgeBaseDoc>();

	/**
	 * Starts as an empty ArrayList, so a new category can take added documents without a null
	 * check; the setter may still replace it with any list.
	 */
	public List<KmsKnowledgeBaseDoc> getKnowledges() {
		return knowledges;
	}

	public void setKnowledges(List<KmsKnowledgeBaseDoc> knowledges) {
		this.knowledges = knowledges;
	}

	/**
	 * Pairs with KmsKnowledgeCategoryForm, whose getModelClass returns this class.
	 */
	@Override
	public Class<KmsKnowledgeCategoryForm> getFormClass() {
		return KmsKnowledgeCategoryForm.class;
	}
}
