package com.selnotix.kmss.third.ekp.java.notify;

/**
 * ekpj接口
 *
 */
public interface IEkpClientTodoEkpjService {

    /**
     * 通过熔断器发送
     *
     * @param optType 动作
     * @param object  NotifyTodo*Context
     * @return 返回结果
     * @throws Exception 异常
     */
    public Object sendByBreaker(Integer optType, Object object)
            throws Exception;
}
