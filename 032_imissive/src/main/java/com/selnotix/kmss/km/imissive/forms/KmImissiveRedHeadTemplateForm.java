/*
 * Form bean bound to KmImissiveRedHeadTemplate that adds a description and a type string to the
 * fields it inherits. reset clears both strings before the parent reset runs. The conversion map
 * adds a parent link, and getAttachmentForms hands out the form's own attachment map.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imissive.model.KmImissiveRedHeadTemplate;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 表单对象
 */
public class KmImissiveRedHeadTemplateForm extends SysSimpleCategoryAuthTmpForm implements IAttachmentForm {
	/**
	 * 详细描述
	 */
	private String fdDesc = null;
	/**
	 * 类型
	 */
	private String fdType = null;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdDesc = null;
		this.fdType = null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return KmImissiveRedHeadTemplate.class;
	}
	
	/**
	 * An instance field, not static, so each form builds and keeps its own copy on the first call.
	 */
	private FormToModelPropertyMap toModelPropertyMap;
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null){
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdParentId becomes the fdParent property, typed as KmImissiveRedHeadTemplate, so a
			// template's parent is another template of this same class.
			toModelPropertyMap.put("fdParentId", new FormConvertor_IDToModel(
					"fdParent", KmImissiveRedHeadTemplate.class));
		}
		return toModelPropertyMap;
	}

	/**
	 * 附件
	 */
	protected AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	/**
	 * Returns the same map on every call; entries put into it stay with this form instance.
	 */
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
}
