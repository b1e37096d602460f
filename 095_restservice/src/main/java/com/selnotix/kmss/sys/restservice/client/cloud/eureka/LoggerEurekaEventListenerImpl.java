/*
 * Eureka event listener that logs each event at info level and then passes it to onEventInternal,
 * an empty hook that subclasses may override.
 */
package com.selnotix.kmss.sys.restservice.client.cloud.eureka;

import com.netflix.discovery.EurekaEvent;
import com.netflix.discovery.EurekaEventListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggerEurekaEventListenerImpl implements EurekaEventListener {

    protected final Log logger = LogFactory.getLog(this.getClass());

    @Override
    public final void onEvent(EurekaEvent event) {
        // Logging runs before the hook. Because onEvent is final, subclasses cannot skip it.
        logger.info(event);
        this.onEventInternal(event);
    }

    /* 提供可重载的通用事件响应行为 */
    protected void onEventInternal(EurekaEvent event){}
}
