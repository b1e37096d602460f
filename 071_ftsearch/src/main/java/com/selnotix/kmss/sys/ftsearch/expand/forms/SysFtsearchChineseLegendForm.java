/*
 * Web form for a Chinese legend entry: the word added, who added it and when, the search count, a
 * shield flag and the search address. Unlike a plain clear, reset pre-fills the current user's
 * name and the current time, so a new form already shows the creator and creation time. The user's
 * time is formatted as a datetime string in the request's locale. All values are kept as strings
 * except the Boolean shield flag. Conversion to SysFtsearchChineseLegend uses only the inherited
 * mappings, held in a lazily built static map.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchChineseLegend;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class SysFtsearchChineseLegendForm extends ExtendForm {

    /**
     * The search address the form came from; reset leaves it as it is.
     */
    private String queryString; //搜索地址
    
    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }
    
    /**
     * 用户姓名
     */
    protected String fdUserName = null; 
    /**
     * Cleared to null by reset, while fdUserName is filled with the current user's name.
     */
    protected String fdUserId;
    
    public String getFdUserName() {
        return this.fdUserName;
    }

    public void setFdUserName(String fdUserName) {
        this.fdUserName = fdUserName;
    }
    
    public String getFdUserId() {
        return fdUserId;
    }

    public void setFdUserId(String fdUserId) {
        this.fdUserId = fdUserId;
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
     * 添加词语
     */
    protected String fdSearchWord = null;
    
    public String getFdSearchWord() {
        return this.fdSearchWord;
    }

    public void setFdSearchWord(String fdSearchWord) {
        this.fdSearchWord = fdSearchWord;
    }
    
    /**
	 * 搜索次数
	 */
    protected String fdSearchFrequency = null;
    /**
     * Wrapper Boolean; reset sets it to false rather than null, so a fresh form starts unshielded.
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
    
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {	
    	// Takes the name from the logged-in user, so reset needs a user in the current context.
    	this.fdUserName = UserUtil.getUser().getFdName();
    	this.fdUserId = null;
    	// Formats now as a datetime string in the request's locale, so the displayed time follows
    	// the browser's language settings.
    	this.fdSearchTime = DateUtil.convertDateToString(new Date(), "datetime", request.getLocale());
        this.fdSearchWord = null;
        this.fdSearchFrequency =null;
        this.fdShieldFlag = false;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return SysFtsearchChineseLegend.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Created once and reused by every instance; only the parent's mappings are copied in.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
    
    private static FormToModelPropertyMap  toModelPropertyMap;
}
