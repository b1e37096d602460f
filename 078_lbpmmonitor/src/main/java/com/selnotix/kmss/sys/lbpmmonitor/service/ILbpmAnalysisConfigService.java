/*
 * Contract for keeping the stored set of LbpmAnalysisConfig records: delete them in bulk, save a
 * batch, and read them all back as a list.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAnalysisConfig;

import java.util.List;

public interface ILbpmAnalysisConfigService extends IBaseService {

	public void batchDeleteLbpmAnalysisConfig(
			List<LbpmAnalysisConfig> lbpmAnalysisConfigs);

	public void batchSaveLbpmAnalysisConfig(
			List<LbpmAnalysisConfig> lbpmAnalysisConfigs);

	public List<LbpmAnalysisConfig> queryLbpmAnalysisConfig();

}
