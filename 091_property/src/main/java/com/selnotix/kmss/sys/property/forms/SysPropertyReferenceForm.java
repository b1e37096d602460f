/*
 * Holds the string fields bound for one property reference: display name, required and inline
 * flags, linked definition and template ids with their names, a type, a parent reference and a
 * show-all flag. reset returns every field to its default, with the two flags set to "false".
 * getToModelPropertyMap builds on the inherited form-to-model mapping so that the three id fields
 * become SysPropertyDefine, SysPropertyTemplate and parent SysPropertyReference objects on the
 * SysPropertyReference model. The map is built once and kept in a static field shared by all
 * instances.
 */
package com.selnotix.kmss.sys.property.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysPropertyReferenceForm extends ExtendForm {
	
	private static final long serialVersionUID = -4725912640106783888L;
	
	protected String fdDisplayName = null;
    public String getFdDisplayName() {
        return fdDisplayName;
    }
    public void setFdDisplayName(String fdDisplayName) {
        this.fdDisplayName = fdDisplayName;
    }
    
    protected String fdIsNotNull = null;

	public String getFdIsNotNull() {
		return fdIsNotNull;
	}

	public void setFdIsNotNull(String fdIsNotNull) {
		this.fdIsNotNull = fdIsNotNull;
	}
	
   protected String fdDisplayInLine = null;

	public String getFdDisplayInLine() {
		return fdDisplayInLine;
	}

	public void setFdDisplayInLine(String fdDisplayInLine) {
		this.fdDisplayInLine = fdDisplayInLine;
	}
	
    protected String fdDefineId = null;
    public String getFdDefineId() {
        return fdDefineId;
    }
    public void setFdDefineId(String fdDefineId) {
        this.fdDefineId = fdDefineId;
    }
    
    
    protected String fdDefineName = null;
    public String getFdDefineName() {
        return fdDefineName;
    }
    public void setFdDefineName(String fdDefineName) {
        this.fdDefineName = fdDefineName;
    }
    
    protected String fdType = null;
    public String getFdType() {
        return fdType;
    }
    public void setFdType(String fdType) {
        this.fdType = fdType;
    }
    
    protected String fdTemplateId = null;
    public String getFdTemplateId() {
        return fdTemplateId;
    }
    public void setFdTemplateId(String fdTemplateId) {
        this.fdTemplateId = fdTemplateId;
    }
    
    
    protected String fdTemplateName = null;
    public String getFdTemplateName() {
        return fdTemplateName;
    }
    public void setFdTemplateName(String fdTemplateName) {
        this.fdTemplateName = fdTemplateName;
    }
    
    /**
     * Id of another SysPropertyReference, converted into the model's hbmParent property, so one
     * reference can sit under another.
     */
    private String fdParentId;
    public String getFdParentId() {
		return fdParentId;
	}
	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}
	private String fdParentName;
	public String getFdParentName() {
		return fdParentName;
	}
	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}
	private String fdIsShowAll;
	public String getFdIsShowAll() {
		// An unset value reads as "false". For example, after reset the field is null and this
		// getter returns "false", while after setFdIsShowAll("true") it returns "true".
		if(StringUtil.isNull(fdIsShowAll)) {
			return "false";
		}
		return fdIsShowAll;
	}
	public void setFdIsShowAll(String fdIsShowAll) {
		this.fdIsShowAll = fdIsShowAll;
	}
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdDisplayName = null;
        // String.valueOf(false) yields "false", so after a reset, and before any new value is set,
        // both flags read "false" rather than null.
        this.fdIsNotNull = String.valueOf(false);
        this.fdDisplayInLine = String.valueOf(false);
        this.fdDefineId = null;
		this.fdDefineName = null;
		this.fdType = null;
        this.fdTemplateId = null;
		this.fdTemplateName = null;
		this.fdParentId = null;
		this.fdParentName = null;
		this.fdIsShowAll = null;
		// The superclass reset runs after this form's own fields are cleared.
		super.reset(mapping, request);
    }
    
    public Class<?> getModelClass() {
        return SysPropertyReference.class;
    }
    
    private static FormToModelPropertyMap toModelPropertyMap;
    
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is built on the first call only, and every later call on any instance returns
        // the same static map.
        if (toModelPropertyMap == null) {
        	toModelPropertyMap = new FormToModelPropertyMap();
            // Inherited entries are copied first, so the puts below add to them and replace any
            // entry with the same key.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdDefineId", new FormConvertor_IDToModel("fdDefine", SysPropertyDefine.class));
            toModelPropertyMap.put("fdTemplateId", new FormConvertor_IDToModel("fdTemplate", SysPropertyTemplate.class));
            toModelPropertyMap.put("fdParentId", new FormConvertor_IDToModel("hbmParent", SysPropertyReference.class));
        }
        return toModelPropertyMap;
    }
}
