/*
 * Supplies category tree nodes for bookmark pickers. getDataList dispatches on the type parameter
 * to load public categories, the current user's personal categories, or both, and loadData turns
 * each query row into a map with text, value and nodeType. Queries select name, id and a constant,
 * keep only root categories or the children of the parentId parameter, and sort by fdOrder.
 * Personal queries are always limited to the current user as creator; public ones are not. With
 * fetchAll set, each node is expanded by querying both kinds of category under its id.
 */
package com.selnotix.kmss.sys.bookmark.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkPersonCategory;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkPersonCategoryService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkPublicCategoryService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 便签簿分类的XML DataBean实现类<br>
 * 类型type为个人时,只显示个人便签簿分类;为公共时,只显示公共便签簿分类;为all时,显示所有便签簿分类;
 * 
 * 
 */
public class SysBookmarkCategoryTreeService implements IXMLDataBean {

	protected ISysBookmarkPublicCategoryService sysBookmarkPublicCategoryService;
	protected ISysBookmarkPersonCategoryService sysBookmarkPersonCategoryService;

	public void setSysBookmarkPublicCategoryService(
			ISysBookmarkPublicCategoryService sysBookmarkPublicCategoryService) {
		this.sysBookmarkPublicCategoryService = sysBookmarkPublicCategoryService;
	}

	public void setSysBookmarkPersonCategoryService(
			ISysBookmarkPersonCategoryService sysBookmarkPersonCategoryService) {
		this.sysBookmarkPersonCategoryService = sysBookmarkPersonCategoryService;
	}

