package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonResp;

/**
 * 申请在线签署回执VO接口
 *
 */
public interface ISetupAck extends ICommonResp {
	// marker interface
}
