package com.selnotix.kmss.third.intell.service;

/**
 * 智能接口调用
 *
 */
public interface IMainDataIndexTask {

    /**
     * 刷新索引信息（必实现接口）
     */
    public void index();

}
