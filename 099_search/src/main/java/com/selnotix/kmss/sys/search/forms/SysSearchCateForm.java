/*
 * Carries a search category between its pages and the SysSearchCate model as strings: name, order,
 * module, parent and readers. reset clears every field before the base reset.
 * getToModelPropertyMap adds two conversions to the base mappings. fdParentId becomes the fdParent
 * model, and authReaderIds becomes the authReaders list of organization elements.
 */
package com.selnotix.kmss.sys.search.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.search.model.SysSearchCate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 搜索分类表单。
 */
public class SysSearchCateForm extends ExtendForm {

	private String fdName;

	/**
	 * Kept as text here, while the model holds a Long.
	 */
	private String fdOrder;

	private String fdModelName;

	private String fdParentId;

	private String fdParentName;

	private String authReaderIds;

	private String authReaderNames;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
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

	public String getAuthReaderIds() {
		return authReaderIds;
	}

	public void setAuthReaderIds(String authReaderIds) {
		this.authReaderIds = authReaderIds;
	}

	public String getAuthReaderNames() {
		return authReaderNames;
	}

	public void setAuthReaderNames(String authReaderNames) {
		this.authReaderNames = authReaderNames;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdOrder = null;
		fdModelName = null;
		fdParentId = null;
		fdParentName = null;
		authReaderIds = null;
		authReaderNames = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysSearchCate.class;
	}

	/**
	 * Static, so one map serves every form instance once built.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call from the base mappings plus the two conversions; later calls
		// return the same map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Only the parent id is converted; fdParentName gets no entry in this map.
			toModelPropertyMap.put("fdParentId",
					new FormConvertor_IDToModel("fdParent", SysSearchCate.class));
			toModelPropertyMap.put("authReaderIds",
					new FormConvertor_IDsToModelList("authReaders", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
