package com.selnotix.kmss.third.ekp.java.notify.client.v2;

import com.selnotix.kmss.sys.notify.webservice.ekpj.NotifyTodoUpdateContext;

import javax.jws.WebService;

/**
 * Client port of the todo web service (ekpj version); each call sends its context as arg0 and
 * returns the service's NotifyTodoAppResult.
 */
@WebService(targetNamespace = "http://ekpj.webservice.notify.sys.kmss.selnotix.com/", name = "ISysNotifyTodoWebServiceEkpj")
public interface ISysNotifyTodoWebServiceEkpj {

	public NotifyTodoAppResult add(NotifyTodoSendContext arg0);

	public NotifyTodoAppResult remove(NotifyTodoClearContext arg0);

	public NotifyTodoAppResult clearTodoPersons(NotifyTodoClearContext arg0);

	public NotifyTodoAppResult setPersonsDone(NotifyTodoClearContext arg0);

	public NotifyTodoAppResult setTodoDone(NotifyTodoClearContext arg0);

	public NotifyTodoAppResult removeDonePerson(NotifyTodoClearContext arg0);

	public NotifyTodoAppResult updateTodo(NotifyTodoUpdateContext arg0);

	public NotifyTodoAppResult getAllTodo(NotifyTodoGetAllContext arg0);

	public NotifyTodoAppResult getAllTodoId(NotifyTodoGetAllContext arg0);
}
