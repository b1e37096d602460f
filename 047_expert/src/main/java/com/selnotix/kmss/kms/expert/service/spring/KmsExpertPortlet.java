/*
 * Supplies portlet data listing expert types. It reads rowsize (default 10) and an optional cateid
 * from the request, fetches the first page of types ordered by name descending, and returns them
 * as maps of display text and a link to each type's view page.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.expert.model.KmsExpertType;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsExpertPortlet implements IXMLDataBean {

	protected IKmsExpertTypeService kmsExpertTypeService;

	public void setKmsExpertTypeService(IKmsExpertTypeService kmsExpertTypeService) {
		this.kmsExpertTypeService = kmsExpertTypeService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		String para = requestInfo.getParameter("rowsize");
		String cateid = requestInfo.getParameter("cateid");
		HQLInfo hqlInfo = new HQLInfo();
		int rowsize = 10;
		if (!StringUtil.isNull(para))
			rowsize = Integer.parseInt(para);
		String whereBlock = null;
		// Without cateid the where block stays null, so all types are paged.
		if (!StringUtil.isNull(cateid)) {
			hqlInfo.setParameter("cateid", cateid);
			whereBlock = "kmsExpertType.fdId = :cateid";
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setOrderBy("kmsExpertType.fdName desc");
		List rtnList = kmsExpertTypeService.findPage(hqlInfo)
				.getList();
		for(int i=0;i<rtnList.size();i++){
			KmsExpertType kmsExpertType = (KmsExpertType) rtnList.get(i);
			Map map = new HashMap();
			map.put("text", kmsExpertType.getFdName());
			StringBuffer sb = new StringBuffer();
			sb.append("/kms/expert/kms_expert_type/kmsExpertType.do?method=view");
			sb.append("&fdId=" + kmsExpertType.getFdId());
			map.put("href", sb.toString());
			// Each entity is replaced in place, so the returned list holds maps with text and href
			// keys instead of KmsExpertType objects.
			rtnList.set(i, map);
			
		}
		return rtnList;
	}
}
