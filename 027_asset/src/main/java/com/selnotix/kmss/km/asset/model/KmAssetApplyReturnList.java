/*
 * Holds one row of an asset return application: the parent return application, the asset card
 * returned, the address it goes back to, a date and creator details. getToFormPropertyMap flattens
 * these links for KmAssetApplyReturnListForm. A public static setter lets outside code install or
 * clear the cached map.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyReturnListForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class KmAssetApplyReturnList extends BaseModel {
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

    public KmAssetAddress getFdAddress() {
        return fdAddress;
    }

    public void setFdAddress(KmAssetAddress fdAddress) {
        this.fdAddress = fdAddress;
    }

    protected KmAssetAddress fdAddress;

    /**
     * Replaces the static map shared by all rows. If a non-null map is set before the first get,
     * the lazy build never runs and that map is returned as it is. Setting null makes the next get
     * rebuild the default entries.
     */
    public static void setToFormPropertyMap(ModelToFormPropertyMap toFormPropertyMap) {
        KmAssetApplyReturnList.toFormPropertyMap = toFormPropertyMap;
    }

    protected Date fdDate;

    public Date getFdDate() {
        return fdDate;
    }

    public void setFdDate(Date fdDate) {
        this.fdDate = fdDate;
    }

    public KmAssetApplyReturn getFdApplyReturn() {
        return fdApplyReturn;
    }

    public void setFdApplyReturn(KmAssetApplyReturn fdApplyReturn) {
        this.fdApplyReturn = fdApplyReturn;
    }

    protected KmAssetApplyReturn fdApplyReturn;

    public KmAssetCard getFdAssetCard() {
        return fdAssetCard;
    }

    public void setFdAssetCard(KmAssetCard fdAssetCard) {
        this.fdAssetCard = fdAssetCard;
    }

    protected KmAssetCard fdAssetCard;

    public Class getFormClass() {
        return KmAssetApplyReturnListForm.class;
    }

    /**
     * Filled lazily on the first getToFormPropertyMap call and reused by every instance
     * afterwards, unless setToFormPropertyMap swaps it.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("fdApplyReturn.fdId", "fdApplyReturnId");
            toFormPropertyMap.put("fdApplyReturn.docSubject", "fdApplyReturnName");
            toFormPropertyMap.put("fdAssetCard.fdId", "fdAssetCardId");
            toFormPropertyMap.put("fdAssetCard.fdName", "fdAssetCardName");
            // The address is reached through this row's own fdAddress, not through the card, and
            // its fdAddress text is exposed as fdAddressName.
            toFormPropertyMap.put("fdAddress.fdId", "fdAddressId");
            toFormPropertyMap.put("fdAddress.fdAddress", "fdAddressName");
            // fdDate goes through a converter set to date type rather than a plain rename, the
            // same treatment given to a repair application's start and end dates.
            toFormPropertyMap.put("fdDate", new ModelConvertor_Common("fdDate")
                    .setDateTimeType("date"));

            toFormPropertyMap.put("fdAssetCard.fdStandard", "fdStandard");
            toFormPropertyMap.put("fdAssetCard.fdFirstValue", "fdFirstValue");
            toFormPropertyMap.put("fdAssetCard.fdCode", "fdCode");
            toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdId", "fdAssetCategoryId");
            toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdName", "fdAssetCategoryName");
        }
        return toFormPropertyMap;
    }
}
