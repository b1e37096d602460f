/*
 * Carries one filter's inputs (model name and table alias, parsed parameters, user, query key,
 * external flag) into IAuthenticationFilter.getAuthHQLInfo. It also carries the filter's outputs
 * back: the fragment, the distinct flag and the parameter-name counter.
 */
package com.selnotix.kmss.sys.authentication.filter;

import com.selnotix.kmss.spi.query.CriteriaQuery;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;

import java.util.Map;

/**
 * 过滤器的上下文内容，包括请求参数等
 * 
 */
public class FilterContext {
    /**
     * Starts at 10, but runFilter always overwrites it through setIndex before the filter runs.
     */
    private volatile int index = 10;

    public static final int RETRUN_CANCELFILTER = 2; // 取消过滤

    public static final int RETURN_IGNOREME = 3; // 忽略当前过滤器

    /**
     * 返回过滤信息
     */
    public static final int RETURN_VALUE = 1;

    private boolean distinct = false;

    private String modelTable;

    private String modelName;

    private Map parameterMap;

    private Boolean isExternal;

    private HQLFragment hqlFragment;

    /**
     * Each context gets its own CriteriaQuery unless one is set.
     */
    private CriteriaQuery criteriaQuery = new CriteriaQuery();

    private KMSSUser user;

    private String key;

    public CriteriaQuery getCriteriaQuery() {
        return criteriaQuery;
    }

    public void setCriteriaQuery(CriteriaQuery criteriaQuery) {
        this.criteriaQuery = criteriaQuery;
    }

    public FilterContext(String modelName, String modelTable, Map parameterMap,
            KMSSUser user) {
        this.modelTable = modelTable;
        this.parameterMap = parameterMap;
        this.user = user;
        this.modelName = modelName;
    }

    // 自动取到累加的别名
    public int getIndex() {
        return index += 1;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getModelTable() {
        return modelTable;
    }

    /**
     * Values are expected as String[] and only the first element is returned. A missing key gives
     * null, and the map itself must not be null.
     */
    public String getParameter(String key) {
        if (parameterMap.containsKey(key)) {
            return ((String[]) parameterMap.get(key))[0];
        }
        return null;
    }

    public Map getParameterMap() {
        return parameterMap;
    }

    public KMSSUser getUser() {
        return user;
    }

    public void setModelTable(String model) {
        this.modelTable = model;
    }

    public void setParameterMap(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public void setUser(KMSSUser user) {
        this.user = user;
    }

    public boolean isDistinct() {
        return this.distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public HQLFragment getHqlFragment() {
        return this.hqlFragment;
    }

    public void setHqlFragment(HQLFragment hqlFragment) {
        this.hqlFragment = hqlFragment;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public Boolean isExternal() {
        return this.isExternal;
    }

    public void setExternal(Boolean isExternal) {
        this.isExternal = isExternal;
    }
}
