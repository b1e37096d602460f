/*
 * Carries an application space's editable values as strings between the request and the
 * ModelingAppSpace model. reset clears every field before request values are bound.
 * getToModelPropertyMap tells the base form how to turn the id fields into model references:
 * fdApplicationId becomes the fdApplication ModelingApplication, and authSearchReaderIds becomes
 * the authSearchReaders list of SysOrgElement. That map is built once and then shared by every
 * instance through a static field.
 */
package com.selnotix.kmss.sys.modeling.base.space.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of an application space (portal page); fdConfig holds its JSON layout.
 */
public class ModelingAppSpaceForm extends BaseAuthForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdDesc;

	private String fdConfig;

	/**
	 * Only this id gets a convertor in the map below; fdApplicationName has no entry of its own
	 * there.
	 */
	private String fdApplicationId;

	private String fdApplicationName;

	/**
	 * One string holding several ids, which FormConvertor_IDsToModelList turns into the
	 * authSearchReaders list; the names field beside it is not mapped here.
	 */
	private String authSearchReaderIds;

	private String authSearchReaderNames;

	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getFdConfig() {
		return fdConfig;
	}

	public void setFdConfig(String fdConfig) {
		this.fdConfig = fdConfig;
	}

	public String getFdApplicationId() {
		return fdApplicationId;
	}

	public void setFdApplicationId(String fdApplicationId) {
		this.fdApplicationId = fdApplicationId;
	}

	public String getFdApplicationName() {
		return fdApplicationName;
	}

	public void setFdApplicationName(String fdApplicationName) {
		this.fdApplicationName = fdApplicationName;
	}

	public String getAuthSearchReaderIds() {
		return authSearchReaderIds;
	}

	public void setAuthSearchReaderIds(String authSearchReaderIds) {
		this.authSearchReaderIds = authSearchReaderIds;
	}

	public String getAuthSearchReaderNames() {
		return authSearchReaderNames;
	}

	public void setAuthSearchReaderNames(String authSearchReaderNames) {
		this.authSearchReaderNames = authSearchReaderNames;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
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
		// Clears all ten fields before calling super, so that values from an earlier binding
		// cannot carry over into the next one.
		fdName = null;
		fdDesc = null;
		fdConfig = null;
		fdApplicationId = null;
		fdApplicationName = null;
		authSearchReaderIds = null;
		authSearchReaderNames = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// Pairs this form with ModelingAppSpace as the model it converts to.
		return ModelingAppSpace.class;
	}

	/**
	 * Static, so every instance of this form shares one map; it is null until the first call to
	 * getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call only; later calls return the same object. The parent's entries
		// are copied first, so the two puts below add to them or replace any entries with the same
		// key.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("fdApplicationId", new FormConvertor_IDToModel("fdApplication", ModelingApplication.class));
			map.put("authSearchReaderIds", new FormConvertor_IDsToModelList("authSearchReaders", SysOrgElement.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
