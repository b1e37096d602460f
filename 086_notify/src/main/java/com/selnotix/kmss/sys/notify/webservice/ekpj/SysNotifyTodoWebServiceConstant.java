package com.selnotix.kmss.sys.notify.webservice.ekpj;

/**
 * The status values 0, 1 and 2 are distinct. The option codes 1 and 2 reuse the same numbers, so a
 * value's meaning depends on which constant it is compared with. The date pattern uses HH, which
 * gives 24-hour time.
 */
public interface SysNotifyTodoWebServiceConstant {

    /**
     * 发布待办方法名
     */
    public String METHOD_CONSTANT_NAME_SEND = "sendTodo";
    /**
     * 删除待办方法名
     */
    public String METHOD_CONSTANT_NAME_REMOVE = "remove";
    /**
     * 设置待办为已处理方法名
     */
    public String METHOD_CONSTANT_NAME_SETTODODONE = "setTodoDone";
    /**
     * 设置待办已读
     */
    public String METHOD_CONSTANT_NAME_SETPERSONSDONE = "setPersonsDone";
    /**
     * 清除用户的所有待办
     */
    public String METHOD_CONSTANT_NAME_CLEARTODOPERSONS = "clearTodoPersons";
    /**
     * 删除部分已批人
     */
    public String METHOD_CONSTANT_NAME_REMOVEDONEPERSON = "removeDonePerson";
    /**
     * 获取系统待办
     */
    public String METHOD_CONSTANT_NAME_GETTODO = "getTodo";
    /**
     * 获取系统待办总数
     */
    public String METHOD_CONSTANT_NAME_GETTODOCOUNT = "getTodoCount";
    /**
     * 更新待办
     */
    public String METHOD_CONSTANT_NAME_UPDATETODO = "updateTodo";
    /**
     * 当前方法未使用
     */
    public int RETURN_CONSTANT_STATUS_NOOPT = 0;
    /**
     * 失败
     */
    public int RETURN_CONSTANT_STATUS_FAIL = 1;
    /**
     * 成功
     */
    public int RETURN_CONSTANT_STATUS_SUCESS = 2;
    /**
     * 系统待办获取
     */
    public int OPT_NOTIFY_TODO=1;
    /**
     * 系统待办与人员关系获取
     */
    public int OPT_NOTIFY_TODO_PERSON=2;
    //格式化时间字符串
    public String DATE_TIME_FORMAT_STRING ="yyyy-MM-dd HH:mm:ss";
}
