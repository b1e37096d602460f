/*
 * String constants for maintenance code: a config-upgrade context type, the keys for the success
 * and error counters, a creator-fix type and the key of a model list.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.constant;

public class MaintenanceType {

    /**
     * 建模系统配置升级
     */
    public static final String CFG_UPGRADE = "MaintenanceCfgUpgradeContext";

    /**
     * 成功计数
     */
    public static final String COUNT_SUCCESS = "success";

    /**
     * 异常计数
     */
    public static final String COUNT_ERROR = "error";

    /**
     * 建模历史数据创建人修复
     */
    public static final String HISTORYFIX_CREATORFIX = "CreatorBeingModified";
    /**
     * 修复建模模型list
     */
    public static final String MODELING_MODEL_LIST = "modelingModelList";
}
