package com.selnotix.kmss.kms.expert.webservice.service;

import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.expert.webservice.form.KmsExpertResponse;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

/**
 * Description: 专家info输出接口
 */
@WebService
public interface IKmsExpertWebservice extends ISysWebservice
{
	
	/**
	 *查询全部专家对象
	 *@return KmsExpertResponse
	 */
	public KmsExpertResponse searchAllExpertList()throws KmsFaultException;
	
	/**
	 *查询推荐专家对象
	 *@return KmsExpertResponse
	 */
	public KmsExpertResponse searchRecommondExpertList()throws KmsFaultException;


}
