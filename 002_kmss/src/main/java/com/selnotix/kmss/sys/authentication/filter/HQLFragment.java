/*
 * Holds one piece of an HQL condition: join text, where text, its named parameters, and whether
 * the query must be distinct. Fragments are cached per user and merged into the outgoing query.
 */
package com.selnotix.kmss.sys.authentication.filter;

import com.selnotix.kmss.common.dao.HQLParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * HQL语句块
 */
public class HQLFragment implements Serializable {

    private static final long serialVersionUID = 5893997518859387832L;

    public HQLFragment() {
    }

    public HQLFragment(String whereBlock) {
        this.whereBlock = whereBlock;
    }

    /**
     * Stores the given list as is; passing null leaves getParameterList() returning null.
     */
    public HQLFragment(String joinBlock, String whereBlock,
            List<HQLParameter> parameterList) {
        this.joinBlock = joinBlock;
        this.whereBlock = whereBlock;
        this.parameterList = parameterList;
    }

    /**
     * The fields are public as well as exposed through accessors, so callers can change cached
     * fragments directly.
     */
    public String joinBlock = null;

    /**
     * 获得关联模块，也支持本表域条件过滤
     * 
     * @return 返回SQL关联内容,如果不存在，返回null
     */
    public String getJoinBlock() {
        return joinBlock;
    }

    /**
     * 设置关联模块，也支持本表域条件过滤
     * 
     * @param joinBlock
     */
    public void setJoinBlock(String joinBlock) {
        this.joinBlock = joinBlock;
    }

    public String whereBlock = null;

    /**
     * @return 返回SQL条件内容，如"d.docIsAvailable=1"
     */
    public String getWhereBlock() {
        return whereBlock;
    }

    /**
     * 
     *  设置SQL条件内容，如"d.docIsAvailable=1"
     */
    public void setWhereBlock(String whereBlock) {
        this.whereBlock = whereBlock;
    }

    /**
     * Three states: null or false mean no distinct is needed, and true means the filters asked for
     * distinct.
     */
    public Boolean isDistinct = null;

    public Boolean getIsDistinct() {
        return isDistinct;
    }

    public void setIsDistinct(Boolean isDistinct) {
        this.isDistinct = isDistinct;
    }

    public List<HQLParameter> parameterList = new ArrayList<HQLParameter>();

    public List<HQLParameter> getParameterList() {
        return parameterList;
    }

    /**
     * Appends without checking names, so the same parameter can be added twice.
     */
    public void setParameter(HQLParameter parameter) {
        parameterList.add(parameter);
    }

}
