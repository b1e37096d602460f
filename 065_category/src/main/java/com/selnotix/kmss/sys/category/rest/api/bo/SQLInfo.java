/*
 * Carries the pieces of a query fragment that a count-tree builder fills in: a where clause, a
 * join clause, named parameters and an all-check setting. Both block getters return an empty
 * string instead of null, so callers can concatenate them without a null check.
 */
package com.selnotix.kmss.sys.category.rest.api.bo;

import com.selnotix.kmss.constant.SysAuthConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 扩展SQLInfo
 * 有部分逻辑需要放在表关联时判断
 */
public class SQLInfo {
    private String whereBlock;
    private String joinBlock;
    /**
     * Parameters accumulate by key, and setting an existing key replaces its earlier value.
     */
    private Map<String, Object> parameter = new HashMap<>();
    private SysAuthConstant.AllCheck allCheck;

    public SQLInfo() {
    }

    public String getWhereBlock() {
        if (whereBlock == null) {
            return "";
        }
        return whereBlock;
    }

    public void setWhereBlock(String whereBlock) {
        this.whereBlock = whereBlock;
    }

    public String getJoinBlock() {
        if (joinBlock == null) {
            return "";
        }
        return joinBlock;
    }

    public void setJoinBlock(String joinBlock) {
        this.joinBlock = joinBlock;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(String key, Object value) {
        this.parameter.put(key, value);
    }

    /**
     * Only the AllCheck check type stores the given allCheck; any other type leaves the current
     * value, possibly null, as it was.
     */
    public void setCheckParam(SysAuthConstant.CheckType checkType, SysAuthConstant.AllCheck allCheck) {
        if (checkType == SysAuthConstant.CheckType.AllCheck) {
            setAllCheck(allCheck);
        }
    }

    public SysAuthConstant.AllCheck getAllCheck() {
        return allCheck;
    }

    public void setAllCheck(SysAuthConstant.AllCheck allCheck) {
        this.allCheck = allCheck;
    }
}
