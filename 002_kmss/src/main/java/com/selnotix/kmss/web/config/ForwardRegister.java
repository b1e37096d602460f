package com.selnotix.kmss.web.config;

/**
 * 该类为配置注册路由服务，主要针对模块化功能
 * 
 ***********************************************************************/

public interface ForwardRegister {

	/**
	 * Add a <code>ForwardConfig</code> with an existing key, the previous
	 * <code>ForwardConfig</code> will be replaced.
	 * 
	 * @param forward
	 */
	public abstract void addForwardConfig(ForwardConfig forward);

	/**
	 * 返回指定名称前置转至对象
	 * 
	 * @param name
	 * @return this method will return null if there are not action forward
	 *         attached
	 */
	public abstract ForwardConfig findForwardConfig(String name);

	/**
	 * Return all registered <code>ForwardConfig</code> objects.
	 */
	public abstract ForwardConfig[] findForwardConfigs();

	/**
	 * Remove the specified <code>ForwardConfig</code>.
	 * 
	 * @param forward
	 */
	public abstract void removeForwardConfig(ForwardConfig forward);

}
