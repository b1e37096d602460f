/*
 * Manages approval types with soft deletion and serves them as value/text options for selection
 * lists. getDataList answers only root-level requests that name a model. It resolves that model's
 * flow configuration and filters types by template model name and key. getSysWfApprovalType reads
 * the link records written when audit notes are created and returns them keyed by audit note id.
 */
package com.selnotix.kmss.sys.workflow.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.workflow.base.model.SysWfApprovalType;
import com.selnotix.kmss.sys.workflow.base.service.ISysWfApprovalTypeService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysWfApprovalTypeServiceImp extends BaseServiceImp
		implements ISysWfApprovalTypeService, IXMLDataBean {

	/**
	 * This is a soft delete: the row stays and is flagged, so the getDataList query filters it out
	 * with fdIsDeleted != 1.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		SysWfApprovalType sysWfApprovalType = (SysWfApprovalType) modelObj;
		sysWfApprovalType.setFdIsDeleted(true);
		update(modelObj);
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();

		String parentId = requestInfo.getParameter("parentId");

		String modelName = requestInfo.getParameter("modelName");

		// A non-empty parentId or a missing modelName returns an empty list.
		if (StringUtil.isNull(parentId)) { // 仅显示根分类
			if (StringUtil.isNotNull(modelName)) {

				// The flow definition supplies the template model name and key that the query
				// matches, not the modelName passed in.
				SysCfgFlowDef sysCfgFlowDef = LbpmTemplateUtil
						.getSysCfgFlowDef(modelName);
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock(" fdIsDeleted != 1 and fdModelName=:fdModelName and fdKey=:fdKey ");
				hqlInfo.setParameter("fdModelName",
						sysCfgFlowDef.getTemplateModelName());
				hqlInfo.setParameter("fdKey", sysCfgFlowDef.getKey());
				// Sorts by ascending fdOrder first, and ties show the newest created first.
				hqlInfo.setOrderBy(" fdOrder, fdCreateTime desc");
				List<?> sysWfApprovalTypeList = findList(hqlInfo);

				for (int i = 0; i < sysWfApprovalTypeList.size(); i++) {
					SysWfApprovalType sysWfApprovalType = (SysWfApprovalType) sysWfApprovalTypeList
							.get(i);
					Map<String, String> map = new HashMap<String, String>();

					map.put("value", sysWfApprovalType.getFdId());
					map.put("text", sysWfApprovalType.getFdName());
					map.put("isAutoFetch", "false");
					rtnList.add(map);
				}
			}
		}
		return rtnList;
	}

	@Override
	public Map<String, SysWfApprovalType> getSysWfApprovalType(String processId) throws Exception {
		Map<String, SysWfApprovalType> rtnMap = new HashMap<String, SysWfApprovalType>();

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.workflow.base.model.SysWfApprovalAuditNote");
		String select = "sysWfApprovalAuditNote.fdAuditNote.fdId, sysWfApprovalAuditNote.fdApprovalType";
		hqlInfo.setSelectBlock(select);
		hqlInfo.setWhereBlock("sysWfApprovalAuditNote.fdProcess.fdId = :processId");
		hqlInfo.setParameter("processId", processId);
		// Each row is an Object[] holding the audit note id, then the approval type, in select
		// order.
		List<?> rtn = getBaseDao().findValue(hqlInfo);
		for (int i = 0; i < rtn.size(); i++) {
			Object[] arr = (Object[]) rtn.get(i);
			// If two records share an audit note id, the later row overwrites the earlier; a
			// process with no records gives an empty map.
			rtnMap.put((String) arr[0], (SysWfApprovalType) arr[1]);
		}
		return rtnMap;
	}

}
