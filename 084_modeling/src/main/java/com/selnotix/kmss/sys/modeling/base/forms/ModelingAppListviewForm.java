/*
 * Carries the request fields for a ModelingAppListview: sort order, linked view id and name,
 * operation ids and names, alternative ordered operation strings, and a shared PC/mobile switch.
 * The operation getters return the ordered strings when those are set and fall back to the plain
 * lists otherwise. reset clears every field declared here and then hands off to the parent reset.
 * getToModelPropertyMap builds its map on the first call from the parent entries, then adds
 * converters that turn fdViewId into an fdView reference and listOperationIds into a listOperation
 * list.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppListviewForm extends ModelingAppListviewBaseForm {
	private static final long serialVersionUID = 1L;

	private String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	private String fdViewId;

	private String fdViewName;

	public String getFdViewId() {
		return fdViewId;
	}

	public void setFdViewId(String fdViewId) {
		this.fdViewId = fdViewId;
	}

	public String getFdViewName() {
		return fdViewName;
	}

	public void setFdViewName(String fdViewName) {
		this.fdViewName = fdViewName;
	}

	private String listOperationIds;

	private String listOperationNames;

	/**
	 * Returns fdOperOrder whenever StringUtil.isNotNull accepts it, so once setFdOperOrder has
	 * stored a value, anything stored through setListOperationIds is ignored here;
	 * listOperationIds is returned only while fdOperOrder fails that check.
	 */
	public String getListOperationIds() {

		if (StringUtil.isNotNull(fdOperOrder)) {
			return fdOperOrder;
		} else {
			return this.listOperationIds;
		}

	}

	public void setListOperationIds(String listOperationIds) {
		this.listOperationIds = listOperationIds;
	}

	/**
	 * Same fallback as getListOperationIds: fdOperNameOrder wins when StringUtil.isNotNull accepts
	 * it, otherwise the stored listOperationNames is returned.
	 */
	public String getListOperationNames() {
		if (StringUtil.isNotNull(fdOperNameOrder)) {
			return fdOperNameOrder;
		} else {
			return this.listOperationNames;
		}

	}

	public void setListOperationNames(String listOperationNames) {
		this.listOperationNames = listOperationNames;
	}

	// pc端和移动端同用页面开关
	protected Boolean fdPcAndMobile;

	public String getFdOperOrder() {
		return fdOperOrder;
	}

	public void setFdOperOrder(String fdOperOrder) {
		this.fdOperOrder = fdOperOrder;
	}

	public String getFdOperNameOrder() {
		return fdOperNameOrder;
	}

	public void setFdOperNameOrder(String fdOperNameOrder) {
		this.fdOperNameOrder = fdOperNameOrder;
	}

	private String fdOperOrder;
	private String fdOperNameOrder;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdOrder = null;
		this.fdViewId = null;
		this.fdViewName = null;
		this.listOperationIds = null;
		this.listOperationNames = null;
		// Set to false rather than null, so getFdPcAndMobile returns Boolean.FALSE after a reset
		// instead of null.
		this.fdPcAndMobile = false;
		this.fdOperOrder = null;
		this.fdOperNameOrder = null;
		// The parent reset runs only after this class's own fields are cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingAppListview.class;
	}

	/**
	 * Instance field, not static, so each form object builds and keeps its own map on its first
	 * call.
	 */
	FormToModelPropertyMap formToModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Parent entries are copied first, so the two puts below replace any parent entry with the
		// same key.
		if (formToModelPropertyMap == null) {
			formToModelPropertyMap = new FormToModelPropertyMap();
			formToModelPropertyMap.putAll(super.getToModelPropertyMap());
			formToModelPropertyMap.put("fdViewId",
					new FormConvertor_IDToModel("fdView", ModelingAppView.class));
			formToModelPropertyMap.put("listOperationIds",
					new FormConvertor_IDsToModelList("listOperation",
							SysModelingOperation.class));
		}
		return formToModelPropertyMap;
	}

	public Boolean getFdPcAndMobile() {
		return fdPcAndMobile;
	}

	public void setFdPcAndMobile(Boolean fdPcAndMobile) {
		this.fdPcAndMobile = fdPcAndMobile;
	}
}
