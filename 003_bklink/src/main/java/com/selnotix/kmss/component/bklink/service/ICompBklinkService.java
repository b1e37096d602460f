/*
 * Service contract behind CompBklinkAction: findQuotes and getObjectSize fill the reference page,
 * convertListToJson feeds its script, and saveRemoveQuoteAndDelete removes references on submit.
 */
package com.selnotix.kmss.component.bklink.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;
import java.util.Map;

public interface ICompBklinkService extends IBaseService {
    /**
     * 获取引用列表
     *
     * @return
     */
    List findQuotes(String[] delIds, String type) throws Exception;


    /**
     * 将List对象以json转换字符串
     *
     * @param o
     * @return
     * @throws Exception
     */
    String convertListToJson(List o) throws Exception;

    /**
     * 永久移除bklink关联关系
     *
     * @param modelquoteList
     * @throws Exception
     */
    void saveRemoveQuoteAndDelete(List modelquoteList) throws Exception;

    /**
     * The action passes an empty map that this call fills with the models to delete and their
     * services; the action then deletes them.
     */
    void saveRemoveQuoteAndDelete(List modelquoteList, Map<IBaseModel, IBaseService> serviceMap) throws Exception;

    /**
     * 获取引用列表数量
     *
     * @return
     */
    Integer getObjectSize(String type) throws Exception;
}
