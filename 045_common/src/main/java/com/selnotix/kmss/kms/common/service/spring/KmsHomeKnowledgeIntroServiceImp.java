/*
 * Reads the home knowledge entries page by page, newest change first, and renders them as JSON.
 * findPortletsPage builds the query from the request. findPortlets turns the returned page into an
 * array, and getIntroList delegates to findPortlets. Each element carries the id, name, top title
 * and link, and the change time formatted for the request's locale.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeIntro;
import com.selnotix.kmss.kms.common.service.IKmsHomeKnowledgeIntroService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 知识介绍 服务类: the entries of the knowledge home portlet, newest change first (rowsize and
 * pageno of the request, 10 a page by default).
 */
public class KmsHomeKnowledgeIntroServiceImp extends BaseServiceImp implements IKmsHomeKnowledgeIntroService {

	@Override
	public Page findPortletsPage(RequestContext requestContext) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy("kmsHomeKnowledgeIntro.docAlterTime desc");
		// rowsize "20" gives 20 rows a page, while a missing or non-numeric value such as "abc"
		// falls back to 10.
		hqlInfo.setRowSize(number(requestContext.getParameter("rowsize"), 10));
		hqlInfo.setPageNo(number(requestContext.getParameter("pageno"), 1));
		return findPage(hqlInfo);
	}

	@Override
	public JSONArray findPortlets(RequestContext requestContext) throws Exception {
		return toJson(findPortletsPage(requestContext).getList(), requestContext);
	}

	@Override
	public JSONArray getIntroList(RequestContext requestContext, List authAreas) throws Exception {
		// authAreas is not used, so the result does not depend on the areas passed in.
		return findPortlets(requestContext);
	}

	private static JSONArray toJson(List<?> intros, RequestContext requestContext) {
		JSONArray array = new JSONArray();
		for (Object o : intros) {
			// The cast expects every element of the page to be a KmsHomeKnowledgeIntro; any other
			// element throws ClassCastException.
			KmsHomeKnowledgeIntro intro = (KmsHomeKnowledgeIntro) o;
			JSONObject json = new JSONObject();
			json.put("fdId", intro.getFdId());
			json.put("fdName", intro.getFdName());
			json.put("fdTopName", intro.getFdTopName());
			json.put("fdTopUrl", intro.getFdTopUrl());
			json.put("docAlterTime", DateUtil.convertDateToString(intro.getDocAlterTime(), "datetime",
					requestContext.getLocale()));
			array.add(json);
		}
		return array;
	}

	private static int number(String value, int otherwise) {
		// Accepts only unsigned digits. "3" gives 3, while null, "", "-1" or "2a" give the
		// fallback. "0" is returned as 0. A digit string beyond int range makes parseInt throw
		// NumberFormatException.
		return StringUtil.isNull(value) || !value.matches("\\d+") ? otherwise : Integer.parseInt(value);
	}
}
