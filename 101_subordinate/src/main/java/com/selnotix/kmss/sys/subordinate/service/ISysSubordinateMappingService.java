/*
 * Declares operations on subordinate mapping records: saving the whole configuration from a form,
 * reporting whether the feature is enabled, listing supported models by module, by user or both,
 * and returning the configured org hierarchy IDs and org IDs.
 */
package com.selnotix.kmss.sys.subordinate.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.subordinate.form.SysSubordinateMappingConfigForm;
import com.selnotix.kmss.sys.subordinate.model.SysSubordinateMapping;
import com.selnotix.kmss.sys.subordinate.model.SysSubordinateModel;

import java.util.List;

public interface ISysSubordinateMappingService extends IBaseService {

	public void updateAll(SysSubordinateMappingConfigForm rtnForm,
			RequestContext request) throws Exception;

	public boolean isSubordinateEnable() throws Exception;

	public List<SysSubordinateModel> getAllLeaderSupportModels(String models)
			throws Exception;

	public List<SysSubordinateMapping> getSpecialModels() throws Exception;

	public List<SysSubordinateModel> getModelByModule(String module)
			throws Exception;

	public List<SysSubordinateModel> getModelByUser() throws Exception;

	public List<SysSubordinateModel> getModelByModuleAndUser(String module)
			throws Exception;

	/**
	 * SysOrgElementTreeService treats a null or empty result as nothing to show and returns an
	 * empty tree.
	 */
	public List<String> getOrgHierarchyIds() throws Exception;

	public List<String> getOrgIds() throws Exception;

}
