/*
 * Supplies form data for a supervision sheet from an organizational unit. It reads the request
 * parameter fdSysUnitId, loads that unit and returns a list holding one map of person ids and
 * names for the lead, sponsor and liaison fields. A missing id or an unknown unit yields an empty
 * list. Any field whose source is absent is left out of the map.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class KmSuperviseUnitService implements IXMLDataBean {

	private IKmImissiveUnitService kmImissiveUnitService;
	public void setKmImissiveUnitService(IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	private ISysOrgCoreService sysOrgCoreService;
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	//督办单
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> lists = new ArrayList<Map<String,String>>();
		String fdSysUnitId = requestInfo.getParameter("fdSysUnitId");
		if (StringUtil.isNotNull(fdSysUnitId)) {
			KmImissiveUnit fdSysUnit = (KmImissiveUnit) kmImissiveUnitService
					.findByPrimaryKey(fdSysUnitId);
			if (fdSysUnit != null) {
				Map<String, String> maps = new HashMap<String, String>();
				//分管领导(督办负责人,可多维)
				List<SysOrgElement> brunchLeaders = fdSysUnit
						.getFdBrunchLeader();
				// Branch leaders are expanded to persons before the join; the first element of the
				// joined array fills the id key and the second fills the name key.
				if (brunchLeaders!=null && brunchLeaders.size()>0) {
					List<SysOrgElement> targets = sysOrgCoreService.expandToPerson(brunchLeaders);
					String[] brunchLeadersArr = ArrayUtil.joinProperty(targets, "fdId:fdName",";");
					maps.put("fdLeadId", brunchLeadersArr[0]);
					maps.put("fdLeadName", brunchLeadersArr[1]);
				}
				//督办责任人(主办单位领导)
				SysOrgElement fdUnitLeader = fdSysUnit.getFdUnitLeader();
				if (fdUnitLeader != null) {
					int orgType = fdUnitLeader.getFdOrgType();
					// 组织类型4取其领导，类型8直接使用该元素
					if (4 == orgType) {
						SysOrgElement fdLeader = fdUnitLeader.getHbmThisLeader();
						if (fdLeader != null) {
							maps.put("fdSponsorId", fdLeader.getFdId());
							maps.put("fdSponsorName", fdLeader.getFdName());
						}
					} else if (8 == orgType) {
						maps.put("fdSponsorId", fdUnitLeader.getFdId());
						maps.put("fdSponsorName", fdUnitLeader.getFdName());
					}
				}
				//督办联络员(督办监察室)
				List<SysOrgElement> fdSuperViseLiaison = fdSysUnit.getFdSuperViseLiaison();
				// Liaisons are joined as stored, without being expanded to persons.
				if (CollectionUtils.isNotEmpty(fdSuperViseLiaison)) {
					String[] brunchLeadersArr = ArrayUtil.joinProperty(fdSuperViseLiaison, "fdId:fdName",";");
					maps.put("fdSuperViseLiaisonId", brunchLeadersArr[0]);
					maps.put("fdSuperViseLiaisonName", brunchLeadersArr[1]);
				}
				lists.add(maps);
			}
		}
		return lists;
	}
}
