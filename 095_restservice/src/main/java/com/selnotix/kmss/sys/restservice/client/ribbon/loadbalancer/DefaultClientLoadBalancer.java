/*
 * Runs an action on a server picked by a Ribbon load balancer kept for each app. Balancers live in
 * a concurrent map keyed by app name, and each is made from the shared client config on the first
 * call for its app. A balancer that is an IEkpLoadbalancer is then told its app name, so it loads
 * that app's servers. executeWithLoadBalancer asks for a server with a null key and falls back to
 * the action's default when none is chosen.
 */
package com.selnotix.kmss.sys.restservice.client.ribbon.loadbalancer;

import com.selnotix.kmss.sys.restservice.client.ribbon.IAction;
import com.selnotix.kmss.sys.restservice.client.ribbon.IEkpLoadbalancer;
import com.netflix.client.ClientFactory;
import com.netflix.client.config.CommonClientConfigKey;
import com.netflix.client.config.IClientConfig;
import com.netflix.loadbalancer.ILoadBalancer;
import com.netflix.loadbalancer.Server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One load balancer an app, of the class the config names (NFLoadBalancerClassName), made on the
 * first request for the app. When it chooses no server, the action's default runs.
 */
public class DefaultClientLoadBalancer implements IClientLoadBalancer {

	private final IClientConfig config;

	/**
	 * computeIfAbsent builds at most one balancer per app, even when first calls come in at the
	 * same time. A build that throws leaves no entry, so the next call for that app tries again.
	 */
	private final Map<String, ILoadBalancer> loadBalancers = new ConcurrentHashMap<String, ILoadBalancer>();

	public DefaultClientLoadBalancer(IClientConfig config) {
		this.config = config;
	}

	@Override
	public <T> T executeWithLoadBalancer(String appName, IAction<T> action) {
		Server server = loadBalancers.computeIfAbsent(appName, this::createLoadBalancer).chooseServer(null);
		return server == null ? action.executeDefault(appName) : action.execute(server);
	}

	private ILoadBalancer createLoadBalancer(String appName) {
		try {
			// The class comes from NFLoadBalancerClassName, and every balancer receives this one
			// shared config.
			ILoadBalancer lb = (ILoadBalancer) ClientFactory.instantiateInstanceWithClientConfig(
					config.get(CommonClientConfigKey.NFLoadBalancerClassName), config);
			if (lb instanceof IEkpLoadbalancer) {
				((IEkpLoadbalancer) lb).updateListOfServersAfterCreate(appName);
			}
			return lb;
		} catch (Exception e) {
			// Any failure, such as a wrong class name in the config, reaches the caller as
			// IllegalStateException naming the app.
			throw new IllegalStateException("Cannot create the load balancer of " + appName, e);
		}
	}
}
