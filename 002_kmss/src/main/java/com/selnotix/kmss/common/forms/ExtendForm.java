package com.selnotix.kmss.common.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the forms that stand for a model. A new form (and a form after reset) holds a new id, so a
 * page or a caller building a new record already knows the id its attachments and links are saved
 * under; a loaded or posted form carries the id of its record.
 */
public abstract class ExtendForm extends BaseForm implements IExtendForm {

	protected String fdId = IDGenerator.generateID();

	private Map<String, String> customPropMap = new HashMap<String, String>();

	private Map<String, Object> mechanismMap = new HashMap<String, Object>();

	/** the values of the model's dynamicMap (extended and multi-language properties) */
	private Map<String, String> dynamicMap = new HashMap<String, String>();

	@Override
	public String getFdId() {
		return fdId;
	}

	@Override
	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	@Override
	public Map<String, String> getCustomPropMap() {
		return customPropMap;
	}

	public void setCustomPropMap(Map<String, String> customPropMap) {
		this.customPropMap = customPropMap;
	}

	@Override
	public Map<String, Object> getMechanismMap() {
		return mechanismMap;
	}

	public void setMechanismMap(Map<String, Object> mechanismMap) {
		this.mechanismMap = mechanismMap;
	}

	public Map<String, String> getDynamicMap() {
		return dynamicMap;
	}

	public void setDynamicMap(Map<String, String> dynamicMap) {
		this.dynamicMap = dynamicMap;
	}

	/**
	 * fdId needs no entry: a property that is not in the map goes to the model property of the
	 * same name. The custom and mechanism properties are converted by their own services.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		return new FormToModelPropertyMap().addNoConvertProperty(
				"customPropMap").addNoConvertProperty("mechanismMap");
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdId = IDGenerator.generateID();
		customPropMap = new HashMap<String, String>();
		mechanismMap = new HashMap<String, Object>();
		dynamicMap = new HashMap<String, String>();
		super.reset(mapping, request);
	}
}
