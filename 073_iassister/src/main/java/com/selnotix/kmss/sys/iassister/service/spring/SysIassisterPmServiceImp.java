/*
 * Parameter-mapping service that finds every SysIassisterPm whose docMain has the given template
 * id. The id is bound as the named HQL parameter fdTemplateId rather than inserted into the query
 * text.
 */
package com.selnotix.kmss.sys.iassister.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.iassister.model.SysIassisterPm;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterPmService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

import java.util.List;

public class SysIassisterPmServiceImp extends ExtendDataServiceImp
		implements ISysIassisterPmService {

	@Override
	public List<SysIassisterPm> getCheckParamListByTemplate(String templateId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"sysIassisterPm.docMain.fdId = :fdTemplateId ");
		hqlInfo.setParameter("fdTemplateId", templateId);
		return this.findList(hqlInfo);
	}
}
