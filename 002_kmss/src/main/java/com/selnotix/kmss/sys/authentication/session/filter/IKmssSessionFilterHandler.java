/*
 * Per-request check hook whose default implementation accepts every request.
 */
package com.selnotix.kmss.sys.authentication.session.filter;

import javax.servlet.http.HttpServletRequest;

public interface IKmssSessionFilterHandler {

	default boolean check(HttpServletRequest request) {
		return true;
	}

}
