/*
 * Models an asset repair application on top of KmAssetApplyBase, with a list of repair rows, a
 * list of expense rows, a total amount, start and end dates and a flag for whether expenses are
 * used. getToFormPropertyMap extends the inherited mapping so that both dates pass through a
 * date-type converter. It also converts both child lists, row by row, into form lists.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyRepairForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class KmAssetApplyRepair extends KmAssetApplyBase implements InterceptFieldEnabled {

    /**
     * Starts as an empty list rather than null, so getFdItems on a new object returns a usable
     * list until setFdItems replaces it, possibly with null.
     */
    protected List<KmAssetApplyRepairList> fdItems = new ArrayList<KmAssetApplyRepairList>();

    public List<KmAssetApplyRepairList> getFdItems() {
        return fdItems;
    }

    public void setFdItems(List<KmAssetApplyRepairList> fdItems) {
        this.fdItems = fdItems;
    }
    /**
     * 费用明细
     */
    protected List<KmAssetApplyRepairExpend> fdExpendItems = new ArrayList<KmAssetApplyRepairExpend>();

    /**
     * Stored as set; nothing in this class sums it from fdItems or fdExpendItems.
     */
    protected Double fdTotalMoney;
    protected Date fdStartDate;
    protected Date fdEndDate;
    protected Boolean fdIsUsedExpend;


    public List<KmAssetApplyRepairExpend> getFdExpendItems() {
        return fdExpendItems;
    }

    public void setFdExpendItems(List<KmAssetApplyRepairExpend> fdExpendItems) {
        this.fdExpendItems = fdExpendItems;
    }

    public Double getFdTotalMoney() {
        return fdTotalMoney;
    }

    public void setFdTotalMoney(Double fdTotalMoney) {
        this.fdTotalMoney = fdTotalMoney;
    }

    public Date getFdStartDate() {
        return fdStartDate;
    }

    public void setFdStartDate(Date fdStartDate) {
        this.fdStartDate = fdStartDate;
    }

    public Date getFdEndDate() {
        return fdEndDate;
    }

    public void setFdEndDate(Date fdEndDate) {
        this.fdEndDate = fdEndDate;
    }

    public Boolean getFdIsUsedExpend() {
        return fdIsUsedExpend;
    }

    public void setFdIsUsedExpend(Boolean fdIsUsedExpend) {
        this.fdIsUsedExpend = fdIsUsedExpend;
    }

    @Override
    public Class getFormClass() {
        return KmAssetApplyRepairForm.class;
    }

    /**
     * Static cache, filled on the first getToFormPropertyMap call and then reused by every
     * instance.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // The dates use a converter set to date type instead of a plain name pair. The child
            // lists use list converters that turn each row model into its form, and those list
            // keys keep the same name on the form side.
            toFormPropertyMap.put("fdStartDate", new ModelConvertor_Common("fdStartDate").setDateTimeType("date"));
            toFormPropertyMap.put("fdEndDate", new ModelConvertor_Common("fdEndDate").setDateTimeType("date"));
            toFormPropertyMap.put("fdItems", new ModelConvertor_ModelListToFormList("fdItems"));
            toFormPropertyMap.put("fdExpendItems",
                    new ModelConvertor_ModelListToFormList("fdExpendItems"));
        }
        return toFormPropertyMap;
    }
}
