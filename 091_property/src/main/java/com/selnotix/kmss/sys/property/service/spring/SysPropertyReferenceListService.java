/*
 * Lists the property references of a template whose define has the given define id among its child
 * defines. Each entry holds the reference id, display name and define id. A missing templateId
 * gives an empty list without querying.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.property.service.ISysPropertyReferenceService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 引用列表
 * 
 *
 */
public class SysPropertyReferenceListService implements IXMLDataBean {

	private ISysPropertyReferenceService sysPropertyReferenceService;

	public void setSysPropertyReferenceService(ISysPropertyReferenceService sysPropertyReferenceService) {
		this.sysPropertyReferenceService = sysPropertyReferenceService;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo) throws Exception {
		String templateId = requestInfo.getParameter("templateId");
		String fdDefineId = requestInfo.getParameter("fdDefineId");
		List<Map<String, String>> rtn = new ArrayList<Map<String, String>>();
		if (StringUtil.isNull(templateId)) {
			return rtn;
		}
		HQLInfo info = new HQLInfo();
		// elements() makes the HQL test whether fdDefineId is one of the ids in the define's
		// child-define collection.
		String whereBlock = "sysPropertyReference.fdTemplate.fdId = :templateId and "
				+ ":fdDefineId in elements(sysPropertyReference.fdDefine.fdChildDefines.fdId)";
		info.setParameter("fdDefineId", fdDefineId);
		info.setParameter("templateId", templateId);
		info.setWhereBlock(whereBlock);
		// Selecting three columns makes each row an Object[] in this order, and the loop reads it
		// by index, so a change here must keep the positions.
		info.setSelectBlock("sysPropertyReference.fdId, sysPropertyReference.fdDisplayName,"
				+ "sysPropertyReference.fdDefine.fdId");
		// The area check limits results to references allowed for the current user's area.
		info.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
		List<?> list = sysPropertyReferenceService.findList(info);
		for (int i = 0; i < list.size(); i++) {
			Object[] obj = (Object[])list.get(i);
			Map<String, String> rtnMap = new HashMap<String, String>(2);
			// Each column is cast to String, so the id and name columns must hold string values.
			rtnMap.put("value", (String)obj[0]);
			rtnMap.put("text", (String)obj[1]);
			rtnMap.put("defineId", (String)obj[2]);
			rtn.add(rtnMap);
		}
		return rtn;
	}

}
