package com.selnotix.kmss.sys.category.rest.api;

import com.selnotix.kmss.sys.category.rest.api.bo.SQLInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * 此接口为可进行扩展的统计树接口由各个自定义的统计树进行实现
 *
 */
public interface ISysCategoryCountTreeBuilder {
    /**
     * 外部接口由其进行实现其SQLInfo.
     *
     */
    SQLInfo buildFindPageSQLInfo(HttpServletRequest request) throws Exception;
}
