package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.ICommonResp;

import java.util.Map;

/**
 * 认证相关的接口
 */
public interface IAuthenticationService {
	/**
	 * 个人认证
	 *
	 * @param personAuthVO 个人认证业务信息
	 * @return 个人认证同步响应
	 */
	ICommonResp personAuthenticate(IPersonAuthenticationVO personAuthVO) throws Exception;

	/**
	 * 个人认证申请
	 *
	 * @param personAuthVO 个人认证业务信息
	 * @return 个人认证申请响应
	 */
	ICommonResp personAuthenticateApply(IPersonAuthenticationVO personAuthVO) throws Exception;

	/**
	 * 企业认证
	 *
	 * @param enterpriseAuthVO 企业认证业务信息
	 * @return 企业认证响应
	 */
	ICommonResp enterpriseAuthenticate(IEnterpriseAuthenticationVO enterpriseAuthVO) throws Exception;

	/**
	 * 企业认证申请
	 *
	 * @param enterpriseAuthVO 企业认证业务信息
	 * @return 企业认证响应
	 */
	ICommonResp enterpriseAuthenticateApply(IEnterpriseAuthenticationVO enterpriseAuthVO) throws Exception;

	/**
	 * 企业支付申请
	 *
	 * @param enterpriseAuthVO 企业认证业务信息
	 * @return 企业认证响应
	 */
	ICommonResp enterprisePaymentApply(IEnterpriseAuthenticationVO enterpriseAuthVO) throws Exception;

	/**
	 * 企业认证确认
	 *
	 * @param enterpriseAuthVO 企业认证业务信息
	 * @return 企业认证响应
	 */
	ICommonResp enterprisePaymentConfirm(IEnterpriseAuthenticationVO enterpriseAuthVO)
			throws Exception;

	/**
	 * 企业认证申请
	 *
	 * @param enterpriseAuthVO 企业认证业务信息
	 * @return 企业认证响应
	 */
	ICommonResp enterpriseAttorneyFileApply(IEnterpriseAuthenticationVO enterpriseAuthVO)
			throws Exception;

	/**
	 * 驳回委托书
	 *
	 * @param enterpriseAuthVO 企业认证业务信息
	 * @return 企业认证响应
	 */
	ICommonResp reject(IEnterpriseAuthenticationVO enterpriseAuthVO);

	/**
	 * 认可委托书
	 *
	 * @param enterpriseAuthVO 企业认证业务信息
	 * @return 企业认证响应
	 */
	ICommonResp approve(IEnterpriseAuthenticationVO enterpriseAuthVO);

	/**
	 * 企业认证申请回调
	 *
	 * @param enterpriseAuthAck 企业认证申请异步回调
	 * @return 通用响应
	 */
	ICommonResp uploadAuthorizeFile(DefaultEnterpriseAuthAck enterpriseAuthAck) throws Exception;

	/**
	 * 企业授权文件上传
	 *
	 * @param enterpriseAuthenticationVO 企业认证
	 * @return 通用响应
	 */
	ICommonResp uploadAuthorizeFile(IEnterpriseAuthenticationVO enterpriseAuthenticationVO) throws Exception;

	/**
	 * 企业认证申请回调
	 *
	 * @param enterpriseAuthAck 企业认证申请异步回调
	 * @return 通用响应
	 */
	ICommonResp enterpriseAuthAck(DefaultEnterpriseAuthAck enterpriseAuthAck) throws Exception;

	/**
	 * 个人认证申请回调
	 *
	 * @param personAuthAck 个人认证申请异步回调
	 * @return 通用响应
	 */
	ICommonResp personalAuthAck(DefaultPersonAuthAck personAuthAck) throws Exception;

	/**
	 * 获取外部个人认证实际的页面地址
	 *
	 * @return 获取外部个人认证实际的页面地址
	 */
	String getExternalPersonAuthPageUrl(IPersonAuthenticationVO personAuthVO) throws Exception;

	/**
	 * 获取外部企业认证实际的页面地址<br/>
	 *
	 * @param enterpriseAuthVO 企业认证入参
	 * @return 获取外部企业认证实际的页面地址
	 */
	String getExternalEnterpriseAuthPageUrl(IEnterpriseAuthenticationVO enterpriseAuthVO) throws Exception;

	/**
	 * 获取外部个人核验认证实际的页面地址<br/>
	 *
	 * @param personAuthVO 个人认证入参
	 * @return 获取外部个人核验认证实际的页面地址
	 */
	String getExternalPersonVerifyPageUrl(IPersonAuthenticationVO personAuthVO) throws Exception;

	/**
	 * 个人核验认证回调
	 *
	 * @param personAuthAck 个人认证申请异步回调
	 * @return 通用响应
	 */
	ICommonResp personalVerifyAck(DefaultPersonAuthAck personAuthAck)
			throws Exception;

	/**
	 * 是否是代理方式
	 *
	 * @return 是否
	 */
	boolean isProxy();

	/**
	 * 获取服务实际执行人名称
	 *
	 * @return 服务实际执行人名称
	 */
	String getProviderName();

	/**
	 * 获取支持的银行
	 *
	 * @return 支持的银行 key 为 String 类型的银行编号 <br> vaule 为 String 类型的银行名称
	 */
	Map<String, String> getSupportedBanks();

	/**
	 * Parameter builder used with this provider. Its build methods accept either a RequestContext
	 * or an IBaseModel and return this service's person or enterprise VOs.
	 */
	IAuthParamBuilder getBuilder();

	/**
	 * 当前认证是否可用
	 *
	 * @return 是否可用
	 */
	boolean isAvailable() throws Exception;

}
