/*
 * Holds full-text search extension settings in a map loaded from app config under this object's
 * runtime class name. Named getter and setter pairs read and write that map, and save writes the
 * whole map back in a new transaction. The instance initializer runs before the constructor body,
 * so the map is loaded as soon as an object is built.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Map;

import org.springframework.transaction.TransactionStatus;

public class SysFtsearchExpandConfig {
    private ISysAppConfigService sysAppConfigService = null;

    public SysFtsearchExpandConfig() throws Exception {
    }

    /*
     * 键值一体的MAP，键为properties定义的，值为界面录入的
     */
    private Map dataMap = null;
    {
        // The service bean is fetched by name at construction; if the lookup or the load throws,
        // construction fails.
        sysAppConfigService = (ISysAppConfigService) SpringBeanUtil.getBean("sysAppConfigService");
        // The key is the runtime class name, so a subclass would load and save its own entry.
        dataMap = sysAppConfigService.findByKey(getClass().getName());
    }

    public String getJSPUrl() {
        // Returns null; no settings page is named here.
        return null;
    }

    public synchronized String getValue(String name) {
        // Values are cast to String, so a non-string value stored under a key makes this throw.
        return (String) dataMap.get(name);
    }

    public synchronized void setValue(String name, String value) {
        dataMap.put(name, value);
    }

    /**
     * Rolls back and rethrows on failure, leaving the in-memory map unchanged.
     */
    public void save() throws Exception {
        TransactionStatus status = null;
        try {
            status = TransactionUtils.beginNewTransaction();
            this.sysAppConfigService.add(this.getClass().getName(), dataMap);
            TransactionUtils.commit(status);
        } catch (Exception e) {
            if (status != null) {
                TransactionUtils.rollback(status);
            }
            throw e;
        }
    }

    /*
     * 以下为每一项的属性设置
     */

    // 是否开启拼音搜索
    public String getTextPhraseOpen() {
        return getValue("textPhraseOpen");
    }

    public void setTextPhraseOpen(String textPhraseOpen) {
        setValue("textPhraseOpen", textPhraseOpen);
    }

    // 是否开启拼音自动补全
    public String getAutoCompleteOpen() {
        return getValue("autoCompleteOpen");
    }

    public void setAutoCompleteOpen(String autoCompleteOpen) {
        setValue("autoCompleteOpen", autoCompleteOpen);
    }

    // 累积拼写小于设定值
    public String getClearSpan() {
        return getValue("clearSpan");
    }

    public void setClearSpan(String clearSpan) {
        setValue("clearSpan", clearSpan);
    }

    // 累积拼写的时间单位
    public String getClearSpanUnit() {
        return getValue("clearSpanUnit");
    }

    public void setClearSpanUnit(String clearSpanUnit) {
        setValue("clearSpanUnit", clearSpanUnit);
    }

    // 累积搜索字段的得分
    public String getSumSearchFieldScore() {
        return getValue("sumSearchFieldScore");
    }

    public void setSumSearchFieldScore(String sumSearchFieldScore) {
        setValue("sumSearchFieldScore", sumSearchFieldScore);
    }
}
