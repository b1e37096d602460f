package com.selnotix.kmss.common.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A form that stands for one model: it names the model class and how its properties reach the
 * model. The service converts it to the model and back.
 */
public interface IExtendForm {

	public String getFdId();

	public void setFdId(String fdId);

	/**
	 * @return the class of the model this form is converted to
	 */
	public Class getModelClass();

	/**
	 * @return form property -> model property or convertor; properties not named are copied to
	 *         the model property of the same name
	 */
	public FormToModelPropertyMap getToModelPropertyMap();

	/**
	 * Values of the dynamic (custom) properties, by property name.
	 */
	public Map<String, String> getCustomPropMap();

	/**
	 * The forms of the mechanisms (attachments, numbering, ...) of the record, by mechanism
	 * key.
	 */
	public Map<String, Object> getMechanismMap();

	public void reset(ActionMapping mapping, HttpServletRequest request);
}
