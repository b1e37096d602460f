/*
 * Holds one row of an asset rent application, linking the parent rent application and the asset
 * card being rented, with the row's creator and creation time. getToFormPropertyMap flattens
 * values reached through those two links into single form field names for
 * KmAssetApplyRentListForm. These include values two links deep, through the card's responsible
 * person, category, address and department.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyRentListForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class KmAssetApplyRentList extends BaseModel {

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    protected Date docCreateTime;

    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    protected SysOrgPerson docCreator;

    public KmAssetApplyRent getFdApplyRent() {
        return fdApplyRent;
    }

    public void setFdApplyRent(KmAssetApplyRent fdApplyRent) {
        this.fdApplyRent = fdApplyRent;
    }

    protected KmAssetApplyRent fdApplyRent;

    public KmAssetCard getFdAssetCard() {
        return fdAssetCard;
    }

    public void setFdAssetCard(KmAssetCard fdAssetCard) {
        this.fdAssetCard = fdAssetCard;
    }

    protected KmAssetCard fdAssetCard;

    public Class getFormClass() {
        return KmAssetApplyRentListForm.class;
    }

    /**
     * Static, so every row shares one map; it is built on the first getToFormPropertyMap call and
     * then the same object is returned on every later call.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;
    
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Base model entries are copied in first, so the returned map carries them plus the
            // paths added below.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Each entry pairs a dotted path walked from this row with a flat form name; for
            // example, fdApplyRent.docSubject is exposed as fdApplyRentName.
            toFormPropertyMap.put("fdApplyRent.fdId", "fdApplyRentId");
            toFormPropertyMap.put("fdApplyRent.docSubject", "fdApplyRentName");
            toFormPropertyMap.put("fdAssetCard.fdId", "fdAssetCardId");
            toFormPropertyMap.put("fdAssetCard.fdName", "fdAssetCardName");

            // These card fields drop the fdAssetCard prefix on the form, so fdAssetCard.fdBuyDate
            // appears simply as fdBuyDate.
            toFormPropertyMap.put("fdAssetCard.fdStandard", "fdStandard");
            toFormPropertyMap.put("fdAssetCard.fdBuyDate", "fdBuyDate");
            toFormPropertyMap.put("fdAssetCard.fdFirstValue", "fdFirstValue");

            toFormPropertyMap.put("fdAssetCard.fdCode", "fdCode");
            // The address is read from its fdAddress property but exposed as fdAssetAddressName,
            // not fdAssetAddressAddress.
            toFormPropertyMap.put("fdAssetCard.fdResponsiblePerson.fdId", "fdResponsiblePersonId");
            toFormPropertyMap.put("fdAssetCard.fdResponsiblePerson.fdName", "fdResponsiblePersonName");
            toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdId", "fdAssetCategoryId");
            toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdName", "fdAssetCategoryName");
            toFormPropertyMap.put("fdAssetCard.fdAssetAddress.fdId", "fdAssetAddressId");
            toFormPropertyMap.put("fdAssetCard.fdAssetAddress.fdAddress", "fdAssetAddressName");
            toFormPropertyMap.put("fdAssetCard.docDept.fdId", "docDeptId");
            toFormPropertyMap.put("fdAssetCard.docDept.fdName", "docDeptName");
        }
        return toFormPropertyMap;
    }

}
