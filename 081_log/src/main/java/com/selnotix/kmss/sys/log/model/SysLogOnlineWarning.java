/*
 * Online-user warning settings: remaining days, an over date and an online count, each kept as a
 * string under a key of the same name, plus the edit page path and the localized description.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * 在线用户登记警告配置
 * */
public class SysLogOnlineWarning extends BaseAppConfig {

    public SysLogOnlineWarning() throws Exception {
        super();
    }

    @Override
	public String getJSPUrl() {
        return "/sys/log/sys_log_online/sysLogOnlineWarning.jsp";
    }

    /**
     * No default is applied here, so each getter returns whatever getValue yields, and callers
     * must parse the numeric or date text themselves.
     */
    public String getRemainDays() {
        return getValue("remainDays");
    }

    public void setRemainDays(String remainDays) {
        setValue("remainDays", remainDays);
    }

    public String getOverDate() {
        return getValue("overDate");
    }

    public void setOverDate(String overDate) {
        setValue("overDate", overDate);
    }

    public String getOnlineCount() {
        return getValue("onlineCount");
    }

    public void setOnlineCount(String onlineCount) {
        setValue("onlineCount", onlineCount);
    }

    /**
     * 获得在线用户警告的配置
     * @see com.selnotix.kmss.sys.appconfig.model.BaseAppConfig#getModelDesc()
     */
    @Override
    public String getModelDesc() {
        return ResourceUtil.getString("sys-log:sysLogOnline.Warning.title");
    }
}
