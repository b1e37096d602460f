/*
 * Hot-word table row holding the word, how often it was searched, whether it is shielded, its sort
 * order, and who created it and when. Counts, flags and order use boxed types, so each stays null
 * until set, and callers that unbox them must allow for that. The model ties to its form through
 * getFormClass and a shared property map that is built lazily.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchHotwordForm;

import java.util.Date;

/**
 * 热词表
 */
public class SysFtsearchHotword extends BaseModel {
    private static final long serialVersionUID = 9067714738919664380L;

    /**
     * 热词
     */
    protected String fdHotWord;

    /**
     * 检索次数
     */
    protected Integer fdSearchFrequency;

    /**
     * 屏蔽标志
     */
    protected Boolean fdShieldFlag;

    /**
     * 热词排序
     */
    protected Integer fdWordOrder;

    protected String fdUserName;

    protected String fdUserId;
    /**
     * Creation time of the entry; the setter keeps the caller's Date reference as given rather
     * than a copy.
     */
    protected Date fdCreatTime;
    // 禁用字段
    protected String fdDisabled;

    public String getFdHotWord() {
        return this.fdHotWord;
    }

    public void setFdHotWord(String fdHotWord) {
        this.fdHotWord = fdHotWord;
    }

    public Integer getFdSearchFrequency() {
        return this.fdSearchFrequency;
    }

    public void setFdSearchFrequency(Integer fdSearchFrequency) {
        this.fdSearchFrequency = fdSearchFrequency;
    }

    /**
     * Returns the boxed flag, which is null until setFdShieldFlag has been called, so a plain
     * boolean test on it can fail.
     */
    public Boolean getFdShieldFlag() {
        return this.fdShieldFlag;
    }

    public void setFdShieldFlag(Boolean fdShieldFlag) {
        this.fdShieldFlag = fdShieldFlag;
    }

    public Integer getFdWordOrder() {
        return this.fdWordOrder;
    }

    public void setFdWordOrder(Integer fdWordOrder) {
        this.fdWordOrder = fdWordOrder;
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

    public Date getFdCreatTime() {
        return fdCreatTime;
    }

    public void setFdCreatTime(Date fdCreatTime) {
        this.fdCreatTime = fdCreatTime;
    }

    public void setFdDisabled(String fdDisabled) {
        this.fdDisabled = fdDisabled;
    }

    public String getFdDisabled() {
        return fdDisabled;
    }

    @Override
    public Class getFormClass() {
        return SysFtsearchHotwordForm.class;
    }

    /**
     * There is one map per class, not per instance. It is created on the first call and then
     * reused, and it holds only what the parent map supplies.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
        }
        return toFormPropertyMap;
    }

    /**
     * Calls the parent constructor explicitly and assigns no fields here, so every field of this
     * class starts as null.
     */
    public SysFtsearchHotword() {
        super();
    }

}
