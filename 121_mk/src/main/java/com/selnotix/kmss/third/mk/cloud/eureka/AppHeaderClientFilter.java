/*
 * Adds a fixed set of default HTTP headers to each outgoing Jersey client request, then passes the
 * request down the filter chain. A header the request already carries keeps its own value, and the
 * default for it is dropped with a warning.
 */
package com.selnotix.kmss.third.mk.cloud.eureka;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ClientFilter}的实现类，将添加默认的HTTP Header。注意：Header不可以重复.
 *
 */
public class AppHeaderClientFilter extends ClientFilter {

    private static final Logger logger = LoggerFactory
        .getLogger(AppHeaderClientFilter.class);
    
    /**
     * Holds its own copy of the constructor's headers, so later changes to the caller's map never
     * reach requests.
     */
    private Map<String,String> defaultHeaders = new HashMap<String,String>(8);
    
    /**
     * 构造方法
     * @param headers
     */
    public AppHeaderClientFilter(Map<String,String> headers){
        // A null map leaves the defaults empty, so handle adds nothing.
        if(headers != null){
            defaultHeaders.putAll(headers);
            if(logger.isDebugEnabled()){
                logger.debug(new StringBuilder("Auto append headers: ").append(defaultHeaders).toString());
            }
        }
    }

    @Override
    public ClientResponse handle(ClientRequest cr) throws ClientHandlerException {
        for(Map.Entry<String, String> entry : defaultHeaders.entrySet()){
            if(!cr.getHeaders().containsKey(entry.getKey())){
                cr.getHeaders().putSingle(entry.getKey(), entry.getValue());
            }
            else{
                logger.warn(new StringBuilder("Already exist header:").append(entry.getKey()).append(", this value will be lose: ").append(entry.getValue()).toString());
            }
        }
        // The next filter in the chain performs the actual request, and its response is returned
        // unchanged.
        return this.getNext().handle(cr);
    }

}
