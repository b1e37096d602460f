/*
 * Base class for channel signing services that concrete channels extend.
 */
package com.selnotix.kmss.elec.core.signature.service;

import com.selnotix.kmss.elec.core.ICommonResp;
import com.selnotix.kmss.elec.core.ICommonVO;

public abstract class AbstractElecChannelSignService implements IElecChannelSignService{
	
	@Override
	public ICommonResp createSign(ICommonVO vo) throws Exception {
		return null;
	}
}
