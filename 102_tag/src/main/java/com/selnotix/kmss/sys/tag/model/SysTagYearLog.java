/*
 * Per-year statistics row for one tag: a times count, a trend and the counted date. It links to a
 * SysTagTags and converts to SysTagYearLogForm.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.tag.forms.SysTagYearLogForm;

import java.util.Date;

/**
 * 标签年统计表
 */
public class SysTagYearLog extends BaseModel {
    /**
     * Boxed types with no defaults, so each is null until assigned.
     */
    protected Integer fdTimes;
    protected Integer fdTrend;
    protected Date fdCountDate;
    /**
     * Starts explicitly null; the tag is attached only through setFdSysTagTags.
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
        return SysTagYearLogForm.class;
    }
}
