/*
 * Backs the repair application form. On top of the fields inherited from KmAssetApplyBaseForm, it
 * carries two child row lists: repair rows of KmAssetApplyRepairListForm and expense rows of
 * KmAssetApplyRepairExpendForm. It also holds total money, start and end dates and an expense
 * flag, all as strings. Conversion to KmAssetApplyRepair uses a class-wide property map that adds
 * one list converter per child list. Each converter names fdApplyRepair as the back-reference, the
 * same property both child forms map their fdApplyRepairId to.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepair;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyRepairForm extends KmAssetApplyBaseForm {
    /**
     * Created with KmAssetApplyRepairListForm as its element class; the setter can replace the
     * whole list with any List.
     */
    protected List fdItems = new AutoArrayList(KmAssetApplyRepairListForm.class);

    public List getFdItems() {
        return fdItems;
    }

    public void setFdItems(List fdItems) {
        this.fdItems = fdItems;
    }
    
    /**
     * Same arrangement as fdItems, with KmAssetApplyRepairExpendForm as the element class.
     */
    protected List fdExpendItems = new AutoArrayList(KmAssetApplyRepairExpendForm.class);
    
    public List getFdExpendItems() {
        return fdExpendItems;
    }
    
    public void setFdExpendItems(List fdExpendItems) {
        this.fdExpendItems = fdExpendItems;
    }
    
    protected String fdTotalMoney = null;

    public String getFdTotalMoney() {
        return fdTotalMoney;
    }

    public void setFdTotalMoney(String fdTotalMoney) {
        this.fdTotalMoney = fdTotalMoney;
    }

    protected String fdStartDate = null;

    public String getFdStartDate() {
        return fdStartDate;
    }

    public void setFdStartDate(String fdStartDate) {
        this.fdStartDate = fdStartDate;
    }

    protected String fdEndDate = null;

    public String getFdEndDate() {
        return fdEndDate;
    }

    public void setFdEndDate(String fdEndDate) {
        this.fdEndDate = fdEndDate;
    }

    protected String fdIsUsedExpend = null;

    public String getFdIsUsedExpend() {
        return fdIsUsedExpend;
    }

    public void setFdIsUsedExpend(String fdIsUsedExpend) {
        this.fdIsUsedExpend = fdIsUsedExpend;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdTotalMoney = null;
        this.fdStartDate = null;
        this.fdEndDate = null;
        this.fdIsUsedExpend = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmAssetApplyRepair.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put(
                    "fdItems",
                    new FormConvertor_FormListToModelList("fdItems",
                            "fdApplyRepair"));
            toModelPropertyMap.put(
                    "fdExpendItems",
                    new FormConvertor_FormListToModelList("fdExpendItems",
                            "fdApplyRepair"));
        }
        return toModelPropertyMap;
    }
}
