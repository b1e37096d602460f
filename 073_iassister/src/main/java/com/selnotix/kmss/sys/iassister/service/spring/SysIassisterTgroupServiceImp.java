/*
 * Looks up the node-group configuration stored for one template, identified by the template
 * record's id and model name, returning the first row the query yields or null when none matches.
 */
package com.selnotix.kmss.sys.iassister.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTgroup;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterTgroupService;

import java.util.List;

public class SysIassisterTgroupServiceImp extends BaseCoreInnerServiceImp implements ISysIassisterTgroupService {
	@Override
	public SysIassisterTgroup getTgroupByTemplate(String templateId, String templateModelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdModelId = :modelId and fdModelName = :modelName");
		hqlInfo.setParameter("modelId", templateId);
		hqlInfo.setParameter("modelName", templateModelName);
		List<SysIassisterTgroup> finds = this.findList(hqlInfo);
		return finds.size() > 0 ? finds.get(0) : null;
	}
}
