/*
 * Holds one disposal row as strings: the disposal type, the asset card and its descriptive data,
 * the responsible person and address, four value fields, a remark, a task detail reference and the
 * parent disposal request. KmAssetApplyDealForm builds its disposal list with this class. reset
 * clears the later value fields, the remark, the parent and card pairs, the type and the task
 * reference, then runs the parent reset. The property map keeps the parent entries and adds
 * converters only for the parent request id and the card id.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDeal;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDealList;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyDealListForm extends ExtendForm {

    protected String fdDealType = null;

    public String getFdDealType() {
        return fdDealType;
    }

    public void setFdDealType(String fdDealType) {
        this.fdDealType = fdDealType;
    }

    protected String fdCode = null;

    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }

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

    protected String fdBuyDate = null;

    public String getFdBuyDate() {
        return fdBuyDate;
    }

    public void setFdBuyDate(String fdBuyDate) {
        this.fdBuyDate = fdBuyDate;
    }

    /**
     * The responsible person and address pairs have no converter in getToModelPropertyMap, and
     * reset leaves them as they were.
     */
    protected String fdResponsiblePersonId = null;

    public String getFdResponsiblePersonId() {
        return fdResponsiblePersonId;
    }

    public void setFdResponsiblePersonId(String fdResponsiblePersonId) {
        this.fdResponsiblePersonId = fdResponsiblePersonId;
    }

    protected String fdResponsiblePersonName = null;

    public String getFdResponsiblePersonName() {
        return fdResponsiblePersonName;
    }

    public void setFdResponsiblePersonName(String fdResponsiblePersonName) {
        this.fdResponsiblePersonName = fdResponsiblePersonName;
    }

    protected String fdAssetAddressId = null;

    public String getFdAssetAddressId() {
        return fdAssetAddressId;
    }

    public void setFdAssetAddressId(String fdAssetAddressId) {
        this.fdAssetAddressId = fdAssetAddressId;
    }

    protected String fdAssetAddressName = null;

    public String getFdAssetAddressName() {
        return fdAssetAddressName;
    }

    public void setFdAssetAddressName(String fdAssetAddressName) {
        this.fdAssetAddressName = fdAssetAddressName;
    }

    /**
     * fdFirstValue, fdNetValue, fdRemainValue and fdDealMoney stay as bound text, and no
     * arithmetic or format check happens here. Of the four, reset clears only the last three.
     */
    protected String fdFirstValue = null;

    public String getFdFirstValue() {
        return fdFirstValue;
    }

    public void setFdFirstValue(String fdFirstValue) {
        this.fdFirstValue = fdFirstValue;
    }

    protected String fdNetValue = null;

    public String getFdNetValue() {
        return fdNetValue;
    }

    public void setFdNetValue(String fdNetValue) {
        this.fdNetValue = fdNetValue;
    }

    protected String fdRemainValue = null;

    public String getFdRemainValue() {
        return fdRemainValue;
    }

    public void setFdRemainValue(String fdRemainValue) {
        this.fdRemainValue = fdRemainValue;
    }

    protected String fdDealMoney = null;

    public String getFdDealMoney() {
        return fdDealMoney;
    }

    public void setFdDealMoney(String fdDealMoney) {
        this.fdDealMoney = fdDealMoney;
    }

    protected String fdRemark = null;

    public String getFdRemark() {
        return fdRemark;
    }

    public void setFdRemark(String fdRemark) {
        this.fdRemark = fdRemark;
    }

    /**
     * Links the row to its parent disposal request and is converted with KmAssetApplyDeal. The
     * matching name field is text only and has no entry in the map.
     */
    protected String fdApplyDealId = null;

    public String getFdApplyDealId() {
        return fdApplyDealId;
    }

    public void setFdApplyDealId(String fdApplyDealId) {
        this.fdApplyDealId = fdApplyDealId;
    }

    protected String fdApplyDealName = null;

    public String getFdApplyDealName() {
        return fdApplyDealName;
    }

    public void setFdApplyDealName(String fdApplyDealName) {
        this.fdApplyDealName = fdApplyDealName;
    }

    protected String fdAssetCardId = null;

    public String getFdAssetCardId() {
        return fdAssetCardId;
    }

    public void setFdAssetCardId(String fdAssetCardId) {
        this.fdAssetCardId = fdAssetCardId;
    }

    protected String fdAssetCardName = null;
    /**
     * Private, unlike the other fields, so subclasses reach it only through its accessors; reset
     * clears it.
     */
    private String fdTaskDetailRef;

    public String getFdAssetCardName() {
        return fdAssetCardName;
    }

    public void setFdAssetCardName(String fdAssetCardName) {
        this.fdAssetCardName = fdAssetCardName;
    }

    public String getFdTaskDetailRef() {
        return fdTaskDetailRef;
    }

    public void setFdTaskDetailRef(String fdTaskDetailRef) {
        this.fdTaskDetailRef = fdTaskDetailRef;
    }

    /**
     * Clears the net, remain and deal values, the remark, the parent and card pairs, the type and
     * the task reference. fdCode, the category pair, fdStandard, fdBuyDate, fdFirstValue and the
     * person and address pairs keep their values across a reset of the same instance.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdNetValue = null;
        fdRemainValue = null;
        fdDealMoney = null;
        fdRemark = null;
        fdApplyDealId = null;
        fdApplyDealName = null;
        fdAssetCardId = null;
        fdAssetCardName = null;
        fdDealType = null;
        fdTaskDetailRef = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmAssetApplyDealList.class;
    }

    /**
     * Static, so the map is shared by all instances and built on the first call to
     * getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if(toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The parent entries are copied first, so the two put calls below can replace a parent
            // entry that uses the same key.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdApplyDealId", new FormConvertor_IDToModel("fdApplyDeal",KmAssetApplyDeal.class));
            toModelPropertyMap.put("fdAssetCardId", new FormConvertor_IDToModel("fdAssetCard",KmAssetCard.class));
        }
        return toModelPropertyMap;
    }

}
