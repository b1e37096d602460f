/*
 * Builds the id/name list offered by the publish control from parallel parameters. ids and types
 * are split on ";" and names on "|;|". It skips the current element's own id, dotted detail-table
 * ids, organization types when type is "0", and attachments. It then drops the first remaining
 * entry whose id contains the last detail-table prefix seen.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悦享发布控件获取可发布的数据
 *
 */
public class YworkDesignControlListService implements IXMLDataBean {

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		String eid = requestInfo.getParameter("id");
		String id = requestInfo.getParameter("ids");
		String name = requestInfo.getParameter("names");
		String type = requestInfo.getParameter("types");
		String shareType = requestInfo.getParameter("type");
		String detailId = null;
		// If any of the three lists is empty, an empty list is returned.
		if (!StringUtil.isNotNull(id) || !StringUtil.isNotNull(name)
				|| !StringUtil.isNotNull(type)) {
			return rtnList;
		}
		// The three arrays are indexed together by i, so names and types need at least as many
		// entries as ids, or an ArrayIndexOutOfBoundsException follows.
		String[] ids = id.split("[;]");
		String[] names = name.split("\\|;\\|");
		String[] types = type.split("[;]");
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals(eid)) {
				continue;
			}
			// A dotted id such as "detail1.fd_x" is not listed; only its prefix "detail1" is kept,
			// and a later dotted id overwrites it.
			if (ids[i].split("[.]").length > 1) {
				detailId = ids[i].split("[.]")[0];
				continue;
			} else {
				if ("0".equals(shareType)) {// 协同设计时跳过组织架构类型
					if (StringUtil.isNotNull(types[i])
							&& types[i].startsWith(
									"com.selnotix.kmss.sys.organization.model")) {
						continue;
					}
				}
				if ("Attachment".equalsIgnoreCase(types[i])) {// 跳过附件
					continue;
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			// The id value joins the field id and its type with "|", for example "fd_a|String".
			map.put("id", ids[i] + "|" + types[i]);
			map.put("name", names[i]);
			rtnList.add(map);
		}
		if (StringUtil.isNotNull(detailId)) {
			for (Map<String, String> dmap : rtnList) {
				// Only the first entry whose id contains the prefix is removed, and the break ends
				// the loop right after the removal, before the iterator can throw
				// ConcurrentModificationException.
				if (dmap.get("id").contains(detailId)) {
					rtnList.remove(dmap);
					break;
				}
			}
		}

		return rtnList;
	}

}
