/*
 * Models one line of a fixed-asset inventory check, tying an asset card to its responsible person,
 * storage address and department, along with a status, free text and a task detail reference
 * string. The fdInventory field links the line to its KmAssetApplyInventory, whose fdDetail list
 * holds lines of this type. Besides plain accessors, getToFormPropertyMap builds one static map
 * for all instances that flattens each link into id and name form properties, and getFormClass
 * names the form class used with it.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyInventoryDetailForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class KmAssetApplyInventoryDetail extends BaseModel {

    private KmAssetApplyInventory fdInventory;   // 资产盘点

    private KmAssetCard fdAssetCard;    // 资产卡片

    protected SysOrgElement fdResponsiblePerson;    // 责任人

    protected KmAssetAddress fdAssetAddress;        // 存放地址

    protected SysOrgElement docDept;                // 所属部门

    // 资产状态
    private String fdAssetStatus;

    private String fdText;

    /**
     * Held as a plain string; nothing in this class resolves it to a task detail object.
     */
    private String fdTaskDetailRef;

    public KmAssetApplyInventory getFdInventory() {
        return fdInventory;
    }

    public void setFdInventory(KmAssetApplyInventory fdInventory) {
        this.fdInventory = fdInventory;
    }

    public KmAssetCard getFdAssetCard() {
        return fdAssetCard;
    }

    public void setFdAssetCard(KmAssetCard fdAssetCard) {
        this.fdAssetCard = fdAssetCard;
    }

    public SysOrgElement getFdResponsiblePerson() {
        return fdResponsiblePerson;
    }

    public void setFdResponsiblePerson(SysOrgElement fdResponsiblePerson) {
        this.fdResponsiblePerson = fdResponsiblePerson;
    }

    public KmAssetAddress getFdAssetAddress() {
        return fdAssetAddress;
    }

    public void setFdAssetAddress(KmAssetAddress fdAssetAddress) {
        this.fdAssetAddress = fdAssetAddress;
    }

    public SysOrgElement getDocDept() {
        return docDept;
    }

    public void setDocDept(SysOrgElement docDept) {
        this.docDept = docDept;
    }

    public String getFdAssetStatus() {
        return fdAssetStatus;
    }

    public void setFdAssetStatus(String fdAssetStatus) {
        this.fdAssetStatus = fdAssetStatus;
    }

    public String getFdText() {
        return fdText;
    }

    public void setFdText(String fdText) {
        this.fdText = fdText;
    }

    public String getFdTaskDetailRef() {
        return fdTaskDetailRef;
    }

    public void setFdTaskDetailRef(String fdTaskDetailRef) {
        this.fdTaskDetailRef = fdTaskDetailRef;
    }

    /**
     * Null until the first getToFormPropertyMap call, then reused by every instance.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The first call copies the BaseModel-level entries from super before adding this class's
        // own, so the cached map holds both.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("fdInventory.fdId", "fdInventoryId");
            toFormPropertyMap.put("fdAssetCard.fdId", "fdAssetCardId");
            // The card gives three form properties: its id, its code and its name.
            toFormPropertyMap.put("fdAssetCard.fdCode", "fdAssetCardCode");
            toFormPropertyMap.put("fdAssetCard.fdName", "fdAssetCardName");
            toFormPropertyMap.put("fdResponsiblePerson.fdId", "fdResponsiblePersonId");
            toFormPropertyMap.put("fdResponsiblePerson.fdName", "fdResponsiblePersonName");
            toFormPropertyMap.put("fdAssetAddress.fdId", "fdAssetAddressId");
            toFormPropertyMap.put("fdAssetAddress.fdAddress", "fdAssetAddressName");
            toFormPropertyMap.put("docDept.fdId", "docDeptId");
            // The department name comes from fdName here, unlike the inventory header, which uses
            // deptLevelNames.
            toFormPropertyMap.put("docDept.fdName", "docDeptName");
        }
        return toFormPropertyMap;
    }

    /**
     * Pairs the line with its form class for conversion.
     */
    public Class getFormClass() {
        return KmAssetApplyInventoryDetailForm.class;
    }
}
