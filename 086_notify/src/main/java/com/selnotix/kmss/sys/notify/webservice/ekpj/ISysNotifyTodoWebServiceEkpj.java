package com.selnotix.kmss.sys.notify.webservice.ekpj;

import com.selnotix.kmss.sys.notify.webservice.NotifyTodoAppResult;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

import org.springframework.web.bind.annotation.RequestBody;

@WebService
public interface ISysNotifyTodoWebServiceEkpj extends ISysWebservice {
    /**
     * 发布系统待办
     *
     * @param context
     *            传入上下文对象
     * @throws Exception
     */
    public NotifyTodoAppResult add(NotifyTodoSendContext context) throws Exception;

    /**
     * 删除系统待办，包含个人待办和整个系统待办
     *
     * @param context
     *            传入上下文对象
     * @throws Exception
     */
    public NotifyTodoAppResult remove(NotifyTodoClearContext context) throws Exception;
    /**
     * 清除用户的所有待办
     *
     * @param context
     *            传入上下文对象
     * @throws Exception
     */
    public NotifyTodoAppResult clearTodoPersons(NotifyTodoClearContext context) throws Exception;
    /**
     * 使用待办人的id+key设置待办为已读
     *
     * @param context
     *            传入上下文对象
     * @throws Exception
     */
    public NotifyTodoAppResult setPersonsDone(NotifyTodoClearContext context) throws Exception;
    /**
     * 根据key值结束待办
     *
     * @param context
     *            传入上下文对象
     * @throws Exception
     */
    public NotifyTodoAppResult setTodoDone(NotifyTodoClearContext context) throws Exception;
    /**
     * 删除待办人
     *
     * @param context
     *            传入上下文对象
     * @throws Exception
     */
    public NotifyTodoAppResult removeDonePerson(NotifyTodoClearContext context) throws Exception;
    /**
     * 更新待办
     *
     * @param context
     *            传入上下文对象
     * @throws Exception
     */
    public NotifyTodoAppResult updateTodo(NotifyTodoUpdateContext context) throws Exception;
    /**
     * 获取所有用户下的系统待办
     *
     * @param context
     *            传入上下文对象
     * @throws Exception
     */
    public NotifyTodoAppResult getAllTodo(@RequestBody  NotifyTodoGetAllContext context) throws Exception;
    /**
     * 获取所有用户下的系统待办Id
     *
     * @param context
     *            传入上下文对象
     * @throws Exception
     */
    public NotifyTodoAppResult getAllTodoId(@RequestBody  NotifyTodoGetAllContext context) throws Exception;

}
