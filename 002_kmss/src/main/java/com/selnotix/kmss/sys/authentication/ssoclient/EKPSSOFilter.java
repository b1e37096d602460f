package com.selnotix.kmss.sys.authentication.ssoclient;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;

/**
 * Filter in the SSO client's own chain. It works on the per-thread EKPSSOContext instead of
 * servlet objects.
 */
public interface EKPSSOFilter {

	public void init(Properties paramMap) throws ServletException;

	/**
	 * 销毁方法
	 * 
	 */
	public void destroy();

	/**
	 * 过滤方法
	 * 
	 * @param context
	 * @param chain
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(EKPSSOContext context, EKPSSOChain chain)
			throws IOException, ServletException;

	/**
	 * 当应用发生用户变更时回调该方法
	 * 
	 * @param context
	 */
	public void onAppChangeUser(EKPSSOContext context);

}
