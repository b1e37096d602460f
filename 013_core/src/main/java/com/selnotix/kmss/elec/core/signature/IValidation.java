package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonVO;

/**
 * 检验签署文件VO接口
 *
 */
public interface IValidation extends ICommonVO {

	// marker interface
}
