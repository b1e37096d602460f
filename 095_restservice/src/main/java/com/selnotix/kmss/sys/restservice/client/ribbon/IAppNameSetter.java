package com.selnotix.kmss.sys.restservice.client.ribbon;

/**
 * A server list that lists the instances of one app.
 */
public interface IAppNameSetter {

	public void setAppName(String appName);
}
