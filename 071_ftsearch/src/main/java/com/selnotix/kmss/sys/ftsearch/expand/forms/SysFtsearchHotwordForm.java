/*
 * Web form for a hot word: the word itself, how often it was searched, a shield flag, its order,
 * the creating user's name and id, the creation time, a disabled marker and the search address it
 * came from. Values are kept as strings except the Boolean shield flag. The model class is
 * SysFtsearchHotword, and conversion uses only the mappings inherited from ExtendForm, held in a
 * lazily built static map shared by all instances. reset clears the hot-word fields, setting
 * fdShieldFlag to false instead of null. queryString and fdDisabled are not touched by reset.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchHotword;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFtsearchHotwordForm extends ExtendForm {

	/**
	 * Address of the search that led to this form; reset does not clear it.
	 */
	private String queryString; //搜索地址
    
    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }
	
    /**
     * 热词词语
     */
    protected String fdHotWord = null; 
    
    public String getFdHotWord() {
        return this.fdHotWord;
    }

    public void setFdHotWord(String fdHotWord) {
        this.fdHotWord = fdHotWord;
    }
    
    /**
     * 搜索次数
     */
    protected String fdSearchFrequency = null; 
    /**
     * Wrapper Boolean that reset sets to false, so a fresh form starts unshielded rather than
     * unknown.
     */
    protected Boolean fdShieldFlag; 
    
    public String getFdSearchFrequency() {
        return this.fdSearchFrequency;
    }

    public void setFdSearchFrequency(String fdSearchFrequency) {
        this.fdSearchFrequency = fdSearchFrequency;
    }
    
    public Boolean getFdShieldFlag() {
        return fdShieldFlag;
    }

    public void setFdShieldFlag(Boolean fdShieldFlag) {
        this.fdShieldFlag = fdShieldFlag;
    } 
    
    /**
     * 添加顺序
     */
    protected String fdWordOrder = null; 
    
    /**
     * The word order is kept as text; nothing in this form checks that it parses as a number.
     */
    public String getFdWordOrder() {
        return this.fdWordOrder;
    }

    public void setFdWordOrder(String fdWordOrder) {
        this.fdWordOrder = fdWordOrder;
    }
    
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
     * 用户ID
     */
    protected String fdUserId = null; 
    
    public String getFdUserId() {
        return this.fdUserId;
    }

    public void setFdUserId(String fdUserId) {
        this.fdUserId = fdUserId;
    }
    
    /**
     * 建立时间
     */
    protected String fdCreatTime = null; 
    
    public String getFdCreatTime() {
        return this.fdCreatTime;
    }

    public void setFdCreatTime(String fdCreatTime) {
        this.fdCreatTime = fdCreatTime;
    }
    
    /**
     * 禁用
     */
    protected String fdDisabled; 
    
    /**
     * The disabled marker is text; reset leaves it unchanged.
     */
    public void setFdDisabled(String fdDisabled){
    	this.fdDisabled = fdDisabled;
    }
    
    public String getFdDisabled(){
    	return this.fdDisabled;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Clears the word, counts, order, user and time fields to null before the parent reset
        // runs.
        this.fdHotWord = null;
        this.fdSearchFrequency = null;
        // Set to false rather than null, so the flag always has a value after reset.
        this.fdShieldFlag = false;
        this.fdWordOrder = null;
        this.fdUserName = null;
        this.fdUserId = null;
        this.fdCreatTime = null;
        super.reset(mapping, request);
    }


    @Override
    public Class getModelClass() {
        return SysFtsearchHotword.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Created once on first use and shared by every instance; only the parent's mappings are
        // copied in.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
    
    private static FormToModelPropertyMap  toModelPropertyMap;
}
