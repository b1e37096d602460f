/*
 * Answers queries over a simple-category tree for the model named by the base service.
 * getAllChildCategory finds descendants by hierarchy-id prefix. getDataList returns one tree level
 * as data-bean nodes, marking which ones the user may pick. loadSelectCategories runs its own HQL
 * for a picker, with keyword search and permission filtering. The checks share one rule set:
 * category admins get everything, editors come from the creator and an upward chain of inherited
 * maintainers, and readers include editors.
 */
package com.selnotix.kmss.sys.simplecategory.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;

/**
 * 简单分类服务：分类的下级查询，以及分类树（按parentId逐级展开）的数据。
 */
public class SysSimpleCategoryServiceImp extends BaseServiceImp implements
		ISysSimpleCategoryService, IXMLDataBean {

	@Override
	public List getAllChildCategory(ISysSimpleCategoryModel category) throws Exception {
		String tableName = ModelUtil.getModelTableName(getModelName());
		HQLInfo hqlInfo = new HQLInfo();
		// If the category's hierarchy id is H, every row whose hierarchy id begins with H matches,
		// including the category itself, so its own id is excluded.
		hqlInfo.setWhereBlock(tableName + ".fdHierarchyId like :fdHierarchyId and "
				+ tableName + ".fdId<>:fdId");
		hqlInfo.setParameter("fdHierarchyId", category.getFdHierarchyId() + "%");
		hqlInfo.setParameter("fdId", category.getFdId());
		return findList(hqlInfo);
	}

	/**
	 * 分类树的一层：parentId为空时是顶级分类。每个节点为 text、value、isShowCheckBox；
	 * showType为edit时只有可维护的分类可选，为read（默认）时可使用的分类可选，分类管理员全部可选。
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String parentId = requestInfo.getParameter("parentId");
		String showType = requestInfo.getParameter("showType");
		String tableName = ModelUtil.getModelTableName(getModelName());
		HQLInfo hqlInfo = new HQLInfo();
		// A blank parentId selects the root categories, those with no parent.
		if (StringUtil.isNull(parentId)) {
			hqlInfo.setWhereBlock(tableName + ".hbmParent is null");
		} else {
			hqlInfo.setWhereBlock(tableName + ".hbmParent.fdId=:parentId");
			hqlInfo.setParameter("parentId", parentId);
		}
		// fdId comes last so that categories with equal order and name still come back in a fixed
		// order.
		hqlInfo.setOrderBy(tableName + ".fdOrder, " + tableName + ".fdName, " + tableName + ".fdId");
		List categories = findList(hqlInfo);
		// Admin status is computed once per call, not once per node.
		boolean isAdmin = isCategoryAdmin();
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		for (Object obj : categories) {
			ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) obj;
			Map<String, Object> node = new HashMap<String, Object>();
			node.put("text", category.getFdName());
			node.put("value", category.getFdId());
			// Admins get every checkbox. Otherwise showType "edit" uses isEditor, and any other
			// value, null included, uses isReader.
			node.put("isShowCheckBox", isAdmin || ("edit".equals(showType)
					? isEditor(category) : isReader(category)));
			rtnList.add(node);
		}
		return rtnList;
	}

	/**
	 * 当前用户是否为本模块分类的管理员
	 */
	protected boolean isCategoryAdmin() {
		return SimpleCategoryUtil.isAdmin(getModelName());
	}

	/**
	 * 创建者、可维护者，或继承维护者时上级分类的可维护者
	 */
	protected boolean isEditor(ISysSimpleCategoryModel category) {
		ISysSimpleCategoryModel current = category;
		// The creator counts as an editor only for the starting category, whatever its editor
		// lists hold.
		if (UserUtil.checkUserModel(current.getDocCreator())) {
			return true;
		}
		// Each level's editors are checked in turn. The walk climbs only while the current
		// category's flag is Boolean.TRUE, so null counts as not inheriting, and its parent is a
		// simple category. If a leaf inherits but its parent does not, the leaf's and the parent's
		// editors are checked, and then the walk stops.
		while (current != null) {
			if (UserUtil.checkUserModels(current.getAuthAllEditors())) {
				return true;
			}
			if (!Boolean.TRUE.equals(current.getFdIsinheritMaintainer())
					|| !(current.getFdParent() instanceof ISysSimpleCategoryModel)) {
				return false;
			}
			current = (ISysSimpleCategoryModel) current.getFdParent();
		}
		return false;
	}

	/**
	 * 没有可使用者限制，或在可使用者中，或是维护者
	 */
	protected boolean isReader(ISysSimpleCategoryModel category) {
		List readers = category.getAuthAllReaders();
		// A null or empty readers list leaves the category open to everyone.
		if (readers == null || readers.isEmpty() || UserUtil.checkUserModels(readers)) {
			return true;
		}
		// Falling back to isEditor means maintainers can always use the category.
		return isEditor(category);
	}

	/**
	 * 选择框中的分类：qSearch为"true"时按关键字在所有层级中查找，否则列出parentId的下级（为空时为顶级）；
	 * exceptId为不列出的分类；showType为"1"时只列出可维护的分类，为"2"时只列出可使用的分类，
	 * 分类管理员或其它值时全部列出。每项为 text、value。
	 */
	public JSONArray loadSelectCategories(String modelName, String parentId, String searchText,
			String qSearch, String exceptId, String showType) throws Exception {
		String tableName = ModelUtil.getModelTableName(modelName);
		// distinct is used because the joins to editor and reader sets can repeat a category once
		// per matching member; fdOrder is selected as well as ordered on.
		StringBuilder hql = new StringBuilder("select distinct ").append(tableName).append(".fdName, ")
				.append(tableName).append(".fdId, ").append(tableName).append(".fdOrder from ")
				.append(modelName).append(" ").append(tableName);
		// Filtering applies only to non-admins with showType "1" or "2"; any other value lists
		// everything.
		boolean filter = !SimpleCategoryUtil.isAdmin(modelName)
				&& ("1".equals(showType) || "2".equals(showType));
		if (filter) {
			// Left joins keep categories that have no editors or readers, so the reader-flag
			// condition can still match them.
			hql.append(" left join ").append(tableName).append(".authAllEditors editors");
			if ("2".equals(showType)) {
				hql.append(" left join ").append(tableName).append(".authAllReaders readers");
			}
		}
		hql.append(" where 1=1");
		// Quick search ignores parentId and matches at every level.
		boolean quickSearch = "true".equals(qSearch);
		if (!quickSearch) {
			hql.append(StringUtil.isNull(parentId) ? " and " + tableName + ".hbmParent is null"
					: " and " + tableName + ".hbmParent.fdId=:parentId");
		}
		if (StringUtil.isNotNull(searchText)) {
			hql.append(" and ").append(tableName).append(".fdName like :searchText");
		}
		if (StringUtil.isNotNull(exceptId)) {
			hql.append(" and ").append(tableName).append(".fdId<>:exceptId");
		}
		if (filter) {
			// Membership is tested against the user's org ids. "1" needs an editor match; "2" also
			// accepts authReaderFlag=1 or a reader match.
			hql.append(" and (editors.fdId in (:orgIds)");
			if ("2".equals(showType)) {
				hql.append(" or ").append(tableName).append(".authReaderFlag=1 or readers.fdId in (:orgIds)");
			}
			hql.append(")");
		}
		hql.append(" order by ").append(tableName).append(".fdOrder, ").append(tableName).append(".fdName");
		Query query = getBaseDao().getHibernateSession().createQuery(hql.toString());
		// Each parameter is bound under the same condition that appended its clause; binding a
		// name the query lacks would make Hibernate reject it.
		if (!quickSearch && StringUtil.isNotNull(parentId)) {
			query.setParameter("parentId", parentId);
		}
		if (StringUtil.isNotNull(searchText)) {
			// The keyword is trimmed and wrapped in % for a contains match; for example " ab "
			// becomes "%ab%".
			query.setParameter("searchText", "%" + searchText.trim() + "%");
		}
		if (StringUtil.isNotNull(exceptId)) {
			query.setParameter("exceptId", exceptId);
		}
		if (filter) {
			query.setParameterList("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		}
		JSONArray array = new JSONArray();
		for (Object row : query.list()) {
			// Each row is [name, id, order]; only the first two go into the JSON node.
			Object[] cate = (Object[]) row;
			JSONObject node = new JSONObject();
			node.put("text", cate[0]);
			node.put("value", cate[1]);
			array.add(node);
		}
		return array;
	}
}
