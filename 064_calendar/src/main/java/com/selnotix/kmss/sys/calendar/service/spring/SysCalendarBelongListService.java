/*
 * Lists the people whose calendars the current user may work with, as an IXMLDataBean over
 * SysCalendarAuth records fetched through the injected auth service. getDataList finds records
 * whose stored editor id string contains the user's id and returns name/id maps. findValue finds
 * records whose editors include any of the user's authorized org ids and returns id/name arrays.
 * Both add one entry per matching record whose creator is someone else. findValue always ends with
 * the current user; getDataList does so only when some record matched.
 */
package com.selnotix.kmss.sys.calendar.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.calendar.model.SysCalendarAuth;
import com.selnotix.kmss.sys.calendar.service.ISysCalendarAuthService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysCalendarBelongListService extends BaseServiceImp implements IXMLDataBean{

	/**
	 * Must be set before either lookup runs, since both methods query SysCalendarAuth records
	 * through it.
	 */
	private ISysCalendarAuthService sysCalendarAuthService=null;
	
	public void setSysCalendarAuthService(
			ISysCalendarAuthService sysCalendarAuthService) {
		this.sysCalendarAuthService = sysCalendarAuthService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		String fdPersonId = UserUtil.getUser().getFdId();
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		Map map = null;
		// A substring match on the semicolon-joined ids. For user id u1 the pattern is "%u1%",
		// which also matches any stored id that contains u1.
		hqlInfo.setWhereBlock("sysCalendarAuth.fdEditorShareMemberIds like :fdPersonId");
		hqlInfo.setParameter("fdPersonId", "%" + fdPersonId + "%");
		List list = sysCalendarAuthService.findList(hqlInfo);		
		if (list != null && !list.isEmpty()) {			
			// Records created by the current user are skipped because that user is appended once
			// after the loop. Two matching records from one creator yield two entries for that
			// creator.
			for (int i = 0; i < list.size(); i++) {
				SysCalendarAuth sysCalendarAuth = (SysCalendarAuth) list.get(i);
				if (!sysCalendarAuth.getDocCreator().getFdId().equals(UserUtil.getUser().getFdId())){
					map = new HashMap();
					map.put("name", sysCalendarAuth.getDocCreator().getFdName());
					map.put("id", sysCalendarAuth.getDocCreator().getFdId());
					rtnList.add(map);
				}					
			}
			map = new HashMap();
			map.put("name", UserUtil.getUser().getFdName());
			map.put("id", UserUtil.getUser().getFdId());
			rtnList.add(map);
			return rtnList;
		}
		// When no record matches, the result is an empty list that does not include the current
		// user.
		return rtnList;

	}


	@Override
	public List findValue(HQLInfo hqlInfo) throws Exception {
		List rtnList = new ArrayList();
		// The passed query is discarded and replaced, so any conditions from the caller have no
		// effect.
		hqlInfo = new HQLInfo();
		String userId = UserUtil.getUser().getFdId();
		hqlInfo.setDistinctType(1);
		hqlInfo.setJoinBlock("left join sysCalendarAuth.authEditors auths");
		// Matches records whose editors include any id from the current user's authorized org ids.
		String whereBlock = HQLUtil
				.buildLogicIN("auths.fdId", UserUtil.getKMSSUser()
						.getUserAuthInfo().getAuthOrgIds());
		hqlInfo.setWhereBlock(whereBlock);
		List list = sysCalendarAuthService.findList(hqlInfo);
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				SysCalendarAuth sysCalendarAuth = (SysCalendarAuth) list.get(i);
				if (sysCalendarAuth.getDocCreator() != null && !UserUtil.getUser().equals(sysCalendarAuth.getDocCreator())) {
					// Index 0 holds the creator id and index 1 the name, the reverse of the order
					// in which the slots are filled.
					String[] temp = new String[2];
					temp[1] = sysCalendarAuth.getDocCreator().getFdName();
					temp[0] = sysCalendarAuth.getDocCreator().getFdId();
					rtnList.add(temp);					
				}					
			}
		}
		// The current user is appended even when no record matched, so the returned list always
		// holds at least one entry.
		String[] temp = new String[2];
		temp[1] = UserUtil.getUser().getFdName();
		temp[0] = UserUtil.getUser().getFdId();
		rtnList.add(temp);
		return rtnList;
	}

	@Override
	public String getModelName() {
		return "com.selnotix.kmss.sys.calendar.model.SysCalendarAuth";
	}
	
	
	
}
