/*
 * Setup response that exposes the link to the signing setup page.
 */
package com.selnotix.kmss.elec.core.signature;

/**
 * 申请在线签署响应VO接口
 *
 */
public interface ISetupResp {

	public String getSetupPageLink();
}
