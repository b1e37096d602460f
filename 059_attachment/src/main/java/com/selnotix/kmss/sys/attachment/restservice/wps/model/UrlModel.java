/*
 * Plain data holder with two public, unvalidated string fields: a URL and a token.
 */
package com.selnotix.kmss.sys.attachment.restservice.wps.model;

public class UrlModel {

	public String wpsUrl;

	public String token;
}
