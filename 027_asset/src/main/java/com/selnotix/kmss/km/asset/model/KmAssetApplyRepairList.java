/*
 * Holds one row of an asset repair application: the parent application, the asset card under
 * repair, a repair type, degree, amount and foreign repair address, plus the creator and creation
 * time. getToFormPropertyMap flattens the parent and card links into flat fields for
 * KmAssetApplyRepairListForm. Several card fields get names that differ from those used for rent
 * and return rows.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyRepairListForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class KmAssetApplyRepairList extends BaseModel {

    protected Date docCreateTime;

    protected SysOrgPerson docCreator;

    protected String fdRepairType;

    /**
     * Amount for this row alone; nothing in this class adds it into the parent's fdTotalMoney.
     */
    protected Double fdMoney;

    protected String fdDegree;

    protected String fdForeignRepairAdd;

    /**
     * Back reference to the owning application, whose fdItems list holds these rows; the map below
     * reads the parent's fdId and docSubject through this field.
     */
    protected KmAssetApplyRepair fdApplyRepair;

    protected KmAssetCard fdAssetCard;

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    public String getFdRepairType() {
        return fdRepairType;
    }

    public void setFdRepairType(String fdRepairType) {
        this.fdRepairType = fdRepairType;
    }

    public Double getFdMoney() {
        return fdMoney;
    }

    public void setFdMoney(Double fdMoney) {
        this.fdMoney = fdMoney;
    }

    public String getFdDegree() {
        return fdDegree;
    }

    public void setFdDegree(String fdDegree) {
        this.fdDegree = fdDegree;
    }

    public String getFdForeignRepairAdd() {
        return fdForeignRepairAdd;
    }

    public void setFdForeignRepairAdd(String fdForeignRepairAdd) {
        this.fdForeignRepairAdd = fdForeignRepairAdd;
    }

    public KmAssetApplyRepair getFdApplyRepair() {
        return fdApplyRepair;
    }

    public void setFdApplyRepair(KmAssetApplyRepair fdApplyRepair) {
        this.fdApplyRepair = fdApplyRepair;
    }

    public KmAssetCard getFdAssetCard() {
        return fdAssetCard;
    }

    public void setFdAssetCard(KmAssetCard fdAssetCard) {
        this.fdAssetCard = fdAssetCard;
    }

    public Class getFormClass() {
        return KmAssetApplyRepairListForm.class;
    }

    /**
     * Static cache, filled once on first use and then returned unchanged to every row.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Inherited entries go in first, followed by this row's own paths.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("fdApplyRepair.fdId", "fdApplyRepairId");
            toFormPropertyMap.put("fdApplyRepair.docSubject", "fdApplyRepairName");
            toFormPropertyMap.put("fdAssetCard.fdId", "fdAssetCardId");
            toFormPropertyMap.put("fdAssetCard.fdName", "fdAssetCardName");
            // Card fields get card-specific names here: fdAssetCard.fdCode becomes fdCardNo, the
            // category name becomes fdCardCate and fdStandard becomes fdCardStandard, while
            // fdFirstValue keeps its name. Only the category name is mapped, not its id, so the
            // form gets no category id from this map.
            toFormPropertyMap.put("fdAssetCard.fdCode", "fdCardNo");
            toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdName", "fdCardCate");
            toFormPropertyMap.put("fdAssetCard.fdStandard", "fdCardStandard");
            toFormPropertyMap.put("fdAssetCard.fdFirstValue", "fdFirstValue");
            toFormPropertyMap.put("fdAssetCard.fdResponsiblePerson.fdId", "fdResponsiblePersonId");
            toFormPropertyMap.put("fdAssetCard.fdResponsiblePerson.fdName", "fdResponsiblePersonName");
        }
        return toFormPropertyMap;
    }

}
