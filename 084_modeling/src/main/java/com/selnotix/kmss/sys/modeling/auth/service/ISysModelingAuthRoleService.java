/*
 * Declares the role operations of modeling applications: finding roles by alias, operation id or
 * organisation ids; setting up an app's roles; saving grants of roles to organisation elements;
 * refreshing and publishing the authorisation config; and removing an app's roles. Being an
 * interface, it holds no state of its own.
 */
package com.selnotix.kmss.sys.modeling.auth.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;

/**
 * Roles of the modeling applications: role lookups, role assignment and the authorisation config they publish.
 */
public interface ISysModelingAuthRoleService extends IBaseService {

	/**
	 * The result nests three levels of string-keyed maps for the given type; what each key level
	 * holds is decided by the implementation.
	 */
	public Map<String, Map<String, Map<String, String>>> getAppRoleMap(String type) throws Exception;

	public SysModelingAuthRole getRoleByAlias(String alias) throws Exception;

	public List getRoleAliasesByOrgIds(List orgIds) throws Exception;

	public void initAppRole(ModelingAppModel app) throws Exception;

	public JSONObject saveRoleAuth(String fdRoleIds, String fdOrgElementIds, String json, Boolean isReset) throws Exception;

	public SysModelingAuthRole getRoleByOperId(String operId) throws Exception;

	public List<SysModelingAuthRole> getRolesByOperId(String operId) throws Exception;

	public String getUrlOperId(String operId) throws Exception;

	public void updateRepaireAuthConfig();

	public void publish();

	public void deleteByAppModelId(String fdAppId) throws Exception;

	public List<String> accumulateRoleAliases(UserAuthInfo userAuthInfo);
}
