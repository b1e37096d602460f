/*
 * Lists authorization info categories for a data-bean caller. It returns the children of parentId,
 * or the root categories when parentId is absent, as value/text maps.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfoCate;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthInfoCateService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 委托授权信息类别 服务类实现
 * 
 */
public class LbpmExtBusinessAuthInfoCateServiceImp extends BaseServiceImp implements ILbpmExtBusinessAuthInfoCateService,IXMLDataBean {

	/**
	 * A non-empty parentId is bound to :parentId; a null or empty one selects categories with no
	 * parent, so the first request with no parameter loads the tree's top level. Each result row
	 * becomes a map with value set to the id and text set to the name, kept in findList order.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String parentId = requestInfo.getParameter("parentId");
		if (StringUtil.isNotNull(parentId)) {
			hqlInfo.setWhereBlock("fdParent.fdId=:parentId");
			hqlInfo.setParameter("parentId", parentId);
		} else {
			hqlInfo.setWhereBlock("fdParent.fdId is null");
		}
		List<LbpmExtBusinessAuthInfoCate> list = findList(hqlInfo);
		List<Map<String, String>> rtn = new ArrayList<Map<String, String>>();
		for (LbpmExtBusinessAuthInfoCate cate : list) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", cate.getFdId());
			map.put("text", cate.getFdName());
			rtn.add(map);
		}
		return rtn;
	}
	

}
