/*
 * Result of one authorization lookup, as returned by ILbpmAuthorizeService: its type, the element
 * that triggered it, the relations found and an id. The message key can be read only as resolved
 * text, through getMessageKeyByOrg against a fixed resource bundle.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.authorize;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.List;
import java.util.Locale;

public class AuthorizeResult {
	private final static String TYPE_BUNDLE = "sys-lbpmext-authorize";

	/**
	 * The first three values equal the constants declared on ILbpmAuthorizeService.
	 */
	public final static String TYPE_HANDLER = "handler"; // 授权处理人
	public final static String TYPE_READER = "reader"; // 授权可读者
	public final static String TYPE_PROXY = "proxy"; // 代理
	public final static String TYPE_ADVANCE = "advance"; // 预沟通授权
	public final static String TYPE_BUSINESS = "business"; // 业务授权

	private String type;

	/**
	 * Has a setter but no getter, so the raw key is read only inside getMessageKeyByOrg; it stays
	 * null until setMessageKey is called.
	 */
	private String messageKey;

	// 引发授权的对象
	private SysOrgElement expecter;

	// 授权人信息列表
	private List<AuthorizeRelation> authorizers;

	// 授权ID
	private String authorizeId;

	/**
	 * 通过组织来获取授权提示信息
	 */
	public String getMessageKeyByOrg(String fdAuthorizerName, String fdAuthorizedPersonName) {
		// Looks up the key in the sys-lbpmext-authorize bundle using the JVM default locale,
		// passing the authorizer name and then the authorized person name as message arguments.
		return ResourceUtil.getString(messageKey, TYPE_BUNDLE,
				Locale.getDefault(),
				new Object[]{fdAuthorizerName, fdAuthorizedPersonName});
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<AuthorizeRelation> getAuthorizers() {
		return authorizers;
	}

	public void setAuthorizers(List<AuthorizeRelation> authorizers) {
		this.authorizers = authorizers;
	}

	public SysOrgElement getExpecter() {
		return expecter;
	}

	public void setExpecter(SysOrgElement expecter) {
		this.expecter = expecter;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getAuthorizeId() {
		return authorizeId;
	}

	public void setAuthorizeId(String authorizeId) {
		this.authorizeId = authorizeId;
	}

}
