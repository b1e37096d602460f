package com.selnotix.kmss.third.ekp.java.notify;

import com.selnotix.kmss.sys.notify.webservice.NotifyTodoAppResult;
import com.selnotix.kmss.sys.notify.webservice.NotifyTodoGetContext;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoRemoveContext;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoSendContext;

public interface IEkpClientTodoService {

    public NotifyTodoAppResult sendTodo(NotifyTodoSendContext todoContext) throws Exception;

    public NotifyTodoAppResult setTodoDone(NotifyTodoRemoveContext todoContext) throws Exception;

    public NotifyTodoAppResult deleteTodo(NotifyTodoRemoveContext todoContext) throws Exception;

    public NotifyTodoAppResult getTodo(NotifyTodoGetContext todoContext) throws Exception;

}
