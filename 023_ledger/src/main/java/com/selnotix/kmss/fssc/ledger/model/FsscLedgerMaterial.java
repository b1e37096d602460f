/*
 * Holds one material ledger entry: its code, stock flag, status, count, contact data, two
 * timestamps, and links to a material type, a purchasing person, a purchasing department and a
 * material. It also tells the base model how to copy itself into FsscLedgerMaterialForm.
 * getToFormPropertyMap builds the model-to-form mapping once into a static field and returns that
 * same map on later calls, so all instances share it. The rest are plain accessors.
 */
package com.selnotix.kmss.fssc.ledger.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialType;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerMaterialForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 物资信息
 */
public class FsscLedgerMaterial extends BaseModel {

    /**
     * Shared by every instance and filled lazily on the first getToFormPropertyMap call; null
     * means it has not been built yet.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    // 编号
    private String fdCode;

    // 是否库存
    private Boolean fdIsInventory;

    // 状态
    private String fdStatus;

    // 库存
    private Integer fdStock;

    // 详情
    private String fdDesc;

    // 联系电话
    private String fdPhone;

    // 入库时间
    private Date docCreateTime;

    // 最近出库时间
    private Date docAlterTime;

    // 单位
    private String fdUnit;

    // 类型
    private FsscBaseMaterialType fdType;
 
    // 采购人
    private SysOrgPerson fdPurchase;

    // 采购部门
    private SysOrgElement fdPurchaseDept;

    // 物品名称
    private FsscBaseMaterialInfo fdMaterial;

    /**
     * Names the form class this model is paired with; that form must have the flat fields the
     * property map targets, such as fdTypeName and fdPurchaseId.
     */
    public Class<FsscLedgerMaterialForm> getFormClass() {
        return FsscLedgerMaterialForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The map is built only while the static field is still null, so the first call on any
        // instance fills it. Every later call returns the same object untouched; two calls on
        // different instances yield the identical map.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Parent entries are copied first so the base mappings stay in place; the puts below
            // add to them, or replace a parent entry that has the same key.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Both timestamps get a convertor set to the datetime type instead of a plain name
            // mapping, unlike the date type FsscLedgerMaterialStock uses for its warehousing date.
            toFormPropertyMap.put("docCreateTime",
                    new ModelConvertor_Common("docCreateTime")
                            .setDateTimeType("datetime"));
            toFormPropertyMap.put("docAlterTime",
                    new ModelConvertor_Common("docAlterTime")
                            .setDateTimeType("datetime"));
            // 类型名称、ID
            toFormPropertyMap.put("fdType.fdName", "fdTypeName");
            // Dotted keys reach into a related object. fdType.fdId reads the id of the linked
            // material type and fills the flat form field fdTypeId, and fdType.fdName fills
            // fdTypeName. The same pattern repeats for purchaser, department and material.
            toFormPropertyMap.put("fdType.fdId", "fdTypeId");
            // 采购人名称、ID
            toFormPropertyMap.put("fdPurchase.fdName", "fdPurchaseName");
            toFormPropertyMap.put("fdPurchase.fdId", "fdPurchaseId");
            // 采购部门名称、ID
            toFormPropertyMap.put("fdPurchaseDept.fdName", "fdPurchaseDeptName");
            toFormPropertyMap.put("fdPurchaseDept.fdId", "fdPurchaseDeptId");
            // 物品名称、ID
            toFormPropertyMap.put("fdMaterial.fdName", "fdMaterialName");
            toFormPropertyMap.put("fdMaterial.fdId", "fdMaterialId");
        }
        // Hands back the shared instance itself, so a caller that changes the returned map changes
        // it for every instance.
        return toFormPropertyMap;
    }

    @Override
    public void recalculateFields() {
        // Only delegates to the base; nothing in this class derives fdStock or any other field
        // from the rest.
        super.recalculateFields();
    }

    public Boolean getAuthReaderFlag() {
        // Always false, whatever the entry's state.
        return false;
    }

    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }

    /**
     * Boxed Boolean that stays null until set, so unboxing it in a condition throws
     * NullPointerException when it was never set.
     */
    public Boolean getFdIsInventory() {
        return fdIsInventory;
    }

    public void setFdIsInventory(Boolean fdIsInventory) {
        this.fdIsInventory = fdIsInventory;
    }

    public String getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    /**
     * Boxed Integer that stays null until set; the setter stores whatever it is given.
     */
    public Integer getFdStock() {
        return fdStock;
    }

    public void setFdStock(Integer fdStock) {
        this.fdStock = fdStock;
    }

    public String getFdDesc() {
        return fdDesc;
    }

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    public String getFdPhone() {
        return fdPhone;
    }

    public void setFdPhone(String fdPhone) {
        this.fdPhone = fdPhone;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public Date getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(Date docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    public String getFdUnit() {
        return fdUnit;
    }

    public void setFdUnit(String fdUnit) {
        this.fdUnit = fdUnit;
    }

    public FsscBaseMaterialType getFdType() {
        return fdType;
    }

    public void setFdType(FsscBaseMaterialType fdType) {
        this.fdType = fdType;
    }

    public SysOrgPerson getFdPurchase() {
        return fdPurchase;
    }

    public void setFdPurchase(SysOrgPerson fdPurchase) {
        this.fdPurchase = fdPurchase;
    }

    /**
     * Typed as the general SysOrgElement rather than SysOrgPerson, so it can hold any organization
     * element; its fdName and fdId feed fdPurchaseDeptName and fdPurchaseDeptId.
     */
    public SysOrgElement getFdPurchaseDept() {
        return fdPurchaseDept;
    }

    public void setFdPurchaseDept(SysOrgElement fdPurchaseDept) {
        this.fdPurchaseDept = fdPurchaseDept;
    }

    public FsscBaseMaterialInfo getFdMaterial() {
        return fdMaterial;
    }

    public void setFdMaterial(FsscBaseMaterialInfo fdMaterial) {
        this.fdMaterial = fdMaterial;
    }

}
