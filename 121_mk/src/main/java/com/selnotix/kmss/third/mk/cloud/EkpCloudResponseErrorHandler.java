/*
 * Keeps DefaultResponseErrorHandler's behaviour unchanged; EkpCloudClientFactoryBean installs it
 * on the cloud RestTemplate.
 */
package com.selnotix.kmss.third.mk.cloud;

import org.springframework.web.client.DefaultResponseErrorHandler;

public class EkpCloudResponseErrorHandler extends DefaultResponseErrorHandler {

}
