/*
 * Client key and namespace for the load balancer; the enable key resolves to
 * "ekp-eureka-client.ribbon.client.LoadBalance.Enable".
 */
package com.selnotix.kmss.third.mk.cloud.eureka;

public class EurekaConstants {

    public static final String CLIENT_KEY="ekp-eureka-client";
    
    public static final String CLIENT_NAMESPACE = "ribbon";
    
    public static final String ENABLE_CLIENT_LOADBALANCER = CLIENT_KEY + '.'+CLIENT_NAMESPACE+".client.LoadBalance.Enable";

    
}
