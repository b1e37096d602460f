/*
 * Builds the current user's search permission filter. setPermissionQuery collects the user's
 * organisation ids and adds the module roles that getUserModelRole finds for the requested model
 * names.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISearchPermissionsService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultSearchPermisionsServiceImp extends BaseServiceImp implements
		ISearchPermissionsService {
	private static final Log logger = LogFactory
			.getLog(DefaultSearchPermisionsServiceImp.class);

	@Override
	public Map setPermissionQuery(Map parameters) throws Exception {
		Map map = new HashMap();
		String permissionsStr = "";
		List authIds = new ArrayList();
		// 获取用户所在的组织机构
		List authOrgIds = UserUtil.getKMSSUser().getUserAuthInfo()
				.getAuthOrgIds();
		authIds.addAll(authOrgIds);
		// modelName may list several modules separated by semicolons; a blank name yields null,
		// which is skipped.
		List userModelRole = getUserModelRole((String) parameters
				.get("modelName"));
		if (userModelRole != null && userModelRole.size() > 0) {
			authIds.addAll(userModelRole);
		}
		for (int i = 0; i < authIds.size(); i++) {
			// Each id gets a trailing comma: orgs o1 and o2 with role r1 give o1,o2,r1, and then
			// o1,o2,r1,all below.
			permissionsStr += authIds.get(i) + ",";
		}
		// With no ids at all, the map stays empty and no AUTHPERMISSIONS entry is set.
		if (StringUtil.isNotNull(permissionsStr)) {
			// 后面加上all，表示对所有人放开
			map.put("AUTHPERMISSIONS", permissionsStr
					+ "all");
		}
		return map;
	}

	@Override
	public List getUserModelRole(String modelName) throws Exception {
		if (StringUtil.isNull(modelName)) {
			return null;
		}
		List list = new ArrayList();
		String[] mn = modelName.split(";");
		for (int i = 0; i < mn.length; i++) {
			// Keeps only the module roles whose alias the current user holds; a role shared by two
			// listed modules is added twice.
			List roles = ModelUtil.getModelRolesInMap(mn[i]);
			for (int j = 0; j < roles.size(); j++) {
				if (UserUtil.getKMSSUser().getUserAuthInfo()
						.getAuthRoleAliases().contains(roles.get(j))) {
					list.add(roles.get(j));
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("roles==" + list);
		}
		return list;
	}
}
