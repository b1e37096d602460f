package com.selnotix.kmss.third.ywork.provider;

import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.provider.ISysNotifyTodoProviderExtend;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

/**
 * Declared abstract, so only subclasses can be instantiated.
 */
public abstract class YWorkCommonNotifyProviderExtend implements IYWorkNotifyProvider,ISysNotifyTodoProviderExtend{

    @Override
    public void updateTodo(SysNotifyTodo todo) throws Exception {
        
    }

    @Override
    public void clearTodoPersons(SysNotifyTodo todo) throws Exception {
        
    }

    @Override
    public void remove(SysNotifyTodo todo) throws Exception {
        
    }

    @Override
    public void removeDonePerson(SysNotifyTodo todo, SysOrgPerson person)
            throws Exception {
         
    }

    /**
     * The persons list is a raw List, so its element type is not checked here.
     */
    @Override
    public void setPersonsDone(SysNotifyTodo todo, List persons) throws Exception {
         
    }

    @Override
    public void setTodoDone(SysNotifyTodo todo) throws Exception {
         
    }

}
