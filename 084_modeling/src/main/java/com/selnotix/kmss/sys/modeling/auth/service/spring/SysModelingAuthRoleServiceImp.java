/*
 * Spring service that manages modeling permission roles on top of BaseServiceImp. It converts
 * roles between form and model, merging inherited roles and app-bound assignments, and creates
 * four default roles for each new modeling app. saveRoleAuth replaces a role's generated child
 * role and its organization assignments. In one case it also starts a background thread, guarded
 * by a Redis key, which pages through the app's documents and rewrites their reader and editor
 * link tables with plain JDBC batches. Role and organization writes go through convertFormToModel
 * and delete, which clear the role cache only after the transaction commits, using the injected
 * event multicaster. The remaining methods look up roles by alias or operation, repair stored auth
 * configs, publish operation permissions to the cluster, and add modeling role aliases to a user's
 * auth info.
 */
package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventAsyncCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.cache.redis.RedisCommands;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.modeling.auth.constant.ISysModelingAuthConstant;
import com.selnotix.kmss.sys.modeling.auth.dao.ISysModelingAuthRoleDao;
import com.selnotix.kmss.sys.modeling.auth.forms.SysModelingAuthRoleForm;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthUra;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingSimpleHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingConfigClusterService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.util.SysOrgUtil;
import com.selnotix.kmss.sys.recycle.util.SysRecycleUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;
import com.sunbor.web.tag.Page;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.StringUtils;

/**
 * 建模角色 服务实现
 */
