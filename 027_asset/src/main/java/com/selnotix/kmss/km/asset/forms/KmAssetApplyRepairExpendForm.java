/*
 * Holds one expense row of a repair application as string fields bound from a request, and
 * describes how they map onto KmAssetApplyRepairExpend. KmAssetApplyRepairForm keeps a list of
 * these rows in fdExpendItems, and each row points back to its parent through fdApplyRepairId. The
 * price is kept as the raw submitted text and is only reformatted when read. reset clears every
 * field before the parent's reset, and the property map is built once per class and then reused by
 * all instances.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepair;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepairExpend;
import com.selnotix.kmss.km.asset.util.FormatUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyRepairExpendForm extends ExtendForm {

    protected String fdOrder = null;

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    protected String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    protected String fdStandard = null;

    public String getFdStandard() {
        return fdStandard;
    }

    public void setFdStandard(String fdStandard) {
        this.fdStandard = fdStandard;
    }

    protected String fdNum = null;

    public String getFdNum() {
        return fdNum;
    }

    public void setFdNum(String fdNum) {
        this.fdNum = fdNum;
    }
    protected String fdPrice = null;

    /**
     * Formats on every read rather than on store. A value accepted by StringUtil.isNotNull is
     * parsed with Double.parseDouble and passed through FormatUtil.formatNumber, so the setter
     * takes any text. A non-numeric value therefore throws NumberFormatException here, not in the
     * setter, and a value the check rejects is returned unchanged.
     */
    public String getFdPrice() {
        if (StringUtil.isNotNull(this.fdPrice)) {
            return FormatUtil.formatNumber(Double
                    .parseDouble(this.fdPrice));
        }
        return fdPrice;
    }

    public void setFdPrice(String fdPrice) {
        this.fdPrice = fdPrice;
    }

    protected String fdSubTotal = null;

    /**
     * Returned exactly as stored, without the number formatting that getFdPrice applies.
     */
    public String getFdSubTotal() {
        return fdSubTotal;
    }

    public void setFdSubTotal(String fdSubTotal) {
        this.fdSubTotal = fdSubTotal;
    }

    protected String fdApplyRepairId = null;

    public String getFdApplyRepairId() {
        return fdApplyRepairId;
    }

    public void setFdApplyRepairId(String fdApplyRepairId) {
        this.fdApplyRepairId = fdApplyRepairId;
    }

    protected String fdApplyRepairName = null;

    public String getFdApplyRepairName() {
        return fdApplyRepairName;
    }

    public void setFdApplyRepairName(String fdApplyRepairName) {
        this.fdApplyRepairName = fdApplyRepairName;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdOrder = null;
        fdName = null;
        fdStandard = null;
        fdNum = null;
        fdPrice = null;
        fdSubTotal = null;
        fdApplyRepairId = null;
        fdApplyRepairName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmAssetApplyRepairExpend.class;
    }

    /**
     * Static, so one map is shared by every instance of this class. It starts null and is filled
     * by the first getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            
            toModelPropertyMap.put("fdApplyRepairId", 
                    new FormConvertor_IDToModel("fdApplyRepair", KmAssetApplyRepair.class));
        }
        return toModelPropertyMap;
    }
}
