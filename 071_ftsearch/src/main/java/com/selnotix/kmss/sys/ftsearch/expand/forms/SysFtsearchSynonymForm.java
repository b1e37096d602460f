/*
 * Holds a synonym set with its creator name, creator id, creation time and sync state, plus a
 * query string and an uploaded synonym file, and names SysFtsearchSynonym as its model class.
 * Values move through the paired getters and setters. reset clears only the five string fields
 * tied to the synonym record. getToModelPropertyMap returns one static mapping, built on first use
 * from the superclass mapping.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchSynonym;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class SysFtsearchSynonymForm extends ExtendForm {

    /**
     * Private, unlike the other fields, so subclasses reach it only through its getter and setter;
     * reset does not touch it.
     */
    private String queryString;

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /**
     * Carries an uploaded file as a FormFile rather than a string; reset leaves it unchanged, so
     * it keeps whatever the setter last stored.
     */
    protected FormFile synonymFile = null;

    public FormFile getSynonymFile() {
        return this.synonymFile;
    }

    public void setSynonymFile(FormFile synonymFile) {
        this.synonymFile = synonymFile;
    }

    protected String fdSynonymSet = null;

    public String getFdSynonymSet() {
        return this.fdSynonymSet;
    }

    public void setFdSynonymSet(String fdSynonymSet) {
        this.fdSynonymSet = fdSynonymSet;
    }

    protected String docCreatorName = null;

    public String getDocCreatorName() {
        return this.docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    protected String fdCreateTime = null;

    public String getFdCreateTime() {
        return this.fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    protected String fdCreatorId = null;

    public String getFdCreatorId() {
        return this.fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

    protected String fdSynchState = null;

    public String getFdSynchState() {
        return this.fdSynchState;
    }

    public void setFdSynchState(String fdSynchState) {
        this.fdSynchState = fdSynchState;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdSynonymSet = null;
        this.docCreatorName = null;
        this.fdCreateTime = null;
        this.fdCreatorId = null;
        this.fdSynchState = null;

        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return SysFtsearchSynonym.class;
    }

    /**
     * Static and shared by every instance; stays null until getToModelPropertyMap first runs.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // First call creates the map and copies the superclass entries into it; every later call
        // returns that same object unchanged.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
}
