/*
 * Notify reminder setting of a main record, with the same three string fields as
 * SysNotifyRemindCategory: notify type, lead time and time unit. It also implements
 * ISysQuartzModel. It converts to SysNotifyRemindMainForm using only the base class property map.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.notify.forms.SysNotifyRemindMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModel;

public class SysNotifyRemindMain extends BaseCoreInnerModel implements
       ISysNotifyModel ,ISysQuartzModel{

    protected String fdNotifyType;

    /**
     * Kept as a string; this class does no parsing or range check on it.
     */
    protected String fdBeforeTime;

    protected String fdTimeUnit;

    public String getFdNotifyType() {
        return fdNotifyType;
    }

    public void setFdNotifyType(String fdNotifyType) {
        this.fdNotifyType = fdNotifyType;
    }

    public String getFdBeforeTime() {
        return fdBeforeTime;
    }

    public void setFdBeforeTime(String fdBeforeTime) {
        this.fdBeforeTime = fdBeforeTime;
    }

    public String getFdTimeUnit() {
        return fdTimeUnit;
    }

    public void setFdTimeUnit(String fdTimeUnit) {
        this.fdTimeUnit = fdTimeUnit;
    }

    @Override
    public Class getFormClass() {
        return SysNotifyRemindMainForm.class;
    }

    /**
     * Built on the first getToFormPropertyMap call and reused afterwards. Nothing is added after
     * putAll, so it matches the superclass map as it was at that moment.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {

        if (toFormPropertyMap == null) {

            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());

        }
        return toFormPropertyMap;
    }

}
