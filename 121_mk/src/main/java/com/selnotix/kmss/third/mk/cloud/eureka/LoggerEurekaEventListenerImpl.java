/*
 * Eureka event listener that logs each event at info level and then passes it to onEventInternal,
 * a no-op hook for subclasses. Because onEvent is final, the logging step always runs.
 */
package com.selnotix.kmss.third.mk.cloud.eureka;

import com.netflix.discovery.EurekaEvent;
import com.netflix.discovery.EurekaEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerEurekaEventListenerImpl implements EurekaEventListener {
	
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public final void onEvent(EurekaEvent event) {
        logger.info(event.toString());
        onEventInternal(event);
    }
    
    /**
     * 内部事件处理函数.
     * @param event
     */
    protected void onEventInternal(EurekaEvent event){
    }
    
       

}
