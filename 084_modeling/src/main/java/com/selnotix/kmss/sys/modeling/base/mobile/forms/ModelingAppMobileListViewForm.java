/*
 * Form of a mobile list view: name, model, view config, mobile where-type and the PC-and-mobile
 * flag, converted to and from ModelingAppMobileListView. reset clears all eight fields before each
 * bind. The conversion map adds only the model id to the inherited map, resolving it into fdModel.
 * The map is built on first call and cached in a static field that all instances share.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a mobile list view; fdViewCfg holds its JSON view config.
 */
public class ModelingAppMobileListViewForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdModelId;

	private String fdModelName;

	private String fdViewCfg;

	/**
	 * Kept as text; this form does not check which values it may hold.
	 */
	private String fdMobileWhereType;

	/**
	 * Boolean, so null after reset means not set, distinct from false.
	 */
	private Boolean fdPcAndMobile;

	private String docCreatorName;

	/**
	 * Create time and creator name have no entries in the map below.
	 */
	private String docCreateTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdViewCfg() {
		return fdViewCfg;
	}

	public void setFdViewCfg(String fdViewCfg) {
		this.fdViewCfg = fdViewCfg;
	}

	public String getFdMobileWhereType() {
		return fdMobileWhereType;
	}

	public void setFdMobileWhereType(String fdMobileWhereType) {
		this.fdMobileWhereType = fdMobileWhereType;
	}

	public Boolean getFdPcAndMobile() {
		return fdPcAndMobile;
	}

	public void setFdPcAndMobile(Boolean fdPcAndMobile) {
		this.fdPcAndMobile = fdPcAndMobile;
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

	/**
	 * Clears all eight fields so nothing from an earlier request is carried over; super.reset then
	 * clears the inherited fields.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdModelId = null;
		fdModelName = null;
		fdViewCfg = null;
		fdMobileWhereType = null;
		fdPcAndMobile = null;
		docCreatorName = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingAppMobileListView.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Lazily built once; every later call returns the cached map.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// The id string is resolved to the ModelingAppModel of that id and set on fdModel;
			// fdModelName has no entry and is not written back.
			map.put("fdModelId", new FormConvertor_IDToModel("fdModel", ModelingAppModel.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
