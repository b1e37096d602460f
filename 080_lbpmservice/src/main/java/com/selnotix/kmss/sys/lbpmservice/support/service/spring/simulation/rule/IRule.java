package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.rule;

import java.util.List;

/**
 * 规则接口
 */
public interface IRule<T> {
    /**
     * 执行
     */
    public List<T> exec();

}
