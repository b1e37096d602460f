/*
 * Produces the link list a dialog shows for one tree node, as a list of string maps. getDataList
 * reads the id parameter: for sys it maps the subclass's registered LinkInfo entries, and for any
 * other id it asks the subclass for that category's custom links and maps those. Both kinds carry
 * id, name, info and an optional icon, and only registered links add issys.
 */
package com.selnotix.kmss.sys.person.service.dialog;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.model.BaseNavLink;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * @param <L>
 *            自定义的链接类型，必须是BaseNavLink的子类
 */
public abstract class BaseLinkList<L extends BaseNavLink<?>> implements IXMLDataBean {

	protected abstract List<LinkInfo> findLinkInfos(RequestContext requestInfo) throws Exception;

	/**
	 * The name comes from resolving the link's message key, and issys set to true marks the entry
	 * as a registered link.
	 */
	protected void addSysRegisterLinks(List<Map<String, String>> list, List<LinkInfo> links) {
		for (LinkInfo link : links) {
			Map<String, String> sysNode = new HashMap<>();
			sysNode.put("id", link.getId());
			sysNode.put("issys", "true");
			sysNode.put("name", ResourceUtil.getString(link.getMsgKey()));
			sysNode.put("info", link.getUrl());
			// When a link has no icon the key is left out, not set to null.
			if (link.getIcon() != null) {
				sysNode.put("icon", link.getIcon());
			}
			list.add(sysNode);
		}
	}
	
	/**
	 * Receives the id request parameter, which is not sys, and returns the links of that category.
	 */
	protected abstract List<L> findCustomLinks(String id, RequestContext requestInfo) throws Exception;
	
	/**
	 * Uses the stored name directly rather than a resource lookup, and adds no issys key.
	 */
	protected void addCustomLinks(List<L> links,  List<Map<String, String>> list) throws Exception {
		for(L l: links) {
			Map<String, String> sysNode = new HashMap<>();
			sysNode.put("id", l.getFdId());
			sysNode.put("name", l.getFdName());
			sysNode.put("info", l.getFdUrl());
			if (l.getFdIcon() != null) {
				sysNode.put("icon", l.getFdIcon());
			}
			list.add(sysNode);
		}
	}

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> list = new ArrayList<>();
		String id = requestInfo.getParameter("id");
		// A null id also takes the custom branch, so findCustomLinks then receives null.
		if ("sys".equals(id)) {
			addSysRegisterLinks(list, findLinkInfos(requestInfo));
		} else {
			addCustomLinks(findCustomLinks(id, requestInfo), list);
		}
		return list;
	}

}
