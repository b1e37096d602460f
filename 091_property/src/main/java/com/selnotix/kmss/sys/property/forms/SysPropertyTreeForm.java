/*
 * Web form for one property tree node, holding string values that are converted to and from
 * SysPropertyTree. reset clears every field of this class before the parent reset runs, so a
 * reused form keeps no values from an earlier request. The form-to-model map turns the parent and
 * area ids into model references and keeps the tree root fields out of conversion.
 */
package com.selnotix.kmss.sys.property.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 系统属性中心树形属性值表单
 */
@SuppressWarnings("serial")
public class SysPropertyTreeForm extends ExtendForm implements ISysAuthAreaForm {

	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Kept as text here; the model field is an Integer.
	 */
	protected String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * Turned into the model's fdParent reference, of type SysPropertyTree, by the property map
	 * below.
	 */
	protected String fdParentId = null;

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	protected String fdParentName = null;

	public String getFdParentName() {
		return fdParentName;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}

	/**
	 * 所属树(根节点), 只用于页面显示
	 */
	protected String fdTreeRootId = null;

	public String getFdTreeRootId() {
		return fdTreeRootId;
	}

	public void setFdTreeRootId(String fdTreeRootId) {
		this.fdTreeRootId = fdTreeRootId;
	}

	protected String fdTreeRootName = null;

	public String getFdTreeRootName() {
		return fdTreeRootName;
	}

	public void setFdTreeRootName(String fdTreeRootName) {
		this.fdTreeRootName = fdTreeRootName;
	}

	/**
	 * Turned into the model's authArea reference by the property map below.
	 */
	protected String authAreaId = null;

	public String getAuthAreaId() {
		return authAreaId;
	}

	@Override
	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}

	protected String authAreaName = null;

	public String getAuthAreaName() {
		return authAreaName;
	}

	@Override
	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdOrder = null;
		fdParentId = null;
		fdParentName = null;
		fdTreeRootId = null;
		fdTreeRootName = null;
		authAreaId = null;
		authAreaName = null;
		// Fields of this class are cleared first, then the parent clears its own state.
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return SysPropertyTree.class;
	}

	/**
	 * Built once and shared by every form instance; volatile so other threads see the finished
	 * map.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Two threads can both see null and each build a map with the same content; the later
		// assignment simply replaces the earlier one.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Starts from the parent's entries, so this class only adds or overrides mappings.
			map.putAll(super.getToModelPropertyMap());
			map.put("fdParentId", new FormConvertor_IDToModel("fdParent", SysPropertyTree.class));
			map.put("authAreaId", new FormConvertor_IDToModel("authArea", SysAuthArea.class));
			// Marked as not converted, so values posted for the tree root fields never reach the
			// model.
			map.addNoConvertProperty("fdTreeRootId");
			map.addNoConvertProperty("fdTreeRootName");
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
