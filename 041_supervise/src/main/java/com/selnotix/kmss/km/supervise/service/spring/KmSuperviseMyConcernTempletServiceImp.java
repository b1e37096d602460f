/*
 * Serves the options of a template filter for the current user's concerned supervise mains. With
 * an empty fdValue, it counts the mains from findMyConcern per template and returns one entry per
 * template, with text "name(count)" and the template id as value. With a non-empty fdValue, it
 * returns an empty list.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KmSuperviseMyConcernTempletServiceImp extends BaseServiceImp
		implements IXMLDataBean {
	private IKmSuperviseMainService kmSuperviseMainService;

	public void setKmSuperviseMainService(
			IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		String fdValue = requestInfo.getParameter("fdValue");
		if (StringUtil.isNull(fdValue)) { // 检索项为空时
			List<KmSuperviseMain> myConcern = kmSuperviseMainService
					.findMyConcern();
			// Templets are HashMap keys, so grouping follows their equals and hashCode and output
			// order is unspecified; for example, three concerned mains in a templet named Plan
			// give the text "Plan(3)".
			Map<KmSuperviseTemplet, Integer> tempMap = new HashMap<KmSuperviseTemplet, Integer>();
			for (KmSuperviseMain main : myConcern) {
				KmSuperviseTemplet templet = main.getDocTemplate();
				if (tempMap.containsKey(templet)) {
					tempMap.put(templet, tempMap.get(templet) + 1);
				} else {
					tempMap.put(templet, 1);
				}
			}
			Set<KmSuperviseTemplet> keys = tempMap.keySet();
			for (KmSuperviseTemplet key : keys) {
				Map<String, String> rtnMap = new HashMap<String, String>();
				rtnMap.put("text", key.getFdName() + "(" + tempMap.get(key)
						+ ")");
				rtnMap.put("value", key.getFdId());
				rtnList.add(rtnMap);
			}
			return rtnList;
		}
		return rtnList;
	}
}
