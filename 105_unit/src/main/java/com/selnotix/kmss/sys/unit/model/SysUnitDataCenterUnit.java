/*
 * Holds a unit's code, availability flag, secretaries, supervising persons and the data centers it
 * belongs to, and tells the framework how to copy it into SysUnitDataCenterUnitForm.
 * getToFormPropertyMap builds one property map on its first call, starting from the parent's
 * entries and adding the creation time, the creator and three list conversions. It then keeps that
 * map in a static field that every later instance reuses. The three lists start empty, so their
 * getters return an empty list rather than null until a setter replaces them.
 */
package com.selnotix.kmss.sys.unit.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.forms.SysUnitDataCenterUnitForm;

import java.util.ArrayList;
import java.util.List;

public class SysUnitDataCenterUnit extends BaseCreateInfoModel {

    public Class getFormClass() {
        return SysUnitDataCenterUnitForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCreateTime",
                    new ModelConvertor_Common("docCreateTime")
                            .setDateTimeType("datetime"));
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            // Each list convertor flattens one list into two form properties: the form names
            // before and after the colon pair in order with fdId and fdName. So two secretaries
            // put both ids into fdSecretaryIds and both names into fdSecretaryNames.
            toFormPropertyMap
                    .put("fdSecretary",
                            new ModelConvertor_ModelListToString("fdSecretaryIds:fdSecretaryNames",
                                    "fdId:fdName"));
            toFormPropertyMap
                    .put("fdSupervisePerson",
                            new ModelConvertor_ModelListToString("fdSupervisePersonIds:fdSupervisePersonNames",
                                    "fdId:fdName"));
            toFormPropertyMap
                    .put("fdCenters",
                            new ModelConvertor_ModelListToString("fdCenterIds:fdCenterNames",
                                    "fdId:fdName"));
            // The local map has the same name as the static field, so the class prefix is needed
            // to store it. Without the prefix the value would go to the local, the cache would
            // stay null, and the map would be rebuilt on every call. The map is stored only after
            // all entries are put.
            SysUnitDataCenterUnit.toFormPropertyMap = toFormPropertyMap;

        }
        return toFormPropertyMap;
    }

    /**
     * Shared by every instance of the class and null until the first getToFormPropertyMap call
     * fills it.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    /**
     * 单位编码
     */
    private String fdUnitCode;

    /**
     * 所属单位秘书
     */
    private List<SysOrgElement> fdSecretary = new ArrayList<SysOrgElement>();

    /**
     * 单位督办人员
     */
    private List<SysOrgElement> fdSupervisePerson = new ArrayList<SysOrgElement>();


    /**
     * 单位数据中心，一个单位可以同时存在多个数据中心内
     */
    private List<SysUnitDataCenter> fdCenters = new ArrayList<SysUnitDataCenter>();

    /**
     * 单位是否有效
     */
    private Boolean fdIsAvailable;

    public String getFdUnitCode() {
        return fdUnitCode;
    }

    public void setFdUnitCode(String fdUnitCode) {
        this.fdUnitCode = fdUnitCode;
    }

    public List<SysOrgElement> getFdSecretary() {
        return fdSecretary;
    }

    /**
     * Replaces the list itself, so a null argument discards the default empty list and
     * getFdSecretary then returns null.
     */
    public void setFdSecretary(List<SysOrgElement> fdSecretary) {
        this.fdSecretary = fdSecretary;
    }

    public List<SysUnitDataCenter> getFdCenters() {
        return fdCenters;
    }

    public void setFdCenters(List<SysUnitDataCenter> fdCenters) {
        this.fdCenters = fdCenters;
    }

    public Boolean getFdIsAvailable() {
        return fdIsAvailable;
    }

    public void setFdIsAvailable(Boolean fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }
    public List<SysOrgElement> getFdSupervisePerson() {
        return fdSupervisePerson;
    }

    public void setFdSupervisePerson(List<SysOrgElement> fdSupervisePerson) {
        this.fdSupervisePerson = fdSupervisePerson;
    }
}
