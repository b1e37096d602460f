/*
 * A history snapshot of a form template that points back to its SysFormTemplate through
 * fdTemplate. It carries a common template, a main model name and a list of fragment set
 * histories. getToFormPropertyMap builds the model-to-form mapping once on top of the inherited
 * one and caches it. That mapping flattens the common template and the source template to id and
 * name fields and sends the fragment set history list through a list-to-string convertor.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateHistoryForm;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class SysFormTemplateHistory extends BaseFormTemplateHistory implements InterceptFieldEnabled{
    private SysFormCommonTemplate fdCommonTemplate;
    public SysFormCommonTemplate getFdCommonTemplate() {
        return fdCommonTemplate;
    }
    public void setFdCommonTemplate(SysFormCommonTemplate fdCommonTemplate) {
        this.fdCommonTemplate = fdCommonTemplate;
    }
    /**
     * Set by SysFormTemplate.cloneToHistory to the template this snapshot was taken from.
     */
    private SysFormTemplate fdTemplate;
    public SysFormTemplate getFdTemplate() {
        return fdTemplate;
    }
    public void setFdTemplate(SysFormTemplate fdTemplate) {
        this.fdTemplate = fdTemplate;
    }

    @Override
    public Class<?> getFormClass() {
        return SysFormTemplateHistoryForm.class;
    }
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("fdCommonTemplate.fdId", "fdCommonTemplateId");
            toFormPropertyMap.put("fdCommonTemplate.fdName", "fdCommonTemplateName");
            toFormPropertyMap.put("fdTemplate.fdId", "fdTemplateId");
            // The convertor is set with the target property fdFragmentSetIds and the element
            // property fdId.
            toFormPropertyMap.put("sysFormFragmentSetHistorys", new ModelConvertor_ModelListToString("fdFragmentSetIds",
                    "fdId"));
        }
        return toFormPropertyMap;
    }
    private ModelToFormPropertyMap toFormPropertyMap;

    /**
     * A raw list that starts empty, so the getter returns non-null unless the setter is given
     * null.
     */
    private List sysFormFragmentSetHistorys = new ArrayList();

    public List getSysFormFragmentSetHistorys() {
        return sysFormFragmentSetHistorys;
    }

    public void setSysFormFragmentSetHistorys(List sysFormFragmentSetHistorys) {
        this.sysFormFragmentSetHistorys = sysFormFragmentSetHistorys;
    }

    private String fdMainModelName;

    public String getFdMainModelName() {
        return fdMainModelName;
    }

    public void setFdMainModelName(String fdMainModelName) {
        this.fdMainModelName = fdMainModelName;
    }
}
