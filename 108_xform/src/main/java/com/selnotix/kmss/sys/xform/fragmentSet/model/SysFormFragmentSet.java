/*
 * Live fragment set entity holding name, category, order and scope, with a property map that
 * converts it into SysFormFragmentSetForm. cloneToHistory snapshots the current state into a new
 * SysFormFragmentSetHistory through EditionManager.copyToHistory and links the snapshot back to
 * this set. getToFormPropertyMap builds its map once, starting from the parent's entries and
 * adding category, creator, alteror and time mappings.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.fragmentSet.forms.SysFormFragmentSetForm;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/*
 * 表单片段集实体类
 */
public class SysFormFragmentSet extends BaseFormFragmentSet
        implements InterceptFieldEnabled {

    /*
     * 模板名称
     */
    private String fdName;

    @Override
    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /*
     * 文档分类
     */
    protected SysFormFragmentSetCategory docCategory;

    public SysFormFragmentSetCategory getDocCategory() {
        return docCategory;
    }

    public void setDocCategory(SysFormFragmentSetCategory docCategory) {
        this.docCategory = docCategory;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The map field is static, so the first call on any instance builds it and every later
        // instance reuses it. Entries added here therefore apply to all fragment sets.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Parent entries are copied first so the puts below replace any parent entry with the
            // same key. For example, docCategory.fdId ends up mapped to fdCategoryId whatever the
            // parent mapped it to.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCategory.fdId",
                    "fdCategoryId");
            toFormPropertyMap.put("docCategory.fdName",
                    "fdCategoryName");
            toFormPropertyMap.put("fdCreator.fdName",
                    "docCreatorName");
            // Model fdCreateTime becomes form field docCreateTime, formatted as a datetime. The
            // model uses fd names and the form uses doc names for creator and alteror data.
            toFormPropertyMap.put("fdCreateTime",
                    new ModelConvertor_Common("docCreateTime")
                            .setDateTimeType("datetime"));
            toFormPropertyMap.put("fdAlteror.fdName",
                    "docAlterorName");
            toFormPropertyMap.put("fdAlterTime",
                    new ModelConvertor_Common("docAlterTime")
                            .setDateTimeType("datetime"));
        }
        return toFormPropertyMap;
    }
    private static ModelToFormPropertyMap toFormPropertyMap;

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

    @Override
    public Class<SysFormFragmentSetForm> getFormClass() {
        return SysFormFragmentSetForm.class;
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
    protected SysFormFragmentSetHistory cloneToHistory() {
        // The field copy runs first and the owner link is set last, so the history always points
        // back to this set whatever copyToHistory wrote.
        SysFormFragmentSetHistory history = new SysFormFragmentSetHistory();
        EditionManager.copyToHistory(this, history);
        history.setSysFormFragmentSet(this);
        return history;
    }

}
