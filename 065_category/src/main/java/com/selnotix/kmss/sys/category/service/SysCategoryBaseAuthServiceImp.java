/*
 * Answers who may maintain or use a category, or a template filed under it, by walking up through
 * fdParent while each node's inherit flags allow, and lists the categories the current user
 * maintains. Subclasses supply the backing service through getBaseService, which every lookup uses
 * to load the category or template by id. The list methods gather SysOrgElement entries that the
 * id-list checks then match by fdId, and the single-user overloads wrap the user id in a
 * one-element list. The no-argument-user overloads instead test the current user directly, also
 * accept the category creator, and stop at the first match.
 */
package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.model.SysCategoryBaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 分类机制权限扩展服务类
 */
public abstract class SysCategoryBaseAuthServiceImp implements
		ISysCategoryBaseAuthService {

	/**
	 * 分类机制服务类接口
	 */
	protected abstract IBaseService getBaseService();

	/**
	 * 获取分类模块的模块名称
	 */
	@Override
	public String getModelName() {
		// The model name comes from the subclass's service; getAllManageCate also uses it to name
		// the table it joins.
		return getBaseService().getModelName();
	}

	/**
	 * 查询出所有权限维护者（包括继承上级）
	 */
	@Override
	public List getAllEditors(String id) throws Exception {
		// Collection starts from the category's own full editor list; each ancestor then adds only
		// its own getAuthEditors entries.
		SysCategoryBaseModel categoryBaseModel = (SysCategoryBaseModel) getBaseService()
				.findByPrimaryKey(id);
		List allEditors = new ArrayList();
		allEditors.addAll(categoryBaseModel.getAuthAllEditors());
		// The climb goes on only while the node just reached has fdIsinheritMaintainer set, so for
		// A (inherits) under B (does not inherit) under C, the result holds A's and B's editors
		// but not C's.
		while (categoryBaseModel.getFdIsinheritMaintainer() && categoryBaseModel.getFdParent() != null){
			categoryBaseModel = (SysCategoryBaseModel) categoryBaseModel
					.getFdParent();
			ArrayUtil.concatTwoList(categoryBaseModel.getAuthEditors(),
					allEditors);
		}
		return allEditors;
	}

	/**
	 * 查询出所有权限使用者（包括继承上级）
	 */
	@Override
	public List getAllReaders(String id) throws Exception {
		SysCategoryBaseModel categoryBaseModel = (SysCategoryBaseModel) getBaseService()
				.findByPrimaryKey(id);
		List allReaders = new ArrayList();
		allReaders.addAll(categoryBaseModel.getAuthAllReaders());
		// The flags are read from the child before each step, so they decide what the parent adds:
		// user inheritance adds the parent's readers, maintainer inheritance adds the parent's
		// editors, and both flags add both.
		boolean fdIsinheritUser = categoryBaseModel.getFdIsinheritUser();
		boolean fdIsinheritMaintainer = categoryBaseModel
				.getFdIsinheritMaintainer();
		while ((fdIsinheritUser || fdIsinheritMaintainer) && categoryBaseModel.getFdParent() != null) {
			categoryBaseModel = (SysCategoryBaseModel) categoryBaseModel
					.getFdParent();
			if (fdIsinheritUser) {
				ArrayUtil.concatTwoList(categoryBaseModel.getAuthReaders(),
						allReaders);
			}
			if (fdIsinheritMaintainer) {
				ArrayUtil.concatTwoList(categoryBaseModel.getAuthEditors(),
						allReaders);
			}
			// The flags are then refreshed from the parent so that they govern the next step up;
			// the loop ends when neither flag is set or the root is reached.
			fdIsinheritUser = categoryBaseModel.getFdIsinheritUser();
			fdIsinheritMaintainer = categoryBaseModel.getFdIsinheritMaintainer();
		}
		return allReaders;
	}

	/**
	 * 判断所有者id是否有权限维护某个id下的信息
	 */
	@Override
	public boolean isEditors(String id, List ids) throws Exception {
		// Returns true as soon as any collected element's fdId appears in ids; an empty ids list
		// or an empty editor list gives false.
		List allEditors = getAllEditors(id);
		for (int i = 0; i < allEditors.size(); i++) {
			if (ids.indexOf(((SysOrgElement) allEditors.get(i)).getFdId()) > -1)
				return true;
		}
		return false;
	}

	/**
	 * 判断所有者id是否有权限使用某个id下的信息
	 */
	@Override
	public boolean isReaders(String id, List ids) throws Exception {
		List allReaders = getAllReaders(id);
		for (int i = 0; i < allReaders.size(); i++) {
			if (ids.indexOf(((SysOrgElement) allReaders.get(i)).getFdId()) > -1)
				return true;
		}
		return false;
	}

	/**
	 * 判断所有者id是否有权限维护某个id下的信息
	 */
	@Override
	public boolean isEditors(String id, String userId) throws Exception {
		// Wraps the single id so that both overloads share one matching rule.
		List ids = new ArrayList();
		ids.add(userId);
		return isEditors(id, ids);
	}

	/**
	 * 判断所有者id是否有权限使用某个id下的信息
	 */
	@Override
	public boolean isReaders(String id, String userId) throws Exception {
		List ids = new ArrayList();
		ids.add(userId);
		return isReaders(id, ids);
	}

	/**
	 * 判断当前用户是否有权限维护某个id下的信息
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean isEditors(String id) throws Exception {
		SysCategoryBaseModel categoryBaseModel = (SysCategoryBaseModel) getBaseService()
				.findByPrimaryKey(id);
		// The creator counts only on the category itself, not on its ancestors.
		boolean editor = UserUtil.checkUserModels(categoryBaseModel.getAuthAllEditors());
		boolean creator = UserUtil.checkUserModel(categoryBaseModel
				.getDocCreator());
		if (editor || creator)
			return true;
		// Climbs while each node reached has fdIsinheritMaintainer set, testing only that parent's
		// own editors, and returns false at the root if none matched.
		while (!editor && categoryBaseModel.getFdIsinheritMaintainer() && categoryBaseModel.getFdParent() != null) {
			categoryBaseModel = (SysCategoryBaseModel) categoryBaseModel
					.getFdParent();
			editor = UserUtil.checkUserModels(categoryBaseModel.getAuthEditors());
		}
		return editor;
	}

	/**
	 * 判断当前用户是否有权限使用某个id下的信息
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean isReaders(String id) throws Exception {
		SysCategoryBaseModel categoryBaseModel = (SysCategoryBaseModel) getBaseService()
				.findByPrimaryKey(id);
		boolean reader = false;
		// When the reader flag is set, the check uses the all-editors list in place of the
		// all-readers list.
		if (categoryBaseModel.getAuthReaderFlag())
			reader = UserUtil.checkUserModels(categoryBaseModel.getAuthAllEditors());
		else
			reader = UserUtil.checkUserModels(categoryBaseModel.getAuthAllReaders());
		boolean creator = UserUtil.checkUserModel(categoryBaseModel
				.getDocCreator());
		if (reader || creator)
			return true;
		// Uses the same climbing rules as getAllReaders, but returns as soon as the current user
		// is found.
		boolean fdIsinheritUser = categoryBaseModel.getFdIsinheritUser();
		boolean fdIsinheritMaintainer = categoryBaseModel
				.getFdIsinheritMaintainer();
		while ((fdIsinheritUser || fdIsinheritMaintainer) && categoryBaseModel.getFdParent() != null) {
			categoryBaseModel = (SysCategoryBaseModel) categoryBaseModel
					.getFdParent();
			if (fdIsinheritUser) {
				reader = UserUtil.checkUserModels(categoryBaseModel.getAuthReaders());
				if (reader)
					return reader;
			}
			if (fdIsinheritMaintainer) {
				reader = UserUtil.checkUserModels(categoryBaseModel.getAuthEditors());
				if (reader)
					return reader;
			}
			fdIsinheritUser = categoryBaseModel.getFdIsinheritUser();
			fdIsinheritMaintainer = categoryBaseModel.getFdIsinheritMaintainer();
		}
		return reader;
	}

	/**
	 * 判断当前用户是否对id是否允许区域授权
	 */
	@Override
	public boolean isCategoryArea(String id) throws Exception {
		SysCategoryBaseModel categoryBaseModel = (SysCategoryBaseModel) getBaseService()
				.findByPrimaryKey(id);
		// The result is exactly this area check with CHILD isolation.
		boolean isAvailable = SysAuthAreaUtils.isAvailableModel(
				categoryBaseModel, SysAuthConstant.AreaIsolation.CHILD);
		if (!isAvailable)
			return false;
		return true;
	}

	/**
	 * 判断当前用户是否对modelName-id模板是否允许区域授权
	 */
	@Override
	public boolean isTemplateArea(String modelName, String id) throws Exception {
		IBaseTemplateModel baseModel = (IBaseTemplateModel) getBaseService()
				.findByPrimaryKey(id, modelName, false);
		boolean isAvailable = SysAuthAreaUtils.isAvailableModel(baseModel,
				SysAuthConstant.AreaIsolation.CHILD);
		if (!isAvailable)
			return false;
		return true;
	}

	/**
	 * 查询出所有模板权限维护者（包括继承上级）
	 */
	@Override
	public List getAllTemplateEditors(String modelName, String id)
			throws Exception {
		IBaseTemplateModel baseModel = (IBaseTemplateModel) getBaseService()
				.findByPrimaryKey(id, modelName, false);
		// Starts from a copy of the template's own editors, then merges in the inherited editors
		// of its category, so template and category maintainers both count.
		List allEditors = new ArrayList(baseModel.getAuthAllEditors());
		ArrayUtil.concatTwoList(getAllEditors(baseModel.getDocCategory()
				.getFdId()), allEditors);
		return allEditors;
	}

	/**
	 * 查询出所有模板权限使用者（包括继承上级）
	 */
	@Override
	public List getAllTemplateReaders(String modelName, String id)
			throws Exception {
		IBaseTemplateModel baseModel = (IBaseTemplateModel) getBaseService()
				.findByPrimaryKey(id, modelName, false);
		List allReaders = new ArrayList(baseModel.getAuthAllReaders());
		ArrayUtil
				.concatTwoList(getAllReaders(baseModel.getDocCategory()
						.getFdId()), allReaders);
		return allReaders;
	}

	/**
	 * 判断所有者ids是否有权限维护某个modelName-id模板下的信息
	 */
	@Override
	public boolean isTemplateEditors(String modelName, String id, List ids)
			throws Exception {
		List allEditors = getAllTemplateEditors(modelName, id);
		for (int i = 0; i < allEditors.size(); i++) {
			if (ids.indexOf(((SysOrgElement) allEditors.get(i)).getFdId()) > -1)
				return true;
		}
		return false;
	}

	/**
	 * 判断当前用户是否有权限维护某个modelName-id模板下的信息
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean isTemplateEditors(String modelName, String id)
			throws Exception {
		IBaseTemplateModel baseModel = (IBaseTemplateModel) getBaseService()
				.findByPrimaryKey(id, modelName, false);
		// A template editor passes at once; otherwise the category check applies, including the
		// creator and inherited maintainers.
		if (UserUtil.checkUserModels(baseModel.getAuthAllEditors()))
			return true;
		return isEditors(baseModel.getDocCategory().getFdId());
	}

	/**
	 * 判断所有者id是否有权限使用某个modelName-id模板下的信息
	 */
	@Override
	public boolean isTemplateReaders(String modelName, String id, List ids)
			throws Exception {
		List allReaders = getAllTemplateReaders(modelName, id);
		for (int i = 0; i < allReaders.size(); i++) {
			if (ids.indexOf(((SysOrgElement) allReaders.get(i)).getFdId()) > -1)
				return true;
		}
		return false;
	}

	/**
	 * 判断当前用户是否有权限使用某个modelName-id模板下的信息
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean isTemplateReaders(String modelName, String id)
			throws Exception {
		IBaseTemplateModel baseModel = (IBaseTemplateModel) getBaseService()
				.findByPrimaryKey(id, modelName, false);
		// A template reader passes at once; otherwise the category reader check applies, with its
		// inheritance climb.
		if (UserUtil.checkUserModels(baseModel.getAuthAllReaders()))
			return true;
		return isReaders(baseModel.getDocCategory().getFdId());

	}
	/**
	 * 获取当前用户可以维护的所有分类的IDS
	 */
	@Override
	public List getAllManageCateIds(String modelName,boolean isIncludeSub) throws Exception{
		// Returns the fdIds in the same order as getAllManageCate.
		List docs=getAllManageCate(modelName,isIncludeSub);
		List retVal=new ArrayList();
		for (int i=0;i<docs.size();i++){
			SysCategoryBaseModel categoryBaseModel=(SysCategoryBaseModel)docs.get(i);
			retVal.add(categoryBaseModel.getFdId());
		}
		return retVal;
	}
	/**
	 * 获取当前用户可以维护的所有分类（可包括下级分类）
	 * @param modelName 当前模块类名
	 * @param isIncludeSub 是否包括下级分类
	 */
	public List getAllManageCate(String modelName,boolean isIncludeSub) throws Exception{
		List docs=new ArrayList();
		String whereBlock="";
		HQLInfo hql=new HQLInfo();
		// Non-admins see only categories whose authAllEditors include one of their auth org ids;
		// DISTINCT stops a category matching several orgs from appearing twice.
		if (!isAdmin()) {
			List authOrgs = UserUtil.getKMSSUser().getUserAuthInfo()
					.getAuthOrgIds();
			whereBlock= "authAllEditors.fdId in (:authOrgs)";
			hql.setJoinBlock("left join " + ModelUtil.getModelTableName(getModelName())
					+ ".authAllEditors authAllEditors");
			hql.setDistinctType(HQLInfo.DISTINCT_YES);
			hql.setParameter("authOrgs",authOrgs);
		}else{
			// Admins get no where block, so no editor filter is applied.
			whereBlock=null;
		}
		hql.setWhereBlock(whereBlock);
		docs=getBaseService().findList(hql);
		// Subcategories are found by hierarchy-id prefix. With two matches, the block becomes
		// "fdHierarchyId like :fdHierarchy0 or fdHierarchyId like :fdHierarchy1", each bound to
		// that category's fdHierarchyId plus "%". The prefix also matches the category itself.
		if (isIncludeSub&&docs.size()>0){
			String subWhereBlock="";
			HQLInfo hqlInfo=new HQLInfo();
			for (int i=0;i<docs.size();i++){
				SysCategoryBaseModel categoryBaseModel=(SysCategoryBaseModel)docs.get(i);
				// Puts " or " before every term except the first.
				subWhereBlock+=subWhereBlock.equals("")?"":" or ";
				subWhereBlock+="fdHierarchyId like :fdHierarchy"+i;
				hqlInfo.setParameter("fdHierarchy"+i, categoryBaseModel.getFdHierarchyId()+"%");
			}
			hqlInfo.setWhereBlock(subWhereBlock);
			List subdocs=getBaseService().findList(hqlInfo);
			// The sub-results are merged into docs, which is then returned.
			ArrayUtil.concatTwoList(subdocs, docs);
			return docs;
		}else{
			return docs;
		}
	}

}
