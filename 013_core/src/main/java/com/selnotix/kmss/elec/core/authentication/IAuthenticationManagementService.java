package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 管理认证的公用接口
 */
public interface IAuthenticationManagementService extends IExtendDataService {
	/**
	 * 获取具体认证Service, 如 法大大、E签宝等
	 * 
	 * @return 认证接口
	 */
	IAuthenticationService getAuthenticationService();

	/**
	 * 根据认证类别获取接口实现
	 * 
	 * @param authType
	 * @return 具体实现
	 */
	IAuthenticationService getAuthenticationService(String authType);

	/**
	 * 获取配置信息
	 * 
	 * @return 认证的相关配置信息
	 */
	IAuthenticationConfig getAuthenticationConfig();

	/**
	 * 获取认证邀请页面地址
	 * 
	 * @return 认证邀请页面地址
	 */
	String getAuthInvitePageUrl(Object model);

	/**
	 * Page address for the import button.
	 */
	String getImportBtnPageUrl();

	/**
	 * 代理认证
	 * 
	 * @param form
	 * @param requestContext
	 */
	void addProxyAuth(IExtendForm form, RequestContext requestContext) throws Exception;

	/**
	 * Form-based variant of invite parameter setup. Unlike the other form methods here, it
	 * declares no checked exception.
	 */
	void initAuthInviteParam(IExtendForm form, RequestContext requestContext);
	
	/**
	 * 更新认证邀请信息（有邮件和短信通知信息更新）
	 * 
	 * @param fdModelName
	 * @param requestContext 
	 */
	public void updateAuthInvite(String fdModelName,RequestContext requestContext, IExtendForm form) throws Exception ;


}
