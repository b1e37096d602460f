/*
 * Stores and reads each user's default area. findValue looks up the record for a user. update
 * points the current user's record at a chosen area, creating the record if none exists.
 * getDataList acts as that setter when selectId is passed and as the area tree source otherwise.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthDefaultArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthDefaultAreaService;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;
import java.util.Map;

public class SysAuthDefaultAreaServiceImp extends BaseServiceImp
		implements
			ISysAuthDefaultAreaService, IXMLDataBean {

	@Override
	public SysAuthDefaultArea findValue(String userId) throws Exception {
		SysAuthDefaultArea authDefArea = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysAuthDefaultArea.loginUser.fdId=:userId");
		hqlInfo.setParameter("userId", userId);
		List<SysAuthDefaultArea> authDefAreaList = getBaseDao()
				.findValue(hqlInfo);
		// Returns the first match, or null when the user has no record; any further records for
		// the same user are ignored.
		if (!ArrayUtil.isEmpty(authDefAreaList)) {
			authDefArea = authDefAreaList.get(0);
		}
		return authDefArea;
	}

	public void update(String areaId) throws Exception {
		SysOrgPerson person = UserUtil.getUser();
		SysAuthArea authArea = (SysAuthArea) getBaseDao()
				.findByPrimaryKey(areaId, SysAuthArea.class, false);
		SysAuthDefaultArea authDefArea = findValue(person.getFdId());
		// A new record is created only when the user has none, so repeated selections overwrite
		// the area on the existing record rather than adding another.
		if (authDefArea == null) {
			authDefArea = new SysAuthDefaultArea();
		}
		authDefArea.setAuthArea(authArea);
		authDefArea.setLoginUser(person);
		getBaseDao().update(authDefArea);
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		String id = requestInfo.getParameter("id");
		String selectId = requestInfo.getParameter("selectId");
		if (StringUtil.isNotNull(selectId)) {
			// Selecting saves the choice and returns null instead of tree data.
			update(selectId);
			return null;
		}
		return SysAuthAreaHelper.getAreaTreeData(id);
	}

}
