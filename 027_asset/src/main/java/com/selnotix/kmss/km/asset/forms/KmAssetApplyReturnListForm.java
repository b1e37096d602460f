/*
 * Holds one row of a return application as strings: asset code, category id and name, standard,
 * first value, an address, a date, the parent application and the asset card. Rows sit in the
 * fdApplyReturnListForms list of KmAssetApplyReturnForm. Getters and setters pass values through
 * unchanged, with no parsing or formatting of the value or the date text. The class-wide property
 * map turns the address, parent and card ids into references to KmAssetAddress, KmAssetApplyReturn
 * and KmAssetCard.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetApplyReturn;
import com.selnotix.kmss.km.asset.model.KmAssetApplyReturnList;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyReturnListForm extends ExtendForm {

    protected String fdCode = null;

    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }

    /**
     * Unlike fdAddressId, fdApplyReturnId and fdAssetCardId, this id gets no converter entry in
     * the map below.
     */
    protected String fdAssetCategoryId = null;

    public String getFdAssetCategoryId() {
        return fdAssetCategoryId;
    }

    public void setFdAssetCategoryId(String fdAssetCategoryId) {
        this.fdAssetCategoryId = fdAssetCategoryId;
    }

    protected String fdAssetCategoryName = null;

    public String getFdAssetCategoryName() {
        return fdAssetCategoryName;
    }

    public void setFdAssetCategoryName(String fdAssetCategoryName) {
        this.fdAssetCategoryName = fdAssetCategoryName;
    }

    protected String fdStandard = null;

    public String getFdStandard() {
        return fdStandard;
    }

    public void setFdStandard(String fdStandard) {
        this.fdStandard = fdStandard;
    }

    protected String fdFirstValue = null;

    public String getFdFirstValue() {
        return fdFirstValue;
    }

    public void setFdFirstValue(String fdFirstValue) {
        this.fdFirstValue = fdFirstValue;
    }

    protected String fdAddressId = null;

    public String getFdAddressId() {
        return fdAddressId;
    }

    public void setFdAddressId(String fdAddressId) {
        this.fdAddressId = fdAddressId;
    }

    protected String fdAddressName = null;

    public String getFdAddressName() {
        return fdAddressName;
    }

    public void setFdAddressName(String fdAddressName) {
        this.fdAddressName = fdAddressName;
    }

    /**
     * Kept as raw text; nothing in this class checks or parses its format.
     */
    protected String fdDate = null;

    public String getFdDate() {
        return fdDate;
    }

    public void setFdDate(String fdDate) {
        this.fdDate = fdDate;
    }

    protected String fdApplyReturnId = null;

    public String getFdApplyReturnId() {
        return fdApplyReturnId;
    }

    public void setFdApplyReturnId(String fdApplyReturnId) {
        this.fdApplyReturnId = fdApplyReturnId;
    }

    protected String fdApplyReturnName = null;

    public String getFdApplyReturnName() {
        return fdApplyReturnName;
    }

    public void setFdApplyReturnName(String fdApplyReturnName) {
        this.fdApplyReturnName = fdApplyReturnName;
    }

    protected String fdAssetCardId = null;

    public String getFdAssetCardId() {
        return fdAssetCardId;
    }

    public void setFdAssetCardId(String fdAssetCardId) {
        this.fdAssetCardId = fdAssetCardId;
    }

    protected String fdAssetCardName = null;

    public String getFdAssetCardName() {
        return fdAssetCardName;
    }

    public void setFdAssetCardName(String fdAssetCardName) {
        this.fdAssetCardName = fdAssetCardName;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdAddressId = null;
        this.fdAddressName = null;
        this.fdDate = null;
        this.fdApplyReturnId = null;
        this.fdApplyReturnName = null;
        this.fdAssetCardId = null;
        this.fdAssetCardName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmAssetApplyReturnList.class;
    }

    /**
     * Static and shared by every instance of this class; it stays null until the first
     * getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdAddressId",
                    new FormConvertor_IDToModel("fdAddress",
                            KmAssetAddress.class));
            toModelPropertyMap.put("fdApplyReturnId",
                    new FormConvertor_IDToModel("fdApplyReturn",
                            KmAssetApplyReturn.class));
            toModelPropertyMap.put("fdAssetCardId",
                    new FormConvertor_IDToModel("fdAssetCard",
                            KmAssetCard.class));
        }
        return toModelPropertyMap;
    }
}
