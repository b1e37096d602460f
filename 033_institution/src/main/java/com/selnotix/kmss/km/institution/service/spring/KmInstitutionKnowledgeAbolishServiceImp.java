package com.selnotix.kmss.km.institution.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeAbolish;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeAbolishService;
import com.selnotix.kmss.sys.doc.service.spring.SysDocBaseInfoServiceImp;

import java.util.List;

public class KmInstitutionKnowledgeAbolishServiceImp extends
		SysDocBaseInfoServiceImp implements
		IKmInstitutionKnowledgeAbolishService {

	@Override
	public KmInstitutionKnowledgeAbolish getAbolishByDocId(String docId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmInstitutionKnowledgeAbolish.fdAbolishDoc.fdId = :docId");
		hqlInfo.setParameter("docId", docId);
		hqlInfo.setOrderBy("kmInstitutionKnowledgeAbolish.docCreateTime desc");
		List<?> list = findList(hqlInfo);
		return list.isEmpty() ? null : (KmInstitutionKnowledgeAbolish) list.get(0);
	}
}
