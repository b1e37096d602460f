/*
 * Serves expert data to XML data requests, choosing the query from the "type" parameter.
 * "getExpert" lists the experts of one expert type, leaving out the current user's own expert
 * record. "search" returns distinct id/name rows, optionally filtered by a name fragment. Any
 * other type gives an empty list.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsExpertByTypeDatabean implements IXMLDataBean {
	
	/**
	 * Injected through setKmsExpertInfoService; both query paths depend on it.
	 */
	protected IKmsExpertInfoService kmsExpertInfoService;

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		String type = requestInfo.getParameter("type");
		// Unknown or missing type values fall through and return the empty list.
		if ("getExpert".equals(type))
			rtnList = getList(requestInfo);
		else if ("search".equals(type))
			rtnList = getSearchResult(requestInfo);
		return rtnList;
	}
	
	public void setKmsExpertInfoService(
			IKmsExpertInfoService kmsExpertInfoService) {
		this.kmsExpertInfoService = kmsExpertInfoService;
	}

	@SuppressWarnings("unchecked")
	private List getList(RequestContext requestInfo) throws Exception {
		String expertTypeId = requestInfo.getParameter("expertTypeId");
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		Map<String, Object> dataMap = null;
		// A blank expertTypeId skips the query and returns an empty list.
		if (StringUtil.isNotNull(expertTypeId)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmsExpertInfo.kmsExpertType.fdId = :kmsExpertType");
			hqlInfo.setParameter("kmsExpertType", expertTypeId);
			hqlInfo.setOrderBy("kmsExpertInfo.fdName ASC");
			List<KmsExpertInfo> kmsExpertInfoList = kmsExpertInfoService.findList(hqlInfo);
			for(KmsExpertInfo expert : kmsExpertInfoList){
				// Compares person ids so the logged-in user never sees themself as an expert to
				// pick.
				if (expert.getFdPerson().getFdId().equals(UserUtil.getUser().getFdId())) {
					continue;
				}
				dataMap = new HashMap<String, Object>();
				// Each expert appears twice under different key pairs: name/id and text/value,
				// both set to the expert's name and id.
				dataMap.put("name", expert.getFdName());
				dataMap.put("id", expert.getFdId());
				dataMap.put("text", expert.getFdName());
				dataMap.put("value", expert.getFdId());
				resultList.add(dataMap);
			}
			return resultList;
		}
		return resultList;
	}

	@SuppressWarnings("unchecked")
	private List getSearchResult(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		// Reads "key" straight from the servlet request rather than through the RequestContext.
		String key = xmlContext.getRequest().getParameter("key");
		String whereBlock = "";
		HQLInfo hqlInfo = new HQLInfo();
		if (StringUtil.isNotNull(key)) {
			whereBlock = "kmsExpertInfo.fdName like :key";
			// Key "li" becomes "%li%", matching any name that contains "li"; with a blank key the
			// where block stays empty and every expert is returned.
			hqlInfo.setParameter("key", new StringBuilder().append("%").append(key).append("%").toString());
		}
		hqlInfo.setDistinctType(1);
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setSelectBlock("kmsExpertInfo.fdId, kmsExpertInfo.fdName");
		List list = kmsExpertInfoService.findValue(hqlInfo);
		if ((list.isEmpty()) || (list.size() <= 0))
			return rtnList;
		for (int i = 0; i < list.size(); ++i) {
			Object[] info = (Object[]) list.get(i);
			rtnList.add(info);
		}
		return rtnList;
	}

}
