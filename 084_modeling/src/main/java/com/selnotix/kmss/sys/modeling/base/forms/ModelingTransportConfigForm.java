/*
 * Abstract base of the data transport config forms. It holds the fields a user edits (name, model,
 * selected properties, three key slots) and the data prepared for the page (property list, option
 * lists, reference key HTML). reset sets all fourteen fields to null, so lists and maps are null,
 * not empty, until code fills them, and readers must check for null. The conversion map adds only
 * the model id to the inherited map; every other field follows the inherited entries.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Common part of a modeling data transport config form: the model, the selected properties, up to
 * three primary keys and the option data the config page lists.
 */
public abstract class ModelingTransportConfigForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/**
	 * Id of the model the config is for; conversion turns it into fdModel.
	 */
	private String fdModelId;

	private String fdModelName;

	private String fdCreator;

	private String fdCreateTime;

	/** the config's properties: models when loaded, ModelingTransportPropertyForm once shown */
	private List propertyList;

	/** names of the selected properties joined by ";" */
	private String selectedPropertyNames;

	/**
	 * The three key slots are independent and each may be null.
	 */
	private String primaryKey1;

	private String primaryKey2;

	private String primaryKey3;

	/**
	 * Options the config page lists.
	 */
	private List<ModelingTransportPropertyForm> optionList;

	/**
	 * Options for the primary key choices.
	 */
	private List<ModelingTransportPropertyForm> primaryKeyOptionList;

	/** names of the reference properties, each followed by ";" */
	private String foreignKeyString;

	/** per reference property, the option HTML of its keys */
	private Map foreignKeyPropertyOptionHtmlMap;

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

	public String getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(String fdCreator) {
		this.fdCreator = fdCreator;
	}

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public List getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(List propertyList) {
		this.propertyList = propertyList;
	}

	public String getSelectedPropertyNames() {
		return selectedPropertyNames;
	}

	public void setSelectedPropertyNames(String selectedPropertyNames) {
		this.selectedPropertyNames = selectedPropertyNames;
	}

	public String getPrimaryKey1() {
		return primaryKey1;
	}

	public void setPrimaryKey1(String primaryKey1) {
		this.primaryKey1 = primaryKey1;
	}

	public String getPrimaryKey2() {
		return primaryKey2;
	}

	public void setPrimaryKey2(String primaryKey2) {
		this.primaryKey2 = primaryKey2;
	}

	public String getPrimaryKey3() {
		return primaryKey3;
	}

	public void setPrimaryKey3(String primaryKey3) {
		this.primaryKey3 = primaryKey3;
	}

	public List<ModelingTransportPropertyForm> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<ModelingTransportPropertyForm> optionList) {
		this.optionList = optionList;
	}

	public List<ModelingTransportPropertyForm> getPrimaryKeyOptionList() {
		return primaryKeyOptionList;
	}

	public void setPrimaryKeyOptionList(List<ModelingTransportPropertyForm> primaryKeyOptionList) {
		this.primaryKeyOptionList = primaryKeyOptionList;
	}

	public String getForeignKeyString() {
		return foreignKeyString;
	}

	public void setForeignKeyString(String foreignKeyString) {
		this.foreignKeyString = foreignKeyString;
	}

	public Map getForeignKeyPropertyOptionHtmlMap() {
		return foreignKeyPropertyOptionHtmlMap;
	}

	public void setForeignKeyPropertyOptionHtmlMap(Map foreignKeyPropertyOptionHtmlMap) {
		this.foreignKeyPropertyOptionHtmlMap = foreignKeyPropertyOptionHtmlMap;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdModelId = null;
		fdModelName = null;
		fdCreator = null;
		fdCreateTime = null;
		// propertyList is a raw List whose elements may be models or
		// ModelingTransportPropertyForm, so callers must know which stage it is in.
		propertyList = null;
		selectedPropertyNames = null;
		primaryKey1 = null;
		primaryKey2 = null;
		primaryKey3 = null;
		optionList = null;
		primaryKeyOptionList = null;
		foreignKeyString = null;
		// Only these fourteen fields are cleared here; super.reset clears the inherited ones.
		foreignKeyPropertyOptionHtmlMap = null;
		super.reset(mapping, request);
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * The creator and create time are set by the service, never taken from the form.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on first call and kept in a static field that all subclass instances share.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Example: fdModelId abc becomes fdModel, set to the ModelingAppModel whose id is abc.
			map.put("fdModelId", new FormConvertor_IDToModel("fdModel", ModelingAppModel.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
