/*
 * Subclass of the logging listener whose event hook does nothing, so events are only logged.
 */
package com.selnotix.kmss.sys.restservice.client.cloud.eureka;

import com.netflix.discovery.EurekaEvent;

public class EurekaEventListenerImpl extends LoggerEurekaEventListenerImpl {
    /* 提供可重载的通用事件响应行为 */
    @Override
    public void onEventInternal(EurekaEvent event) {

    }
}
