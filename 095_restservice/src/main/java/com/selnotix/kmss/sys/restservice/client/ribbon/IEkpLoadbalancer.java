package com.selnotix.kmss.sys.restservice.client.ribbon;

/**
 * A load balancer of one app: it is made first, then told the app whose servers it balances.
 */
public interface IEkpLoadbalancer {

	public void updateListOfServersAfterCreate(String appName);
}
