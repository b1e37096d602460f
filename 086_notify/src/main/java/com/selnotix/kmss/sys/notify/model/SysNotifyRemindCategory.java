/*
 * Notify reminder setting attached to a category, holding a notify type, a lead time and its unit,
 * all as strings. getToFormPropertyMap maps it to SysNotifyRemindCategoryForm using only the base
 * class entries.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.notify.forms.SysNotifyRemindCategoryForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;

public class SysNotifyRemindCategory extends BaseCoreInnerModel implements
        ISysNotifyModel {

    protected String fdNotifyType;

    /**
     * Lead time kept as text, with no parsing or range check in this class. fdTimeUnit gives its
     * unit.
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
        return SysNotifyRemindCategoryForm.class;
    }

    /**
     * Shared by all instances and created on first use by getToFormPropertyMap. It then holds a
     * copy of the superclass entries and nothing else.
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
