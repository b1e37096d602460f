package com.selnotix.kmss.km.institution.service;

import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

/**
 * 制度发送外部签署服务接口
 */
public interface IKmInstitutionYqqSignService {

	/**
	 * 把制度发给签署人elements签署，成功时返回true
	 */
	public Boolean sendYqq(KmInstitutionKnowledge kmInstitutionKnowledge,
			String phone, String fdEnterprise, List<SysOrgPerson> elements)
			throws Exception;
}
