/*
 * Models one meeting resource: name, number, phone, floor, seats, description, category, keepers,
 * status, and lists of contained items and resource main records. getToFormPropertyMap builds one
 * class-wide converter table under a class lock. It flattens the keepers into id and name strings
 * and turns the contained-item and resource-main lists into form lists. recalculateFields runs the
 * parent recalculation, then recalculateReaderField passes keepers and editors along with
 * authAllReaders to ArrayUtil.concatTwoList, then stamps fdLastModifiedTime. getFdIsAbandon treats
 * an unset flag as TRUE.
 */
package com.selnotix.kmss.km.meeting.model;

import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.model.ILastModifiedTimeModel;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresInfoForm;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.Date;
import java.util.List;

/**
 * Meets ILastModifiedTimeModel through fdLastModifiedTime and ISysWfTemplateModel through
 * sysWfTemplateModels.
 */
public class KmMeetingresInfo extends ExtendAuthTmpModel
        implements ISysWfTemplateModel, IBaseTemplateModel, ILastModifiedTimeModel {

    /**
     * fdName 资源名称
     */
    protected String fdName;

    /**
     * fdMeetingResource 会议资源（Long）
     */
    protected Long fdMeetingResource;

    /**
     * fdOrder 排序号
     */
    protected Long fdOrder;

    /**
     * fdResourceNo 资源编号
     */
    protected String fdResourceNo;

    /**
     * docCreateTime 创建时间
     */
    protected Date docCreateTime;

    /**
     * fdTelephoNumber 座机号码
     */
    protected String fdTelephoNumber;

    /**
     * fdResourceDetail 资源介绍
     */
    protected String fdResourceDetail;

    /**
     * Returns the fdResourceMains field declared further down. It starts null, so callers get null
     * until a list is set.
     */
    public List getFdResourceMains() {
        return fdResourceMains;
    }

    public void setFdResourceMains(List fdResourceMains) {
        this.fdResourceMains = fdResourceMains;
    }

    /**
     * docCategory 资源分类
     */
    protected SysCategoryMain docCategory = null;

    /**
     * fdInfoKeeper 资源管理员
     */
    protected List fdInfoKeeper = null;

    /**
     * docStatus (近期首页显示的页面状态，页面上为：是否可用)
     */
    protected String docStatus = null;

    /**
     * fdInfoContains (资源信息包含内容)
     */
    protected List fdInfoContains = null;

    /**
     * Null until set. The fdResourceMains map entry converts it into fdResourceMainFormList.
     */
    protected List fdResourceMains = null;

    /**
     * Left null here; getFdIsAbandon replaces null with TRUE when it is first read.
     */
    private Boolean fdIsAbandon;

    public Boolean getFdIsAbandon() {
        // A null flag is turned into TRUE and stored, so this getter writes the field. A new
        // resource reads TRUE, and a later save keeps TRUE unless setFdIsAbandon runs first.
        if (this.fdIsAbandon == null) {
            this.fdIsAbandon = Boolean.TRUE;
        }
        return fdIsAbandon;
    }

    public void setFdIsAbandon(Boolean fdIsAbandon) {
        this.fdIsAbandon = fdIsAbandon;
    }

    public String getFdName() {
        return this.fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public Long getFdMeetingResource() {
        return this.fdMeetingResource;
    }

    public void setFdMeetingResource(Long fdMeetingResource) {
        this.fdMeetingResource = fdMeetingResource;
    }

    public Long getFdOrder() {
        return this.fdOrder;
    }

    public void setFdOrder(Long fdOrder) {
        this.fdOrder = fdOrder;
    }

    public Date getDocCreateTime() {
        return this.docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdTelephoNumber() {
        return this.fdTelephoNumber;
    }

    public void setFdTelephoNumber(String fdTelephoNumber) {
        this.fdTelephoNumber = fdTelephoNumber;
    }

    public String getFdResourceDetail() {
        return this.fdResourceDetail;
    }

    public void setFdResourceDetail(String fdResourceDetail) {
        this.fdResourceDetail = fdResourceDetail;
    }

    public SysCategoryMain getDocCategory() {
        return this.docCategory;
    }

    public void setDocCategory(SysCategoryMain docCategory) {
        this.docCategory = docCategory;
    }

    /**
     * 获得form类
     *
     * @return 返回model的相应form类
     */
    public Class getFormClass() {
        return KmMeetingresInfoForm.class;
    }

    public List getFdInfoKeeper() {
        return this.fdInfoKeeper;
    }

    public void setFdInfoKeeper(List infoKeeper) {
        this.fdInfoKeeper = infoKeeper;
    }

    /**
     * 转换集合(model转form)
     */
    private static com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
        // The check and the build both run under the class lock, so concurrent first callers build
        // the map once and all get the same instance. Each later call still takes the lock just to
        // return the cached map.
        synchronized (KmMeetingresInfo.class) {
            if (toFormPropertyMap != null) {
                return toFormPropertyMap;
            }
            toFormPropertyMap = new com.selnotix.kmss.common.convertor.ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());

            toFormPropertyMap.put("docCreator.fdName", "docCreatorNames");
            toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
            toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
            toFormPropertyMap.put("fdInfoKeeper",
                    new com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString("fdInfoKeeperIds:fdInfoKeeperNames",
                            "fdId:fdName"));
            // Unlike fdInfoKeeper, which is flattened into id and name strings, these two lists
            // are converted into the form list properties fdInfoContainFormList and
            // fdResourceMainFormList.
            toFormPropertyMap.put("fdInfoContains", new com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList(
                    "fdInfoContainFormList"));
            toFormPropertyMap.put("fdResourceMains", new com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList(
                    "fdResourceMainFormList"));
            return toFormPropertyMap;
        }
    }

    public List getFdInfoContains() {
        return this.fdInfoContains;
    }

    public void setFdInfoContains(List infoContains) {
        this.fdInfoContains = infoContains;
    }

    public String getFdResourceNo() {
        return this.fdResourceNo;
    }

    public void setFdResourceNo(String fdResourceNo) {
        this.fdResourceNo = fdResourceNo;
    }

    public String getDocStatus() {
        return this.docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    private List sysWfTemplateModels;

    public List getSysWfTemplateModels() {
        return this.sysWfTemplateModels;
    }

    public void setSysWfTemplateModels(List sysWfTemplateModels) {
        this.sysWfTemplateModels = sysWfTemplateModels;
    }

    // 可使用者的补充计算，由recalculateFields在父类算出authAllReaders之后调用
    protected void recalculateReaderField() {
        // Keepers first and then editors are each passed with authAllReaders to
        // ArrayUtil.concatTwoList. A list that ArrayUtil.isEmpty reports empty is skipped, so a
        // resource with no keepers only passes its editors.
        List tmpList = this.getFdInfoKeeper();
        if (!ArrayUtil.isEmpty(tmpList)) {
            ArrayUtil.concatTwoList(tmpList, this.authAllReaders);
        }
        tmpList = this.getAuthEditors();
        if (!ArrayUtil.isEmpty(tmpList)) {
            ArrayUtil.concatTwoList(tmpList, this.authAllReaders);
        }
    }

    /**
     * 最后修改时间，在 recalculateFields 中更新
     */
    protected Date fdLastModifiedTime = null;

    public Date getFdLastModifiedTime() {
        return this.fdLastModifiedTime;
    }

    public void setFdLastModifiedTime(Date fdLastModifiedTime) {
        this.fdLastModifiedTime = fdLastModifiedTime;
    }

    /**
     * 更新最后修改时间
     */
    @Override
    public void recalculateFields() {
        // The parent's recalculation runs first, then the reader supplement. Every call then stamps the current time as the
        // last-modified time, even when no field changed.
        super.recalculateFields();
        recalculateReaderField();
        Date todayD = new Date();
        this.setFdLastModifiedTime(todayD);
    }

    protected String fdAddressFloor = null;

    public String getFdAddressFloor() {
        return fdAddressFloor;
    }

    public void setFdAddressFloor(String fdAddressFloor) {
        this.fdAddressFloor = fdAddressFloor;
    }

    /**
     * Defaults to 0 rather than null, so an unset seat count reads as zero.
     */
    protected Integer fdSeats = 0;

    public Integer getFdSeats() {
        return fdSeats;
    }

    public void setFdSeats(Integer fdSeats) {
        this.fdSeats = fdSeats;
    }

    /**
     * Starts null, and its getter returns that null with no default applied.
     */
    protected Boolean isCanVedioChat = null;

    public Boolean getIsCanVedioChat() {
        return isCanVedioChat;
    }

    public void setIsCanVedioChat(Boolean isCanVedioChat) {
        this.isCanVedioChat = isCanVedioChat;
    }

}
