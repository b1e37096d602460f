package com.selnotix.kmss.sys.notify.interfaces;

import net.sf.json.JSONObject;

/**
 * Provider configuration written by toJson and restored by fromJson. getType gives the provider
 * type, and the asynch flag marks asynchronous notify.
 */
public interface ProviderContext {
    /**
     * 返回Provider类型
     * @return
     */
    public String getType();

    /**
     * 是否为异步待办
     *
     * @return
     */
    public boolean isAsynch();

    /**
     * 设置异步标志
     *
     * @param asynch
     */
    public void setAsynch(boolean asynch);

    /**
     * json转待办provider配置
     *
     * @param jsonObject
     */
    void fromJson(JSONObject jsonObject);

    /**
     * 待办provider配置转json
     *
     * @return
     */
    JSONObject toJson();
}
