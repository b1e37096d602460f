/*
 * Holds the properties of one read-log record as strings: document subject and URL, model id and
 * name, category hierarchy id, reader id and name, read time, search word and hit position. It
 * names SysFtsearchReadLog as its model class. Data passes only through the paired getters and
 * setters. reset returns all ten fields to null and then calls the superclass reset.
 * getToModelPropertyMap builds a single static mapping on first call, copied from the superclass
 * mapping.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchReadLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFtsearchReadLogForm extends ExtendForm {

    protected String fdDocSubject = null;

    public String getFdDocSubject() {
        return this.fdDocSubject;
    }

    public void setFdDocSubject(String fdDocSubject) {
        this.fdDocSubject = fdDocSubject;
    }

    protected String fdUrl = null;

    public String getFdUrl() {
        return this.fdUrl;
    }

    public void setFdUrl(String fdUrl) {
        this.fdUrl = fdUrl;
    }

    protected String fdModelId = null;

    public String getFdModelId() {
        return this.fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    protected String fdModelName = null;

    public String getFdModelName() {
        return this.fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    protected String fdCategoryHierarchyId = null;

    public String getFdCategoryHierarchyId() {
        return this.fdCategoryHierarchyId;
    }

    public void setFdCategoryHierarchyId(String fdCategoryHierarchyId) {
        this.fdCategoryHierarchyId = fdCategoryHierarchyId;
    }

    protected String fdReaderId = null;

    public String getFdReaderId() {
        return this.fdReaderId;
    }

    public void setFdReaderId(String fdReaderId) {
        this.fdReaderId = fdReaderId;
    }

    /**
     * Unlike its neighbours this field has no explicit initializer, but as an object field it
     * still starts as null, so a new instance and a reset one hold the same value.
     */
    protected String fdReaderName;

    public String getFdReaderName() {
        return this.fdReaderName;
    }

    public void setFdReaderName(String fdReaderName) {
        this.fdReaderName = fdReaderName;
    }

    /**
     * Stored as plain text like every field here; this class does no parsing or format checking of
     * the time.
     */
    protected String fdReadTime = null;

    public String getFdReadTime() {
        return this.fdReadTime;
    }

    public void setFdReadTime(String fdReadTime) {
        this.fdReadTime = fdReadTime;
    }

    protected String fdSearchWord = null;

    public String getFdSearchWord() {
        return this.fdSearchWord;
    }

    public void setFdSearchWord(String fdSearchWord) {
        this.fdSearchWord = fdSearchWord;
    }

    /**
     * Kept as a string; this class never converts or range-checks the position.
     */
    protected String fdHitPosition = null;

    public String getFdHitPosition() {
        return this.fdHitPosition;
    }

    public void setFdHitPosition(String fdHitPosition) {
        this.fdHitPosition = fdHitPosition;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdDocSubject = null;
        this.fdUrl = null;
        this.fdModelId = null;
        this.fdModelName = null;
        this.fdCategoryHierarchyId = null;
        this.fdReaderId = null;
        this.fdReaderName = null;
        this.fdReadTime = null;
        this.fdSearchWord = null;
        this.fdHitPosition = null;

        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return SysFtsearchReadLog.class;
    }

    /**
     * Shared by all instances of this form class through the static field; null until first
     * requested.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is created once and filled only from the superclass mapping, so this form adds
        // no field mappings of its own.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
}
