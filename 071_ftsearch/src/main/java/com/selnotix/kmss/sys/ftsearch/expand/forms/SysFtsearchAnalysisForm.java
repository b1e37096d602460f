/*
 * Web form carrying a search analysis record as strings: user name, search time and a set of
 * search words. It declares SysFtsearchAnalysis as its model class. Form-to-model conversion uses
 * only the mappings inherited from ExtendForm, built lazily into a static map that every instance
 * shares. reset clears the three fields to null before the parent reset runs.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchAnalysis;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFtsearchAnalysisForm extends ExtendForm {

    /**
     * 用户姓名
     */
    protected String fdUserName = null; 
    
    public String getFdUserName() {
        return this.fdUserName;
    }

    public void setFdUserName(String fdUserName) {
        this.fdUserName = fdUserName;
    }
    
    /**
     * 搜索时间
     */
    protected String fdSearchTime = null; 
    
    public String getFdSearchTime() {
        return this.fdSearchTime;
    }

    public void setFdSearchTime(String fdSearchTime) {
        this.fdSearchTime = fdSearchTime;
    }
    
    /**
     * 搜索词语组
     */
    protected String fdSearchWordSets = null; 
    
    public String getFdSearchWordSets() {
        return this.fdSearchWordSets;
    }

    public void setFdSearchWordSets(String fdSearchWordSets) {
        this.fdSearchWordSets = fdSearchWordSets;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdUserName = null;
        this.fdSearchTime = null;
        this.fdSearchWordSets = null;
        // The parent reset runs after the local fields are cleared, so any base fields are reset
        // too.
        super.reset(mapping, request);
    }


    @Override
    public Class getModelClass() {
        return SysFtsearchAnalysis.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built on first use and then shared by all instances. The map adds no mappings beyond
        // those of the parent form.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
    
    private static FormToModelPropertyMap  toModelPropertyMap;
}
