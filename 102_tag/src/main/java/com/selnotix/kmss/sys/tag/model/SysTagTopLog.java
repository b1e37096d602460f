/*
 * Ranking row for one tag, holding a data type, a times count, a trend and an order number. Unlike
 * the day to year logs it has no counted date. It converts to SysTagTopLogForm.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.tag.forms.SysTagTopLogForm;

/**
 * 标签Top统计表
 */
public class SysTagTopLog extends BaseModel {

    /**
     * A boxed Integer with no default, null until set; nothing here gives meaning to its values.
     */
    protected Integer fdDataType;

    public Integer getFdDataType() {
        return fdDataType;
    }

    public void setFdDataType(Integer fdDataType) {
        this.fdDataType = fdDataType;
    }

    /**
     * The times count, trend and order are boxed, so each reads null until assigned.
     */
    protected Integer fdTimes;

    public Integer getFdTimes() {
        return fdTimes;
    }

    public void setFdTimes(Integer fdTimes) {
        this.fdTimes = fdTimes;
    }

    protected Integer fdTrend;

    public Integer getFdTrend() {
        return fdTrend;
    }

    public void setFdTrend(Integer fdTrend) {
        this.fdTrend = fdTrend;
    }

    protected Integer fdOrder;

    public Integer getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(Integer fdOrder) {
        this.fdOrder = fdOrder;
    }

    /**
     * Starts explicitly null; the tag is attached only through setFdSysTagTags.
     */
    protected SysTagTags fdSysTagTags = null;

    public com.selnotix.kmss.sys.tag.model.SysTagTags getFdSysTagTags() {
        return fdSysTagTags;
    }

    public void setFdSysTagTags(com.selnotix.kmss.sys.tag.model.SysTagTags sysTagTags) {
        this.fdSysTagTags = sysTagTags;
    }

    @Override
    public Class getFormClass() {
        return SysTagTopLogForm.class;
    }
}
