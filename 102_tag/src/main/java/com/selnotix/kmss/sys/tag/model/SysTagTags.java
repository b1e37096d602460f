/*
 * A tag with its name, status, quote counts, creator, privacy and special flags, the categories it
 * belongs to, and a raw alias list. The alias list is stored through the Hbm accessors. getFdAlias
 * hands out a fresh copy of it, and getFdContainAlias computes its answer from that copy. A lazily
 * built static property map tells form conversion how to flatten the creator, aliases and
 * categories into string fields.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.tag.forms.SysTagTagsForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 标签名称
 * 
 */
public class SysTagTags extends BaseModel {

    /**
     * Starts as an empty list, so the getter returns empty rather than null until setFdCategorys
     * replaces it; that setter accepts null.
     */
    protected List<SysTagCategory> fdCategorys = new ArrayList<SysTagCategory>();

    public List<SysTagCategory> getFdCategorys() {
        return fdCategorys;
    }

    public void setFdCategorys(List<SysTagCategory> fdCategorys) {
        this.fdCategorys = fdCategorys;
    }

    /**
     * Defaults to 0 for a newly built tag.
     */
    private Integer fdIsSpecial = 0;

    public Integer getFdIsSpecial() {
        return this.fdIsSpecial;
    }

    public void setFdIsSpecial(Integer fdIsSpecial) {
        this.fdIsSpecial = fdIsSpecial;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdMainTagId() {
        return fdMainTagId;
    }

    public void setFdMainTagId(String fdMainTagId) {
        this.fdMainTagId = fdMainTagId;
    }

    public Integer getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(Integer fdStatus) {
        this.fdStatus = fdStatus;
    }

    public Integer getFdQuoteTimes() {
        return fdQuoteTimes;
    }

    public void setFdQuoteTimes(Integer fdQuoteTimes) {
        this.fdQuoteTimes = fdQuoteTimes;
    }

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

    protected String fdName;

    protected String fdMainTagId;

    protected Integer fdStatus;

    protected Integer fdQuoteTimes;

    /**
     * Stored apart from fdQuoteTimes; neither value is set from the other here.
     */
    protected Integer fdCountQuoteTimes;

    public Integer getFdCountQuoteTimes() {
        return fdCountQuoteTimes;
    }

    public void setFdCountQuoteTimes(Integer fdCountQuoteTimes) {
        this.fdCountQuoteTimes = fdCountQuoteTimes;
    }

    protected Date docCreateTime;

    protected SysOrgPerson docCreator = null;

    /**
     * Only the Hbm accessors read or write this field directly; display readers go through
     * getFdAlias.
     */
    private List fdAlias;

    /**
     * 是否包含别名
     * 
     */
    private boolean fdContainAlias = false;

    /**
     * Ignores the fdContainAlias field and recomputes the answer from the alias list on each call.
     */
    public boolean getFdContainAlias() {
        // True only for a non-empty alias list; a null or empty list gives false.
        if (this.getFdAlias() != null && this.getFdAlias().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 用于页面显示
     */
    public List getFdAlias() {
        // A new list is built on each call, so adding to or removing from the result leaves the
        // stored aliases unchanged. A null stored list gives an empty result.
        List rtnVal = new ArrayList();
        if (this.getHbmAlias() != null) {
            rtnVal.addAll(this.getHbmAlias());
        }
        return rtnVal;
    }

    /**
     * 对应Hbm字段
     */
    public List getHbmAlias() {
        return this.fdAlias;
    }

    /**
     * 对应Hbm字段
     */
    public void setHbmAlias(List fdAlias) {
        this.fdAlias = fdAlias;
    }

    protected Integer fdIsPrivate;

    public Integer getFdIsPrivate() {
        return this.fdIsPrivate;
    }

    public void setFdIsPrivate(Integer fdIsPrivate) {
        this.fdIsPrivate = fdIsPrivate;
    }

    @Override
    public Class getFormClass() {
        return SysTagTagsForm.class;
    }

    /**
     * Shared by every SysTagTags instance; it is built on the first call to getToFormPropertyMap
     * and then reused.
     */
    protected static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");// 标签创建人
            // Aliases become fdAliasIds and fdAliasNames, taken from each alias's fdId and fdName
            // in matching order.
            toFormPropertyMap.put("fdAlias", new ModelConvertor_ModelListToString("fdAliasIds:fdAliasNames", "fdId:fdName"));
            // Each category adds to three parallel strings, paired by position in the colon lists.
            // For example, fdCategoryManagerName takes fdManager.fdName from the same category
            // whose fdId goes into fdCategoryId.
            toFormPropertyMap.put("fdCategorys",
                    new ModelConvertor_ModelListToString("fdCategoryId:fdCategoryName:fdCategoryManagerName", "fdId:fdName:fdManager.fdName"));
        }
        return toFormPropertyMap;
    }
}
