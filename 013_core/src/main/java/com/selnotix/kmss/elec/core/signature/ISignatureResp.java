/*
 * Signing response that exposes the link to the signing page.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonVO;

/**
 * 申请在线签署响应VO接口
 *
 */
public interface ISignatureResp extends ICommonVO {

	public String getSignPageLink();
}
