/*
 * Binds one value row of a custom dataset (display text, value, order, an optional cascade parent
 * row, and the owning record's id) and converts it into a SysFormMainDataCustomList model. reset
 * clears the row's fields before binding, and the static property map turns the two id fields into
 * model references.
 */
package com.selnotix.kmss.sys.xform.maindata.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustom;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataCustomList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFormMainDataCustomListForm extends ExtendForm {

	private static final long serialVersionUID = -8033166479206429510L;

	protected String fdCascadeName = null;

	/**
	 * Id of a parent row of the same model class; the property map converts it into fdCascade.
	 */
	protected String fdCascadeId = null;

	protected String fdValueText = null;

	protected String fdValue = null;

	protected String fdOrder = null;

	protected String sysFormMainDataCustomId = null;

	protected String fdOptionsHtml = null;

	public String getFdOptionsHtml() {
		return fdOptionsHtml;
	}

	public void setFdOptionsHtml(String fdOptionsHtml) {
		this.fdOptionsHtml = fdOptionsHtml;
	}

	public String getSysFormMainDataCustomId() {
		return sysFormMainDataCustomId;
	}

	public void setSysFormMainDataCustomId(String sysFormMainDataCustomId) {
		this.sysFormMainDataCustomId = sysFormMainDataCustomId;
	}

	public String getFdCascadeName() {
		return fdCascadeName;
	}

	public void setFdCascadeName(String fdCascadeName) {
		this.fdCascadeName = fdCascadeName;
	}

	public String getFdCascadeId() {
		return fdCascadeId;
	}

	public void setFdCascadeId(String fdCascadeId) {
		this.fdCascadeId = fdCascadeId;
	}

	public String getFdValueText() {
		return fdValueText;
	}

	public void setFdValueText(String fdValueText) {
		this.fdValueText = fdValueText;
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdOrder = null;
		fdCascadeId = null;
		fdCascadeName = null;
		fdValueText = null;
		fdValue = null;
		sysFormMainDataCustomId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysFormMainDataCustomList.class;
	}

	/**
	 * Volatile and filled through a local map, so the field is assigned only once the map is
	 * complete, and other threads see either null or the finished map. Two threads may each build
	 * one, and the maps they build are equivalent.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("fdCascadeId",
					new FormConvertor_IDToModel("fdCascade",
							SysFormMainDataCustomList.class));
			// Links the row to its owning dataset record through the sysFormMainDataCustom
			// property.
			map.put("sysFormMainDataCustomId",
					new FormConvertor_IDToModel("sysFormMainDataCustom",
							SysFormMainDataCustom.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
