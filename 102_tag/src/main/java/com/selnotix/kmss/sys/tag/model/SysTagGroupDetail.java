/*
 * One named, ordered entry inside a tag group that links a set of tag categories. Name reads and
 * writes go through SysLangUtil, so the name can hold per-language values. A lazily built static
 * property map tells form conversion how to flatten the group reference and the category list into
 * id and name fields.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.tag.forms.SysTagGroupDetailForm;

import java.util.List;

/**
 * 标签组明细
 */
public class SysTagGroupDetail extends BaseModel {

    /**
     * 名称
     */
    private String fdName;

    /**
     * 排序号
     */
    private Integer fdOrder;

    /**
     * 所属标签组
     */
    private SysTagGroup fdGroup;

    /**
     * 明细分类
     */
    private List<SysTagCategory> fdCates;

    public String getFdName() {
        // The raw field is passed to SysLangUtil as the fallback value for the lookup.
        return SysLangUtil.getPropValue(this, "fdName", fdName);
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
        // Both the field and the language store are updated, so the stored field and getFdName
        // stay in step.
        SysLangUtil.setPropValue(this, "fdName", fdName);
    }

    public Integer getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(Integer fdOrder) {
        this.fdOrder = fdOrder;
    }

    public SysTagGroup getFdGroup() {
        return fdGroup;
    }

    public void setFdGroup(SysTagGroup fdGroup) {
        this.fdGroup = fdGroup;
    }

    public List<SysTagCategory> getFdCates() {
        return fdCates;
    }

    public void setFdCates(List<SysTagCategory> fdCates) {
        this.fdCates = fdCates;
    }

    @Override
    public Class<SysTagGroupDetailForm> getFormClass() {
        return SysTagGroupDetailForm.class;
    }

    /**
     * Shared by every instance; it is built on the first call to getToFormPropertyMap and reused
     * after that.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Copies the inherited mappings first, so entries added below extend or override the
            // base mapping.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("fdGroup.fdId", "fdGroupId");
            toFormPropertyMap.put("fdGroup.fdName", "fdGroupName");
            // Categories become two parallel strings: fdCateIds from each fdId and fdCateNames
            // from each fdName. Items are paired by their position in the colon-separated lists.
            toFormPropertyMap.put("fdCates", new ModelConvertor_ModelListToString("fdCateIds:fdCateNames", "fdId:fdName"));
        }
        return toFormPropertyMap;
    }
}
