package com.selnotix.kmss.sys.webservice2.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceDictConfig;

import java.util.List;

/**
 * Display settings of models in web services (bean "sysWebserviceDictConfigService").
 */
public interface ISysWebserviceDictConfigService extends IBaseService {

	/** The settings of the model (at most one is expected). */
	public List<SysWebserviceDictConfig> getDictConfig(String modelName) throws Exception;
}
