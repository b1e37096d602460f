/*
 * Holds the changes of one updateTodo call, bound to XML by field through JAXB and turned into
 * JSON through its getters. It follows the send context's pattern, toJson for the stored form and
 * generateMD5 over everything but others, but it has no targets, createTime, docCreator or
 * language, so its JSON and hash carry fewer keys. The key, param1 and param2 fields sit next to
 * modelName and modelId and travel with them in each request.
 */
package com.selnotix.kmss.third.ekp.java.notify.client;

import com.selnotix.kmss.util.MD5Util;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import net.sf.json.JSONObject;

/**
 * Todo changed in the java system (updateTodo).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "notifyTodoUpdateContext")
public class NotifyTodoUpdateContext {

    protected String appName;

    protected String modelName;

    protected String modelId;

    protected String key;

    protected String param1;

    protected String param2;

    protected String subject;

    protected String link;

    /**
     * Integer rather than int, so an update may leave type null instead of sending 0.
     */
    protected Integer type;

    protected Integer level;

    protected String extendContent;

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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getExtendContent() {
        return extendContent;
    }

    public void setExtendContent(String extendContent) {
        this.extendContent = extendContent;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    /**
     * The properties as JSON, the form kept in the resend queue.
     */
    public JSONObject toJson() {
        // Only properties with getters reach the JSON, and the same object feeds generateMD5
        // below.
        return JSONObject.fromObject(this);
    }

    /**
     * MD5 of the properties except others (which carries this MD5), so the same todo gives the
     * same value when it is queued again.
     */
    public String generateMD5() {
        JSONObject json = toJson();
        // Dropping others before hashing means a value stored there cannot change this to-do's
        // MD5.
        json.remove("others");
        // The MD5 is taken over the full serialized text, so any other changed property gives a
        // new hash.
        return MD5Util.getMD5String(json.toString());
    }

}
