/*
 * Form bound to the KmsLogExtendMain model that carries a list of child KmsLogExtendForm entries
 * alongside the inherited fields. reset replaces the list before the base reset runs. The
 * form-to-model map adds a list converter for that list on top of the inherited entries.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogExtendMain;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmsLogExtendMainForm extends ExtendForm {
    public Class getModelClass() {
        return KmsLogExtendMain.class;
    }

    protected List<KmsLogExtendForm> extendList = new AutoArrayList(KmsLogExtendForm.class);

    public List<KmsLogExtendForm> getExtendList() {
        return extendList;
    }

    public void setExtendList(List<KmsLogExtendForm> extendList) {
        this.extendList = extendList;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // A new list is assigned rather than cleared, so entries bound into the old list stay out
        // of the next request's form.
        extendList = new AutoArrayList(KmsLogExtendForm.class);
        super.reset(mapping, request);
    }

    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built on first call and kept in a static field, so every instance of this form shares
        // one map.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

            // Converts extendList form entries into model list entries under the same property
            // name; fdMain is passed as the converter's second argument.
            toModelPropertyMap.put("extendList",
                    new FormConvertor_FormListToModelList("extendList", "fdMain"));
        }
        return toModelPropertyMap;
    }
}
