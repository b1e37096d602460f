/*
 * Answers a list filter's request for one level of simple categories of the model named by the
 * modelName parameter. list calls loadCategories, which calls findCategories. That method builds
 * an HQLInfo through initHQLInfo, buildParentHQLInfo and buildValue, then runs it through the
 * model's service. For a user who is not the model's category administrator, it narrows the rows
 * with three ID lists, read by direct Hibernate queries bound to the current user's org IDs.
 * loadSelectCategories wraps the same rows for a selection dialog, and any exception while loading
 * becomes an error page instead of the data forward.
 */
package com.selnotix.kmss.sys.simplecategory.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;

/**
 * 列表筛选器中的简单分类：按modelName和parentId列出一层分类（名称、ID），放入请求属性"lui-source"。
 * 非分类管理员只看到可使用的分类，以及通往可使用分类的上级分类（不可选）。
 */
public class SysSimpleCategoryCriteriaAction extends BaseAction {

	// 显示全部
	protected static final int SHOW_ALL = 0;

	// 仅有编辑权限的分类可选
	protected static final int SHOW_EDIT = 1;

	// 仅有阅读权限的分类可选
	protected static final int SHOW_READ = 2;

	/**
	 * Collects any failure from loadCategories into messages, so a bad modelName or a failed query
	 * leads to the failure forward with a return page holding the error; success forwards to
	 * lui-source, which reads the request attribute set below.
	 */
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			loadCategories(request);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	protected void loadCategories(HttpServletRequest request) throws Exception {
		JSONArray array = findCategories(request);
		JSONObject object = new JSONObject();
		// An empty level yields an object with no list key at all, not an empty list, so the page
		// must treat a missing key as no categories.
		if (array.size() > 0) {
			object.element("list", array);
		}
		request.setAttribute("lui-source", object);
	}

	/**
	 * 分类选择框的数据源：同一层分类（同上），以对话框数据源的形式[[分类, ...]]放入请求属性"lui-source"
	 */
	protected void loadSelectCategories(HttpServletRequest request) throws Exception {
		JSONArray result = new JSONArray();
		// The level's rows become the only element of the outer array, so an empty level gives
		// [[]].
		result.add(findCategories(request));
		request.setAttribute("lui-source", result);
	}

	@SuppressWarnings("unchecked")
	private JSONArray findCategories(HttpServletRequest request) throws Exception {
		String modelName = request.getParameter("modelName");
		String parentId = request.getParameter("parentId");
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
		String tableName = ModelUtil.getModelTableName(modelName);
		HQLInfo hqlInfo = new HQLInfo();
		initHQLInfo(hqlInfo, tableName, modelName);
		buildParentHQLInfo(hqlInfo, tableName, parentId);
		// Each call appends its condition to the where block joined by and; initHQLInfo runs first
		// because it sets the select block, and the loop below reads each row by position: cate[0]
		// is fdName, cate[1] is fdId.
		buildValue(request, hqlInfo, tableName);
		List<Object[]> list = service.findList(hqlInfo);

		int showType = getShowType(modelName, request);
		List<String> readList = null;
		List<String> editList = null;
		List<String> hierarchyReaderList = null;
		// For administrators the three lists stay null; the loop reads them only behind showType
		// != SHOW_ALL or after the SHOW_ALL short circuit on editFlag. Editors are fetched in both
		// other modes because a maintainable category is always kept and carries editFlag.
		if (showType != SHOW_ALL) {
			editList = findEditorIds(service, parentId, modelName, tableName);
			if (showType == SHOW_READ) {
				readList = findReaderIds(service, parentId, modelName, tableName);
			}
			hierarchyReaderList = findHierarchyReaderIds(service, parentId, modelName, tableName);
		}
		JSONArray array = new JSONArray();
		for (Object[] cate : list) {
			boolean disabled = false;
			if (showType != SHOW_ALL) {
				// With SHOW_READ, a category in readList or editList stays enabled; one in neither
				// but listed in hierarchyReaderList is kept disabled as a path to usable
				// categories; any other is dropped. With SHOW_EDIT authList is editList itself.
				// Example under SHOW_READ: A in readList, B only in hierarchyReaderList, C in none
				// gives A enabled, B disabled, C skipped.
				List<String> authList = showType == SHOW_READ ? readList : editList;
				if (!authList.contains(cate[1]) && !editList.contains(cate[1])) {
					if (!hierarchyReaderList.contains(cate[1])) {
						continue;
					}
					disabled = true;
				}
			}
			String editFlag = showType == SHOW_ALL || editList.contains(cate[1]) ? "1" : "";
			array.add(fillToJson(cate[0], cate[1], disabled, editFlag));
		}
		return array;
	}

	/**
	 * 查询分类名称和ID，按排序号、名称排列
	 */
	protected void initHQLInfo(HQLInfo hqlInfo, String tableName, String modelName) {
		hqlInfo.setModelName(modelName);
		// Name first, ID second: findCategories depends on these positions.
		hqlInfo.setSelectBlock(tableName + ".fdName, " + tableName + ".fdId");
		// fdId as the last key keeps the order fixed when order numbers and names are equal.
		hqlInfo.setOrderBy(tableName + ".fdOrder, " + tableName + ".fdName, " + tableName + ".fdId");
	}

