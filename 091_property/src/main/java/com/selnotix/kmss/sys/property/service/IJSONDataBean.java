package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.actions.RequestContext;

import net.sf.json.JSON;

/**
 * JSON数据Bean，主要用在获取下拉列表类型的数据提供给前端使用
 */
public interface IJSONDataBean {

    /**
     * 获取key/value数据
     *
     * @param xmlContext
     */
    JSON getDataJSON(RequestContext xmlContext) throws Exception;

}
