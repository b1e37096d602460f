/*
 * Serves name-search results for questionnaire templates as a list of maps. It reads the keyword
 * request parameter, builds an HQL filter on the template subject, loads the matching templates
 * through the injected template service, and turns each one into a node with name, id and
 * autoFetch set to "0". Without a keyword no where block is set, so every template the service
 * returns is listed.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainTempService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.QueryParameterException;

public class KmPindagateMainTempNameSearchService implements IXMLDataBean {

	/**
	 * Injected through the setter, and getDataList needs it set before any call.
	 */
	private IKmPindagateMainTempService kmPindagateMainTempService;

	public IKmPindagateMainTempService getKmPindagateMainTempService() {
		return kmPindagateMainTempService;
	}

	public void setKmPindagateMainTempService(
			IKmPindagateMainTempService kmPindagateMainTempService) {
		this.kmPindagateMainTempService = kmPindagateMainTempService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		String keyword = requestInfo.getParameter("keyword");
		HQLInfo hqlInfo = new HQLInfo();
		try {
			if (!StringUtil.isNull(keyword)) {
				hqlInfo.setWhereBlock(
						"kmPindagateMainTemp.docSubject like :keyword ");
				// The keyword is wrapped in percent signs for a contains match, so "sales" becomes
				// "%sales%" and matches any subject that contains it.
				hqlInfo.setParameter("keyword", new StringBuilder().append("%")
						.append(keyword).append("%").toString());
			}
		} catch (QueryParameterException e) {
			e.printStackTrace();
		}
		List result = kmPindagateMainTempService.findList(hqlInfo);
		List rtnValue = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			KmPindagateMainTemp kmPindagateMainTemp = (KmPindagateMainTemp) result
					.get(i);
			Map node = new HashMap();
			node.put("name", kmPindagateMainTemp.getDocSubject());
			node.put("id", kmPindagateMainTemp.getFdId());
			node.put("autoFetch", "0");
			rtnValue.add(node);
		}
		return rtnValue;
	}

}
