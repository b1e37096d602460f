package com.selnotix.kmss.sys.restservice.client.ribbon;

import com.netflix.loadbalancer.Server;

/**
 * Work done on the server a load balancer chose, or on the app name when it chose none.
 */
public interface IAction<T> {

	public T execute(Server server);

	public T executeDefault(String appName);
}
