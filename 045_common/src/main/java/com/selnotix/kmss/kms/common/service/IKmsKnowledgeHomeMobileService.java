package com.selnotix.kmss.kms.common.service;

/**
 * 知识管理系统移动端首页公共接口
 */
public interface IKmsKnowledgeHomeMobileService {

    /**
     * 获取标题
     * @return
     * @throws Exception
     */
    public String getTitle() throws Exception;

    /**
     * 获取一个栏目的数据
     * @param inputStr 进入首页的类别
     * @return
     * @throws Exception
     */
    public String getCount(String inputStr) throws Exception;
}
