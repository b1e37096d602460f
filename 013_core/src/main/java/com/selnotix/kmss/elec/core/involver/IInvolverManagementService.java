package com.selnotix.kmss.elec.core.involver;

/**
 * @Description 签名人(个人&企业)管理
 */
public interface IInvolverManagementService extends IInvolverService {

}
