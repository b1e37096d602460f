/*
 * Lock object for the component locker. Its id is constant, every setter discards its argument,
 * and every other getter returns null, so all instances look identical.
 */
package com.selnotix.kmss.sys.config.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockable;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.Map;

public class SysDaemonLock implements ComponentLockable
{
    @Override
    public String getFdId()
    {
        // Because the id is constant, every instance shares the same id, "sysdaemonlock".
        return "sysdaemonlock";
    }

    @Override
    public void setFdId(String id)
    {

    }

    @Override
    public void recalculateFields()
    {

    }

    @Override
    public SysDictModel getSysDictModel()
    {
        return null;
    }

    @Override
    public void setSysDictModel(SysDictModel sysDictModel)
    {

    }

    @Override
    public Class getFormClass()
    {
        return null;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap()
    {
        return null;
    }

    @Override
    public Map<String, String> getDynamicMap()
    {
        return null;
    }

    @Override
    public Map<String, Object> getCustomPropMap()
    {
        return null;
    }

    @Override
    public void setVersion(Integer version)
    {

    }

    @Override
    public Integer getVersion()
    {
        return null;
    }
}
