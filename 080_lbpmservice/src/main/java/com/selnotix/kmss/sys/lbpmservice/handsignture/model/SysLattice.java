/*
 * Persistent model of a handwriting-signature record: the field name it belongs to, its value, a
 * height kept as a string, and its creation time and creator. Only fdValue passes through
 * BaseModel's lazy-field read and write hooks; the other properties are plain fields.
 */
package com.selnotix.kmss.sys.lbpmservice.handsignture.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 手写签批
 */
public class SysLattice extends BaseModel {

    private String fdValue;
    private String fdFiledName;
    private String fdHeight;
    private Date docCreateTime;
    private SysOrgPerson docCreator;

    public String getFdValue() {
        // Goes through readLazyField with the stored value, unlike the other getters.
        return (String) readLazyField("fdValue", fdValue);
    }

    public void setFdValue(String fdValue) {
        this.fdValue = (String) writeLazyField("fdValue", this.fdValue,
                fdValue);
    }

    public String getFdFiledName() {
        return fdFiledName;
    }

    public void setFdFiledName(String fdFiledName) {
        this.fdFiledName = fdFiledName;
    }

    public String getFdHeight() {
        return fdHeight;
    }

    public void setFdHeight(String fdHeight) {
        this.fdHeight = fdHeight;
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

    @Override
    public Class<?> getFormClass() {
        // Returns this model class itself as the form class.
        return SysLattice.class;
    }
}
