/*
 * Response error handler for discovery-center calls, adding nothing to Spring's default handling.
 */
package com.selnotix.kmss.sys.restservice.client.cloud.eureka;

import org.springframework.web.client.DefaultResponseErrorHandler;

public class EkpCloudResponseErrorHandler
        extends DefaultResponseErrorHandler {
    
}
