/*
 * Backs the return application form. Besides the fields of KmAssetApplyBaseForm, it holds a list
 * of KmAssetApplyReturnListForm rows and converts to KmAssetApplyReturn through a property map
 * built once per class.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyReturn;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyReturnForm extends KmAssetApplyBaseForm {

    /**
     * Typed as AutoArrayList rather than List, so the setter accepts only that class.
     */
    protected AutoArrayList fdApplyReturnListForms = new AutoArrayList(
            KmAssetApplyReturnListForm.class);

    public AutoArrayList getFdApplyReturnListForms() {
        return fdApplyReturnListForms;
    }

    public void setFdApplyReturnListForms(
            AutoArrayList fdApplyReturnListForms) {
        this.fdApplyReturnListForms = fdApplyReturnListForms;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Replaces the row list with a new empty AutoArrayList instead of clearing it. A list
        // handed out earlier by the getter therefore keeps its old rows.
        this.fdApplyReturnListForms = new AutoArrayList(
                KmAssetApplyReturnListForm.class);
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmAssetApplyReturn.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap
                    .put("fdApplyReturnListForms",
                            new FormConvertor_FormListToModelList(
                                    "fdApplyReturnList", "fdApplyReturn"));
        }
        return toModelPropertyMap;
    }
}
