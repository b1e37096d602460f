/*
 * Logs every Eureka event through its parent and adds no further handling.
 */
package com.selnotix.kmss.third.mk.cloud.eureka;

import com.netflix.discovery.EurekaEvent;

/**
 * Eureka事件监听器实现
 *
 */
public class EurekaEventListenerImpl extends LoggerEurekaEventListenerImpl {

    @Override
    public void onEventInternal(EurekaEvent event) {
    }

}
