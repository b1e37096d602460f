/*
 * A context that stands for a category node, with a name, a parent stored as a plain string, and a
 * hierarchy id. It reports itself as type 2, uses its own id as target, and has no owner or
 * category.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.kms.log.forms.KmsLogContextCategoryForm;

/**
 * 场景目录
 */
public class KmsLogContextCategory extends KmsLogContext  {

    private static final long serialVersionUID = 3128884481997673470L;

    /**
     * 场景名称
     */
    protected String fdName;

    /**
     * 父场景
     */
    protected String fdParent;

    protected String fdHierarchyId;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdParent() {
        return fdParent;
    }

    public void setFdParent(String fdParent) {
        this.fdParent = fdParent;
    }

    public String getFdHierarchyId() {
        return fdHierarchyId;
    }

    public void setFdHierarchyId(String fdHierarchyId) {
        this.fdHierarchyId = fdHierarchyId;
    }

    public Class getFormClass() {
        return KmsLogContextCategoryForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }

    /**
     * Always null, overriding the stored fdCategory, so this method never links one category to
     * another. fdParent holds the parent instead.
     */
    @Override
    public KmsLogContextCategory getFdCategory() {
        return null;
    }

    @Override
    public String getOwner() {
        return null;
    }

    /**
     * The target is this record's own id, whereas document contexts target docMainId.
     */
    @Override
    public String getTargetId() {
        return getFdId();
    }

    /**
     * Type 2 marks a category; KmsLogDocContext returns 1.
     */
    @Override
    public int getType() {
        return 2;
    }

}
