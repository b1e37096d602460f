/*
 * A form template entity that adds a name, a common template, a parent form, sub-form and
 * mobile-form lists, and a main model name to BaseFormTemplate. cloneToHistory turns the current
 * state into a SysFormTemplateHistory snapshot that points back to this template. clone makes a
 * copy with a new id, the current user as creator and the current time as creation time.
 * getToFormPropertyMap builds the model-to-form mapping once, starting from the inherited entries,
 * and caches it.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class SysFormTemplate extends BaseFormTemplate<SysFormTemplateHistory> implements Cloneable,InterceptFieldEnabled {
    private String fdName;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    private SysFormCommonTemplate fdCommonTemplate;
    public SysFormCommonTemplate getFdCommonTemplate() {
        return fdCommonTemplate;
    }
    public void setFdCommonTemplate(SysFormCommonTemplate fdCommonTemplate) {
        this.fdCommonTemplate = fdCommonTemplate;
    }
    @Override
    public Class<SysFormTemplateForm> getFormClass() {
        return SysFormTemplateForm.class;
    }

    @Override
    protected SysFormTemplateHistory cloneToHistory() {
        SysFormTemplateHistory newObj=new SysFormTemplateHistory();
        // EditionManager copies the template's state into the snapshot, and the next call links
        // the snapshot to the template it came from.
        EditionManager.copyToHistory(this, newObj);
        newObj.setFdTemplate(this);
        return newObj;
    }




    @Override
    public Object clone() throws CloneNotSupportedException {
        SysFormTemplate sysFormTemplate= (SysFormTemplate) super.clone();
        // A newly generated id makes the copy persist as a separate record instead of replacing
        // the source template.
        sysFormTemplate.setFdId(IDGenerator.generateID());
        sysFormTemplate.setFdCommonTemplate(this.getFdCommonTemplate());
        // Creator and creation time describe the copy, not the source: they are the current user
        // and the moment of cloning.
        sysFormTemplate.setFdCreator(UserUtil.getUser());
        sysFormTemplate.setFdCreateTime(new Date());
        return sysFormTemplate;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The map is built only when the cached field is null, so every later call returns the
        // same instance.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // The inherited mappings go in first, and this class then adds its own entries.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Nested model paths map to flat form fields, e.g. fdCommonTemplate.fdId to
            // fdCommonTemplateId.
            toFormPropertyMap.put("fdCommonTemplate.fdId", "fdCommonTemplateId");
            toFormPropertyMap.put("fdCommonTemplate.fdName", "fdCommonTemplateName");
            toFormPropertyMap.put("fdParentForm.fdId",
                    "fdParentFormId");
            // The sub-form and mobile-form lists map through a list convertor set with the same
            // property name, not through a plain path-to-field entry.
            toFormPropertyMap.put("fdSubForms", new ModelConvertor_ModelListToFormList(
                    "fdSubForms"));
            toFormPropertyMap.put("fdMobileForms", new ModelConvertor_ModelListToFormList(
                    "fdMobileForms"));
        }
        return toFormPropertyMap;
    }

    /**
     * Cache for getToFormPropertyMap; it is null until that method is first called.
     */
    private ModelToFormPropertyMap toFormPropertyMap;
    
    protected  SysFormTemplate fdParentForm;
    
    private List<SysFormTemplate> fdSubForms;
    
    private List<SysFormTemplate> fdMobileForms;

    
    public SysFormTemplate getFdParentForm() {
		return fdParentForm;
	}
	public void setFdParentForm(SysFormTemplate fdParentForm) {
		this.fdParentForm = fdParentForm;
	}
	public List<SysFormTemplate> getFdSubForms() {
		return fdSubForms;
	}
	public void setFdSubForms(List<SysFormTemplate> fdSubForms) {
		this.fdSubForms = fdSubForms;
	}
	public List<SysFormTemplate> getFdMobileForms() {
		return fdMobileForms;
	}
	public void setFdMobileForms(List<SysFormTemplate> fdMobileForms) {
		this.fdMobileForms = fdMobileForms;
	}
	
	private String fdMainModelName;

	public String getFdMainModelName() {
		return fdMainModelName;
	}
	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}
}