public class SysModelingAuthRoleServiceImp extends BaseServiceImp
		implements ISysModelingAuthRoleService, IXMLDataBean,
		ISysModelingAuthConstant, IEventMulticasterAware {

	private static Logger logger = LoggerFactory.getLogger(SysModelingAuthRoleServiceImp.class);

	/**
	 * Set through setEventMulticaster. clearCache dereferences it, so convertFormToModel and
	 * delete need it set before they run.
	 */
	private IEventMulticaster multicaster;

	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}

	private void swapModel(IBaseModel modelObj) {
		SysModelingAuthRole mar = (SysModelingAuthRole) modelObj;
		if (!"1".equals(mar.getFdType())) {
			return;
		}
		String oprName = mar.getFdOprName();
		String fdNamePinYin = SysOrgUtil.getFullPinyin(oprName);
		mar.setFdName(
				mar.getFdModelingAppModel().getFdName() + "_" + oprName);
		mar.setFdDescription(
				mar.getFdModelingAppModel().getFdName() + "_" + oprName);
		String alias = "ROLE_SYS_MODELING_" + fdNamePinYin;
		mar.setFdAlias(alias + "_" + mar.getFdModelingAppModel().getFdId());
		mar.setFdAppAlias(alias);

		mar.setFdOprCode(fdNamePinYin);

		mar.setFdCreator(UserUtil.getUser());
		mar.setDocCreateTime(new Date());
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Alteror and alter time are stamped only when a current user is known. A call with no
		// current user keeps whatever values the model already holds.
		if (UserUtil.getUser() != null) {
			SysModelingAuthRole sysAuthRole = (SysModelingAuthRole) modelObj;
			sysAuthRole.setDocAlteror(UserUtil.getUser());
			sysAuthRole.setDocAlterTime(new Date());
		}
		super.update(modelObj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysModelingAuthRoleForm sysAuthRoleForm = (SysModelingAuthRoleForm) super.convertModelToForm(
				form, model, requestContext);
		SysModelingAuthRole roleModel = (SysModelingAuthRole) model;

		// Sorts the model's own inherited-role list in place, then splits it. Roles bound to an
		// app model become assignment ids; all other roles become plain inherited ids and names.
		// Each id is prefixed with ';' and substring(1) later drops the first one. Example: [r1
		// with app, r2 without, r3 without] gives fdAuthAssignIds "r1" and fdInhRoleIds "r2;r3".
		List<SysModelingAuthRole> inhRoles = roleModel.getFdInhRoles();
		Collections.sort(inhRoles, SysModelingAuthRoleComparator.INSTANCE);
		StringBuffer authIds = new StringBuffer();
		StringBuffer roleIds = new StringBuffer();
		StringBuffer roleNames = new StringBuffer();
		for (int i = 0; i < inhRoles.size(); i++) {
			SysModelingAuthRole role = inhRoles.get(i);
			if (role.getFdModelingAppModel() != null) {
				authIds.append(";" + role.getFdId());
			} else {
				roleIds.append(";" + role.getFdId());
				roleNames.append(";" + role.getFdName());
			}
		}

		// A form field is set only when at least one role of that kind exists; otherwise it keeps
		// the value produced by super.convertModelToForm.
		if (authIds.length() > 0) {
			sysAuthRoleForm.setFdAuthAssignIds(authIds.substring(1));
		}
		if (roleIds.length() > 0) {
			sysAuthRoleForm.setFdInhRoleIds(roleIds.substring(1));
			sysAuthRoleForm.setFdInhRoleNames(roleNames.substring(1));
		}
		// Only the edit view loads the full map of every aliased role, which queries the whole
		// role table.
		if ("edit".equals(sysAuthRoleForm.getMethod_GET())) {
			sysAuthRoleForm.setFdAuthAssignAllMap(getAppRoleMap(
					roleModel.getFdType()));
		}
		// 生成一个merge之后的
		sysAuthRoleForm.setFdAuthAssignMap(SysModelingAuthUtils.mergeAppRolesToMap(inhRoles));

		return sysAuthRoleForm;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Map<String, Map<String, String>>> getAppRoleMap(
			String type) throws Exception {
		// Loads every role that has an alias and merges them through
		// SysModelingAuthUtils.mergeAppRolesToMap. The entries are then re-sorted by key into an
		// insertion-ordered map, so callers iterate them in that order.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysModelingAuthRole.fdAlias is not null");
		List<SysModelingAuthRole> sysAuthRoles = findList(hqlInfo);
		Map<String, Map<String, Map<String, String>>> map = SysModelingAuthUtils.mergeAppRolesToMap(sysAuthRoles);

		// 将Map.Entry放到List列表中
		ArrayList<Map.Entry<String, Map<String, Map<String, String>>>> sortmap = new ArrayList<Map.Entry<String, Map<String, Map<String, String>>>>(
				map.entrySet());

		// 重写Comparator方法
		Collections.sort(sortmap,
				new Comparator<Map.Entry<String, Map<String, Map<String, String>>>>() {
					@Override
					public int compare(
							Map.Entry<String, Map<String, Map<String, String>>> o1,
							Map.Entry<String, Map<String, Map<String, String>>> o2) {
						String key1 = o1.getKey();
						String key2 = o2.getKey();
						// Keys are compared from their first underscore onward, underscore
						// included, using pinyin order. For example, "A_abc" is compared as
						// "_abc". A key without an underscore is compared whole. Entries whose
						// suffixes compare equal keep their relative order, because
						// Collections.sort is stable.
						if (key1.indexOf("_") >= 0) {
							key1 = key1.substring(key1.indexOf("_"));
						}
						if (key2.indexOf("_") >= 0) {
							key2 = key2.substring(key2.indexOf("_"));
						}
						return ChinesePinyinComparator.compare(key1, key2);
					}
				});

		// A LinkedHashMap is needed because it keeps the sorted order; copying the entries into a
		// HashMap would lose it.
		LinkedHashMap<String, Map<String, Map<String, String>>> linkmap = new LinkedHashMap<String, Map<String, Map<String, String>>>();
		// 顺序输出
		for (int i = 0; i < sortmap.size(); i++) {
			linkmap.put(sortmap.get(i).getKey(), sortmap.get(i).getValue());
		}

		return linkmap;
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysModelingAuthRoleForm roleForm = (SysModelingAuthRoleForm) form;

		// Step01：更新当前“URA”分页的列表变更
		roleForm.updateCurrentUraForms();

		// Loads the stored role; temp is null when the form describes a role not yet saved. The
		// snapshot below is taken before the form values are copied onto the model.
		SysModelingAuthRole temp = (SysModelingAuthRole) findByPrimaryKey(
				roleForm.getFdId(), SysModelingAuthRole.class, true);
		SysModelingAuthRole roleOld = null;
		List<SysModelingAuthRole> fdInhRolesOld = null;

		List<SysModelingAuthRole> fdInhRolesNew = null;

		Map<String, List<?>> extractAssignDetailOld = null;
		if (temp != null) {
			roleOld = cloneBean(temp);
			fdInhRolesOld = roleOld.getFdInhRoles();
			extractAssignDetailOld = extractAssignDetail(roleOld.getAuthUra());
		}

		SysModelingAuthRole roleModel = (SysModelingAuthRole) super.convertFormToModel(
				form, model, requestContext);

		Map<String, List<?>> extractAssignDetail = extractAssignDetail(roleModel.getAuthUra());

		// Combines the plain inherited-role ids and the app assignment ids into one ';'-separated
		// list. For example, "r2;r3" and "r1" become "r2;r3;r1". All of them are resolved into
		// fdInhRoles. When the combined value is empty, the inheritance is set to null.
		String ids = StringUtil.linkString(roleForm.getFdInhRoleIds(), ";",
				roleForm.getFdAuthAssignIds());
		if (StringUtil.isNull(ids)) {
			roleModel.setFdInhRoles(null);
		} else {
			fdInhRolesNew = findByPrimaryKeys(ids.split(";"));
			roleModel.setFdInhRoles(fdInhRolesNew);
		}

		// Only registers a commit-time callback, so the role cache is cleared after the
		// transaction commits and not while the new values are still uncommitted.
		clearCache();
		return roleModel;
	}

	/**
	 * Groups URA entries into a "roles" list and an "orgs" list. A key is present only if at least
	 * one entry supplies it, and one entry can contribute to both lists. Null input returns null,
	 * and an empty list returns an empty map.
	 */
	private Map<String, List<?>> extractAssignDetail(
			List<SysModelingAuthUra> sysAuthUraList) {
		if (sysAuthUraList == null) {
			return null;
		}

		Map<String, List<?>> rtn = new HashMap<String, List<?>>();

		List<SysModelingAuthRole> assignedRole = null;
		List<SysOrgElement> assignedOrg = null;

		for (SysModelingAuthUra ura : sysAuthUraList) {
			if (ura.getAuthRole() != null) {
				if (assignedRole == null) {
					assignedRole = new ArrayList<SysModelingAuthRole>();
					rtn.put("roles", assignedRole);
				}

				assignedRole.add(ura.getAuthRole());
			}

			if (ura.getOrgElement() != null) {
				if (assignedOrg == null) {
					assignedOrg = new ArrayList<SysOrgElement>();
					rtn.put("orgs", assignedOrg);
				}

				assignedOrg.add(ura.getOrgElement());
			}
		}

		return rtn;

	}

	/**
	 * 深复制基本数据，但关联模型的对象依然是同一个，关联模型依然是最新的数据。
	 * 
	 * @param old
	 * @return
	 */
	public SysModelingAuthRole cloneBean(SysModelingAuthRole old) {
		// Requires authUra, fdInhRoles, hbmInhRoles and hbmRolesInh to be non-null, because the
		// ArrayList copy constructor throws on null. The copied lists are new, so adding to or
		// removing from them leaves the original's collections alone.
		SysModelingAuthRole newObj = new SysModelingAuthRole();

		newObj.setAuthUra(new ArrayList<SysModelingAuthUra>(old.getAuthUra()));
		newObj.setDocAlteror(old.getDocAlteror());
		newObj.setDocAlterTime(old.getDocAlterTime());
		newObj.setDocCreateTime(old.getDocCreateTime());
		newObj.setFdAlias(old.getFdAlias());
		newObj.setFdCreator(old.getFdCreator());
		newObj.setFdDescription(old.getFdDescription());
		newObj.setFdId(old.getFdId());
		newObj.setFdInhRoles(
				new ArrayList<SysModelingAuthRole>(old.getFdInhRoles()));
		newObj.setFdModulePath(old.getFdModulePath());
		newObj.setFdName(old.getFdName());
		newObj.setFdType(old.getFdType());
		newObj.setFdModelingAppModel(old.getFdModelingAppModel());
		newObj.setFdUrl(old.getFdUrl());
		newObj.setFdAppAlias(old.getFdAppAlias());
		newObj.setFdOprCode(old.getFdOprCode());
		newObj.setFdOprName(old.getFdOprName());
		newObj.setFdOprJs(old.getFdOprJs());
		newObj.setHbmInhRoles(
				new ArrayList<SysModelingAuthRole>(old.getHbmInhRoles()));
		newObj.setHbmRolesInh(
				new ArrayList<SysModelingAuthRole>(old.getHbmRolesInh()));
		newObj.setSysDictModel(old.getSysDictModel());

		return newObj;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// The cache clear is registered first and only fires on commit. The delete is then logged
		// and routed to soft delete if the recycle bin is enabled for the model class; otherwise
		// the DAO removes the row.
		clearCache();
		UserOperHelper.logDelete(modelObj);
		String modelClassName = ModelUtil.getModelClassName(modelObj);
		if (SysRecycleUtil.isEnableSoftDelete(modelClassName)) {
			deleteSoft(modelObj);
		} else {
			getBaseDao().delete(modelObj);
		}
	}

	@Override
	public SysModelingAuthRole getRoleByAlias(String alias) throws Exception {
		// Returns the first match from findList, or null when no role carries the alias.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysModelingAuthRole.fdAlias=:fdAlias");
		hqlInfo.setParameter("fdAlias", alias);
		List<?> roles = findList(hqlInfo);
		if (roles.isEmpty()) {
			return null;
		}
		return (SysModelingAuthRole) roles.get(0);
	}

	@Override
	public List getRoleAliasesByOrgIds(List orgIds) throws Exception {
		// Casts the base DAO, so the bean must be wired with an ISysModelingAuthRoleDao; any other
		// DAO throws ClassCastException here.
		List rtnList = ((ISysModelingAuthRoleDao) getBaseDao()).getRoleAliasesByOrgIds(
				orgIds);

		return rtnList;
	}

	/**
	 * 获取组织roleIds
	 * 
	 * @param orgIds
	 *            id列表
	 * @return
	 * @throws Exception
	 */
	public List getRoleIdsByOrgIds(List orgIds) throws Exception {
		return ((ISysModelingAuthRoleDao) getBaseDao()).getRoleIdsByOrgIds(orgIds);
	}

	/**
	 * 重名判断
	 * 
	 * @param requestInfo
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, String>> getDataList(
			RequestContext requestInfo) throws Exception {
		// Name-uniqueness check. The result list is empty when no name is given or no clash
		// exists. It holds one map {"isDuplicate": "true"} when another role already has the
		// trimmed name. Example: " Sales " is checked as "Sales".
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		String fdId = requestInfo.getParameter("fdId");
		String fdName = requestInfo.getParameter("fdName");
		if (StringUtil.isNotNull(fdName)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("count(sysModelingAuthRole.fdId)");
			StringBuffer where = new StringBuffer(
					"sysModelingAuthRole.fdName = :fdName");
			hqlInfo.setParameter("fdName", fdName.trim());
			// When fdId is given, that role is excluded, so saving an existing role under its own
			// name is not reported as a duplicate.
			if (StringUtil.isNotNull(fdId)) {
				where.append(" and sysModelingAuthRole.fdId != :fdId");
				hqlInfo.setParameter("fdId", fdId);
			}
			hqlInfo.setWhereBlock(where.toString());
			List<?> result = findValue(hqlInfo);
			if (!result.isEmpty()) {
				// The count select yields a Long, which is unboxed for the test.
				long n = (Long) result.get(0);
				if (n > 0) {
					Map<String, String> node = new HashMap<String, String>();
					node.put("isDuplicate", "true");
					rtnList.add(node);
				}
			}
		}
		return rtnList;
	}

	private void clearCache() {
		// The callback runs when the transaction-commit event fires. It clears the whole KmssCache
		// region for SysModelingAuthRole, not a single entry.
		multicaster.attatchEvent(new EventOfTransactionCommit(""),
				new IEventAsyncCallBack() {
					@Override
					public void execute(ApplicationEvent event)
							throws Throwable {
						new KmssCache(SysModelingAuthRole.class).clear();
					}
				});
	}

	private String[] getRoleArr(String roleStr) {
		String[] roleArr = null;
		if (StringUtils.hasText(roleStr)) {
			roleArr = roleStr.trim().split("\\s*[,;]\\s*");
		}
		return roleArr;
	}

	/**
	 * 新增建模应用时，自动创建相应的角色，为了用户可以更详细的设置权限，此处分别新建、编辑、删除、查看角色
	 * 
	 * @param app
	 * @throws Exception
	 */
	@Override
	public void initAppRole(ModelingAppModel app) throws Exception {
		// Creates four roles of type "0" for the app, one per operation. The alias is the
		// operation prefix plus the app id, and the app alias is the bare prefix. Example: app id
		// "a1" gives alias "ROLE_SYS_MODELING_CREATE_a1" and app alias "ROLE_SYS_MODELING_CREATE".
		// fdOprCode lists the operation codes separated by '|'.
		SysModelingAuthRole role = new SysModelingAuthRole();
		role.setFdType("0");
		role.setFdName(app.getFdName() + "_" + "新建");
		role.setFdDescription(app.getFdName() + "_" + "新建");
		role.setFdAlias(
				"ROLE_SYS_MODELING_CREATE_" + app.getFdId());
		role.setFdAppAlias("ROLE_SYS_MODELING_CREATE");
		role.setFdOprName("新建");
		role.setFdOprCode("add|save");
		role.setFdModelingAppModel(app);
		role.setFdCreator(UserUtil.getUser());
		role.setDocCreateTime(new Date());
		add(role);

		role = new SysModelingAuthRole();
		role.setFdType("0");
		role.setFdName(app.getFdName() + "_" + "编辑");
		role.setFdDescription(app.getFdName() + "_" + "编辑");
		role.setFdAlias(
				"ROLE_SYS_MODELING_EDITOR_" + app.getFdId());
		role.setFdAppAlias("ROLE_SYS_MODELING_EDITOR");
		role.setFdOprName("编辑");
		role.setFdOprCode("edit|update");
		role.setFdModelingAppModel(app);
		role.setFdCreator(UserUtil.getUser());
		role.setDocCreateTime(new Date());
		add(role);

		role = new SysModelingAuthRole();
		role.setFdType("0");
		role.setFdName(app.getFdName() + "_" + "删除");
		role.setFdDescription(app.getFdName() + "_" + "删除");
		role.setFdAlias(
				"ROLE_SYS_MODELING_DELETE_" + app.getFdId());
		role.setFdAppAlias("ROLE_SYS_MODELING_DELETE");
		role.setFdOprName("删除");
		role.setFdOprCode("delete");
		role.setFdModelingAppModel(app);
		role.setFdCreator(UserUtil.getUser());
		role.setDocCreateTime(new Date());
		add(role);

		role = new SysModelingAuthRole();
		role.setFdType("0");
		role.setFdName(app.getFdName() + "_" + "查看");
		role.setFdDescription(app.getFdName() + "_" + "查看");
		role.setFdAlias(
				"ROLE_SYS_MODELING_READER_" + app.getFdId());
		role.setFdAppAlias("ROLE_SYS_MODELING_READER");
		role.setFdOprName("查看");
		role.setFdOprCode("view");
		role.setFdModelingAppModel(app);
		role.setFdCreator(UserUtil.getUser());
		role.setDocCreateTime(new Date());
		add(role);
	}

	@Override
	public JSONObject saveRoleAuth(String fdRoleIds, String fdOrgElementIds,
			String json, Boolean isReset) throws Exception {
		// Each ';'-separated id must name an existing role, since the result of findByPrimaryKey
		// is used without a null check. isReset is unboxed below, so it must not be null.
		String[] roleIds = fdRoleIds.split(";");
		JSONObject returnJson = new JSONObject();
		for (String fdRoleId : roleIds) {
			SysModelingAuthRole role = (SysModelingAuthRole) findByPrimaryKey(fdRoleId);
			// 删除之前生成的子角色，但需保留角色本身
			if (!role.getFdRolesInh().isEmpty()) {
				Iterator iter = role.getFdRolesInh().iterator();
				while (iter.hasNext()) {
					IBaseModel model = (IBaseModel) iter.next();
					delete(model);
					role.getFdRolesInh().remove(model);
				}
			}

			// 构造子角色
			SysModelingAuthRole one = new SysModelingAuthRole();
			// Builds one new child role of type "2" per parent. Its name is the parent's name plus
			// "_ROLE"; for example "Orders_View" becomes "Orders_View_ROLE". The raw json is kept
			// in fdExtendJson.
			one.setFdName(role.getFdName() + "_ROLE");
			one.setFdType("2");
			one.setFdCreator(UserUtil.getUser());
			one.setDocCreateTime(new Date());
			one.setFdExtendJson(json);
			// Reset mode: the child gets exactly the organizations in fdOrgElementIds, and none
			// when that string is empty.
			if (isReset) {
				if (StringUtil.isNotNull(fdOrgElementIds)) {
					List els = getSysOrgElementService().findByPrimaryKeys(
							fdOrgElementIds.split(";"));
					List<SysModelingAuthUra> aus = new ArrayList();
					for (int elIndex = 0; elIndex < els.size(); elIndex++) {
						SysOrgElement el = (SysOrgElement) els.get(
								elIndex);
						SysModelingAuthUra au = new SysModelingAuthUra();
						au.setAuthRole(one);
						au.setOrgElement(el);
						aus.add(au);
					}
					one.setAuthUra(aus);
				}
			} else {
				// Merge mode: the child gets the organizations already on the parent's hbmRolesInh
				// children, plus any new ids from fdOrgElementIds.
				List<String> filterOrgElementIds = new ArrayList<String>();
				filterOrgElementIds = getFilterOrgElementIds(fdOrgElementIds,
						role);
				if (!filterOrgElementIds.isEmpty()) {
					List<SysModelingAuthUra> aus = new ArrayList();
					for (int elIndex = 0; elIndex < filterOrgElementIds
							.size(); elIndex++) {
						SysOrgElement el = (SysOrgElement) getSysOrgElementService()
								.findByPrimaryKey(filterOrgElementIds
										.get(elIndex));
						SysModelingAuthUra au = new SysModelingAuthUra();
						au.setAuthRole(one);
						au.setOrgElement(el);
						aus.add(au);
					}
					one.setAuthUra(aus);
				}
			}
			// The child is saved before it is linked, and hbmRolesInh is then replaced by a list
			// holding only this child.
			add(one);
			List<SysModelingAuthRole> tmp = new ArrayList<SysModelingAuthRole>();
			tmp.add(one);
			role.setHbmRolesInh(tmp);
			OperLogUtil.log(role, "update");
			update(role);
			// 应用操作权限有变更，重新计算文档的操作权限信息
			if (isReset && 1 == roleIds.length) {
				// One lock key per model main. Example: main id "m1" gives
				// "sysModelingAuth:updateRunning:m1". setnx succeeds only when no other run for
				// that main holds the key in the same Redis.
				String redisKey = "sysModelingAuth:updateRunning:" + role
						.getFdModelingOperation().getModelMain().getFdId();
				String redisValue = "running";
				try {
					if (RedisCommands.getInstance().setnx(redisKey,
							redisValue.getBytes())) {
						// The recalculation runs on its own thread after this method returns,
						// inside a new transaction of its own. The finally block deletes the lock
						// key whether the work succeeds or fails.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									TransactionUtils.doInNewTransaction(
											new TransactionUtils.TransactionAction() {
												@Override
												public void doAction() {
													updateDocAuthByConfig(
															role
																	.getFdModelingOperation()
																	.getModelMain(),
															json,
															role.getFdAlias());
												}
											});
								} catch (Exception e) {
									// Failures inside the thread are logged at info level without
									// the exception and are not reported to the caller.
									logger.info("操作权限事务回滚");
								} finally {
									RedisCommands.getInstance().del(redisKey);
								}
							}
						}).start();
					} else {
						// Another recalculation for this main is running. The role and its child
						// have already been saved above, and only the recalculation is skipped;
						// the caller gets errcode 2 and the wait message.
						returnJson.put("errcode", 2);
						returnJson.put("errmsg",
								ResourceUtil.getString(
										"sys-modeling-auth:sysModelingAuth.saveRoleAuth.errMsg.wait"));
						return returnJson;
					}
				} catch (Exception e) {
					// A failure while taking the lock or starting the thread removes the key, so
					// later calls are not blocked, and is rethrown unchecked.
					logger.error("saveRoleAuth 写入锁异常:", e);
					RedisCommands.getInstance().del(redisKey);
					throw new RuntimeException(e);
				}
			}
		}

		returnJson.put("errcode", 0);
		returnJson.put("errmsg", ResourceUtil.getString(
				"sys-modeling-auth:sysModelingAuth.saveRoleAuth.errMsg.success"));
		return returnJson;
	}

	private List<String> getFilterOrgElementIds(String fdOrgElementIds,
			SysModelingAuthRole role) {
		// Collects the org id of every URA on each hbmRolesInh child, so each URA must have an org
		// element. New ids from fdOrgElementIds are then appended if not yet present. Example:
		// existing [o1, o2] and input "o2;o3" give [o1, o2, o3]. Duplicates already in the
		// existing list are kept.
		List<String> authUraList = new ArrayList<String>();
		List<SysModelingAuthRole> authRoles = role.getHbmRolesInh();
		for (int i = 0; i < authRoles.size(); i++) {
			SysModelingAuthRole authRole = authRoles.get(i);
			List<SysModelingAuthUra> authUras = authRole.getAuthUra();
			if (!authUras.isEmpty()) {
				for (int j = 0; j < authUras.size(); j++) {
					authUraList.add(authUras.get(j).getOrgElement().getFdId());
				}
			}
		}
		if (StringUtil.isNotNull(fdOrgElementIds)) {
			String[] OrgElementIds = fdOrgElementIds.split(";");
			for (int k = 0; k < OrgElementIds.length; k++) {
				if (!authUraList.contains(OrgElementIds[k])) {
					authUraList.add(OrgElementIds[k]);
				}
			}
			return authUraList;
		} else {
			return authUraList;
		}
	}

	@Override
	public SysModelingAuthRole getRoleByOperId(String operId)
			throws Exception {
		// Returns the first role linked to the operation, or null when there is none;
		// getRolesByOperId below returns all of them.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"sysModelingAuthRole.fdModelingOperation.fdId=:operId");
		hqlInfo.setParameter("operId", operId);
		List<?> roles = findList(hqlInfo);
		if (roles.isEmpty()) {
			return null;
		}
		return (SysModelingAuthRole) roles.get(0);
	}

	@Override
	public List<SysModelingAuthRole> getRolesByOperId(String operId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"sysModelingAuthRole.fdModelingOperation.fdId=:operId");
		hqlInfo.setParameter("operId", operId);
		return findList(hqlInfo);
	}

	@Override
	public String getUrlOperId(String operId) throws Exception {
		// Reads "authUrl" from the role's fdAuthConfig JSON and fills in its placeholders.
		// Example: "/x?fdAppModelId=REP_APP_MODEL_ID" with app id "a1" becomes
		// "/x?fdAppModelId=a1". The result is null when no role exists or the config is empty.
		SysModelingAuthRole role = getRoleByOperId(operId);
		if (role == null) {
			return null;
		}
		String cfgStr = role.getFdAuthConfig();
		String url = null;
		if (StringUtil.isNotNull(cfgStr)) {
			JSONObject cfg = JSONObject.fromObject(cfgStr);
			url = cfg.getString("authUrl");
			// replaceAll treats its arguments as a regular expression and replacement pattern; the
			// placeholder names contain no special characters.
			if (url.indexOf("REP_APP_MODEL_ID") != -1) {
				url = url.replaceAll("REP_APP_MODEL_ID",
						role.getFdModelingAppModel().getFdId());
			}
			if (url.indexOf("REP_OPR_ID") != -1) {
				url = url.replaceAll("REP_OPR_ID",
						role.getFdModelingOperation().getFdId());
			}
		}
		return url;
	}

	@Override
	public void updateRepaireAuthConfig() {
		// First of two independent repair passes. Each has its own try block, so a failure in this
		// one is logged and the second pass still runs.
		try {
			// 补齐fdAppModelId
			HQLInfo hqlInfo = new HQLInfo();
			// Selects import roles whose config does not match the like pattern. In SQL, a null
			// fdAuthConfig never satisfies "not like", so such rows are not returned.
			hqlInfo.setWhereBlock(
					"sysModelingAuthRole.fdAuthConfig not like :fdAuthConfig "
							+ "and " + "sysModelingAuthRole.fdAlias "
							+ "like :fdAlias");
			hqlInfo.setParameter("fdAuthConfig", "%fdAppModelId=1%");
			hqlInfo.setParameter("fdAlias", "%ROLE_SYS_MODELING_IMPORT_%");
			List<SysModelingAuthRole> list = findList(hqlInfo);
			if (logger
					.isDebugEnabled()) {
				logger.debug("缺少fdAppModelId的fdAuthConfig问题数据数量:"
						+ list.size());
			}
			if (list.size() > 0) {
				for (SysModelingAuthRole role : list) {
					String fdAuthConfig = role.getFdAuthConfig();
					if (StringUtil.isNull(fdAuthConfig)) {
						continue;
					}
					JSONObject cfg = JSONObject.fromObject(fdAuthConfig);
					String roleStr = cfg.getString("role");
					// The app model id is the text after the last '_' of the config's "role"
					// value. Example: "ROLE_SYS_MODELING_IMPORT_a1" gives "a1", and the query
					// becomes "fdAppModelId=a1&method=importDoc".
					String fdAppModelId = roleStr
							.substring(roleStr.lastIndexOf("_") + 1);
					String queryStr = "fdAppModelId=REP_APP_MODEL_ID&method=importDoc"
							.replaceAll("REP_APP_MODEL_ID", fdAppModelId);
					cfg.put("query", queryStr);
					role.setFdAuthConfig(cfg.toString());
					update(role);
					if (logger
							.isDebugEnabled()) {
						logger.debug("成功修复缺少fdAppModelId的fdAuthConfig:"
								+ role.getFdName() + "(" + role.getFdId() + ")");
					}
				}
			}
		} catch (Exception e) {
			logger.error("修复缺少fdAppModelId的fdAuthConfig时发生异常", e);
		}
		try {
			// 复制表单导致的问题
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"(sysModelingAuthRole.fdAuthConfig like :fdAuthConfigNoFlow and sysModelingAuthRole.fdModelingAppModel.fdEnableFlow = true)or (sysModelingAuthRole.fdAuthConfig like :fdAuthConfigFlow and sysModelingAuthRole.fdModelingAppModel.fdEnableFlow = false)");
			hqlInfo.setParameter("fdAuthConfigNoFlow", "%modelingAppSimpleMain%");
			hqlInfo.setParameter("fdAuthConfigFlow", "%modelingAppModelMain%");
			List<SysModelingAuthRole> list = findList(hqlInfo);
			if (logger
					.isDebugEnabled()) {
				logger.debug("复制表单导致的问题旧数据数量:"
						+ list.size());
			}
			if (list.size() > 0) {
				for (SysModelingAuthRole role : list) {
					String fdAuthConfig = role.getFdAuthConfig();
					if (StringUtil.isNull(fdAuthConfig)) {
						continue;
					}
					// Both the lower-case and capitalized class names are rewritten to match the
					// app's fdEnableFlow setting. update still runs when neither branch changed
					// anything.
					if (role.getFdModelingAppModel()
							.getFdEnableFlow() && fdAuthConfig.contains("modelingAppSimpleMain")) {
						fdAuthConfig = fdAuthConfig.replaceAll("modelingAppSimpleMain",
								"modelingAppModelMain");
						fdAuthConfig = fdAuthConfig.replaceAll("ModelingAppSimpleMain",
								"ModelingAppModelMain");
						role.setFdAuthConfig(fdAuthConfig);
					} else if (!role.getFdModelingAppModel()
							.getFdEnableFlow() && (fdAuthConfig.contains("modelingAppModelMain")
									|| fdAuthConfig.contains("ModelingAppModelMain"))) {
						fdAuthConfig = fdAuthConfig.replaceAll("modelingAppModelMain",
								"modelingAppSimpleMain");
						fdAuthConfig = fdAuthConfig.replaceAll("ModelingAppModelMain",
								"ModelingAppSimpleMain");
						role.setFdAuthConfig(fdAuthConfig);
					}
					update(role);
					if (logger
							.isDebugEnabled()) {
						logger.debug(
								"成功修复复制表单导致的问题旧数据:"
										+ role.getFdName() + "(" + role.getFdId() + ")");
					}
				}
			}
		} catch (Exception e) {
			logger.error("修复复制表单导致的发生异常", e);
		}
	}

	/**
	 * 发布应用操作权限
	 */
	@Override
	public void publish() {
		try {
			// Configs are reloaded and role operations applied on this node first; other cluster
			// nodes are then told through the "oprAuth" message. Failures are logged and not
			// rethrown.
			SysConfigs.reload();
			// 处理角色操作
			new SysModelingExtendOprAuthHandler().handleRoleOpr();
			// 通知集群其他节点
			ISysModelingConfigClusterService sysModelingConfigClusterService = (ISysModelingConfigClusterService) SpringBeanUtil
					.getBean("sysModelingConfigClusterService");
			sysModelingConfigClusterService.publishMessage("oprAuth");
		} catch (Exception e) {
			logger.error("发布操作权限失败 ，出错信息:" + e.getMessage(), e);
		}
	}

	@Override
	public void deleteByAppModelId(String fdAppId) throws Exception {

		try {
			// A bulk HQL delete goes straight to the database. It skips this class's delete path,
			// so there is no cache clear, operation log or soft delete, and Hibernate does not
			// cascade bulk deletes. Errors are logged and swallowed.
			String sysModelingAuthRoleHql = "delete from com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole  where fd_app_id =:fdAppId";
			Query sysModelingAuthRoleQuery = getBaseDao()
					.getHibernateSession().createQuery(sysModelingAuthRoleHql);
			sysModelingAuthRoleQuery.setParameter("fdAppId", fdAppId);
			sysModelingAuthRoleQuery.executeUpdate();

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * 累计建模角色
	 * 
	 * @param userAuthInfo
	 * @return
	 */
	@Override
	public List<String> accumulateRoleAliases(UserAuthInfo userAuthInfo) {
		try {
			// Returns the aliases newly added to userAuthInfo. It returns null for null input or
			// any exception.
			if (userAuthInfo == null) {
				return null;
			}
			// A non-empty alias list that already holds a modeling role counts as already
			// computed. Passing that same list back adds nothing and yields an empty list.
			// Otherwise aliases are loaded from the user's org ids.
			if (!ArrayUtil.isEmpty(userAuthInfo.getAuthRoleAliases())
					&& isContainsModelingRole(userAuthInfo.getAuthRoleAliases())) {
				return userAddRoleAliases(userAuthInfo,
						userAuthInfo.getAuthRoleAliases());
			} else {
				return userAddRoleAliases(userAuthInfo,
						loadRoleAliases(userAuthInfo));
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * 对用户拥有的组织进行角色计算,判断是否已经计算过角色
	 * 
	 * @param authRoleAliases
	 * @return
	 */
	private boolean isContainsModelingRole(List<String> authRoleAliases) {
		for (String authRoleAlias : authRoleAliases) {
			if (authRoleAlias.startsWith("ROLE_SYS_MODELING_")) {
				return true;
			}
		}
		return false;
	}

	private List<String> userAddRoleAliases(UserAuthInfo userAuthInfo,
			List<String> aliases) {
		// Changes userAuthInfo's alias list in place and sets authChanged only when something is
		// added. Example: existing [A] and loaded [A, ROLE_SYS_MODELING_X_1] add and return
		// [ROLE_SYS_MODELING_X_1].
		List<String> accumulateAliases = new ArrayList<>();
		for (String aliase : aliases) {
			if (!userAuthInfo.getAuthRoleAliases().contains(aliase)) {
				userAuthInfo.getAuthRoleAliases().add(aliase);
				userAuthInfo.setAuthChanged(true);
				accumulateAliases.add(aliase);
			}
		}
		return accumulateAliases;
	}

	private List<String> loadRoleAliases(UserAuthInfo userAuthInfo)
			throws Exception {
		List<String> aliases = getRoleAliasesByOrgIds(
				userAuthInfo.getAuthOrgIds());
		if (logger.isDebugEnabled()) {
			logger.debug("aliases::" + aliases);
		}
		return aliases;
	}

	/**
	 * Looked up from the Spring context on first use and kept for later calls.
	 */
	private ISysOrgElementService sysOrgElementService;

	protected ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	private void updateDocAuthByConfig(ModelingAppModel fdModel, String json,
			String roleType) {
		try {
			// The role type is the alias without its last "_" segment. Example:
			// "ROLE_SYS_MODELING_READER_a1" gives "ROLE_SYS_MODELING_READER". An alias with no '_'
			// makes substring throw, which the outer catch logs.
			if (StringUtil.isNull(roleType)) {
				return;
			}
			roleType = roleType.substring(0, roleType.lastIndexOf("_"));
			long alltime = System.currentTimeMillis();

			String temp = "用户操作权限计算任务开始";
			if (logger.isDebugEnabled()) {
				logger.debug(temp);
			}
			JSONObject jsonObject = JSONObject.fromObject(json);
			String type = jsonObject.optString("type");
			JSONArray expressions = jsonObject.optJSONArray("expressions");
			// Only config type "1" triggers recalculation; any other type just logs the start and
			// end messages.
			if ("1".equals(type)) {
				IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
						.getBean("modelingAppModelDataService");
				int pageNo = 1;
				int rowSize = 100;
				ModelingSimpleHqlContext simpleHqlContext = new ModelingSimpleHqlContext(
						fdModel);

				HQLInfo hqlInfo = simpleHqlContext.buildHql();
				// Documents are read 100 per page with the permission check turned off, so every
				// document of the model is included.
				hqlInfo.setRowSize(rowSize);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
				List<ModelingAppModelMainBase> dataList = new ArrayList<ModelingAppModelMainBase>();
				ModelingAppModelMainBase model = null;
				List<SysOrgElement> targets = null;
				Map<String, List<String>> modelMainBusReaderMap = null;
				Map<String, List<String>> modelMainBusEditorMap = null;
				Map<String, List<String>> modelMainAllReaderMap = null;
				Map<String, List<String>> modelMainAllEditorMap = null;

				Map<String, List<String>> simpleMainBusReaderMap = null;
				Map<String, List<String>> simpleMainBusEditorMap = null;
				Map<String, List<String>> simpleMainAllReaderMap = null;
				Map<String, List<String>> simpleMainAllEditorMap = null;
				List<String> allReaderIds = null;
				List<String> allEditorIds = null;

				Page page = new Page();
				List<String> ids = null;
				// The pageNo == 1 test forces the first fetch before the page total is known.
				// Later pages run while pageNo is still within page.getTotal().
				while (pageNo == 1 || pageNo <= page.getTotal()) {
					hqlInfo.setPageNo(pageNo++);
					page = modelDataService.findPage(hqlInfo);
					page = modelDataService.findPageDistinct(page);
					dataList = page.getList();

					if (logger.isDebugEnabled()) {
						logger.debug("用户操作权限计算第" + (pageNo - 1) + "次数执行,需执行总次数："
								+ page.getTotal());
					}
					// The maps are rebuilt for every page, so each addBatch call writes only the
					// current page's documents.
					modelMainBusReaderMap = new HashMap<String, List<String>>();
					modelMainBusEditorMap = new HashMap<String, List<String>>();
					modelMainAllReaderMap = new HashMap<String, List<String>>();
					modelMainAllEditorMap = new HashMap<String, List<String>>();

					simpleMainBusReaderMap = new HashMap<String, List<String>>();
					simpleMainBusEditorMap = new HashMap<String, List<String>>();
					simpleMainAllReaderMap = new HashMap<String, List<String>>();
					simpleMainAllEditorMap = new HashMap<String, List<String>>();

					for (int i = 0; i < dataList.size(); i++) {
						model = dataList.get(i);
						ids = SysModelingAuthUtils.getBizAuthIds(model, expressions);
						// Business auth ids come from the document and the config's expressions;
						// null is replaced with an empty list.
						ids = ids == null ? new ArrayList<String>() : ids;
						if (model instanceof ModelingAppModelMainBase) {
							ModelingAppModelMainBase appModelMainBase = model;
							// Only the reader and editor role types recalculate. Each clears the
							// document's business readers or editors and calls recalculateFields.
							// It then records the business ids and the all-readers or all-editors
							// ids under the document id, in maps split by main type.
							switch (roleType) {
							case "ROLE_SYS_MODELING_READER":
								if (appModelMainBase.getAuthBusReaders() != null) {
									appModelMainBase.getAuthBusReaders().clear();
								}
								appModelMainBase.recalculateFields();
								List<SysOrgElement> authAllReaders = appModelMainBase
										.getAuthAllReaders();
								allReaderIds = expendElementsToIds(authAllReaders);
								ArrayUtil.concatTwoList(ids, allReaderIds);
								if (model instanceof ModelingAppModelMain) {
									modelMainBusReaderMap.put(model.getFdId(), ids);
									modelMainAllReaderMap.put(model.getFdId(),
											allReaderIds);
								} else if (model instanceof ModelingAppSimpleMain) {
									simpleMainBusReaderMap.put(model.getFdId(), ids);
									simpleMainAllReaderMap.put(model.getFdId(),
											allReaderIds);
								}
								break;
							case "ROLE_SYS_MODELING_EDITOR":
								if (appModelMainBase.getAuthBusEditors() != null) {
									appModelMainBase.getAuthBusEditors().clear();
								}
								appModelMainBase.recalculateFields();
								List<SysOrgElement> authAllEditors = appModelMainBase
										.getAuthAllEditors();
								allEditorIds = expendElementsToIds(authAllEditors);
								ArrayUtil.concatTwoList(ids, allEditorIds);
								if (model instanceof ModelingAppModelMain) {
									modelMainBusEditorMap.put(model.getFdId(), ids);
									modelMainAllEditorMap.put(model.getFdId(),
											allEditorIds);
								} else if (model instanceof ModelingAppSimpleMain) {
									simpleMainBusEditorMap.put(model.getFdId(), ids);
									simpleMainAllEditorMap.put(model.getFdId(),
											allEditorIds);
								}
								break;
							default:
								break;
							}
						}
					}
					addBatch(modelMainBusReaderMap, modelMainBusEditorMap,
							simpleMainBusReaderMap, simpleMainBusEditorMap,
							modelMainAllReaderMap, modelMainAllEditorMap,
							simpleMainAllReaderMap, simpleMainAllEditorMap);
					// 执行批处理后，将数据从hibernate session剥离，避免加载过多的临时更新对象导致的内存溢出
					getBaseDao().getHibernateSession().clear();
				}
			}

			temp = "用户操作权限计算任务结束，整个任务总耗时(秒)：" + (System.currentTimeMillis() - alltime) / 1000;
			if (logger.isDebugEnabled()) {
				logger.debug(temp);
			}
		} catch (Exception e) {
			logger.error("SysModelingAuthRoleServiceImp updateDocAuthByConfig error :{}",
					e);
		}
	}

	private void addBatch(Map<String, List<String>> modelMainBusReaderMap,
			Map<String, List<String>> modelMainBusEditorMap,
			Map<String, List<String>> simpleMainBusReaderMap,
			Map<String, List<String>> simpleMainBusEditorMap,
			Map<String, List<String>> modelMainAllReaderMap,
			Map<String, List<String>> modelMainAllEditorMap,
			Map<String, List<String>> simpleMainAllReaderMap,
			Map<String, List<String>> simpleMainAllEditorMap) throws Exception {
		// Works on its own JDBC connection from the "dataSource" bean with auto-commit off,
		// separate from the Hibernate session. All deletes and inserts commit together or are
		// rolled back together.
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = null;

		PreparedStatement insertModelMainBusReader = null;
		PreparedStatement insertModelMainBusEditor = null;
		PreparedStatement insertModelMainAllReader = null;
		PreparedStatement insertModelMainAllEditor = null;

		PreparedStatement insertSimpleMainBusReader = null;
		PreparedStatement insertSimpleMainBusEditor = null;
		PreparedStatement insertSimpleMainAllReader = null;
		PreparedStatement insertSimpleMainAllEditor = null;

		PreparedStatement deleteModelMainBusReader = null;
		PreparedStatement deleteModelMainBusEditor = null;
		PreparedStatement deleteModelMainAllReader = null;
		PreparedStatement deleteModelMainAllEditor = null;

		PreparedStatement deleteSimpleMainBusReader = null;
		PreparedStatement deleteSimpleMainBusEditor = null;
		PreparedStatement deleteSimpleMainAllReader = null;
		PreparedStatement deleteSimpleMainAllEditor = null;

		try {
			conn = dataSource.getConnection();
			conn.setAutoCommit(false);

			List<String> modelMainBusReaderIds = new ArrayList<>(modelMainBusReaderMap.keySet());
			List<String> modelMainBusEditorIds = new ArrayList<>(modelMainBusEditorMap.keySet());
			List<String> modelMainAllReaderIds = new ArrayList<>(modelMainAllReaderMap.keySet());
			List<String> modelMainAllEditorIds = new ArrayList<>(modelMainAllEditorMap.keySet());

			List<String> simpleMainBusReaderIds = new ArrayList<>(simpleMainBusReaderMap.keySet());
			List<String> simpleMainBusEditorIds = new ArrayList<>(simpleMainBusEditorMap.keySet());
			List<String> simpleMainAllReaderIds = new ArrayList<>(simpleMainAllReaderMap.keySet());
			List<String> simpleMainAllEditorIds = new ArrayList<>(simpleMainAllEditorMap.keySet());

			// Existing link rows for the page's document ids are deleted before the new rows are
			// inserted, so a rerun replaces rows rather than duplicating them.
			deleteModelMainBusReader = execDeleteBatch(conn, modelMainBusReaderIds,
					"modeling_model_main_breader", "fd_main_id");
			deleteModelMainBusEditor = execDeleteBatch(conn, modelMainBusEditorIds,
					"modeling_mode_main_beditor", "fd_main_id");
			deleteModelMainAllReader = execDeleteBatch(conn, modelMainAllReaderIds,
					"modeling_model_main_areader", "fd_main_id");
			deleteModelMainAllEditor = execDeleteBatch(conn, modelMainAllEditorIds,
					"modeling_mode_main_aeditor", "fd_main_id");

			deleteSimpleMainBusReader = execDeleteBatch(conn, simpleMainBusReaderIds,
					"modeling_simple_main_breader", "fd_main_id");
			deleteSimpleMainBusEditor = execDeleteBatch(conn, simpleMainBusEditorIds,
					"modeling_simple_main_beditor", "fd_main_id");
			deleteSimpleMainAllReader = execDeleteBatch(conn, simpleMainAllReaderIds,
					"modeling_simple_main_areader", "fd_main_id");
			deleteSimpleMainAllEditor = execDeleteBatch(conn, simpleMainAllEditorIds,
					"modeling_simple_main_aeditor", "fd_main_id");
			// The first column takes the document id and the second the org element id, matching
			// the two parameters set in execInsertBatch.
			String[] busReaderFields = { "fd_main_id", "auth_bus_reader_id" };
			String[] busEditorFields = { "fd_main_id", "auth_bus_editor_id" };
			String[] allReaderFields = { "fd_main_id", "auth_all_reader_id" };
			String[] allEditorFields = { "fd_main_id", "auth_all_editor_id" };

			insertModelMainBusReader = execInsertBatch(conn, modelMainBusReaderMap,
					"modeling_model_main_breader", busReaderFields);

			insertModelMainBusEditor = execInsertBatch(conn, modelMainBusEditorMap,
					"modeling_mode_main_beditor", busEditorFields);

			insertModelMainAllReader = execInsertBatch(conn, modelMainAllReaderMap,
					"modeling_model_main_areader", allReaderFields);

			insertModelMainAllEditor = execInsertBatch(conn, modelMainAllEditorMap,
					"modeling_mode_main_aeditor", allEditorFields);

			insertSimpleMainBusReader = execInsertBatch(conn, simpleMainBusReaderMap,
					"modeling_simple_main_breader", busReaderFields);

			insertSimpleMainBusEditor = execInsertBatch(conn, simpleMainBusEditorMap,
					"modeling_simple_main_beditor", busEditorFields);

			insertSimpleMainAllReader = execInsertBatch(conn, simpleMainAllReaderMap,
					"modeling_simple_main_areader", allReaderFields);

			insertSimpleMainAllEditor = execInsertBatch(conn, simpleMainAllEditorMap,
					"modeling_simple_main_aeditor", allEditorFields);
			conn.commit();
		} catch (Exception ex) {
			// Any failure rolls back the whole page and is logged, not rethrown, so paging
			// continues with the next page.
			conn.rollback();
			logger.error(ex.getMessage(), ex);
		} finally {
			// Spring's JdbcUtils ignores null, so statements that were never prepared are skipped
			// safely.
			JdbcUtils.closeStatement(deleteModelMainBusReader);
			JdbcUtils.closeStatement(deleteModelMainBusEditor);
			JdbcUtils.closeStatement(deleteModelMainAllReader);
			JdbcUtils.closeStatement(deleteModelMainAllEditor);

			JdbcUtils.closeStatement(deleteSimpleMainBusReader);
			JdbcUtils.closeStatement(deleteSimpleMainBusEditor);
			JdbcUtils.closeStatement(deleteSimpleMainAllReader);
			JdbcUtils.closeStatement(deleteSimpleMainAllEditor);

			JdbcUtils.closeStatement(insertModelMainBusReader);
			JdbcUtils.closeStatement(insertModelMainBusEditor);
			JdbcUtils.closeStatement(insertModelMainAllReader);
			JdbcUtils.closeStatement(insertModelMainAllEditor);
			JdbcUtils.closeStatement(insertSimpleMainBusReader);
			JdbcUtils.closeStatement(insertSimpleMainBusEditor);
			JdbcUtils.closeStatement(insertSimpleMainAllReader);
			JdbcUtils.closeStatement(insertSimpleMainAllEditor);

			JdbcUtils.closeConnection(conn);
		}
	}

	private PreparedStatement execDeleteBatch(Connection conn, List<String> ids,
			String tableName, String key) throws SQLException {
		// The ids go into the SQL text as an IN clause, so the statement has no parameters; a
		// single addBatch plus executeBatch runs it once. With no ids, no statement is prepared
		// and null is returned.
		String deleteSql = getDeleteSql(tableName, key, ids);
		PreparedStatement deleteStatement = null;
		if (ids != null && !ids.isEmpty()) {
			deleteStatement = conn.prepareStatement(deleteSql);
			deleteStatement.addBatch();
			deleteStatement.executeBatch();
		}
		return deleteStatement;
	}

	private PreparedStatement execInsertBatch(Connection conn,
			Map<String, List<String>> mainMap, String tableName, String[] fields)
			throws SQLException {
		String insertSql = getInsertSql(tableName, fields);
		// The statement is always prepared, even for an empty map, and executed only if at least
		// one row was added. Each (document id, org id) pair becomes one row. Example: {"d1":
		// ["o1", "o2"]} inserts (d1, o1) and (d1, o2). A document with an empty list keeps no rows
		// after the delete.
		PreparedStatement insertStatement = conn.prepareStatement(insertSql);
		boolean isInsert = false;
		for (String key : mainMap.keySet()) {
			List<String> records = mainMap.get(key);
			for (String record : records) {
				insertStatement.setString(1, key);
				insertStatement.setString(2, record);
				insertStatement.addBatch();
				isInsert = true;
			}
		}
		if (isInsert) {
			insertStatement.executeBatch();
		}
		return insertStatement;
	}

	private String getDeleteSql(String tableName, String key, List<String> ids) {
		// Returns "" when any argument is missing. The caller prepares a statement only for a
		// non-empty id list.
		if (StringUtil.isNull(tableName) || StringUtil.isNull(key)
				|| ids == null || ids.isEmpty()) {
			return "";
		}
		return "delete from " + tableName + " where " + HQLUtil
				.buildLogicIN(key, ids);
	}

	private String getInsertSql(String tableName, String... fields) {
		if (StringUtil.isNull(tableName) || fields == null
				|| fields.length == 0) {
			return "";
		}
		// Builds one placeholder per field. Example: table "t" with fields a and b gives "insert
		// into t(a,b) values(?,?)".
		String insertSql = "insert into " + tableName + "(";
		StringBuilder fieldSb = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (String field : fields) {
			if (fieldSb.length() > 0) {
				fieldSb.append(",").append(field);
				values.append(",").append("?");
			} else {
				fieldSb.append(field);
				values.append("?");
			}
		}
		insertSql += fieldSb.toString() + ") values(" + values.toString() + ")";
		return insertSql;
	}

	private List<String> expendElementsToIds(List<SysOrgElement> orgElements) {
		// Never returns null. A null or empty input gives a new empty list that callers can add
		// to.
		List<String> ids = new ArrayList<String>();
		if (orgElements == null || orgElements.isEmpty()) {
			return ids;
		}
		for (SysOrgElement orgElement : orgElements) {
			ids.add(orgElement.getFdId());
		}
		return ids;
	}
}
