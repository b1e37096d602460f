/*
 * History-version entity for a fragment set. It holds a snapshot of the set's name, order,
 * category and scope, a reference to the live set, and the list of form template history versions
 * tied to it. getToFormPropertyMap builds a per-instance map for SysFormFragmentSetHistoryForm on
 * top of the parent's entries.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.forms.SysFormFragmentSetHistoryForm;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/*
 * 表单片段集历史版本实体类
 */
public class SysFormFragmentSetHistory extends BaseFormFragmentSetHistory
        implements InterceptFieldEnabled {

    private String fdName;
    @Override
    public String getFdName() {
        return fdName;
    }
    public void setFdName(String fdName) {
        this.fdName = fdName;
    }
    /*
     * 排序号
     */
    protected Long fdOrder;

    public Long getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(Long fdOrder) {
        this.fdOrder = fdOrder;
    }

    protected SysFormFragmentSetCategory docCategory;
    public SysFormFragmentSetCategory getDocCategory() {
        return docCategory;
    }
    public void setDocCategory(SysFormFragmentSetCategory docCategory) {
        this.docCategory = docCategory;
    }
    /**
     * 所属片段集
     */
    private SysFormFragmentSet sysFormFragmentSet;

    /**
     * Set by SysFormFragmentSet.cloneToHistory, and exposed to the form as fdFragmentSetId.
     */
    public SysFormFragmentSet getSysFormFragmentSet() {
        return sysFormFragmentSet;
    }

    public void setSysFormFragmentSet(SysFormFragmentSet sysFormFragmentSet) {
        this.sysFormFragmentSet = sysFormFragmentSet;
    }



    /**
     * 表单模板历史版本
     */
    private List<SysFormTemplateHistory> sysFormTemplateHistorys = new ArrayList<SysFormTemplateHistory>();

    /**
     * The list starts empty, and the getter returns the live list. A caller that adds to it
     * changes this history's template links directly.
     */
    public List<SysFormTemplateHistory> getSysFormTemplateHistorys() {
        return sysFormTemplateHistorys;
    }

    public void setSysFormTemplateHistorys(List<SysFormTemplateHistory> sysFormTemplateHistorys) {
        this.sysFormTemplateHistorys = sysFormTemplateHistorys;
    }

    @Override
    public Class<?> getFormClass() {
        return SysFormFragmentSetHistoryForm.class;
    }

    protected String fdScopeId;
    protected String fdScopeName;
    public String getFdScopeId() {
        return fdScopeId;
    }

    public void setFdScopeId(String fdScopeId) {
        this.fdScopeId = fdScopeId;
    }
    public String getFdScopeName() {
        return fdScopeName;
    }

    public void setFdScopeName(String fdScopeName) {
        this.fdScopeName = fdScopeName;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The map field here is per instance, unlike the static one in SysFormFragmentSet. Each
        // history object builds its own map on its first call.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("sysFormFragmentSet.fdId", "fdFragmentSetId");
            toFormPropertyMap.put("docCategory.fdId", "fdCategoryId");
            toFormPropertyMap.put("docCategory.fdName", "fdCategoryName");
            // Alteror fields keep fd names in the form (fdAlterorName, fdAlterTime), where the
            // live set maps them to docAlterorName and docAlterTime. No creator mapping is added
            // here.
            toFormPropertyMap.put("fdAlteror.fdName", "fdAlterorName");
            toFormPropertyMap.put("fdAlterTime", new ModelConvertor_Common("fdAlterTime").setDateTimeType("datetime"));
        }
        return toFormPropertyMap;
    }
    private ModelToFormPropertyMap toFormPropertyMap;

}
