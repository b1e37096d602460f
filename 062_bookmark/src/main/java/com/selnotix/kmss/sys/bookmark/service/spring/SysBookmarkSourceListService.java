/*
 * Lists the model types the current user has bookmarked, as pairs of model name and display label
 * for an XML data request; the label comes from the data dictionary's message key for that model.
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
import java.util.Iterator;
import java.util.List;

/*
 * 收藏- 收藏来源列表
 */
public class SysBookmarkSourceListService implements IXMLDataBean {

	private ISysBookmarkMainService sysBookmarkMainService;

	public void setSysBookmarkMainService(
			ISysBookmarkMainService sysBookmarkMainService) {
		this.sysBookmarkMainService = sysBookmarkMainService;
	}

	@Override
	public List<Object[]> getDataList(RequestContext xmlContext)
			throws Exception {
		HQLInfo info = new HQLInfo();
		// Selecting only distinct model names makes each result element a single String, which is
		// why the loop casts elements directly; rows with a null model name are excluded and
		// results are ordered by name.
		info.setSelectBlock("distinct sysBookmarkMain.fdModelName");
		info
				.setWhereBlock("sysBookmarkMain.docCreator.fdId = :fdId and sysBookmarkMain.fdModelName is not null");
		info.setOrderBy("sysBookmarkMain.fdModelName");
		info.setParameter("fdId", UserUtil.getUser().getFdId());
		List<?> list = sysBookmarkMainService.findValue(info);
		List<Object[]> rtnList = new ArrayList<Object[]>(list.size());
		Iterator<?> it = list.iterator();
		while (it.hasNext()) {
			String modelName = (String) it.next();
			SysDictModel model = SysDataDict.getInstance().getModel(modelName);
			Object[] object = new Object[2];
			object[0] = modelName;
			// Index 0 carries the model name used as the value, index 1 the localized text looked
			// up through the model's message key.
			object[1] = ResourceUtil.getString(model.getMessageKey());
			rtnList.add(object);
		}
		return rtnList;
	}
}
