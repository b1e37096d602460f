/*
 * Models an asset return application on top of KmAssetApplyBase, keeping the returned rows in
 * fdApplyReturnList. Its form mapping adds one entry that converts that row list, model by model,
 * into a form list.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyReturnForm;

import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class KmAssetApplyReturn extends KmAssetApplyBase implements InterceptFieldEnabled {

    /**
     * Has no initializer, so it stays null until setFdApplyReturnList is called.
     */
    protected List<KmAssetApplyReturnList> fdApplyReturnList;


    public List<KmAssetApplyReturnList> getFdApplyReturnList() {
        return fdApplyReturnList;
    }

    public void setFdApplyReturnList(List<KmAssetApplyReturnList> fdApplyReturnList) {
        this.fdApplyReturnList = fdApplyReturnList;
    }

    @Override
    public Class getFormClass() {
        return KmAssetApplyReturnForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // The form-side name given to the list converter is fdApplyReturnListForms, not the
            // model's own fdApplyReturnList.
            toFormPropertyMap
                    .put("fdApplyReturnList", new ModelConvertor_ModelListToFormList(
                    "fdApplyReturnListForms"));

        }
        return toFormPropertyMap;
    }
}
