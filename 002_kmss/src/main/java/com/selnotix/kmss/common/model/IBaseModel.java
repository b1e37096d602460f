package com.selnotix.kmss.common.model;

import java.io.Serializable;
import java.util.Map;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

/**
 * A persistent domain model: identified by fdId, converted to the form getFormClass() names by
 * the property map getToFormPropertyMap().
 */
public interface IBaseModel extends Serializable {

	public String getFdId();

	public void setFdId(String fdId);

	/**
	 * Works out the fields that are derived from others, before the model is saved.
	 */
	public void recalculateFields();

	/** the data dictionary entry of the model */
	public SysDictModel getSysDictModel();

	public void setSysDictModel(SysDictModel sysDictModel);

	/** the form class the model is shown in, null when it has none */
	public Class getFormClass();

	/** model property -> form property or convertor */
	public ModelToFormPropertyMap getToFormPropertyMap();

	/** values of the dynamic properties, by property name */
	public Map<String, String> getDynamicMap();

	/** values of the custom properties, by property name */
	public Map<String, Object> getCustomPropMap();
}
