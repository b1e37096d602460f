/*
 * Form bean for a navigation category that holds document categories and imported links. It adds a
 * target, a type, a list of tab page forms and an authorization area id and name. It gives
 * AuthNavCategoryForm its model class and link form class. It extends the parent's form-to-model
 * property map so that authAreaId becomes a SysAuthArea reference and fdPages becomes a list of
 * page models.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabCategory;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 外层 导航包含文档分类和引入的外部链接
 * 
 */
public class SysPersonSysTabCategoryForm extends
		AuthNavCategoryForm<SysPersonSysTabLinkForm> implements
		ISysAuthAreaForm {
	@Override
	public Class<?> getModelClass() {
		return SysPersonSysTabCategory.class;
	}

	@Override
	protected Class<SysPersonSysTabLinkForm> getLinkClass() {
		return SysPersonSysTabLinkForm.class;
	}

	private String fdTarget;

	public String getFdTarget() {
		return this.fdTarget;
	}

	public void setFdTarget(String fdTarget) {
		this.fdTarget = fdTarget;
	}

	private String fdType;

	public String getFdType() {
		return this.fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * Created with SysPersonSysTabPageForm as its element class, so the list starts empty and
	 * typed to page forms before any binding.
	 */
	private List<SysPersonSysTabPageForm> fdPages = new AutoArrayList(SysPersonSysTabPageForm.class);

	public List<SysPersonSysTabPageForm> getFdPages() {
		return this.fdPages;
	}

	public void setFdPages(List<SysPersonSysTabPageForm> fdPages) {
		this.fdPages = fdPages;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The parent reset runs first, then this form's own fields are cleared; fdTarget is left
		// as it is.
		super.reset(mapping, request);
		this.fdType = null;
		this.authAreaId = null;
		this.authAreaName = null;
		// Empties the existing list in place rather than replacing it, so the same list instance
		// stays bound for the next request.
		this.fdPages.clear();
	}

	private static volatile FormToModelPropertyMap formToModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call and kept in a static field, so every instance of this form
		// shares one map. The parent's entries are copied in first, so the two keys put below
		// replace any parent entries with the same names.
		if (formToModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("authAreaId", new FormConvertor_IDToModel("authArea", SysAuthArea.class));
			// fdPages is converted as a list of forms to a list of models, with fdCategory passed
			// to the converter together with the list name.
			map.put("fdPages", new FormConvertor_FormListToModelList("fdPages", "fdCategory"));
			formToModelPropertyMap = map;
		}
		return formToModelPropertyMap;
	}

	protected String authAreaId = null;

	@Override
	public String getAuthAreaId() {
		return this.authAreaId;
	}

	@Override
	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}

	protected String authAreaName = null;

	@Override
	public String getAuthAreaName() {
		return this.authAreaName;
	}

	@Override
	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}

}
