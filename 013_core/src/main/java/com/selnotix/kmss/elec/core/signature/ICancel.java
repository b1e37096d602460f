/*
 * Request data for revoking an authorization; it exposes only the reason.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonVO;

/**
 * 解除授权VO
 *
 */
public interface ICancel extends ICommonVO {

	public String getReason();
}