	@Override
    @SuppressWarnings("unchecked")
	public List<Map<String, Object>> getDataList(RequestContext requestInfo)
			throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		try {
			String type = requestInfo.getParameter("type");
			// Any other or missing type falls through, so an empty list is returned and the
			// operation is still marked successful.
			if ("all".equals(type)) {
				loadAll(requestInfo, rtnList);
			} else if ("person".equals(type)) {
				loadPerson(requestInfo, rtnList);
			} else if ("public".equals(type)) {
				loadPublic(requestInfo, rtnList);
			}
			UserOperHelper.setOperSuccess(true);
			return rtnList;
		} catch (Exception e) {
			UserOperHelper.setOperSuccess(false);
			throw e;
		}
	}

	private void loadAll(RequestContext requestInfo,
			List<Map<String, Object>> rtnList) throws Exception {
		List<Object> all = new ArrayList<Object>();
		// Public categories come first in the combined list, then personal ones, each group in its
		// own fdOrder.
		all.addAll(findPublicValues(requestInfo));
		all.addAll(findPersonValues(requestInfo));
		loadData(requestInfo, rtnList, all.iterator());
	}

	/**
	 * 加载公共便签簿分类<br>
	 * 未带父节点则显示根层目录
	 * 
	 * @param requestInfo
	 * @param rtnList
	 */
	private void loadPublic(RequestContext requestInfo,
			List<Map<String, Object>> rtnList) throws Exception {
		loadData(requestInfo, rtnList, findPublicValues(requestInfo).iterator());
	}

	private List<?> findPublicValues(RequestContext requestInfo)
			throws Exception {
		HQLInfo hqlInfo = getPublicHQLInfo(requestInfo);
		// Each row is an Object[] of name, id and the literal 1; personal rows carry 2 in the same
		// slot.
		hqlInfo.setSelectBlock("sysBookmarkPublicCategory.fdName,sysBookmarkPublicCategory.fdId , 1");
		hqlInfo.setOrderBy("sysBookmarkPublicCategory.fdOrder asc");
		return sysBookmarkPublicCategoryService.findValue(hqlInfo);
	}

	private HQLInfo getPublicHQLInfo(RequestContext requestInfo) {
		String parentId = requestInfo.getParameter("parentId");
		HQLInfo hqlInfo = new HQLInfo();
		// A null or empty parentId selects root categories; for example parentId=abc selects only
		// the direct children of category abc.
		if (StringUtil.isNull(parentId)) {
			hqlInfo.setWhereBlock("sysBookmarkPublicCategory.hbmParent is null");
		} else {
			hqlInfo.setWhereBlock("sysBookmarkPublicCategory.hbmParent.fdId = :parentId");
			hqlInfo.setParameter("parentId", parentId);
		}
		return hqlInfo;
	}

	/**
	 * 加载个人便签簿分类<br>
	 * 未带父节点则显示根层目录
	 * 
	 * @param requestInfo
	 * @param rtnList
	 */
	private void loadPerson(RequestContext requestInfo,
			List<Map<String, Object>> rtnList) throws Exception {
		loadData(requestInfo, rtnList, findPersonValues(requestInfo).iterator());
	}

	private void loadData(RequestContext requestInfo,
			List<Map<String, Object>> rtnList, Iterator<?> it) throws Exception {
		// The log model name is set to the personal category class on every call, public loads
		// included.
		UserOperHelper.setModelNameAndModelDesc(SysBookmarkPersonCategory.class
				.getName());
		String base = requestInfo.getRequest().getContextPath();
		// href and fetchAll act as flags: any non-empty value turns them on.
		boolean needHref = StringUtil.isNotNull(requestInfo
				.getParameter("href"));
		boolean fetchAll = StringUtil.isNotNull(requestInfo
				.getParameter("fetchAll"));
		while (it.hasNext()) {
			Object[] info = (Object[]) it.next();
			HashMap<String, Object> node = new HashMap<String, Object>();
			node.put("text", StringUtil.isNull(info[0].toString()) ? ""
					: info[0].toString());
			node.put("value", StringUtil.isNull(info[1].toString()) ? ""
					: info[1].toString());
			node.put("nodeType", "CATEGORY");
			if (needHref) {
				// For context path /app and id abc the link is
				// /app/sys/bookmark/sys_bookmark_main/sysBookmarkMain.do?method=list&cateid=abc.
				node.put(
						"href",
						base
								+ "/sys/bookmark/sys_bookmark_main/sysBookmarkMain.do?method=list&cateid="
								+ info[1].toString());
			}
			if (fetchAll) {
				// A new request context carries this node's id as parentId, so the public and
				// personal finders return its direct children; the id is looked up in both kinds
				// whichever kind the node is. Children are attached only when at least one exists,
				// so a leaf has no children key.
				RequestContext tmpRequest = new RequestContext(
						requestInfo.getRequest());
				tmpRequest.setParameter("parentId", info[1].toString());
				List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
				loadPublic(tmpRequest, childList);
				loadPerson(tmpRequest, childList);
				if (!childList.isEmpty()) {
					node.put("children", childList);
				}
			}
			// Each emitted node is recorded as a find in the operation content log by its id and
			// name.
			UserOperContentHelper.putFind(node.get("value").toString(),
					node.get("text").toString(), null);
			rtnList.add(node);
		}
	}

	private HQLInfo getPersonHQLInfo(RequestContext requestInfo) {
		String parentId = requestInfo.getParameter("parentId");
		HQLInfo hqlInfo = new HQLInfo();
		// getUserWhereBlock also binds docCreatorFdId on this same HQLInfo, so the clause it
		// returns only works with it; the parent condition is appended after " and ".
		String where = getUserWhereBlock(hqlInfo) + " and ";
		if (StringUtil.isNull(parentId)) {
			hqlInfo.setWhereBlock(where
					+ "sysBookmarkPersonCategory.hbmParent is null");
		} else {
			hqlInfo.setWhereBlock(where
					+ "sysBookmarkPersonCategory.hbmParent.fdId = :parentId");
			hqlInfo.setParameter("parentId", parentId);
		}
		return hqlInfo;
	}

	private String getUserWhereBlock(HQLInfo hqlInfo) {
		String whereBlock = StringUtil
				.linkString(hqlInfo.getWhereBlock(), " and ",
						"sysBookmarkPersonCategory.docCreator.fdId = :docCreatorFdId ");
		hqlInfo.setParameter("docCreatorFdId", UserUtil.getUser().getFdId());
		return whereBlock;
	}

	private List<?> findPersonValues(RequestContext requestInfo)
			throws Exception {
		HQLInfo hqlInfo = getPersonHQLInfo(requestInfo);
		hqlInfo.setSelectBlock("sysBookmarkPersonCategory.fdName,sysBookmarkPersonCategory.fdId , 2");
		hqlInfo.setOrderBy("sysBookmarkPersonCategory.fdOrder asc");
		return sysBookmarkPersonCategoryService.findValue(hqlInfo);
	}
}
