/*
 * Per-day statistics row for one tag: a times count and a trend value for the date in fdCountDate.
 * The week, month, season and year log models have the same four fields and differ only in their
 * form class.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.tag.forms.SysTagDayLogForm;

import java.util.Date;

/**
 * 标签日统计表
 */
public class SysTagDayLog extends BaseModel {
    /**
     * These are boxed types with no defaults, so each reads null until set.
     */
    protected Integer fdTimes;
    protected Integer fdTrend;
    protected Date fdCountDate;
    /**
     * Starts explicitly null, so a row built in code is linked to no tag until setFdSysTagTags is
     * called.
     */
    protected SysTagTags fdSysTagTags = null;

    public Integer getFdTimes() {
        return fdTimes;
    }

    public void setFdTimes(Integer fdTimes) {
        this.fdTimes = fdTimes;
    }

    public Integer getFdTrend() {
        return fdTrend;
    }

    public void setFdTrend(Integer fdTrend) {
        this.fdTrend = fdTrend;
    }

    public Date getFdCountDate() {
        return fdCountDate;
    }

    public void setFdCountDate(Date fdCountDate) {
        this.fdCountDate = fdCountDate;
    }

    public com.selnotix.kmss.sys.tag.model.SysTagTags getFdSysTagTags() {
        return fdSysTagTags;
    }

    public void setFdSysTagTags(com.selnotix.kmss.sys.tag.model.SysTagTags sysTagTags) {
        this.fdSysTagTags = sysTagTags;
    }

    @Override
    public Class getFormClass() {
        return SysTagDayLogForm.class;
    }
}
