/*
 * Describes one link from a node to a preceding node: the preceding model's id and name, a
 * current-model field, a target-model field, a match type, and the preceding node setting id. It
 * can be filled in two ways. One is bean-style mapping through the no-argument constructor and
 * setters, as OtherNodeConfig does with JSON.parseArray. The other is the constructor that reads
 * each key from a fastjson object.
 */
package com.selnotix.kmss.sys.modeling.base.business.json;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class PreNodeConfig implements Serializable {

    private String fdPreModelId;

    private String fdPreModelName;

    private String fdCurModelField;

    private String fdTargetModelField;

    private String fdMatchType;

    private String preNodeSettingId;

    /**
     * Used when fastjson builds instances from an array by field name; fields start as null.
     */
    public PreNodeConfig(){}

    /**
     * Each key is read with getString, so a missing key gives null and a non-string value is kept
     * as its text form.
     */
    public PreNodeConfig(JSONObject jsonObject){
        this.fdPreModelId = jsonObject.getString("fdPreModelId");
        this.fdPreModelName = jsonObject.getString("fdPreModelName");
        this.fdCurModelField = jsonObject.getString("fdCurModelField");
        this.fdTargetModelField = jsonObject.getString("fdTargetModelField");
        this.fdMatchType = jsonObject.getString("fdMatchType");
        this.preNodeSettingId = jsonObject.getString("preNodeSettingId");
    }

    public String getFdPreModelId() {
        return fdPreModelId;
    }

    public void setFdPreModelId(String fdPreModelId) {
        this.fdPreModelId = fdPreModelId;
    }

    public String getFdPreModelName() {
        return fdPreModelName;
    }

    public void setFdPreModelName(String fdPreModelName) {
        this.fdPreModelName = fdPreModelName;
    }

    public String getFdCurModelField() {
        return fdCurModelField;
    }

    public void setFdCurModelField(String fdCurModelField) {
        this.fdCurModelField = fdCurModelField;
    }

    public String getFdTargetModelField() {
        return fdTargetModelField;
    }

    public void setFdTargetModelField(String fdTargetModelField) {
        this.fdTargetModelField = fdTargetModelField;
    }

    public String getFdMatchType() {
        return fdMatchType;
    }

    public void setFdMatchType(String fdMatchType) {
        this.fdMatchType = fdMatchType;
    }

    public String getPreNodeSettingId() {
        return preNodeSettingId;
    }

    public void setPreNodeSettingId(String preNodeSettingId) {
        this.preNodeSettingId = preNodeSettingId;
    }
}
