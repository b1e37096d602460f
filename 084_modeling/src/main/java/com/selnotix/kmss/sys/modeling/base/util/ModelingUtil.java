/*
 * Date and application-list helpers. getNextDay shifts a date by whole days and cuts it to
 * midnight. getAppInfo loads every low-code application through the Spring service and turns each
 * into a small map for display.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelingUtil {

    /**
     * 获取指定日期偏移若干天后当天的零点
     * @param date
     * @param day
     * @return
     */
    public static Date getNextDay(Date date, int day) {
        // Uses the default time zone. With day 1, any time of day gives midnight at the start of
        // the next day; 0 gives that day's midnight, and a negative value moves back.
        Calendar calendar = Calendar.getInstance();//日历对象
        calendar.setTime(date);// 设置当前日期
        calendar.add(Calendar.DATE, day);//日期偏移
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();

    }
    /**
     * Each map holds id, name and preUrl, in the order the service returns the applications; no
     * applications give an empty list.
     */
    public static List<Map> getAppInfo() throws Exception {
        List rtn = new ArrayList();

        // 获取所有低代码应用列表
        IModelingApplicationService appService = (IModelingApplicationService) SpringBeanUtil.getBean("modelingApplicationService");
        HQLInfo hql = ModelingAppModelUtil.buildAllAppInfosHql(SysAuthConstant.AuthCheck.SYS_NONE);
        List<ModelingApplication> apps = appService.findList(hql);

        // 构建应用列表
        Map appMap = null;
        String preUrl = null;
        for (ModelingApplication app : apps) {
            // The URL prefix is "sys/modeling/" followed by the application id.
            preUrl = new StringBuilder("sys/modeling/").append(app.getFdId()).toString();

            // 构建应用信息
            appMap = new HashMap<>();
            appMap.put("id", app.getFdId());
            // String.valueOf makes a null name show as "null（低代码）" rather than throwing.
            appMap.put("name", new StringBuilder(String.valueOf(app.getFdAppName())).append("（低代码）").toString());
            appMap.put("preUrl", preUrl);
            rtn.add(appMap);
        }

        return rtn;
    }
}
