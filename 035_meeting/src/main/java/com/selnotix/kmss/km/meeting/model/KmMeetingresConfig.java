/*
 * Keeps the meeting resource settings as string values in the key store of BaseAppConfig, and each
 * getter and setter reads or writes one named key. The constructor fills in defaults for
 * synchronizeType and calendarType. getJSPUrl names the page used to edit these settings.
 */
package com.selnotix.kmss.km.meeting.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.StringUtil;

public class KmMeetingresConfig extends BaseAppConfig {

    public String getUnDraw() {
        return getValue("unDraw");
    }

    public void setUnDraw(String unDraw) {
        this.setValue("unDraw", unDraw);
    }

    public String getDraw() {
        return getValue("draw");
    }

    public void setDraw(String draw) {
        this.setValue("draw", draw);
    }

    public KmMeetingresConfig() throws Exception {
        super();
        // Both keys default to "1". synchronizeType is written back even when it already had a
        // value, while calendarType is written only when StringUtil.isNull reports it empty.
        String str = "";
        // 默认同步类型
        str = super.getValue("synchronizeType");
        if (StringUtil.isNull(str)) {
            str = "1";
        }
        super.setValue("synchronizeType", str);
        // 默认日历设置
        if (StringUtil.isNull(super.getValue("calendarType"))) {
            super.setValue("calendarType", "1");
        }
    }

    public String getUnApprove() {
        return getValue("unApprove");
    }

    public void setUnApprove(String unApprove) {
        this.setValue("unApprove", unApprove);
    }

    public String getUnShow() {
        return getValue("unShow");
    }

    public void setUnShow(String unShow) {
        this.setValue("unShow", unShow);
    }

    public String getSynchronizeType() {
        return getValue("synchronizeType");
    }

    public void setSynchronizeType(String synchronizeType) {
        this.setValue("synchronizeType", synchronizeType);
    }

    public String getJSPUrl() {
        // A fixed path relative to the application, the same for every instance.
        return "/km/meeting/km_meetingres_config/kmMeetingresConfig.jsp";
    }

    public String getCalendarType() {
        return getValue("calendarType");
    }

    public void setCalendarType(String calendarType) {
        this.setValue("calendarType", calendarType);
    }
}
