/*
 * Holds the inputs a formula evaluation works on: the expression text; the current, target and
 * upstream models, each paired with a map of its form data; a sub id; a create flag; and a free
 * parameter map. Values are set either through the all-fields constructor or through setters, and
 * the class does no checking or copying, so callers read back the very maps they passed in. Only
 * the parameter map is created on demand, so code that reads or adds parameters never has to guard
 * against null.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.basic;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 公式计算上下文
 */
public class FormulaContext {
    /**
     * 当前模型
     */
    private IBaseModel current;

    /**
     * 公式表达式
     */
    private String expression;

    /**
     * 目标模型
     */
    private IBaseModel target;

    /**
     * 子Id
     */
    private String subId;

    /**
     * 表单数据
     */
    private Map<String, Object> currentRows;

    /**
     * 目标模型表单数据
     */
    private Map<String, Object> targetRows;

    /**
     * 上游模型
     */
    private IBaseModel preModel;

    /**
     * 上游模型表单数据
     */
    private Map<String, Object> preModelRows;

    /**
     * 是否是新增
     */
    private Boolean isCreate;

    /**
     * 参数
     */
    private Map<String, Object> params;

    public FormulaContext() {
    }

    /**
     * Assigns each argument as given, and null values stay null. A null params is replaced with an
     * empty HashMap only when getParams or putParams is first called.
     */
    public FormulaContext(IBaseModel current, String expression, IBaseModel target, String subId, Map<String, Object> currentRows, Map<String, Object> targetRows, IBaseModel preModel, Map<String, Object> preModelRows, Boolean isCreate, Map<String, Object> params) {
        this.current = current;
        this.expression = expression;
        this.target = target;
        this.subId = subId;
        this.currentRows = currentRows;
        this.targetRows = targetRows;
        this.preModel = preModel;
        this.preModelRows = preModelRows;
        this.isCreate = isCreate;
        this.params = params;
    }

    public IBaseModel getCurrent() {
        return current;
    }

    public void setCurrent(IBaseModel current) {
        this.current = current;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public IBaseModel getTarget() {
        return target;
    }

    public void setTarget(IBaseModel target) {
        this.target = target;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public Map<String, Object> getCurrentRows() {
        return currentRows;
    }

    public void setCurrentRows(Map<String, Object> currentRows) {
        this.currentRows = currentRows;
    }

    public Map<String, Object> getTargetRows() {
        return targetRows;
    }

    public void setTargetRows(Map<String, Object> targetRows) {
        this.targetRows = targetRows;
    }

    public IBaseModel getPreModel() {
        return preModel;
    }

    public void setPreModel(IBaseModel preModel) {
        this.preModel = preModel;
    }

    public Map<String, Object> getPreModelRows() {
        return preModelRows;
    }

    public void setPreModelRows(Map<String, Object> preModelRows) {
        this.preModelRows = preModelRows;
    }

    /**
     * Returns the boxed flag, which is null when it was never set, so unboxing it straight into a
     * boolean would throw NullPointerException.
     */
    public Boolean getCreate() {
        return isCreate;
    }

    public void setCreate(Boolean create) {
        isCreate = create;
    }

    /**
     * Lazily creates an empty HashMap on first access and keeps it, so later calls return the same
     * map and entries added through it persist in this context.
     */
    public Map<String, Object> getParams() {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        return params;
    }

    /**
     * Passing null just clears the map; the next getParams or putParams call starts a fresh empty
     * one.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Uses the same lazy creation as getParams; an existing key is overwritten because HashMap.put
     * replaces the prior value.
     */
    public void putParams(String key, Object value) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        this.params.put(key, value);
    }
}
