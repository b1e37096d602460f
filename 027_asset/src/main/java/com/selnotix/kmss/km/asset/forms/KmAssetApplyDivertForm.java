/*
 * Extends the shared apply-base form with a list of divert rows built from
 * KmAssetApplyDivertListForm, and names KmAssetApplyDivert as its model class. reset empties that
 * list before the parent reset. The property map adds a list converter for the rows to the parent
 * entries.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDivert;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyDivertForm extends KmAssetApplyBaseForm {
    //变更资产清单
    protected List fdItems = new AutoArrayList(KmAssetApplyDivertListForm.class);
    
    /**
     * Returns the list this form holds, not a copy, so rows the caller adds land in this form.
     */
    public List getFdItems() {
        return fdItems;
    }

    public void setFdItems(List fdItems) {
        this.fdItems = fdItems;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Empties the existing list in place rather than replacing it, so every reference obtained
        // from getFdItems sees the list emptied as well.
        fdItems.clear();
        super.reset(mapping, request);
        
    }
   
    @Override
    public Class getModelClass() {
        return KmAssetApplyDivert.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap;
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built once on the first call and shared by all instances. The parent entries go in
        // first, so the fdItems entry below replaces a parent entry with the same key.
        if(toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Rows go to the model's fdItems, with fdApplyDivert passed as the second
            // argument.
            toModelPropertyMap.put("fdItems", new FormConvertor_FormListToModelList("fdItems", "fdApplyDivert"));
        }
        return toModelPropertyMap;
    }

}
