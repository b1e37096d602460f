/*
 * Reads a model's display settings with one query through the inherited findList.
 */
package com.selnotix.kmss.sys.webservice2.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceDictConfig;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceDictConfigService;

import java.util.List;

/**
 * Display settings of models in web services through the base service.
 */
public class SysWebserviceDictConfigServiceImp extends BaseServiceImp implements ISysWebserviceDictConfigService {

	@Override
	public List<SysWebserviceDictConfig> getDictConfig(String modelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The model name is bound as the named parameter modelName, not joined into the HQL text,
		// so its characters are matched as data; rows of other models are left out.
		hqlInfo.setWhereBlock("sysWebserviceDictConfig.fdModelName = :modelName");
		hqlInfo.setParameter("modelName", modelName);
		return findList(hqlInfo);
	}
}
