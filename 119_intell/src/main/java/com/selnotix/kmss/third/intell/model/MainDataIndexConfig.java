/*
 * Keeps the last index time of each main-data module as a formatted string in the inherited config
 * map, keyed by the module class name. Reads and writes share one pattern and are synchronized on
 * the instance. Saving runs in a fresh transaction, and clear wipes the map and saves straight
 * away.
 */
package com.selnotix.kmss.third.intell.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;

import org.springframework.transaction.TransactionStatus;

/**
 * 主数据同步，配置
 */
public class MainDataIndexConfig extends BaseAppConfig {

    private static final String LAST_INDEX_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     *
     * 初始化加载配置文件
     */
    public MainDataIndexConfig() throws Exception {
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
        getDataMap().clear();
        save();
    }

    @Override
    public void save() throws Exception {
        // A new transaction keeps this write apart from any transaction the caller holds; on
        // failure it is rolled back and the original exception is rethrown.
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
