/*
 * Link row from a SysTagMain to one tag by name. It carries the creator id, an order number, a
 * count, an add type and a delete flag, and converts to SysTagMainRelationForm.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.tag.forms.SysTagMainRelationForm;

/**
 * 允许相关的标签
 * 
 */
public class SysTagMainRelation extends BaseModel {
    /**
     * A primitive int, so it reads 0 rather than null before it is set.
     */
    protected int count;

    protected String fdTagName;

    protected String docCreatorId;

    protected Integer fdOrder;

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Integer getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(Integer fdOrder) {
        this.fdOrder = fdOrder;
    }

    /**
     * Starts null; the owning main tag is linked only through setFdMainTag.
     */
    protected SysTagMain fdMainTag = null;

    public String getFdTagName() {
        return fdTagName;
    }

    public void setFdTagName(String fdTagName) {
        this.fdTagName = fdTagName;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public SysTagMain getFdMainTag() {
        return fdMainTag;
    }

    public void setFdMainTag(SysTagMain fdMainTag) {
        this.fdMainTag = fdMainTag;
    }

    @Override
    public Class getFormClass() {
        return SysTagMainRelationForm.class;
    }

    /**
     * A public field that defaults to false, so a new relation is not marked deleted until set
     * otherwise.
     */
    public Boolean docIsDelete = false;

    /**
     * A public field with no default, null until assigned.
     */
    public Integer fdAddType;

    public Boolean getDocIsDelete() {
        return this.docIsDelete;
    }

    public void setDocIsDelete(Boolean docIsDelete) {
        this.docIsDelete = docIsDelete;
    }

    public Integer getFdAddType() {
        return fdAddType;
    }

    public void setFdAddType(Integer fdAddType) {
        this.fdAddType = fdAddType;
    }

}
