/*
 * Extends the shared apply-base form with the fields of an asset disposal request: old and new
 * totals, a subjoin flag and a list of disposal rows built from KmAssetApplyDealListForm. Its
 * model class is KmAssetApplyDeal. Its property map keeps the parent entries and adds one list
 * converter for the rows.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDeal;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyDealForm extends KmAssetApplyBaseForm {
    
    protected String fdOldTotalMoney = null;
    public String getFdOldTotalMoney() {
        return fdOldTotalMoney;
    }

    public void setFdOldTotalMoney(String fdOldTotalMoney) {
        this.fdOldTotalMoney = fdOldTotalMoney;
    }

    protected String fdNewTotalMoney = null;
    public String getFdNewTotalMoney() {
        return fdNewTotalMoney;
    }

    public void setFdNewTotalMoney(String fdNewTotalMoney) {
        this.fdNewTotalMoney = fdNewTotalMoney;
    }

    protected String fdIsDealSubjoin = null;
    public String getFdIsDealSubjoin() {
        return fdIsDealSubjoin;
    }

    public void setFdIsDealSubjoin(String fdIsDealSubjoin) {
        this.fdIsDealSubjoin = fdIsDealSubjoin;
    }

    //资产处置清单
    protected AutoArrayList fdApplyDealListForms = new AutoArrayList(KmAssetApplyDealListForm.class);

    public AutoArrayList getFdApplyDealListForms() {
        return fdApplyDealListForms;
    }

    public void setFdApplyDealListForms(AutoArrayList fdApplyDealListForms) {
        this.fdApplyDealListForms = fdApplyDealListForms;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdOldTotalMoney = null;
        fdNewTotalMoney = null;
        fdIsDealSubjoin = null;
        // reset replaces the list with a new AutoArrayList instead of clearing it. A list obtained
        // earlier from getFdApplyDealListForms keeps its rows but is no longer the one this form
        // holds.
        fdApplyDealListForms = new AutoArrayList(KmAssetApplyDealListForm.class);

        super.reset(mapping, request);
        
    }
   
    @Override
    public Class getModelClass() {
        return KmAssetApplyDeal.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap;
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if(toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Pairs the form list with the model property fdApplyDealList and passes fdApplyDeal.
            // fdApplyDeal is the same name that each row form pairs with its fdApplyDealId field.
            toModelPropertyMap.put("fdApplyDealListForms", new FormConvertor_FormListToModelList("fdApplyDealList", "fdApplyDeal"));
        }
        return toModelPropertyMap;
    }

}
