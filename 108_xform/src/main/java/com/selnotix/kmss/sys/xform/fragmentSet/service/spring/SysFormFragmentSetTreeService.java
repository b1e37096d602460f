/*
 * Serves fragment set data to a tree or lookup in three modes, chosen by request parameters. If
 * type equals "search" (ignoring case), it returns the id and name of sets matching the model
 * name, the key and a name substring; this check runs before fdId is looked at. Without fdId it
 * lists every set as a node with isAutoFetch "0". With fdId it returns one map holding that set's
 * id, key, model name and designer HTML.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysFormFragmentSetTreeService implements IXMLDataBean {

	private ISysFormFragmentSetService xFormFragmentSetService;

	public void setSysFormFragmentSetService(
			ISysFormFragmentSetService xFormFragmentSetService) {
		this.xFormFragmentSetService = xFormFragmentSetService;
	}
	@SuppressWarnings("unchecked")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		// 获得传递过来的模块类名
		String fdModelName = requestInfo.getParameter("fdModelName");
		String fdKey = requestInfo.getParameter("fdKey");
		String fdId = requestInfo.getParameter("fdId");
		String search = requestInfo.getParameter("type");
		
		List returnList = new ArrayList();
		
		//搜索分类树过滤
		if(StringUtil.isNotNull(search) && search.equalsIgnoreCase("search")){
			//获得关键字
			String keyword = requestInfo.getParameter("keyword");
			//根据片断组件名称查询
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo
					.setWhereBlock("fdModelName=:fdModelName and fdKey=:fdKey and fdName like :keyword");
			hqlInfo.setParameter("fdModelName", fdModelName);
			hqlInfo.setParameter("fdKey",fdKey);
			// The keyword is wrapped in % for a contains match. A null keyword becomes the text
			// "null" inside the pattern through string concatenation.
			hqlInfo.setParameter("keyword", "%" + keyword + "%");
			List list = xFormFragmentSetService.findList(hqlInfo);
			for (int i = 0; i < list.size(); i++) {
				SysFormFragmentSet fragmentSet = (SysFormFragmentSet) list
						.get(i);
				Map node = new HashMap();
				node.put("id", fragmentSet.getFdId());
				node.put("name", fragmentSet.getFdName());
				returnList.add(node);
			}
			return returnList;
		}
		
		//当前节点不存在时，则取全部片断组件
		if (StringUtil.isNull(fdId)) {
			// An empty HQLInfo has no where block, so every fragment set is returned whatever its
			// model name or key.
			HQLInfo hqlInfo = new HQLInfo();
			List list = xFormFragmentSetService.findList(hqlInfo);
			for (int i = 0; i < list.size(); i++) {
				SysFormFragmentSet fragmentSet = (SysFormFragmentSet) list
						.get(i);
				Map node = new HashMap();
				node.put("id", fragmentSet.getFdId());
				node.put("name", fragmentSet.getFdName());
				node.put("isAutoFetch", "0");
				returnList.add(node);
			}
			return returnList;
		} else {
			// The single-set reply uses fd-prefixed keys instead of id and name. The lookup result
			// is used directly, so fdId must name an existing set.
			SysFormFragmentSet fragmentSet = (SysFormFragmentSet) xFormFragmentSetService
					.findByPrimaryKey(fdId);
			Map node = new HashMap();
			node.put("fdId", fragmentSet.getFdId());
			node.put("fdKey", fragmentSet.getFdKey());
			node.put("fdModelName", fragmentSet.getFdModelName());
			node.put("fdDesignerHtml", fragmentSet.getFdDesignerHtml());
			returnList.add(node);
			return returnList;
		}
	}
}
