/*
 * Finds the audit notes recorded against one document, filtered by model id, model name and an
 * opinion-type substring, through the base service's HQL list query.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveAuditNote;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailAuditNoteService;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;

import java.util.ArrayList;
import java.util.List;

public class KmImissiveRegDetailAuditNoteServiceImp extends BaseServiceImp implements IKmImissiveRegDetailAuditNoteService {

	private ISysAttMainCoreInnerService sysAttMainService;
	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	@Override
	public List<KmImissiveAuditNote> findAuditListByType(String fdModelId, String fdModelName, String type)
			throws Exception {
		List auditNoteList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveAuditNote.fdModelId=:fdModelId and kmImissiveAuditNote.fdModelName=:fdModelName and kmImissiveAuditNote.fdOpinionType like:fdOpinionType");
		//model.id
		hqlInfo.setParameter("fdModelId", fdModelId);
		//model Name
		hqlInfo.setParameter("fdModelName", fdModelName);
		//意见类型
		hqlInfo.setParameter("fdOpinionType", "%"+type+"%");
		// The type is wrapped in wildcards, so "sign" also matches "cosign". A null type becomes
		// the literal text "null" between the wildcards.
		auditNoteList = this.findList(hqlInfo);
		return auditNoteList;
	}

}
