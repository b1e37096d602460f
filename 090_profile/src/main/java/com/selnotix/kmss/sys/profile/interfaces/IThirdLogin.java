package com.selnotix.kmss.sys.profile.interfaces;

import javax.servlet.http.HttpServletRequest;

/**
 * 第三方登录接口
 * 
 */
public interface IThirdLogin {

	/**
	 * 第三方标识
	 * 
	 * @return
	 */
	public String key();

	/**
	 * 第三方名称
	 * 
	 * @return
	 */
	public String name();

	/**
	 * 第三方名称
	 * 
	 * @param lang 语系
	 * @return
	 */
	public String name(String lang);

	/**
	 * 设置第三方名称
	 * @param name
	 */
	public void setName(String name) throws Exception;

	/**
	 * 第三方是否是默认的
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean isDefault() throws Exception;

	/**
	 * 第三方登录配置开关
	 * 
	 * @return true：配置开启；false:配置未开启
	 * @throws Exception
	 */
	public boolean cfgEnable() throws Exception;

	/**
	 * 第三方登录配置开关
	 * 
	 * @return true：配置开启；false:配置未开启
	 * @throws Exception
	 */
	public boolean cfgEnable(String serviceId) throws Exception;

	/**
	 * 第三方登录是否启用
	 * 
	 * @return true：开启登录；false：关闭登录
	 * @throws Exception
	 */
	public boolean loginEnable() throws Exception;

	/**
	 * 第三方登录是否启用
	 * 
	 * @param serviceId
	 *            服务ID
	 * @return true：开启登录；false：关闭登录
	 * @throws Exception
	 */
	public boolean loginEnable(String serviceId) throws Exception;

	/**
	 * 设置第三登录是否启用
	 * 
	 * @param loginEnable
	 *            是否启用登录
	 * @return 否设置成功
	 * @throws Exception
	 */
	public boolean setLoginEnable(boolean loginEnable) throws Exception;

	/**
	 * 设置第三登录是否启用
	 * 
	 * @param loginEnable
	 *            是否启用登录
	 * @param serviceId
	 *            服务ID
	 * @return 否设置成功
	 * @throws Exception
	 */
	public boolean setLoginEnable(boolean loginEnable, String serviceId)
			throws Exception;

	/**
	 * 第三方登录图标地址
	 * 
	 * @return 图标地址
	 * @throws Exception
	 */
	public String iconUrl() throws Exception;

	/**
	 * 第三方登录跳转地址
	 * 
	 * @return
	 * @throws Exception
	 */
	public String loginUrl() throws Exception;

	/**
	 * 第三方登录跳转地址
	 * 
	 * @param lang 语系
	 * @return
	 * @throws Exception
	 */
	public String loginUrl(String lang) throws Exception;

	/**
	 * 本系统登录页面是否使用
	 * 
	 * @return
	 */
	public boolean isDefaultLang() throws Exception;

	/**
	 * 第三方登录跳转地址
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public String loginUrl(HttpServletRequest request) throws Exception;

}
