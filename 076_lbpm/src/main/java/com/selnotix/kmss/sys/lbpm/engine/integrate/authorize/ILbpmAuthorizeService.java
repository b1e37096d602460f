/*
 * Contract for finding authorizations either from an AuthorizeContext or directly from a type and
 * a list of organization elements; both methods return AuthorizeResult lists and may throw.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.authorize;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public interface ILbpmAuthorizeService {
	public final static String TYPE_HANDLER = "handler";

	public final static String TYPE_READER = "reader";

	public final static String TYPE_PROXY = "proxy";

	/**
	 * 返回授权信息
	 * 
	 * @param context
	 *            流程引发的上下文
	 * @return 授权信息对象
	 */
	public List<AuthorizeResult> getAuthorizeResults(AuthorizeContext context)
			throws Exception;

	/**
	 * Takes the type and the elements directly instead of wrapping them in an AuthorizeContext, so
	 * no execution context is needed.
	 */
	public List<AuthorizeResult> getAuthorizeResultsByHandlers(String type, List<SysOrgElement> orgs)
			throws Exception;
}
