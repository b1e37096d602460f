/*
 * Carries one stored property value: the template id, the property definition id, the value text,
 * an order number and the authorization area. getToModelPropertyMap adds converters so the
 * template id becomes a SysPropertyTemplate on sysPropertyTemplate, the definition id becomes a
 * SysPropertyDefine on fdPropertyDefine, and the area id becomes a SysAuthArea on authArea. The
 * map is built once into a static field that all instances share. reset sets the value to an empty
 * string and the order to 0 rather than leaving them null.
 */
package com.selnotix.kmss.sys.property.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyVal;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysPropertyValForm extends ExtendForm implements ISysAuthAreaForm{

	private static final long serialVersionUID = 1L;
	
	protected String fdTemplateId ;
	
	protected String fdTemplateName ;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdPropertyDefineId() {
		return fdPropertyDefineId;
	}

	public void setFdPropertyDefineId(String fdPropertyDefineId) {
		this.fdPropertyDefineId = fdPropertyDefineId;
	}

	public String getFdPropertyValue() {
		return fdPropertyValue;
	}

	public void setFdPropertyValue(String fdPropertyValue) {
		this.fdPropertyValue = fdPropertyValue;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}


	protected String fdPropertyDefineId ;
	
	protected String fdPropertyDefineName ;

	protected String fdPropertyValue ;
	
	/**
	 * Boxed Integer. reset sets it to 0, so a form that has been reset returns 0 here, not null.
	 */
	protected Integer fdOrder;
	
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
	public Class getModelClass() {
		return SysPropertyVal.class;
	}
	
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
	     // Built on first use and then reused by every instance. Inherited entries are copied
	     // first, and the three puts add to them or replace entries with the same key.
	     if (toModelPropertyMap == null) {
	            toModelPropertyMap = new FormToModelPropertyMap();
	            toModelPropertyMap.putAll(super.getToModelPropertyMap());
	            // Here the template id maps to the model property sysPropertyTemplate, whereas
	            // SysPropertyReferenceForm maps its template id to fdTemplate.
	            toModelPropertyMap.put("fdTemplateId", new FormConvertor_IDToModel("sysPropertyTemplate", SysPropertyTemplate.class));
	            toModelPropertyMap.put("fdPropertyDefineId", new FormConvertor_IDToModel("fdPropertyDefine", SysPropertyDefine.class));
				toModelPropertyMap.put("authAreaId", new FormConvertor_IDToModel("authArea", SysAuthArea.class));
	        }
	        return toModelPropertyMap;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdTemplateId = null;
		fdPropertyDefineId  = null;
		// The value resets to an empty string, not null, so code reading it right after a reset
		// gets "".
		fdPropertyValue ="";
		fdOrder = 0;
		authAreaId = null;
		authAreaName = null;
		super.reset(mapping, request);
	}

	
	
}
