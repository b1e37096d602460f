/*
 * Declares createSign, which turns a common request into a common response.
 */
package com.selnotix.kmss.elec.core.signature.service;

import com.selnotix.kmss.elec.core.ICommonResp;
import com.selnotix.kmss.elec.core.ICommonVO;

public interface IElecChannelSignService {

	ICommonResp createSign(ICommonVO vo) throws Exception;

}
