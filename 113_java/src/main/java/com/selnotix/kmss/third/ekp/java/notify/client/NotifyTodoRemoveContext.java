package com.selnotix.kmss.third.ekp.java.notify.client;

import com.selnotix.kmss.util.MD5Util;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import net.sf.json.JSONObject;

/**
 * Todo set done or deleted in the java system (setTodoDone / deleteTodo).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "notifyTodoRemoveContext")
public class NotifyTodoRemoveContext {

    /**
     * With field access, these protected fields rather than the getters are what goes into the
     * XML.
     */
    protected String appName;

    protected String modelName;

    protected String modelId;

    protected String key;

    protected String param1;

    protected String param2;

    /**
     * toJson overwrites optType, so the value set here never reaches the JSON or the digest.
     */
    protected Integer optType;

    protected String targets;

    protected Integer type;

    /**
     * others is removed before hashing, so changing it leaves generateMD5's answer the same.
     */
    protected String others;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public Integer getOptType() {
        return optType;
    }

    public void setOptType(Integer optType) {
        this.optType = optType;
    }

    public String getTargets() {
        return targets;
    }

    public void setTargets(String targets) {
        this.targets = targets;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    /**
     * The properties as JSON with optType set to the operation (2 done, 3 delete).
     */
    public JSONObject toJson(int opt) {
        // fromObject builds the JSON from the bean's getters.
        JSONObject json = JSONObject.fromObject(this);
        // The operation is put after building so it overrides the field: toJson(2) gives optType 2
        // even when the field holds 3 or null.
        json.put("optType", opt);
        return json;
    }

    /**
     * MD5 of the operation, the todo id and the properties except others (which carries this
     * MD5).
     */
    public String generateMD5(int opt, String notifyId) {
        // The JSON is built through toJson, so the digest sees the same optType as the JSON does.
        JSONObject json = toJson(opt);
        json.remove("others");
        return MD5Util.getMD5String(opt + ":" + notifyId + ":" + json.toString());
    }

}
