/*
 * Form for one category: name, parent id and name, creator name and creation time, all strings.
 * reset clears its own fields and then the base ones. When the form is turned into a model,
 * fdParentId is converted into the fdParent property as a SysFtsearchParticipleCategory looked up
 * by that id, on top of the base mappings.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchParticipleCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 分词分类表单
 */
public class SysFtsearchParticipleCategoryForm extends ExtendForm {

	protected String fdName = null;

	protected String fdParentId = null;

	protected String fdParentName = null;

	protected String docCreatorName = null;

	protected String docCreateTime = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdParentName() {
		return fdParentName;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdParentId = null;
		fdParentName = null;
		docCreatorName = null;
		docCreateTime = null;
		// Own fields are cleared first, then the base class resets its fields.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysFtsearchParticipleCategory.class;
	}

	/**
	 * Static, so every form instance shares one map, built lazily on first use.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The null check is unsynchronized, so two first calls may each build the map; both build
		// the same content.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The parent id string is converted into the fdParent model property of
			// SysFtsearchParticipleCategory type.
			toModelPropertyMap.put("fdParentId", new FormConvertor_IDToModel(
					"fdParent", SysFtsearchParticipleCategory.class));
		}
		return toModelPropertyMap;
	}
}
