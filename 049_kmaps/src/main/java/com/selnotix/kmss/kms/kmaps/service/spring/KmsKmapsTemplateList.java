/*
 * Lists every map template as a JSON array of fdName/fdId objects for a data-bean caller. It
 * applies no filter, since the where block is empty, and puts the most recently altered templates
 * first.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplate;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsTemplateService;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsKmapsTemplateList implements IXMLDataBean {

	private IKmsKmapsTemplateService kmsKmapsTemplateService;

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		
		String whereBlock = "";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		// Ties on docAlterTime are broken by fdId, so templates altered at the same moment still
		// come out in a fixed order.
		hqlInfo.setOrderBy("kmsKmapsTemplate.docAlterTime desc,fdId");
		List<KmsKmapsTemplate> templateList = kmsKmapsTemplateService.findList(hqlInfo);
		if (templateList != null && !templateList.isEmpty() && templateList.size() >= 1) {
			for (int i = 0; i < templateList.size(); i++) {
				KmsKmapsTemplate kmsKmapsTemplate = templateList.get(i);
				jsonObject.put("fdName", kmsKmapsTemplate.getFdName());
				jsonObject.put("fdId", kmsKmapsTemplate.getFdId());
				jsonArray.add(jsonObject);
			}
			// The JSONArray is itself the returned List, so the result is an empty array rather
			// than null when there are no templates.
			return jsonArray;
		} else {
			return jsonArray;
		}
	}

	/**
	 * The service is used without a null check in getDataList, so it must be injected before the
	 * first call.
	 */
	public void setKmsKmapsTemplateService(IKmsKmapsTemplateService kmsKmapsTemplateService) {
		this.kmsKmapsTemplateService = kmsKmapsTemplateService;
	}
}
