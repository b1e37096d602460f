/*
 * Web form of a YworkSystem record. Five string fields start as null, and getModelClass ties the
 * form to the YworkSystem model. The availability flag and creation time are held here as text.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.third.ywork.model.YworkSystem;

/**
 * Form of a YworkSystem record.
 */
public class YworkSystemForm extends ExtendForm {

    protected String fdName = null;

    /**
     * A string in the form, whatever type the model gives it.
     */
    protected String fdIsAvai = null;

    protected String fdServiceId = null;

    protected String fdPlatformType = null;

    protected String docCreateTime = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdIsAvai() {
        return fdIsAvai;
    }

    public void setFdIsAvai(String fdIsAvai) {
        this.fdIsAvai = fdIsAvai;
    }

    public String getFdServiceId() {
        return fdServiceId;
    }

    public void setFdServiceId(String fdServiceId) {
        this.fdServiceId = fdServiceId;
    }

    public String getFdPlatformType() {
        return fdPlatformType;
    }

    public void setFdPlatformType(String fdPlatformType) {
        this.fdPlatformType = fdPlatformType;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    /**
     * Raw Class return type; the value is always YworkSystem.class.
     */
    @Override
    public Class getModelClass() {
        return YworkSystem.class;
    }
}
