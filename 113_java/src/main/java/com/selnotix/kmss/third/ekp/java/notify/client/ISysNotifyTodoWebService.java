package com.selnotix.kmss.third.ekp.java.notify.client;

import com.selnotix.kmss.sys.notify.webservice.NotifyTodoAppResult;

import javax.jws.WebService;

/**
 * Client port of the todo web service; each call sends its context as arg0.
 */
@WebService(targetNamespace = "http://webservice.notify.sys.kmss.selnotix.com/", name = "ISysNotifyTodoWebService")
public interface ISysNotifyTodoWebService {

    public NotifyTodoAppResult sendTodo(NotifyTodoSendContext arg0);

    public NotifyTodoAppResult setTodoDone(NotifyTodoRemoveContext arg0);

    public NotifyTodoAppResult deleteTodo(NotifyTodoRemoveContext arg0);

    public NotifyTodoAppResult updateTodo(NotifyTodoUpdateContext arg0);
}
