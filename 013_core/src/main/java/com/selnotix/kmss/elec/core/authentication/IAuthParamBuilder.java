/*
 * Declares how to turn a request or an already loaded model into a person or an enterprise
 * authentication value object, and how to prepare invite parameters for a record given by model
 * name and id. The constants name one request attribute, one inner marker and four attachment
 * keys, which are also gathered into an array. The nested enum lists the request parameter names
 * used by invites and authentication forms.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 构造认证相关参数的工具类
 */
public interface IAuthParamBuilder {

	/**
	 * Request attribute name under which a temporary authentication object can be kept during one
	 * request.
	 */
	public static final String TEMP_AUTH_REQUEST_ATTRIBUTE_NAME = "_auth_param_builder_temp_auth_object_";

	public static final String TEMP_AUTH_INNER_PRISE = "_auth_inner_prise_";
	/**
	 * 人像面
	 */
	public static final String ATT_FDKEY_ID_FRONNT = "attIDCardFront";
	/**
	 * 国徽面
	 */
	public static final String ATT_FDKEY_ID_REVERSE = "attIDCardReverse";
	/**
	 * 授权委托书附件
	 */
	public static final String ATT_FDKEY_ATTORNEY_FILE = "attfd_attorney";
	/**
	 * 营业执照
	 */
	public static final String ATT_FDKEY_LICENSE_FILE = "attfd_License";

	/**
	 * Gathers the four attachment keys above in one array, in the order ID front, ID reverse,
	 * attorney file, licence, so callers can loop over the accepted keys in one place.
	 */
	public static final String AVAILABLE_ATT_KEY[] = new String[] { ATT_FDKEY_ID_FRONNT,
			ATT_FDKEY_ID_REVERSE, ATT_FDKEY_ATTORNEY_FILE, ATT_FDKEY_LICENSE_FILE };

	/**
	 * 初始化认证邀请参数,比如邮件、短信等
	 * 
	 * @param fdModelName
	 * @param fdModelId
	 * @param requestContext
	 */
	void initAuthInviteParam(String fdModelName, String fdModelId, RequestContext requestContext);

	/**
	 * 根据请求参数构造个人认证实体
	 * 
	 * @param requestContext
	 * @return
	 */
	IPersonAuthenticationVO buildPersonalAuthentication(RequestContext requestContext) throws Exception;

	/**
	 * Overload that builds the same person value object from a loaded model instead of from
	 * request parameters.
	 */
	IPersonAuthenticationVO buildPersonalAuthentication(IBaseModel model) throws Exception;

	/**
	 * 根据请求参数构造企业认证实体
	 * 
	 * @param requestContext
	 * @return
	 */
	IEnterpriseAuthenticationVO buildEnterpriseAuthentication(RequestContext requestContext) throws Exception;

	/**
	 * Overload that builds the enterprise value object from a loaded model rather than from
	 * request parameters.
	 */
	IEnterpriseAuthenticationVO buildEnterpriseAuthentication(IBaseModel model) throws Exception;

	/**
	 * Each constant's name() is spelled exactly like the parameter it stands for, so renaming a
	 * constant also changes that string.
	 */
	public enum AUTH_INVITE_PARAM_NAMES {
		fdOrgIdentificationNo, fdOrgIdentificationType, fdNotifyMobile, fdNotifyMail, authority, // 通知人
		fdAuthType, // 认证类型
		personalAuthType, enterpriseAuthType, // 个人认证请求参数
		legalPersonAuthType, authorizerAuthType, // 企业认证请求参数
		enableBankAuth, // 是否认证银行
		fdCharacter, fdPrincipalName, fdCreditCode, fdLegalPerson, fdLegalPersonBankNo, fdLegalTelephone, fdLegalMail,
		fdIdentificationNo, fdIdentificationType,
		fdPhone, fdMail, fdAuthorizer, fdAuthorizerIdentificationNo, fdAuthorizerIdentificationType, fdAuthorizerPhone,
		fdAuthorizerMail, fdAuthorizerBankNo, fdBank, fdBankCardNo, fdThirdNum // 存管登记号
	}
}
