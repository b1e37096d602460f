package com.selnotix.kmss.tic.rest.client.api;

/**
 * A custom class that fetches the access token of an OAuth protected API.
 */
public interface IOAuthAccessToken {

	public String getAccessToken();
}
