package com.selnotix.kmss.util;

/**
 * 运行任务接口
 * 
 */
public interface Runner {

    /**
     * 根据传递参数执行内容，根据规则返回任务结果或成功或失败
     * 
     * @param param
     * @return
     * @throws Exception
     */
    public Object run(Object param) throws Exception;
}
