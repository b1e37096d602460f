/*
 * Stores per-module display settings (module name, paging mode, count-query switch and how much
 * data to load) as string codes in the inherited data map. Each getter falls back to one of the
 * constants declared below: paging "1" is PAGING_SETTING_DEFAULT, counting "1" is COUNT_SWITCH_ON,
 * and volume "6" is LOAD_DATA_VOLUME_ALL.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 模块展现设置
 *
 */
public class ShowConfig extends BaseAppConfig {

    /**
     * 默认分页
     */
    public static final String PAGING_SETTING_DEFAULT = "1";

    /**
     * 简单分页
     */
    public static final String PAGING_SETTING_SIMPLE = "2";

    /**
     * 可切换分页方式
     * */
    public static final String PAGING_SETTING_CAN_CHANGE = "3";

    /**
     * 开关开启【计数查询】
     */
    public static final String COUNT_SWITCH_ON = "1";

    /**
     * 开关关闭【计数查询】
     */
    public static final String COUNT_SWITCH_OFF = "0";

    /**
     * 一周
     */
    public static final String LOAD_DATA_VOLUME_WEEK = "1";
    /**
     * 一月
     */
    public static final String LOAD_DATA_VOLUME_MONTH = "2";
    /**
     * 三月
     */
    public static final String LOAD_DATA_VOLUME_THREE_MONTH = "3";
    /**
     * 半年
     */
    public static final String LOAD_DATA_VOLUME_HARF_A_YEAR = "4";
    /**
     * 一年
     */
    public static final String LOAD_DATA_VOLUME_YEAR = "5";
    /**
     * 所有
     */
    public static final String LOAD_DATA_VOLUME_ALL = "6";


    public ShowConfig() throws Exception {
        super();
    }

    @Override
    public String getJSPUrl() {
        return "/sys/profile/showconfig/showConfig_edit.jsp";
    }

    /**
     * There is no fallback, so a missing module name is returned as whatever getValue yields.
     */
    public String getModelName() {
        return getValue("modelName");
    }

    public void setModelName(String modelName) {
        setValue("modelName", modelName);
    }

    /**
     * Any present value is returned unchanged, even if it matches none of the PAGING_SETTING_*
     * codes.
     */
    public String getPagingSetting() {
        String pagingSetting = getValue("pagingSetting");
        if (StringUtil.isNull(pagingSetting)) {
            pagingSetting = "1";
        }
        return pagingSetting;
    }

    /**
     * Counting is on unless a value is stored; a stored COUNT_SWITCH_OFF ("0") turns it off.
     */
    public String getCountSwitch() {
        String countSwitch = getValue("countSwitch");
        if (StringUtil.isNull(countSwitch)) {
            countSwitch = "1";
        }
        return countSwitch;
    }

    /**
     * Without a stored window, all data is loaded; the other LOAD_DATA_VOLUME_* codes narrow it
     * from a week to a year.
     */
    public String getLoadDataVolume() {
        String loadDataVolume = getValue("loadDataVolume");
        if (StringUtil.isNull(loadDataVolume)) {
            loadDataVolume = "6";
        }
        return loadDataVolume;
    }

    @Override
    public String getModelDesc() {
        return ResourceUtil.getString("sys-profile:sys.showConfig");
    }

}
