/*
 * Holds one setting, the main-data system id, under a fixed key in the inherited config map. It
 * persists that setting in its own new transaction, which is committed, or rolled back before the
 * exception is rethrown.
 */
package com.selnotix.kmss.third.intell.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.TransactionUtils;

import org.springframework.transaction.TransactionStatus;

/**
 * 主数据同步，配置
 */
public class MainDataSysIdConfig extends BaseAppConfig {

    /**
     * Map key for the system id; getSysId and setSysId both use it.
     */
    private static final String SYS_ID = "mainDataSysId";

    /**
     *
     * 初始化加载配置文件
     */
    public MainDataSysIdConfig() throws Exception {
    }

    public String getJSPUrl() {
        return null;
    }

    public String getSysId() {
        return getValue(SYS_ID);
    }

    public void setSysId(String sysId) {
        setValue(SYS_ID, sysId);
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
