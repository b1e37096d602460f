package com.selnotix.kmss.sys.authentication.filter;

/**
 * 权限过滤器接口，由Spring按过滤器名称获取实例
 */
public interface IAuthenticationFilter {

	/**
	 * 执行过滤，返回结果
	 * 
	 * @param ctx
	 *            过滤器的上下文内容，包括请求参数等
	 * @return FilterContext.RETURN_VALUE：过滤信息已放入上下文；
	 *         FilterContext.RETRUN_CANCELFILTER：取消所有过滤；
	 *         FilterContext.RETURN_IGNOREME：忽略当前过滤器
	 * @throws Exception
	 */
	public int getAuthHQLInfo(FilterContext ctx) throws Exception;
}
