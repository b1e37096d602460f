package com.selnotix.kmss.third.ywork.provider;

import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.provider.ISysNotifyTodoProviderExtend;

public interface IYWorkNotifyProvider extends ISysNotifyTodoProviderExtend {

    public void updateTodo(SysNotifyTodo sysNotifyTodo) throws Exception;

}
