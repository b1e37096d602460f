package com.selnotix.kmss.elec.core.involver;

import com.selnotix.kmss.elec.core.ICommonResp;

/**
 * @Description 激活signer时返回
 */
public interface IActiveInvolverResp extends ICommonResp {

}
