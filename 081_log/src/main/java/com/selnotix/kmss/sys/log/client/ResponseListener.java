package com.selnotix.kmss.sys.log.client;

import org.elasticsearch.client.Response;

/**
 * 异步传输成功或失败的回调接口。
 * 只能调用其中一个成功或失败的方法。
 *
 * @see RestClient#performRequestAsync(Request, ResponseListener)
 */
public interface ResponseListener {
    /**
     * 当请求成功调用时，将收到包含响应详细信息的响应对象
     */
    void  onSuccess(Response response) ;

    /**
     * 当请求失败时，调用此方法。
     * 一个响应可用的包含http调用所发生的错误。
     *
     * @param exception 抛出异常
     */
    void onFailure(Exception exception);
}
