package com.selnotix.kmss.sys.restservice.client.ribbon.loadbalancer;

import com.selnotix.kmss.sys.restservice.client.ribbon.IAction;

/**
 * Runs an action on a server of the app chosen by load balancing.
 */
public interface IClientLoadBalancer {

	public <T> T executeWithLoadBalancer(String appName, IAction<T> action);
}
