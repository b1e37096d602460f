/*
 * Lists questionnaire templates as name/id nodes, optionally limited to one category, and marks
 * templates that have the select-all flag. It filters on docCategory.fdId when fdCategoryId is
 * given and applies the default full permission check. For each template it builds a map whose
 * name and info text depend on fdSelectAll.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainTempService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.QueryParameterException;

public class KmPindagateMainTempNameTreeService implements IXMLDataBean {
	private IKmPindagateMainTempService kmPindagateMainTempService;

	public IKmPindagateMainTempService getKmPindagateMainTempService() {
		return kmPindagateMainTempService;
	}

	public void setKmPindagateMainTempService(
			IKmPindagateMainTempService kmPindagateMainTempService) {
		this.kmPindagateMainTempService = kmPindagateMainTempService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {

		String fdCategoryId = requestInfo.getParameter("fdCategoryId");

		HQLInfo hqlInfo = new HQLInfo();
		try {
			if (!StringUtil.isNull(fdCategoryId)) {
				hqlInfo.setWhereBlock(
						"kmPindagateMainTemp.docCategory.fdId=:fdCategoryId ");
				hqlInfo.setParameter("fdCategoryId", fdCategoryId);
			}
		} catch (QueryParameterException e) {
			e.printStackTrace();
		}
		// The permission check is set after the optional where block, so the filtered and
		// unfiltered queries both carry the same default check.
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.DEFAULT);
		List result = kmPindagateMainTempService.findList(hqlInfo);
		List rtnValue = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			KmPindagateMainTemp kmPindagateMainTemp = (KmPindagateMainTemp) result
					.get(i);
			// A null fdSelectAll counts as false, so the unboxing cannot fail on templates without
			// the flag.
			boolean flag = kmPindagateMainTemp.getFdSelectAll() == null ? false
					: kmPindagateMainTemp.getFdSelectAll();
			String name = kmPindagateMainTemp.getDocSubject();
			Map node = new HashMap();
			// Flagged templates get a leading asterisk, so a subject of "Survey" shows as
			// "*Survey".
			node.put("name", flag ? new StringBuilder().append("*").append(name)
					.toString() : name);
			node.put("id", kmPindagateMainTemp.getFdId());
			node.put("autoFetch", "0");
			// For flagged templates, info joins the plain subject with the localized text under
			// key kmPindagateMainTemp.fdSelectAll.desc from the km-pindagate bundle. Unflagged
			// templates use the subject alone.
			node.put("info",
					flag
							? new StringBuilder().append(name)
									.append(ResourceUtil.getString(
											"kmPindagateMainTemp.fdSelectAll.desc",
											"km-pindagate"))
									.toString()
							: name);
			rtnValue.add(node);
		}

		return rtnValue;
	}
}
