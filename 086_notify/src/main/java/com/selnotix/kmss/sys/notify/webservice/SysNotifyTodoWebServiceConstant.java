/*
 * Shared constants for the to-do web service: operation names, the status codes a result carries,
 * two operation kinds and a date-time text pattern.
 */
package com.selnotix.kmss.sys.notify.webservice;

public interface SysNotifyTodoWebServiceConstant {

    String METHOD_CONSTANT_NAME_SEND = "sendTodo";//发送待办
    String METHOD_CONSTANT_NAME_DELETE = "deleteTodo";//删除待办
    String METHOD_CONSTANT_NAME_SETDONE = "setTodoDone";//设置待办完成
    String METHOD_CONSTANT_NAME_GETTODO = "getTodo";//获取当前待办
    String METHOD_CONSTANT_NAME_GETTODOCOUNT = "getTodoCount";//获取待办数量
    String METHOD_CONSTANT_NAME_UPDATETODO = "updateTodo";//更新当前待办

    int RETURN_CONSTANT_STATUS_NOOPT = 0;//没有操作结果  
    int RETURN_CONSTANT_STATUS_FAIL = 1;//操作结果为失败  
    int RETURN_CONSTANT_STATUS_SUCESS = 2;//操作结果为成功  

    int OPT_NOTIFY_TODO = 1;//待办或待阅操作  
    int OPT_NOTIFY_TODO_PERSON = 2;//用于获取需要待办或待阅的人员

    /**
     * HH gives hours from 0 to 23, laid out as year-month-day followed by time with seconds.
     */
    String DATE_TIME_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";

}
