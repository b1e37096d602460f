/*
 * Link row that ties a modeling document, either the full or the simple kind, to a node in a tree
 * control. It records the control id and a hierarchy id and keeps a parent link. The parent is
 * held in one field reached through two accessor pairs. setFdParent checks for cycles before
 * storing, while the Hbm pair reads and writes the field directly for the persistence mapping.
 */
package com.selnotix.kmss.sys.modeling.main.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;

/**
 * 业务表单树形结构关联关系表
 *
 */
public class ModelingAppModelMainTree extends BaseModel implements IBaseTreeModel {

    private ModelingAppModelMain modelingAppModelMain;

    private ModelingAppSimpleMain modelingAppSimpleMain;

    private String fdControlId;

    // 树的主键ID
    private String fdHierarchyId;

    @Override
    public Class getFormClass() {
        // No form class is supplied for this link row.
        return null;
    }

    public ModelingAppModelMain getModelingAppModelMain() {
        return modelingAppModelMain;
    }

    public void setModelingAppModelMain(ModelingAppModelMain modelingAppModelMain) {
        this.modelingAppModelMain = modelingAppModelMain;
    }

    public ModelingAppSimpleMain getModelingAppSimpleMain() {
        return modelingAppSimpleMain;
    }

    public void setModelingAppSimpleMain(ModelingAppSimpleMain modelingAppSimpleMain) {
        this.modelingAppSimpleMain = modelingAppSimpleMain;
    }

    public String getFdControlId() {
        return fdControlId;
    }

    public void setFdControlId(String fdControlId) {
        this.fdControlId = fdControlId;
    }

    /**
     * 父节点
     */
    protected IBaseTreeModel fdParent;


    public void setFdHierarchyId(String fdHierarchyId) {
        this.fdHierarchyId = fdHierarchyId;
    }

    /**
     * @return 父节点
     */
    @Override
    public IBaseTreeModel getFdParent() {
        // Delegates to the persistence getter, so both routes see the same field.
        return getHbmParent();
    }

    /**
     * @return 获得多级层次Id
     */
    public String getFdHierarchyId() {
        return fdHierarchyId;
    }

    /**
     * @param parent new fdParent of this <code>BaseTreeModel</code>
     */
    public void setFdParent(IBaseTreeModel parent) {
        // Does nothing when the parent is unchanged. Otherwise it runs the cycle check against the
        // new parent before storing it.
        if (!ObjectUtil.equals(getHbmParent(), parent)) {
            ModelUtil.checkTreeCycle(this, parent, "fdParent");
            setHbmParent(parent);
        }
    }

    /**
     * 获得父节点，供hibernate层次结构映射使用。
     */
    public IBaseTreeModel getHbmParent() {
        return fdParent;
    }

    /**
     * 设置父节点，供hibernate层次结构映射使用
     *
     * @param parent 父节点
     */
    public void setHbmParent(IBaseTreeModel parent) {
        // Plain assignment with no cycle check, for use by the persistence mapping. Code that sets
        // a new parent should call setFdParent instead.
        this.fdParent = parent;
    }
}
