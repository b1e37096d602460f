/*
 * Returns available units for a semicolon-separated ids parameter as text/value nodes, in the
 * order the ids were given. It fetches all listed units in one query, then places each node at its
 * id's position in a list pre-filled with nulls and removes the nulls. This drops ids that are
 * unknown, unavailable, or whose name lacks fdKeyWord.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class KmImissiveUnitUseTreeServiceImp implements IXMLDataBean{
	private IKmImissiveUnitService kmImissiveUnitService;
	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}
	
	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		String ids = xmlContext.getParameter("ids");
		String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		List rtnList = new ArrayList();
		// An empty ids parameter returns an empty list without querying.
		if(StringUtil.isNull(ids))
			return rtnList;
		String[] idsArr = ids.split(";");
		List<String> fdIds = Arrays.asList(idsArr);
		// There is one null slot per id, so ids b;a puts b at 0 and a at 1, whatever order the
		// query returns them in.
		rtnList = new ArrayList<>(Arrays.asList(new Object[idsArr.length]));
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("  kmImissiveUnit.fdId in (:fdIds) ");
		hqlInfo.setParameter("fdIds", fdIds);
		List<KmImissiveUnit> fdUnitList = kmImissiveUnitService.findList(hqlInfo);
		for(KmImissiveUnit unit : fdUnitList){
			if(unit.getFdIsAvailable()){
				HashMap node = new HashMap();
				node.put("text", unit.getFdName());
				node.put("value", unit.getFdId());
				node.put("isAutoFetch", "0");
				if(StringUtil.isNotNull(fdKeyWord)){
					if (unit.getFdName().indexOf(fdKeyWord) > -1) {
						// indexOf gives the first position of a repeated id, so a unit listed
						// twice appears only once.
						rtnList.set(fdIds.indexOf(unit.getFdId()), node);
					}
				}else{
					rtnList.set(fdIds.indexOf(unit.getFdId()), node);
				}
			}
		}
		rtnList.removeAll(Collections.singleton(null));
		return rtnList;
	}

}
