package com.selnotix.kmss.km.calendar.cms.interfaces;

/**
 * A calendar provider whose account is bound through OAuth: the pages that bind and unbind it,
 * and whether a person's token still works.
 */
public interface IOAuthProvider {

	String getBindUrl();

	String getDisBindUrl();

	boolean isTokenAvailable(String personId);
}
