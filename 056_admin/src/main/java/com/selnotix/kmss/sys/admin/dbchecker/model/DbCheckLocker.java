/*
 * Supplies a lockable model for the component locker with a constant id and a settable version,
 * while the dictionary, form and property-map hooks return null.
 */
package com.selnotix.kmss.sys.admin.dbchecker.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.Map;

public class DbCheckLocker implements ComponentLockable {
    // Fixed id so that every database check shares the same lock
    public String getFdId() {
        return "468576837465289349";
    }

    /**
     * The argument is discarded, so getFdId keeps returning the constant id after any call.
     */
    public void setFdId(String id) {

    }

    public void recalculateFields() {

    }

    public SysDictModel getSysDictModel() {
        return null;
    }

    public void setSysDictModel(SysDictModel sysDictModel) {

    }

    public Class getFormClass() {
        return null;
    }

    public ModelToFormPropertyMap getToFormPropertyMap() {
        return null;
    }

    public Map<String, String> getDynamicMap() {
        return null;
    }

    public Map<String, Object> getCustomPropMap() {
        return null;
    }

    /**
     * This is the only state the class holds: null until setVersion is called, then whatever value
     * was last set.
     */
    private Integer version = null;
    public void setVersion(Integer version) {
        this.version = version;

    }
    public Integer getVersion() {
        return this.version;
    }
}
