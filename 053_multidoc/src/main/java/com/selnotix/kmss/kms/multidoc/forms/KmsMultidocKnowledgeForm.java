/*
 * Form for a document-type knowledge entry. It adds main and auxiliary version numbers, an expiry
 * time, and edition, tag and workflow sub-forms to the knowledge base document form, and it names
 * KmsMultidocKnowledge as its model. It adds no entries to the parent's property map.
 */
package com.selnotix.kmss.kms.multidoc.forms;

import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeBaseDocForm;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.sys.edition.forms.SysEditionMainForm;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainForm;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 文档知识表单
 */
@SuppressWarnings("serial")
public class KmsMultidocKnowledgeForm extends KmsKnowledgeBaseDocForm implements
		ISysEditionMainForm, ISysTagMainForm, ISysWfMainForm {

	/**
	 * 主版本号
	 */
	protected Long docMainVersion;

	public Long getDocMainVersion() {
		return docMainVersion;
	}

	public void setDocMainVersion(Long docMainVersion) {
		this.docMainVersion = docMainVersion;
	}

	/**
	 * 辅版本号
	 */
	protected Long docAuxiVersion;

	public Long getDocAuxiVersion() {
		return docAuxiVersion;
	}

	public void setDocAuxiVersion(Long docAuxiVersion) {
		this.docAuxiVersion = docAuxiVersion;
	}

	/**
	 * 失效时间
	 */
	protected String docExpireTime = null;

	/**
	 * The expiry time is text here, while the model holds a Date, and this class registers no
	 * converter for it.
	 */
	public String getDocExpireTime() {
		return docExpireTime;
	}

	public void setDocExpireTime(String docExpireTime) {
		this.docExpireTime = docExpireTime;
	}

	/**
	 * The edition, tag and workflow sub-forms are created with the form and returned by the
	 * getters that the three implemented interfaces require.
	 */
	protected SysEditionMainForm editionForm = new SysEditionMainForm();

	@Override
	public SysEditionMainForm getEditionForm() {
		return editionForm;
	}

	protected SysTagMainForm sysTagMainForm = new SysTagMainForm();

	@Override
	public SysTagMainForm getSysTagMainForm() {
		return sysTagMainForm;
	}

	protected SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	/**
	 * Clears its own fields and renews the three sub-forms before calling the parent's reset,
	 * which handles the base document fields and sub-forms the same way.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docMainVersion = null;
		docAuxiVersion = null;
		docExpireTime = null;
		editionForm = new SysEditionMainForm();
		sysTagMainForm = new SysTagMainForm();
		sysWfBusinessForm = new SysWfBusinessForm();
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsMultidocKnowledge.class;
	}
}
