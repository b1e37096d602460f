/*
 * Records one search: the word, a frequency count, who searched and when, whether the word
 * contained a space, whether the search came from a button, a page count, and whether the entry is
 * hidden from history tips. Values pass through plain accessors. The form link comes from
 * getFormClass and a shared property map that is built lazily.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchWordForm;

import java.util.Date;

@SuppressWarnings("serial")
public class SysFtsearchWord extends BaseModel {

	/**
	 * 检索词
	 */
	protected String fdSearchWord;
	
	/** 检索关键词词频 */
	protected int num;
	
	/**用户名*/
	protected String fdUserName;
	
	/**用户id*/
	protected String fdUserId;
	
	/**检索时间*/
	protected Date fdSearchTime;
	
	/**检索词是否包含空格*/
	protected Boolean  fdContainSpace;
	
	/**检索方式是否按钮*/
	protected Boolean  fdSearchByButton;
	
	/**搜索跳转首页次数*/
	protected Integer  fdSearchPage;
    // 是否在历史搜索提示中隐藏
    private Boolean hideInHistoryTips;
    
	/**
	 * Returns the frequency as a primitive int, so an unset count reads 0, while the boxed fields
	 * read null.
	 */
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getFdSearchWord() {
		return fdSearchWord;
	}

	public void setFdSearchWord(String fdSearchWord) {
		this.fdSearchWord = fdSearchWord;
	}
	
	
	public String getFdUserName() {
		return fdUserName;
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

	public Date getFdSearchTime() {
		return fdSearchTime;
	}

	public void setFdSearchTime(Date fdSearchTime) {
		this.fdSearchTime = fdSearchTime;
	}

	public Boolean getFdContainSpace() {
		return fdContainSpace;
	}

	public void setFdContainSpace(Boolean fdContainSpace) {
		this.fdContainSpace = fdContainSpace;
	}

	public Boolean getFdSearchByButton() {
		return fdSearchByButton;
	}

	public void setFdSearchByButton(Boolean fdSearchByButton) {
		this.fdSearchByButton = fdSearchByButton;
	}

	public Integer getFdSearchPage() {
		return fdSearchPage;
	}

	public void setFdSearchPage(Integer fdSearchPage) {
		this.fdSearchPage = fdSearchPage;
	}

	public Class getFormClass() {
		return SysFtsearchWordForm.class;
	}

	/**
	 * Static: built once on first use from the parent map and returned to every instance
	 * afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();			
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

    /**
     * hideInHistoryTips is private while the other fields are protected, so subclasses reach it
     * only through these accessors. It reads null until it is set.
     */
    public Boolean getHideInHistoryTips() {
        return hideInHistoryTips;
    }

    public void setHideInHistoryTips(Boolean hideInHistoryTips) {
        this.hideInHistoryTips = hideInHistoryTips;
    }

}
