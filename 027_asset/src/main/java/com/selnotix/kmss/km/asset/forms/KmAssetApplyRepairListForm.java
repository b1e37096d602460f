/*
 * Holds one repair row of a repair application. It carries the repair type, money, degree and
 * foreign repair field, a link to the parent application, and a link to an asset card. Alongside
 * the card link it keeps copies of card details such as number, category, standard, first value
 * and responsible person. Rows live in the fdItems list of KmAssetApplyRepairForm. Only fdMoney is
 * reformatted on read, and every other getter returns its field as stored. reset clears all
 * fourteen fields before the parent's reset, and a class-wide property map turns the two id fields
 * into references to KmAssetApplyRepair and KmAssetCard.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepair;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepairList;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.util.FormatUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyRepairListForm extends ExtendForm {

    protected String fdRepairType = null;

    public String getFdRepairType() {
        return fdRepairType;
    }

    public void setFdRepairType(String fdRepairType) {
        this.fdRepairType = fdRepairType;
    }

    protected String fdMoney = null;

    public String getFdMoney() {
        // Follows the same rule as the expense price. A value accepted by StringUtil.isNotNull is
        // parsed with Double.parseDouble and passed to FormatUtil.formatNumber on every read, so
        // the stored text stays raw. A non-numeric value throws NumberFormatException here, not in
        // the setter.
        if (StringUtil.isNotNull(this.fdMoney)) {
            return FormatUtil.formatNumber(Double
                    .parseDouble(this.fdMoney));
        }
        return fdMoney;
    }

    public void setFdMoney(String fdMoney) {
        this.fdMoney = fdMoney;
    }

    protected String fdDegree = null;

    public String getFdDegree() {
        return fdDegree;
    }

    public void setFdDegree(String fdDegree) {
        this.fdDegree = fdDegree;
    }

    protected String fdForeignRepairAdd = null;

    public String getFdForeignRepairAdd() {
        return fdForeignRepairAdd;
    }

    public void setFdForeignRepairAdd(String fdForeignRepairAdd) {
        this.fdForeignRepairAdd = fdForeignRepairAdd;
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

    protected String fdAssetCardId = null;

    public String getFdAssetCardId() {
        return fdAssetCardId;
    }

    public void setFdAssetCardId(String fdAssetCardId) {
        this.fdAssetCardId = fdAssetCardId;
    }

    /**
     * These seven fields carry details of the selected card next to fdAssetCardId. None of them
     * gets an entry of its own in the property map below; only the card id does.
     */
    protected String fdAssetCardName = null;
    protected String fdCardNo;
    protected String fdCardCate;
    protected String fdCardStandard;
    protected String fdFirstValue;
    protected String fdResponsiblePersonId;
    protected String fdResponsiblePersonName;
    
    public String getFdAssetCardName() {
        return fdAssetCardName;
    }

    public void setFdAssetCardName(String fdAssetCardName) {
        this.fdAssetCardName = fdAssetCardName;
    }

    public String getFdCardNo() {
        return fdCardNo;
    }

    public void setFdCardNo(String fdCardNo) {
        this.fdCardNo = fdCardNo;
    }

    public String getFdCardCate() {
        return fdCardCate;
    }

    public void setFdCardCate(String fdCardCate) {
        this.fdCardCate = fdCardCate;
    }

    public String getFdCardStandard() {
        return fdCardStandard;
    }

    public void setFdCardStandard(String fdCardStandard) {
        this.fdCardStandard = fdCardStandard;
    }

    /**
     * Returned as stored; unlike fdMoney, the first value is not passed through FormatUtil.
     */
    public String getFdFirstValue() {
        return fdFirstValue;
    }

    public void setFdFirstValue(String fdFirstValue) {
        this.fdFirstValue = fdFirstValue;
    }

    public String getFdResponsiblePersonId() {
        return fdResponsiblePersonId;
    }

    public void setFdResponsiblePersonId(String fdResponsiblePersonId) {
        this.fdResponsiblePersonId = fdResponsiblePersonId;
    }

    public String getFdResponsiblePersonName() {
        return fdResponsiblePersonName;
    }

    public void setFdResponsiblePersonName(String fdResponsiblePersonName) {
        this.fdResponsiblePersonName = fdResponsiblePersonName;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdRepairType = null;
        fdMoney = null;
        fdDegree = null;
        fdForeignRepairAdd = null;
        fdApplyRepairId = null;
        fdApplyRepairName = null;
        fdAssetCardId = null;
        fdAssetCardName = null;
        fdCardNo = null;
        fdCardCate = null;
        fdCardStandard = null;
        fdFirstValue = null;
        fdResponsiblePersonId = null;
        fdResponsiblePersonName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmAssetApplyRepairList.class;
    }

    /**
     * Static, so it is shared by all instances. It stays null until the first
     * getToModelPropertyMap call fills it.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdApplyRepairId",
                    new FormConvertor_IDToModel("fdApplyRepair",
                            KmAssetApplyRepair.class));
            toModelPropertyMap.put("fdAssetCardId",
                    new FormConvertor_IDToModel("fdAssetCard",
                            KmAssetCard.class));
        }
        return toModelPropertyMap;
    }

}
