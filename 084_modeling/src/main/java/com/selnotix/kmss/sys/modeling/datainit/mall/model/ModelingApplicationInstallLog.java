/*
 * Persistent install-log record extending BaseCreateInfoModel. It holds the application id,
 * install id, source type, source id, version at install and a source extension value, all as
 * strings with no checks in the setters. getFormClass ties it to
 * ModelingApplicationInstallLogForm, whose getModelClass returns this class. The form's creation
 * time and creator fields have no counterpart declared in this class.
 */
package com.selnotix.kmss.sys.modeling.datainit.mall.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.datainit.mall.forms.ModelingApplicationInstallLogForm;

public class ModelingApplicationInstallLog extends BaseCreateInfoModel {

    /**
     * Application the log entry refers to. The setter stores any value, including null, unchanged.
     */
    private String fdApplicationId;

    /**
     * 安装id
     */
    private String fdInstallId;

    /**
     * 安装来源类型
     */
    private String fdSourceType;

    /**
     * 安装来源id
     */
    private String fdSourceId;

    /**
     * 安装时版本
     */
    private String fdCurrentVersion;

    /**
     * 来源扩展字段
     */
    private String fdSourceExtend;

    @Override
    public Class getFormClass() {
        return ModelingApplicationInstallLogForm.class;
    }

    public String getFdApplicationId() {
        return fdApplicationId;
    }

    public void setFdApplicationId(String fdApplicationId) {
        this.fdApplicationId = fdApplicationId;
    }

    public String getFdInstallId() {
        return fdInstallId;
    }

    public void setFdInstallId(String fdInstallId) {
        this.fdInstallId = fdInstallId;
    }

    public String getFdSourceType() {
        return fdSourceType;
    }

    public void setFdSourceType(String fdSourceType) {
        this.fdSourceType = fdSourceType;
    }

    public String getFdSourceId() {
        return fdSourceId;
    }

    public void setFdSourceId(String fdSourceId) {
        this.fdSourceId = fdSourceId;
    }

    public String getFdCurrentVersion() {
        return fdCurrentVersion;
    }

    public void setFdCurrentVersion(String fdCurrentVersion) {
        this.fdCurrentVersion = fdCurrentVersion;
    }

    public String getFdSourceExtend() {
        return fdSourceExtend;
    }

    public void setFdSourceExtend(String fdSourceExtend) {
        this.fdSourceExtend = fdSourceExtend;
    }
}
