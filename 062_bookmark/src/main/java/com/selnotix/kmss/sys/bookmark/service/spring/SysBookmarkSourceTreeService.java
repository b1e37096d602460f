/*
 * Builds tree nodes for the model types the current user has bookmarked, one node per distinct
 * model name, for an XML data request. It runs the same query as the source list service but
 * returns maps with value, text and isAutoFetch keys instead of arrays.
 */
package com.selnotix.kmss.sys.bookmark.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 收藏-收藏来源树形接口
 *
 */
public class SysBookmarkSourceTreeService implements IXMLDataBean {
	private ISysBookmarkMainService sysBookmarkMainService;

	public void setSysBookmarkMainService(
			ISysBookmarkMainService sysBookmarkMainService) {
		this.sysBookmarkMainService = sysBookmarkMainService;
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		HQLInfo info = new HQLInfo();
		// The distinct single-column select means each result element is the model name String
		// itself, sorted by name, with null names filtered out and only bookmarks created by the
		// logged-in user included.
		info.setSelectBlock("distinct sysBookmarkMain.fdModelName");
		info
				.setWhereBlock("sysBookmarkMain.docCreator.fdId = :fdId and sysBookmarkMain.fdModelName is not null");
		info.setOrderBy("sysBookmarkMain.fdModelName");
		info.setParameter("fdId", UserUtil.getUser().getFdId());
		List<?> list = sysBookmarkMainService.findValue(info);
		List<Map<String, String>> rtList = new ArrayList<Map<String, String>>(
				list.size());
		Iterator<?> it = list.iterator();
		while (it.hasNext()) {
			String modelName = (String) it.next();
			SysDictModel model = SysDataDict.getInstance().getModel(modelName);
			Map<String, String> node = new HashMap<String, String>();
			node.put("value", modelName);
			node.put("text", ResourceUtil.getString(model.getMessageKey()));
			// Stored as the string false rather than a Boolean, so every value in the node map
			// stays a String.
			node.put("isAutoFetch", "false");
			rtList.add(node);
		}
		return rtList;
	}

}
