/*
 * Registration service that, beyond the inherited persistence methods, copies a send document's
 * number onto its linked registrations.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;

import java.util.List;

public class KmImissiveRegServiceImp extends BaseServiceImp implements IKmImissiveRegService {

	/**
	 * Finds every registration whose fdSendMain id equals the document's id and sets its fdNo to
	 * the document number; if nothing matches, nothing is updated.
	 */
	@Override
	public void updateRegFdNum(KmImissiveSendMain kmImissiveSendMain) throws Exception{
		HQLInfo regSql = new HQLInfo();
		regSql.setWhereBlock("kmImissiveReg.fdSendMain.fdId =:fdMainId");
		regSql.setParameter("fdMainId", kmImissiveSendMain.getFdId());
		List<KmImissiveReg> regList = this.findList(regSql);
		for(KmImissiveReg reg : regList) {
			reg.setFdNo(kmImissiveSendMain.getFdDocNum());
			super.update(reg);
		}
	}


}
