package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

import net.sf.json.JSONObject;

/**
 * Multi-documents: a document's subject is unique among the documents of its category that are not deleted.
 */
public class KmsMultidocKnowledgeServiceImp extends ExtendDataServiceImp implements IKmsMultidocKnowledgeService {

	/** Answers {"fdIsExist": true} when another document of the category carries the subject. */
	@Override
	public JSONObject checkSubject(KmsMultidocKnowledge kmsMultidocKnowledge) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmsMultidocKnowledge.fdId");
		hqlInfo.setWhereBlock("kmsMultidocKnowledge.docSubject = :docSubject"
				+ " and kmsMultidocKnowledge.docCategory.fdId = :docCategoryId"
				+ " and (kmsMultidocKnowledge.docDeleteFlag is null or kmsMultidocKnowledge.docDeleteFlag = 0)"
				+ " and kmsMultidocKnowledge.fdId <> :fdId");
		hqlInfo.setParameter("docSubject", kmsMultidocKnowledge.getDocSubject());
		hqlInfo.setParameter("docCategoryId", kmsMultidocKnowledge.getDocCategory().getFdId());
		hqlInfo.setParameter("fdId", kmsMultidocKnowledge.getFdId());
		JSONObject info = new JSONObject();
		info.put("fdIsExist", !findValue(hqlInfo).isEmpty());
		return info;
	}

	/** Stores a document that was put together from outside (a subsided or imported one) as it stands. */
	@Override
	public void addSubsideDocToDB(KmsMultidocKnowledge kmsMultidocKnowledge) throws Exception {
		add(kmsMultidocKnowledge);
	}
}