	/**
	 * parentId为空时查询顶级分类，否则查询其直接子分类
	 */
	protected void buildParentHQLInfo(HQLInfo hqlInfo, String tableName, String parentId) {
		String condition;
		if (StringUtil.isNull(parentId)) {
			condition = tableName + ".hbmParent is null";
		} else {
			condition = tableName + ".hbmParent.fdId=:parentId";
			// Only this branch binds parentId, since the top-level condition has no placeholder.
			hqlInfo.setParameter("parentId", parentId);
		}
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", condition));
	}

	/**
	 * 按名称关键字（参数keyword）过滤
	 */
	protected void buildValue(HttpServletRequest request, HQLInfo hqlInfo, String tableName) {
		String keyword = request.getParameter("keyword");
		if (StringUtil.isNotNull(keyword)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
					tableName + ".fdName like :keyword"));
			// The trimmed keyword is wrapped in % so it matches anywhere in the name: " sales "
			// becomes %sales%.
			hqlInfo.setParameter("keyword", "%" + keyword.trim() + "%");
		}
	}

	/**
	 * 分类管理员显示全部；否则按参数authType（1：可维护，其它：可使用）
	 */
	protected int getShowType(String modelName, HttpServletRequest request) {
		if (SimpleCategoryUtil.isAdmin(modelName)) {
			return SHOW_ALL;
		}
		// Any authType other than "1", including none, means usable categories only.
		return "1".equals(request.getParameter("authType")) ? SHOW_EDIT : SHOW_READ;
	}

	/**
	 * 本层中当前用户可使用的分类ID
	 */
	@SuppressWarnings("unchecked")
	protected List<String> findReaderIds(IBaseService service, String parentId,
			String modelName, String tableName) throws Exception {
		// The left join keeps categories open to all readers (authReaderFlag=1) even without
		// reader rows; a category matched through several org IDs appears more than once, which
		// the contains checks ignore.
		String hql = "select " + tableName + ".fdId from " + modelName + " " + tableName
				+ " left join " + tableName + ".authAllReaders readers where "
				+ parentCondition(tableName, parentId)
				+ " and (" + tableName + ".authReaderFlag=1 or readers.fdId in (:orgIds))";
		return query(service, hql, parentId).list();
	}

	/**
	 * 本层中当前用户可维护的分类ID
	 */
	@SuppressWarnings("unchecked")
	protected List<String> findEditorIds(IBaseService service, String parentId,
			String modelName, String tableName) throws Exception {
		// The inner join leaves out categories that have no editors at all.
		String hql = "select " + tableName + ".fdId from " + modelName + " " + tableName
				+ " inner join " + tableName + ".authAllEditors editors where "
				+ parentCondition(tableName, parentId)
				+ " and editors.fdId in (:orgIds)";
		return query(service, hql, parentId).list();
	}

	/**
	 * 当前用户可使用或可维护的分类的所有上级分类ID（不含分类本身）
	 */
	@SuppressWarnings("unchecked")
	protected List<String> findHierarchyReaderIds(IBaseService service, String parentId,
			String modelName, String tableName) throws Exception {
		// Unlike the other two queries this one has no parent condition: it covers every category
		// of the model the user may read or maintain, so ancestors at any depth are found, and it
		// runs with a null parentId.
		String hql = "select distinct " + tableName + ".fdHierarchyId from " + modelName + " "
				+ tableName + " left join " + tableName + ".authAllEditors editors left join "
				+ tableName + ".authAllReaders readers where editors.fdId in (:orgIds) or "
				+ tableName + ".authReaderFlag=1 or readers.fdId in (:orgIds)";
		List<String> hierarchyIds = query(service, hql, null).list();
		List<String> result = new ArrayList<String>();
		for (String hierarchyId : hierarchyIds) {
			if (StringUtil.isNull(hierarchyId)) {
				continue;
			}
			// "x1x2x3x" 中的1、2是3的上级
			String[] ids = hierarchyId.split("x");
			// split drops trailing empty strings, so "x1x2x3x" gives ["", "1", "2", "3"]; starting
			// at 1 skips the leading empty string and stopping before the last element skips the
			// category itself, leaving 1 and 2, each added once.
			for (int i = 1; i < ids.length - 1; i++) {
				if (!result.contains(ids[i])) {
					result.add(ids[i]);
				}
			}
		}
		return result;
	}

	private String parentCondition(String tableName, String parentId) {
		return StringUtil.isNull(parentId) ? tableName + ".hbmParent is null"
				: tableName + ".hbmParent.fdId=:parentId";
	}

	private Query query(IBaseService service, String hql, String parentId) throws Exception {
		Query query = service.getBaseDao().getHibernateSession().createQuery(hql);
		// parentId is bound only when given and present in the HQL, so the hierarchy query, which
		// has no :parentId, gets no such parameter.
		if (StringUtil.isNotNull(parentId) && hql.contains(":parentId")) {
			query.setParameter("parentId", parentId);
		}
		// All three ID queries use :orgIds, so it is bound on every call with the current user's
		// auth org IDs.
		query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		return query;
	}

	/**
	 * 一个分类节点：text为名称，value为ID；disabled表示只作为通往可用分类的路径，editFlag为"1"表示可维护
	 */
	protected JSONObject fillToJson(Object name, Object id, Boolean disabled, String editFlag) {
		JSONObject row = new JSONObject();
		row.element("text", name);
		row.element("value", id);
		row.element("disabled", disabled);
		row.element("editFlag", editFlag);
		return row;
	}
}
