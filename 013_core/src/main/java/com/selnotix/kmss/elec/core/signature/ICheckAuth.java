/*
 * Request data for an authorization link; it exposes only the involved party.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonVO;

/**
 * 获取授权链接VO接口
 *
 */
public interface ICheckAuth extends ICommonVO {

	public String getInvolver();
}
