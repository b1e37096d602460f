/*
 * Model holding one text field, fdInfo. getFormClass returns null, so it declares no form class.
 */
package com.selnotix.kmss.sys.config.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysDaemon extends BaseModel {

    private static final long serialVersionUID = -8923624109745659026L;

    private String fdInfo;

    public String getFdInfo() {
        return fdInfo;
    }

    public void setFdInfo(String fdInfo) {
        this.fdInfo = fdInfo;
    }

    @Override
    public Class<?> getFormClass() {
        return null;
    }

}
