package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonResp;

/**
 * 检验签署文件回执VO接口
 *
 */
public interface IValidationResp extends ICommonResp {

	// marker interface
}
