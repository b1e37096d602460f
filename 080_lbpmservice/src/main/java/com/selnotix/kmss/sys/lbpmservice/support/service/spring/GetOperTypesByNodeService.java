/*
 * Lists operation records for the node type given in the "nodeType" request parameter, for use as
 * select options. Each record becomes a row with label, value (its id), isDefault and langs, and
 * records flagged default are sorted first. An optional "refId" adds one more record by id.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperMain;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 根据当前节点类型筛选匹配的自定义模块数据
 */
public class GetOperTypesByNodeService implements IXMLDataBean {

	private ILbpmOperMainService lbpmOperMainService;

	@SuppressWarnings("unchecked")
	@Override
    public List<?> getDataList(RequestContext requestInfo) throws Exception {
		String nodeType = requestInfo.getParameter("nodeType");
		String refId = requestInfo.getParameter("refId");
		List<HashMap<String, String>> rtnList = new ArrayList<HashMap<String, String>>();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "lbpmOperMain.fdNodeType=:fdNodeType and lbpmOperMain.fdIsDeleted= :fdIsDeleted";
		hqlInfo.setParameter("fdIsDeleted", Boolean.FALSE);
		hqlInfo.setParameter("fdNodeType", nodeType);
		// HQL evaluates "and" before "or", so the record with this id is included even when it is
		// deleted or belongs to another node type.
		if (StringUtil.isNotNull(refId)) {
			whereBlock += " or lbpmOperMain.fdId=:refId";
			hqlInfo.setParameter("refId", refId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("lbpmOperMain.fdIsDefault desc");// 默认的排在前面
		List<LbpmOperMain> recordList = lbpmOperMainService.findList(hqlInfo);
		for (LbpmOperMain mainModel : recordList) {
			HashMap<String, String> node = new HashMap<String, String>();
			node.put("label", mainModel.getFdName());
			node.put("value", mainModel.getFdId());
			node.put("isDefault", mainModel.getFdIsDefault().toString());
			node.put("langs", mainModel.getFdLangJson());
			rtnList.add(node);
		}
		return rtnList;
    }

	public void setLbpmOperMainService(
            ILbpmOperMainService lbpmOperMainService) {
		this.lbpmOperMainService = lbpmOperMainService;
    }

}
