/*
 * Holds one asset apply task: its description, dates, status, category, address, assigned people
 * and detail rows, on top of KmAssetApplyBase. The task is turned into a KmAssetApplyTaskForm
 * through a property map that extends the parent's map. Related objects become id and name form
 * fields, and the two lists go through converters. The three dates go through a converter set to
 * the "date" type. The map is kept in a static field and built on the first call to
 * getToFormPropertyMap.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyTaskForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class KmAssetApplyTask extends KmAssetApplyBase implements InterceptFieldEnabled {

    private static final long serialVersionUID = 6006203988017627671L;

    private String fdDescription;
    private String fdAssignUser;
    private String fdPurchaseTime;
    private Date fdStartDate;
    private Date fdEndDate;
    private Date fdCompleteDate;
    private String fdStatus;
    private String fdNotifyType;
    private KmAssetCategory fdAssetCategory;
    private KmAssetAddress fdAssetAddress;
    /**
     * People assigned to the task. On conversion, their fdId and fdName values fill the form
     * fields kmAssignPersonnelIds and kmAssignPersonnelNames.
     */
    private List<SysOrgElement> kmAssignPersonnel;
    /**
     * Detail rows of this task. Each KmAssetApplyTaskDetail points back here through its fdTask,
     * and the list is converted into fdTaskDetailForms.
     */
    private List<KmAssetApplyTaskDetail> fdTaskDetail;

    public KmAssetApplyTask() {
    }

    public String getFdDescription() {
        return fdDescription;
    }

    public void setFdDescription(String fdDescription) {
        this.fdDescription = fdDescription;
    }

    public String getFdAssignUser() {
        return fdAssignUser;
    }

    public void setFdAssignUser(String fdAssignUser) {
        this.fdAssignUser = fdAssignUser;
    }

    public String getFdPurchaseTime() {
        return fdPurchaseTime;
    }

    public void setFdPurchaseTime(String fdPurchaseTime) {
        this.fdPurchaseTime = fdPurchaseTime;
    }

    public Date getFdStartDate() {
        return fdStartDate;
    }

    public void setFdStartDate(Date fdStartDate) {
        this.fdStartDate = fdStartDate;
    }

    public Date getFdEndDate() {
        return fdEndDate;
    }

    public void setFdEndDate(Date fdEndDate) {
        this.fdEndDate = fdEndDate;
    }

    public Date getFdCompleteDate() {
        return fdCompleteDate;
    }

    public void setFdCompleteDate(Date fdCompleteDate) {
        this.fdCompleteDate = fdCompleteDate;
    }

    public String getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    public String getFdNotifyType() {
        return fdNotifyType;
    }

    public void setFdNotifyType(String fdNotifyType) {
        this.fdNotifyType = fdNotifyType;
    }

    public KmAssetCategory getFdAssetCategory() {
        return fdAssetCategory;
    }

    public void setFdAssetCategory(KmAssetCategory fdAssetCategory) {
        this.fdAssetCategory = fdAssetCategory;
    }

    public KmAssetAddress getFdAssetAddress() {
        return fdAssetAddress;
    }

    public void setFdAssetAddress(KmAssetAddress fdAssetAddress) {
        this.fdAssetAddress = fdAssetAddress;
    }

    public List<SysOrgElement> getKmAssignPersonnel() {
        return kmAssignPersonnel;
    }

    public void setKmAssignPersonnel(List<SysOrgElement> kmAssignPersonnel) {
        this.kmAssignPersonnel = kmAssignPersonnel;
    }

    public List<KmAssetApplyTaskDetail> getFdTaskDetail() {
        return fdTaskDetail;
    }

    public void setFdTaskDetail(List<KmAssetApplyTaskDetail> fdTaskDetail) {
        this.fdTaskDetail = fdTaskDetail;
    }


    @Override
    public Class<KmAssetApplyTaskForm> getFormClass() {
        return KmAssetApplyTaskForm.class;
    }

    /**
     * Shared by every task. It is volatile so that a thread reading it after the assignment sees
     * the map with all its entries.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built lazily without a lock. Two threads that both find null each build an identical
        // map, and the later assignment is the one kept.
        if (toFormPropertyMap == null) {
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            // The parent's entries go in first, so the entries below extend the mapping inherited
            // from KmAssetApplyBase.
            map.putAll(super.getToFormPropertyMap());
            map.put("fdAssetCategory.fdId", "fdAssetCategoryId");
            map.put("fdAssetCategory.fdName", "fdAssetCategoryName");
            map.put("fdAssetAddress.fdId", "fdAssetAddressId");
            map.put("fdAssetAddress.fdAddress", "fdAssetAddressName");
            // The two colon-separated strings are read as pairs by position: fdId feeds
            // kmAssignPersonnelIds and fdName feeds kmAssignPersonnelNames.
            map.put("kmAssignPersonnel", new ModelConvertor_ModelListToString("kmAssignPersonnelIds:kmAssignPersonnelNames", "fdId:fdName"));
            // Each detail row is converted into its own form, and the results are collected under
            // fdTaskDetailForms.
            map.put("fdTaskDetail", new ModelConvertor_ModelListToFormList("fdTaskDetailForms"));
            // The start, end and complete dates use a converter set to the "date" type instead of
            // a plain copy by name.
            map.put("fdStartDate", new ModelConvertor_Common("fdStartDate").setDateTimeType("date"));
            map.put("fdEndDate", new ModelConvertor_Common("fdEndDate").setDateTimeType("date"));
            map.put("fdCompleteDate", new ModelConvertor_Common("fdCompleteDate").setDateTimeType("date"));
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }
}
