/*
 * Builds one level of the category tree for questionnaire templates. getDataList restricts
 * categories to those whose fdModelName is the template model class. It then picks the root
 * categories when parentId is blank, or the children of parentId otherwise, and applies the
 * default full permission check. It returns the results as text/value/autoFetch maps.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmPindagateMainTempTitleTreeService implements IXMLDataBean {
	private ISysCategoryMainService sysCategoryMainService;

	public ISysCategoryMainService getSysCategoryMainService() {
		return sysCategoryMainService;
	}

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		String parentId = requestInfo.getParameter("parentId");

		List rtnValue = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = null;
		try {
			// The shared prefix ends in "and ", so either parent condition can be appended
			// directly to it.
			whereBlock = "sysCategoryMain.fdModelName='com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp' and ";
			// A blank parentId selects categories with no parent, which form the top level of the
			// tree.
			if (StringUtil.isNull(parentId)) {
				hqlInfo.setWhereBlock(new StringBuilder().append(whereBlock)
						.append("sysCategoryMain.hbmParent=null").toString());
			} else {
				hqlInfo.setWhereBlock(new StringBuilder().append(whereBlock)
						.append("sysCategoryMain.hbmParent.fdId=:parentId")
						.toString());
				// The ID is trimmed so that surrounding spaces in the request value do not break
				// the equality match.
				hqlInfo.setParameter("parentId", parentId.trim());

			}
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
			List result = sysCategoryMainService.findList(hqlInfo);

			for (int i = 0; i < result.size(); i++) {
				SysCategoryMain sysCategoryMain = (SysCategoryMain) result
						.get(i);
				Map node = new HashMap();
				node.put("text", sysCategoryMain.getFdName());
				node.put("value", sysCategoryMain.getFdId());
				node.put("autoFetch", "0");
				rtnValue.add(node);
			}
			return rtnValue;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
