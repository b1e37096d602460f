package com.selnotix.kmss.sys.restservice.client.ribbon;

/**
 * A load balancer config that also carries the discovery client the server lists read.
 */
public interface IEkpLoadBalancerContext<C> {

	public C getClient();

	public void setClient(C client);
}
