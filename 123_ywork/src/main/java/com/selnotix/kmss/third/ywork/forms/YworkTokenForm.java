/*
 * Holds the credential and storage settings of a token record as strings for request binding, and
 * names YworkToken as its model. The setters fill the fields and reset clears all of them.
 * getToModelPropertyMap adds no conversions of its own, so every field passes through only the
 * parent form's mapping rules.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.third.ywork.model.YworkToken;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class YworkTokenForm extends ExtendForm {

    protected String fdCorpid = null;

    public String getFdCorpid() {
        return fdCorpid;
    }

    public void setFdCorpid(String fdCorpid) {
        this.fdCorpid = fdCorpid;
    }

    protected String fdSecret = null;

    public String getFdSecret() {
        return fdSecret;
    }

    public void setFdSecret(String fdSecret) {
        this.fdSecret = fdSecret;
    }

    protected String fdAccessToken = null;

    public String getFdAccessToken() {
        return fdAccessToken;
    }

    public void setFdAccessToken(String fdAccessToken) {
        this.fdAccessToken = fdAccessToken;
    }

    /**
     * Stored as a string, so any expiry arithmetic has to parse it first.
     */
    protected String fdTokenExpire = null;

    public String getFdTokenExpire() {
        return fdTokenExpire;
    }

    public void setFdTokenExpire(String fdTokenExpire) {
        this.fdTokenExpire = fdTokenExpire;
    }

    protected String fdOssid = null;

    public String getFdOssid() {
        return fdOssid;
    }

    public void setFdOssid(String fdOssid) {
        this.fdOssid = fdOssid;
    }

    protected String fdOsskey = null;

    public String getFdOsskey() {
        return fdOsskey;
    }

    public void setFdOsskey(String fdOsskey) {
        this.fdOsskey = fdOsskey;
    }

    protected String fdBucket = null;

    public String getFdBucket() {
        return fdBucket;
    }

    public void setFdBucket(String fdBucket) {
        this.fdBucket = fdBucket;
    }

    /**
     * Declared without an explicit initializer, unlike the fields above. As object fields they
     * still start as null.
     */
    protected String fdDir;

    public String getFdDir() {
        return fdDir;
    }

    public void setFdDir(String fdDir) {
        this.fdDir = fdDir;
    }

    protected String fdDns;

    public String getFdDns() {
        return fdDns;
    }

    public void setFdDns(String fdDns) {
        this.fdDns = fdDns;
    }

    protected String docCreateTime = null;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    /**
     * Sets all ten fields to null before calling ExtendForm.reset, so credentials bound on one
     * request do not remain on a reused form. A new field must be added here to get the same
     * treatment.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdCorpid = null;
        this.fdSecret = null;
        this.fdAccessToken = null;
        this.fdTokenExpire = null;
        this.fdOssid = null;
        this.fdOsskey = null;
        this.fdBucket = null;
        this.fdDir = null;
        this.fdDns = null;
        this.docCreateTime = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return YworkToken.class;
    }

    /**
     * Created on the first call to getToModelPropertyMap and shared by every instance of the form.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // No id fields need converting here, so the map is just the parent's entries copied once
        // into a static map.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }

}
