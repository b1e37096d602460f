package com.selnotix.kmss.elec.core.seal.service;

import com.selnotix.kmss.elec.core.ICommonResp;
import com.selnotix.kmss.elec.core.seal.vo.IElecSealParamVO;

/**
 * 印章获取渠道
 *
 */
public interface IElecSealChannelService {

	/**
	 * 
	 * @param vo
	 *            见接口 {@link com.selnotix.kmss.elec.core.seal.vo.IElecSealParamVO}
	 * 
	 * @return 返回结果包括:
	 *         <ul>
	 *         <li>code：业务码
	 *         <li>message：返回message
	 *         <li>content：印章列表，取值DefaultElecSealVO，见接口
	 *         {@link com.selnotix.kmss.elec.core.seal.vo.IElecSealInfoVO}
	 *         </ul>
	 * @throws Exception
	 */
	ICommonResp getPersonalSealsByPerson(IElecSealParamVO vo) throws Exception;

	/**
	 * 
	 * @param vo
	 *            见接口 {@link com.selnotix.kmss.elec.core.seal.vo.IElecSealParamVO}
	 * 
	 * @return 返回结果包括:
	 *         <ul>
	 *         <li>code：业务码
	 *         <li>message：返回message
	 *         <li>content：印章列表，取值DefaultElecSealVO，见接口
	 *         {@link com.selnotix.kmss.elec.core.seal.vo.IElecSealInfoVO}
	 *         </ul>
	 * @throws Exception
	 */
	ICommonResp getOrgSealsByPerson(IElecSealParamVO vo) throws Exception;
}
