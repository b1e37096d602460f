/*
 * Stores, per module class name, the time that module was last indexed for knowledge-base sync, as
 * text in the config map inherited from BaseAppConfig. Times are written and parsed with one
 * millisecond-precision pattern, so getModelLastIndexTime reads back what setModelLastIndexTime
 * wrote. The person-info entry uses the same class-name key scheme through its own getter and
 * setter. Each save, including the one inside clear, runs in a new transaction that is committed,
 * or rolled back before the exception is rethrown.
 */
package com.selnotix.kmss.third.intell.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.zone.model.SysZonePersonInfo;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 知识库同步，配置
 */
public class KgDataIndexConfig extends BaseAppConfig {

    private static final String LAST_INDEX_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final Log logger = LogFactory.getLog(KgDataIndexConfig.class);

    /**
     * Returns null instead of throwing when the constructor fails, and the error is only logged,
     * so callers must check for null.
     */
    public static KgDataIndexConfig newInstance() {
        KgDataIndexConfig config = null;
        try {
            config = new KgDataIndexConfig();
        } catch (Exception e) {
            logger.error(e);
        }
        return config;
    }

    /**
     *
     * 初始化加载配置文件
     */
    public KgDataIndexConfig() throws Exception {
        getZonePersonInfo();
    }

    public String getZonePersonInfo() {
        return getValue(SysZonePersonInfo.class.getName());
    }
    /**
     * Goes through setModelLastIndexTime, so the person-info time is stored in the same format and
     * under the same kind of key as any module time.
     */
    public void setZonePersonInfo(Date date) {
        setModelLastIndexTime(SysZonePersonInfo.class.getName(), date);
    }

    public String getJSPUrl() {
        return null;
    }

    /**
     * 获取某个模块最后一次的索引时间
     *
     * @param clazz
     *            model
     * @return 最后一次索引时间，若为null则表示未索引过
     */
    public synchronized Date getModelLastIndexTime(String clazz) {
        String value = getValue(clazz);
        return DateUtil.convertStringToDate(value, LAST_INDEX_TIME_FORMAT);
    }

    /**
     * 设置某个模块最后一次的索引时间
     */
    public synchronized void setModelLastIndexTime(String clazz, Date date) {
        setValue(clazz, DateUtil.convertDateToString(date,
                LAST_INDEX_TIME_FORMAT));
    }

    /**
     * 清除索引中每个模块的上次索引时间
     */
    public synchronized void clear() throws Exception {
        // Empties every key in the map, not just one module's time, then persists the change at
        // once.
        getDataMap().clear();
        save();
    }

    @Override
    public void save() throws Exception {
        TransactionStatus status = TransactionUtils.beginNewTransaction();
        try {
            super.save();
            TransactionUtils.commit(status);
        } catch (Exception e) {
            if (status != null) {
                TransactionUtils.rollback(status);
            }
            throw e;
        }
    }

}
