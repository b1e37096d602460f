/*
 * Binds one ask-context log record as strings: the related document id and model name, its
 * subject, status, creation and last-modified times, category, department, creator and an ask id.
 * reset clears each of these thirteen fields to null before the superclass reset runs. For
 * conversion to KmsLogAskContext, the converter map adds to the superclass entries one converter
 * for fdCategoryId, built with the target name fdCategory and the class KmsLogContextCategory, so
 * the form carries the category only as an id. The map is built on first use and then shared
 * through a static field.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogAskContext;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmsLogAskContextForm extends ExtendForm {

	protected String docMainId = null;
	protected String docModelName;

	public String getDocMainId() {
		return docMainId;
	}

	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	public String getDocModelName() {
		return docModelName;
	}

	public void setDocModelName(String docModelName) {
		this.docModelName = docModelName;
	}

	/**
	 * 标题
	 */
	protected String docSubject = null;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 当前状态
	 */
	protected String docStatus = null;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	/**
	 * 创建时间
	 */
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 最后修改时间
	 */
	protected String fdLastModifiedTime = null;

	public String getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(String fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	/**
	 * 知识分类
	 */
	protected String fdCategoryId = null;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	/**
	 * 知识分类
	 */
	protected String fdCategoryName = null;

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	/**
	 * 所属部门
	 */
	protected String fdDepart = null;

	public String getFdDepart() {
		return fdDepart;
	}

	public void setFdDepart(String fdDepart) {
		this.fdDepart = fdDepart;
	}

	/**
	 * 所属部门名字
	 */
	protected String fdDepartName = null;

	public String getFdDepartName() {
		return fdDepartName;
	}

	public void setFdDepartName(String fdDepartName) {
		this.fdDepartName = fdDepartName;
	}

	/**
	 * 创建人
	 */
	protected String fdCreator = null;

	public String getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(String fdCreator) {
		this.fdCreator = fdCreator;
	}

	/**
	 * 创建人名字
	 */
	protected String fdCreatorName = null;

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	protected String fdAskId;

	public String getFdAskId() {
		return fdAskId;
	}

	public void setFdAskId(String fdAskId) {
		this.fdAskId = fdAskId;
	}

	/**
	 * Clears all thirteen fields, including fdAskId and docModelName, then calls ExtendForm.reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docMainId = null;
		docSubject = null;
		this.fdAskId = null;
		docModelName = null;
		docStatus = null;
		docCreateTime = null;
		fdLastModifiedTime = null;
		fdCategoryId = null;
		fdCategoryName = null;
		fdDepart = null;
		fdDepartName = null;
		fdCreator = null;
		fdCreatorName = null;
		super.reset(mapping, request);
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	public Class getModelClass() {
		return KmsLogAskContext.class;
	}

	/**
	 * On the first call, this copies the superclass entries and then puts the fdCategoryId
	 * converter after them. Later calls return the cached map, so edits to this block take effect
	 * only while the static field is still null.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// For example, a form value in fdCategoryId is handled by a FormConvertor_IDToModel
			// built with fdCategory and KmsLogContextCategory, the same pairing the document
			// context form uses.
			toModelPropertyMap.put("fdCategoryId",
					new FormConvertor_IDToModel("fdCategory",
							KmsLogContextCategory.class));
		}
		return toModelPropertyMap;
	}
}
