/*
 * Implements the role service on top of BaseServiceImp. It maps roles between forms and models,
 * splitting inherited roles by isSysRole, and builds alias-keyed role maps sorted by pinyin for
 * the edit page. Saving through convertFormToModel works in a fixed order: it snapshots the stored
 * role, copies the form, records old and new assignments in the user-operation log, writes an
 * organization log entry listing changed fields, and schedules a role-cache clear for commit.
 * initializeData syncs aliased roles with each module's configured aliases, creating, renaming or
 * deleting them, and lets plugins filter or add aliases. It also answers duplicate-name checks as
 * an XML data bean and resolves role aliases for a person, narrowed under the three-admin mode.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.google.api.client.util.Lists;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventAsyncCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthRoleDao;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthTransferCloseDao;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthTransferOpenDao;
import com.selnotix.kmss.sys.authorization.forms.SysAuthRoleForm;
import com.selnotix.kmss.sys.authorization.interfaces.extendsion.ISysInitAuthorizationHandleService;
import com.selnotix.kmss.sys.authorization.interfaces.extendsion.SysAuthPluginEnum;
import com.selnotix.kmss.sys.authorization.interfaces.extendsion.bean.SysAuthorizationCallResult;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthRoleInfo;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthUraService;
import com.selnotix.kmss.sys.authorization.util.PluginUtil;
import com.selnotix.kmss.sys.authorization.util.SysAuthUtils;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysCfgRoleType;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.model.SysLogOrganization;
import com.selnotix.kmss.sys.log.service.ISysLogOrganizationService;
import com.selnotix.kmss.sys.log.util.oper.IUserAddOper;
import com.selnotix.kmss.sys.log.util.oper.IUserOper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.hibernate.exception.ConstraintViolationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.util.StringUtils;

/**
 * Spring service for SysAuthRole that is also an XML data bean and receives the event multicaster,
 * which clearCache depends on.
 */
public class SysAuthRoleServiceImp extends BaseServiceImp
		implements ISysAuthRoleService, IXMLDataBean, ISysAuthConstant, IEventMulticasterAware {

	private static Logger logger = LoggerFactory.getLogger(SysAuthRoleServiceImp.class);

	private ISysAuthUraService sysAuthUraService;

	private ISysAuthTransferCloseDao sysAuthTransferCloseDao;

	private ISysAuthTransferOpenDao sysAuthTransferOpenDao;

	/**
	 * Set through setEventMulticaster; clearCache dereferences it, so it must be set before any
	 * save, delete or initialization that clears the cache.
	 */
	private IEventMulticaster multicaster;

	/**
	 * No setter fills this field; getSysLogOrganizationService looks up the Spring bean named
	 * sysLogOrganizationService on first use and keeps it here.
	 */
	private ISysLogOrganizationService sysLogOrganizationService;

	public void setSysAuthUraService(ISysAuthUraService sysAuthUraService) {
		this.sysAuthUraService = sysAuthUraService;
	}

	public void setSysAuthTransferCloseDao(ISysAuthTransferCloseDao sysAuthTransferCloseDao) {
		this.sysAuthTransferCloseDao = sysAuthTransferCloseDao;
	}

	public void setSysAuthTransferOpenDao(ISysAuthTransferOpenDao sysAuthTransferOpenDao) {
		this.sysAuthTransferOpenDao = sysAuthTransferOpenDao;
	}

	@Override
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}

	/**
	 * Stamps the current user and time as alterer before the base update; when no user is in
	 * context the alterer fields keep whatever the model already holds.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// 修改人和修改时间
		if (UserUtil.getUser() != null) {
			SysAuthRole sysAuthRole = (SysAuthRole) modelObj;
			sysAuthRole.setDocAlteror(UserUtil.getUser());
			sysAuthRole.setDocAlterTime(new Date());
		}
		super.update(modelObj);
	}

	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// Collections.sort below reorders the model's own inherited-role list in place, which
		// fixes the order of the id and name strings built from it.
		SysAuthRoleForm sysAuthRoleForm = (SysAuthRoleForm) super.convertModelToForm(form, model,
				requestContext);
		SysAuthRole roleModel = (SysAuthRole) model;
		List<SysAuthRole> inhRoles = roleModel.getFdInhRoles();
		// 角色排序
		Collections.sort(inhRoles, SysAuthRoleComparator.INSTANCE);
		StringBuffer authIds = new StringBuffer();
		StringBuffer roleIds = new StringBuffer();
		StringBuffer roleNames = new StringBuffer();
		for (int i = 0; i < inhRoles.size(); i++) {
			SysAuthRole role = inhRoles.get(i);
			if (role.isSysRole()) {
				// Each id is prefixed with ';', and substring(1) later drops the leading one: ids
				// a and b give ';a;b', then 'a;b'. Roles for which isSysRole is true go to
				// fdAuthAssignIds; all others go to the custom id and name lists.
				authIds.append(new StringBuilder(";").append(role.getFdId()));
			} else {
				roleIds.append(new StringBuilder(";").append(role.getFdId()));
				roleNames.append(new StringBuilder(";").append(role.getFdName()));
			}
		}
		// Empty buffers leave the form fields as they were rather than setting empty strings.
		if (authIds.length() > 0) {
			sysAuthRoleForm.setFdAuthAssignIds(authIds.substring(1));
		}
		if (roleIds.length() > 0) {
			sysAuthRoleForm.setFdInhRoleIds(roleIds.substring(1));
			sysAuthRoleForm.setFdInhRoleNames(roleNames.substring(1));
		}

		// 编辑
		if ("edit".equals(sysAuthRoleForm.getMethod_GET())) {
			String fdAuthTemplateId = sysAuthRoleForm.getFdTemplateId();
			String fdTemplate = sysAuthRoleForm.getFdTemplate();
			// A template id on the form takes precedence: the selectable roles become exactly
			// those the template role inherits.
			if (StringUtil.isNotNull(fdAuthTemplateId)) {
				// 从模板创建角色标识
				sysAuthRoleForm.setFdAuthAssignAllMap(getTemplateRoleMap(requestContext.getLocale(), fdAuthTemplateId));
			} else {
				String _fdType = roleModel.getFdType();
				// A role of type '2' is offered the type '1' system roles. A template form
				// (fdTemplate '1') passes a null type, so getSystemRoleMap adds no type filter at
				// all.
				if ("2".equals(roleModel.getFdType())) {
					_fdType = "1";
				}
				if ("1".equals(fdTemplate)) {
					// 从模板创建角色标识
					_fdType = null;
				}
				sysAuthRoleForm.setFdAuthAssignAllMap(getSystemRoleMap(_fdType, requestContext.getLocale()));
			}

		}
		sysAuthRoleForm.setFdAuthAssignMap(SysAuthUtils.mergeSysRolesToMap(inhRoles, requestContext.getLocale()));
		return sysAuthRoleForm;
	}

	@Override
	public Map<String, Map<String, Map<String, String>>> getSystemRoleMap(String type, Locale locale)
			throws Exception {
		// Starts from every role that has an alias; the type and permission filters below are
		// ANDed onto this condition.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysAuthRole.fdAlias is not null");
		KMSSUser user = UserUtil.getKMSSUser();

		// A caller without ROLE_SYSAUTHROLE_ADMIN who asks for type '0' only sees roles reachable
		// from the organization ids in their auth info. If there are none, an empty map is
		// returned at once instead of running a query without the restriction.
		if (!UserUtil.checkRole("ROLE_SYSAUTHROLE_ADMIN")) {
			if ("0".equals(type)) {
				List<String> roleIds = getRoleIdsByOrgIds(user.getUserAuthInfo().getAuthOrgIds(), null);
				if (ArrayUtil.isEmpty(roleIds)) {
					return new HashMap<String, Map<String, Map<String, String>>>();
				}
				// The wrapper's HQL is ANDed onto the alias condition, and its parameter list is
				// set on the query.
				HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN("sysAuthRole.fdId", "sysAuthRole0_", roleIds);
				hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", hqlWrapper.getHql()));
				hqlInfo.setParameter(hqlWrapper.getParameterList());
			}
		}
		// The type filter is applied only when area support is enabled; with areas disabled, every
		// aliased role is returned whatever the type.
		if (StringUtil.isNotNull(type) && IS_AREA_ENABLED) {
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "sysAuthRole.fdType = :fdType"));
			hqlInfo.setParameter("fdType", type);
		}
		List<SysAuthRole> sysAuthRoles = findList(hqlInfo);
		Map<String, Map<String, Map<String, String>>> map = SysAuthUtils.mergeSysRolesToMap(sysAuthRoles,
				locale);

		// The merged map's own order is not relied on. Its entries are copied to a list, sorted,
		// and put back into a LinkedHashMap, so the returned map iterates in sorted order.
		ArrayList<Entry<String, Map<String, Map<String, String>>>> sortmap = new ArrayList<Map.Entry<String, Map<String, Map<String, String>>>>(
				map.entrySet());
		Collections.sort(sortmap, new Comparator<Entry<String, Map<String, Map<String, String>>>>() {
			@Override
			public int compare(
					Entry<String, Map<String, Map<String, String>>> o1,
					Entry<String, Map<String, Map<String, String>>> o2) {
				String key1 = o1.getKey();
				String key2 = o2.getKey();
				
				// Keys are compared from their first underscore onward, underscore included: 'x_b'
				// sorts as '_b'. Keys without an underscore are compared whole, using the pinyin
				// comparator.
				if(key1.indexOf("_") >= 0) {
					key1 = key1.substring(key1.indexOf("_"));
				}
				if(key2.indexOf("_") >= 0) {
					key2 = key2.substring(key2.indexOf("_"));
				}
				
				// 调用 拼音排序
				return ChinesePinyinComparator.compare(key1, key2);
			}
		});
		LinkedHashMap<String, Map<String, Map<String, String>>> linkmap = new LinkedHashMap<String, Map<String,Map<String,String>>>();
		for(int i=0; i < sortmap.size(); i++){  
			linkmap.put(sortmap.get(i).getKey(), sortmap.get(i).getValue());  
	    }  
		return linkmap;
	}

	@Override
	public Map<String, Map<String, Map<String, String>>> getTemplateRoleMap(Locale locale, String fdAuthTemplateId) throws Exception {
		// An id that finds no role yields an empty map rather than null, so callers can iterate it
		// directly.
		SysAuthRole role = (SysAuthRole) findByPrimaryKey(fdAuthTemplateId, null, true);
		if (role == null) {
			return new LinkedHashMap<String, Map<String, Map<String, String>>>();
		}
		 // The template's inherited roles are merged and then sorted exactly as in
		 // getSystemRoleMap, from the first underscore in each key.
		 Map<String, Map<String, Map<String, String>>> map = SysAuthUtils.mergeSysRolesToMap(role.getFdInhRoles(), locale);
		 
		 ArrayList<Entry<String, Map<String, Map<String, String>>>> sortmap = new ArrayList<Map.Entry<String, Map<String, Map<String, String>>>>(
					map.entrySet());
			Collections.sort(sortmap, new Comparator<Entry<String, Map<String, Map<String, String>>>>() {
				@Override
				public int compare(
						Entry<String, Map<String, Map<String, String>>> o1,
						Entry<String, Map<String, Map<String, String>>> o2) {
					String key1 = o1.getKey();
					String key2 = o2.getKey();
					
					if(key1.indexOf("_") >= 0) {
						key1 = key1.substring(key1.indexOf("_"));
					}
					if(key2.indexOf("_") >= 0) {
						key2 = key2.substring(key2.indexOf("_"));
					}
					// 调用 拼音排序
					return ChinesePinyinComparator.compare(key1, key2);
				}
			});
			LinkedHashMap<String, Map<String, Map<String, String>>> linkmap = new LinkedHashMap<String, Map<String,Map<String,String>>>();
			for(int i=0; i < sortmap.size(); i++){  
				linkmap.put(sortmap.get(i).getKey(), sortmap.get(i).getValue());  
		    }  
		return linkmap;
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysAuthRoleForm roleForm = (SysAuthRoleForm) form;
		// The current authorization data is moved into the URA forms first, because the type '2'
		// branch reads getAuthUraForms and the base conversion copies them.
		roleForm.updateCurrentUraForms();// 将当前权限数据转化到URA表单中
		// 类型为2时更新公共场所的授权
		if (roleForm != null && "2".equals(roleForm.getFdType())) {
			String areaId = null;
			// The user's auth area id is only passed when the form carries URA forms; otherwise
			// findList gets a null area. The URAs found are handed to updatePublicAreaUraForms.
			if (!ArrayUtil.isEmpty(roleForm.getAuthUraForms())) {
				areaId = UserUtil.getKMSSUser().getAuthAreaId();
			}
			List<SysAuthUra> authUraList = sysAuthUraService.findList(form.getFdId(), areaId);
			roleForm.updatePublicAreaUraForms(authUraList);
		}
		// temp is null for a new role. That leaves every 'old' value null, and addRoleModifyLog
		// then writes an add entry instead of a modify entry.
		SysAuthRole temp = (SysAuthRole) findByPrimaryKey(roleForm.getFdId(),
				SysAuthRole.class, true);
		SysAuthRole roleOld = null;
		List<SysAuthRole> fdInhRolesOld = null;
		List<SysAuthRole> fdInhRolesNew = null;
		Map<String, List<?>> extractAssignDetailOld = null;
		if (temp != null) {
			// The snapshot is taken before super.convertFormToModel copies the form, so it holds
			// the stored values. Its lists are new ArrayLists, so later edits to the persistent
			// lists do not reach it.
			roleOld = cloneBean(temp);
			fdInhRolesOld = roleOld.getFdInhRoles();
			extractAssignDetailOld = extractAssignDetail(roleOld.getAuthUra());
		}
		SysAuthRole roleModel = (SysAuthRole) super.convertFormToModel(
				form, model, requestContext);
		Map<String, List<?>> extractAssignDetailNew = extractAssignDetail(roleModel.getAuthUra());
		IUserOper mainModelOper = UserOperContentHelper.findMainModelOperById(roleForm.getFdId());
		// Custom and system inherited-role ids are joined with ';' and loaded in one call. An
		// empty result clears the inherited roles by setting null.
		String ids = StringUtil.linkString(roleForm
				.getFdInhRoleIds(), ";", roleForm.getFdAuthAssignIds());
		if (StringUtil.isNull(ids)) {
			roleModel.setFdInhRoles(null);
		} else {
			fdInhRolesNew = findByPrimaryKeys(ids.split(";"));
			roleModel.setFdInhRoles(fdInhRolesNew);
		}
		// Assignment details go into the current user-operation entry. An add entry gets only new
		// values, an update entry gets old and new, and any other entry type, or none, gets
		// nothing.
		if (mainModelOper instanceof IUserAddOper) {
			((IUserAddOper) mainModelOper).putSimple("fdAuthAssignIds", fdInhRolesNew);
			((IUserAddOper) mainModelOper).putSimple("assignedAuthArea",
					extractAssignDetailNew==null?null:extractAssignDetailNew.get("areas"));
			((IUserAddOper) mainModelOper).putSimple("fdOrgElementNames",
					extractAssignDetailNew==null?null:extractAssignDetailNew.get("orgs"));
		} else if (mainModelOper instanceof IUserUpdateOper) {
			((IUserUpdateOper) mainModelOper).putSimple("fdAuthAssignIds", fdInhRolesOld, fdInhRolesNew);
			((IUserUpdateOper) mainModelOper).putSimple("assignedAuthArea",
					extractAssignDetailOld==null?null:extractAssignDetailOld.get("areas"),
					extractAssignDetailNew==null?null:extractAssignDetailNew.get("areas"));
			((IUserUpdateOper) mainModelOper).putSimple("fdOrgElementNames",
					extractAssignDetailOld==null?null:extractAssignDetailOld.get("orgs"),
					extractAssignDetailNew==null?null:extractAssignDetailNew.get("orgs"));
		}
		// The log entry is written now, while the cache clear is only registered and runs after
		// the transaction commits.
		addRoleModifyLog(roleModel, roleOld, requestContext);
		// 清除缓存
		clearCache();
		return roleModel;
	}

	/**
	 * Groups the areas, roles and organization elements referenced by URA rows under the keys
	 * 'areas', 'roles' and 'orgs', keeping duplicates. A key exists only if at least one row has
	 * that part, so for an empty list get returns null for every key. A null list returns null.
	 */
	private Map<String, List<?>> extractAssignDetail(
			List<SysAuthUra> sysAuthUraList) {
		if (sysAuthUraList == null) {
			return null;
		}
		Map<String, List<?>> rtn = new HashMap<String, List<?>>();
		List<SysAuthRole> assignedRole = null;
		List<SysAuthArea> assignedArea = null;
		List<SysOrgElement> assignedOrg = null;
		for (SysAuthUra ura : sysAuthUraList) {
			if (ura.getAuthArea() != null) {
				if (assignedArea == null) {
					assignedArea = new ArrayList<SysAuthArea>();
					rtn.put("areas", assignedArea);
				}
				assignedArea.add(ura.getAuthArea());
			}
			if (ura.getAuthRole() != null) {
				if (assignedRole == null) {
					assignedRole = new ArrayList<SysAuthRole>();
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
	 * Builds a detached copy of a role for before/after comparison. List fields are copied into
	 * new ArrayLists, while scalar and single-reference fields are shared with the source. Every
	 * copied list must be non-null on the source, because the ArrayList copy constructor throws on
	 * null.
	 */
	public SysAuthRole cloneBean(SysAuthRole old) {
		SysAuthRole newObj = new SysAuthRole();
		newObj.setAuthEditors(new ArrayList<SysOrgElement>(old
				.getAuthEditors()));
		newObj.setAuthUra(new ArrayList<SysAuthUra>(old.getAuthUra()));
		newObj.setDocAlteror(old.getDocAlteror());
		newObj.setDocAlterTime(old.getDocAlterTime());
		newObj.setDocCreateTime(old.getDocCreateTime());
		newObj.setFdAlias(old.getFdAlias());
		newObj.setFdCreator(old.getFdCreator());
		newObj.setFdDescription(old.getFdDescription());
		newObj.setFdId(old.getFdId());
		newObj.setFdInhRoles(new ArrayList<SysAuthRole>(old.getFdInhRoles()));
		newObj.setFdModulePath(old.getFdModulePath());
		newObj.setFdName(old.getFdName());
		newObj.setFdType(old.getFdType());
		newObj.setHbmInhRoles(new ArrayList<SysAuthRole>(old.getHbmInhRoles()));
		newObj.setHbmRolesInh(new ArrayList<SysAuthRole>(old.getHbmRolesInh()));
		newObj.setSysAuthCategory(old.getSysAuthCategory());
		newObj.setSysDictModel(old.getSysDictModel());
		newObj.setAuthReaders(new ArrayList<SysOrgElement>(old.getAuthReaders()));
		newObj.setFdTemplate(old.getFdTemplate());
		newObj.setFdTemplateId(old.getFdTemplateId());
		return newObj;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// A role for which isSysRole is true is refused with UnexpectedRequestException before
		// anything else happens. Any other role gets a cache clear scheduled for commit and is
		// then deleted.
		SysAuthRole role = (SysAuthRole) modelObj;
		if (role.isSysRole()) {
			throw new UnexpectedRequestException();
		}
		// 清除缓存
		clearCache();
		super.delete(modelObj);
	}

	@Override
	public final void delete(String id, String type) throws Exception {
		// With type '1', a role whose fdType is '2' is skipped silently. In every other case the
		// role is deleted through delete(IBaseModel), which still blocks system roles.
		if ("1".equals(type)) {
			SysAuthRole role = (SysAuthRole) findByPrimaryKey(id);
			if ("2".equals(role.getFdType())) {
				return;
			}
		}
		delete(findByPrimaryKey(id));
	}

	@Override
	public final void delete(String[] ids, String type) throws Exception {
		// Ids are deleted in order, and the Hibernate session is flushed before each id after the
		// first, so earlier deletes reach the database before the next lookup.
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				this.flushHibernateSession();
			}
			delete(ids[i], type);
		}
	}

	@Override
	public SysAuthRole getRoleByAlias(String alias) throws Exception {
		// Matches the alias exactly and returns the first role findFirstOne yields; several roles
		// with the same alias give just one of them.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysAuthRole.fdAlias=:fdAlias");
		hqlInfo.setParameter("fdAlias", alias);
		return (SysAuthRole) findFirstOne(hqlInfo);
	}

	@Override
	public List getRoleAliasesByOrgIds(List orgIds, String areaId) throws Exception {
		// Uses the logged-in person, or null when no KMSS user is in context; a null person skips
		// the three-admin rules below.
		SysOrgPerson person = UserUtil.getKMSSUser() == null ? null : UserUtil.getKMSSUser().getPerson();
		return getRoleAliasesByOrgIds(person, orgIds, areaId);
	}

	@Override
	public List getRoleAliasesByOrgIds(SysOrgPerson person, List orgIds, String areaId)
			throws Exception {
		List rtnList = null;
		// Without three-admin mode, or without a person, aliases come straight from the DAO. In
		// that mode, a general user gets the DAO aliases minus every three-admin permission.
		// Auditor, security and sysadmin accounts get only their own fixed permission sets, and a
		// login matching none of these gets null.
		if (person != null && TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
			String loginName = null;
			loginName = person.getFdLoginName();
			boolean generalUser = TripartiteAdminUtil.isGeneralUser(loginName);
			// 角色排除三权账号权限
			if (generalUser) {
				rtnList = ((ISysAuthRoleDao) getBaseDao()).getRoleAliasesByOrgIds(orgIds, areaId);
				if (CollectionUtils.isNotEmpty(rtnList)) {
					Set<String> allTripartiteAdminPermissions = TripartiteAdminUtil.getAllTripartiteAdminPermissions(null);
					// removeAll changes the list the DAO returned, in place.
					rtnList.removeAll(allTripartiteAdminPermissions);
				}
			} else if (TripartiteAdminUtil.isAuditor(loginName)) {
				rtnList = new ArrayList<String>(TripartiteAdminUtil.getAuditorPermissions(null));
			} else if (TripartiteAdminUtil.isSecurity(loginName)) {
				rtnList = new ArrayList<String>(TripartiteAdminUtil.getSecurityPermissions(null));
			} else if (TripartiteAdminUtil.isSysadmin(loginName)) {
				rtnList = new ArrayList<String>(TripartiteAdminUtil.getSysadminPermissions(null));
			}
		} else {
			rtnList = ((ISysAuthRoleDao) getBaseDao()).getRoleAliasesByOrgIds(orgIds, areaId);
		}
		return rtnList;
	}

	@Override
	public List getRoleIdsByOrgIds(List orgIds, String areaId) throws Exception {
		// These lookups delegate to the role DAO; getBaseDao is cast to ISysAuthRoleDao, so the
		// injected DAO must implement that interface.
		return ((ISysAuthRoleDao) getBaseDao()).getRoleIdsByOrgIds(orgIds, areaId);
	}

	@Override
	public List<String> getAreaRoleIdsByAreaIds(List<String> areaIds) throws Exception {
		return ((ISysAuthRoleDao) getBaseDao()).getAreaRoleIdsByAreaIds(areaIds);
	}

	@Override
	public List<String> getAreaRoleIdsByAreaId(String areaId) throws Exception {
		return ((ISysAuthRoleDao) getBaseDao()).getAreaRoleIdsByAreaId(areaId);
	}

	public String initName() {
		return ResourceUtil.getString("sysAuthRole.init.name", "sys-authorization"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public KmssMessages initializeData() {
		// Synchronizes stored roles with module configuration in a fixed order: legacy data is
		// upgraded first, then each module's roles are updated, then a cache clear is scheduled
		// and result messages are added. Any exception is logged and turned into a failure message
		// instead of being thrown, so callers read the outcome only from the returned messages.
		KmssMessages messages = new KmssMessages();
		try {
			// 迁移角色之前先更新旧数据
			this.updateOldRoles();
			SysConfigs configs = SysConfigs.getInstance();
			List<?> modules = configs.getModuleInfoList();
			for (int i = 0; i < modules.size(); i++) {
				SysCfgModuleInfo sysCfgModuleInfo = (SysCfgModuleInfo) modules.get(i);
				// Modules without a URL prefix are skipped, because roles are matched to a module
				// by fdModulePath equal to that prefix.
				if (StringUtils.hasText(sysCfgModuleInfo.getUrlPrefix())) {
					SysCfgModule module = configs.getModule(sysCfgModuleInfo.getUrlPrefix());
					updateRoles(module);
				}
			}
			// 清除缓存
			this.clearCache();
			// 提示信息
			this.addMsg(messages);
		} catch (Exception e) {
			logger.error("系统角色导入错误", e);
			messages.addError(
					new KmssMessage("sys-authorization:sysAuthRole.init.failure", e.toString()),
					e);
		}
		return messages;
	}

	/**
	 * Always adds the success message, then one warning when incompatible data exists. With areas
	 * enabled, the warning appears if the open-transfer DAO finds any URA or inherited-role
	 * records. With areas disabled, it appears if the close-transfer DAO finds any area roles.
	 */
	private void addMsg(KmssMessages messages) {
		messages.addMsg(new KmssMessage("sys-authorization:sysAuthRole.init.success")); //$NON-NLS-1$
		if (ISysAuthConstant.IS_AREA_ENABLED) {
			Set<SysAuthRoleInfo> uraList = sysAuthTransferOpenDao.queryUra();
			Set<SysAuthRoleInfo> rraList = sysAuthTransferOpenDao.queryInhRoles();
			if (!ArrayUtil.isEmpty(uraList) || !ArrayUtil.isEmpty(rraList)) {
				messages
						.addMsg(new KmssMessage("sys-authorization:sysAuthAreaTransfer.role.open.incompatible")); //$NON-NLS-1$
			}
		} else {
			Set<SysAuthRoleInfo> areaRoleList = sysAuthTransferCloseDao.queryAreaRoles();
			if (!ArrayUtil.isEmpty(areaRoleList)) {
				messages
						.addMsg(new KmssMessage("sys-authorization:sysAuthAreaTransfer.role.close.incompatible")); //$NON-NLS-1$
			}
		}
	}

	private void updateOldRoles() throws Exception {
		// URA data is upgraded and its primary key added, then roles with no fdType get '0', so
		// every role has a type before the type-based work that follows.
		sysAuthUraService.updateOldData();
		sysAuthUraService.addPrimaryKey();
		getBaseDao().getHibernateSession()
				.createQuery("update SysAuthRole set fdType = :type where fdType is null")
				.setString("type", "0").executeUpdate();
		// The bulk HQL update bypasses the session, so the session is cleared to drop entities
		// that may no longer match the database.
		getBaseDao().getHibernateSession().clear();
	}

	private void updateRoles(SysCfgModule module) throws Exception {
		// Loads this module's aliased roles. Each call to update removes the roles it matches from
		// this list, and whatever remains at the end is deleted.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"sysAuthRole.fdAlias is not null and sysAuthRole.fdModulePath = :fdModulePath");
		hqlInfo.setParameter("fdModulePath", module.getUrlPrefix());
		List<?> roles = findList(hqlInfo);
		String[] aliasArr = null;
		List deleteRoles = Lists.newArrayList();
		// 三员角色删除
		if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN) {
			SysCfgRoleType cfgRoleType = module.getRoleType();
			if (cfgRoleType != null) {
				aliasArr = getRoleArr(cfgRoleType.getUseless());
				if (aliasArr != null && aliasArr.length > 0) {
					List aliaNames = Arrays.asList(aliasArr);
					for (int j = 0; j < roles.size(); j++) {
						SysAuthRole role = (SysAuthRole) roles.get(j);
						if (aliaNames.contains(role.getFdAlias())) {
							deleteRoles.add(role);
						}
					}
				}
			}
		}

		SysAuthorizationCallResult sysAuthorizationCallResult = getRoleOperationResultByModule(module);

		// 场所角色更新
		aliasArr = getRoleArr(module.getAreaRoles());
		if (aliasArr != null) {
			update(module, roles, aliasArr, true, sysAuthorizationCallResult);
		}
		// 公共角色更新
		aliasArr = getRoleArr(module.getRoles());
		if (aliasArr != null) {
			update(module, roles, aliasArr, false, sysAuthorizationCallResult);
		}

		if (!CollectionUtils.isEmpty(deleteRoles)) {
			roles.addAll(deleteRoles);
		}

		// Walks the list from its end and deletes each role on its own. Constraint errors are
		// tolerated, so one role still in use does not stop the rest.
		for (int j = roles.size() - 1; j >= 0; j--) {
			// 删除配置中已不存在的角色及三员无用角色
			SysAuthRole role = (SysAuthRole) roles.get(j);
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder().append("删除角色：").append(role.getFdAlias())
						.append("(").append(role.getFdModulePath()).append(")").toString());
			}
			deleteIgnoreConstraint(role);
		}
	}

	/**
	 * 获取配置的扩展点结果
	 */
	private SysAuthorizationCallResult getRoleOperationResultByModule(SysCfgModule module) {
		// A single trailing '/' is dropped before the prefix is used as the key into the
		// ROLE_OPERATION plugin map and passed to the handler: '/sys/x/' becomes '/sys/x'. With no
		// registered handler the result is null, which update treats as no filtering and no
		// additions.
		String modulePrefix = module.getUrlPrefix();

		if (modulePrefix.endsWith("/")) {
			modulePrefix = modulePrefix.substring(0, modulePrefix.length() - 1);
		}

		Map<String, ISysInitAuthorizationHandleService> moduleMap = (Map) PluginUtil
				.get(SysAuthPluginEnum.ROLE_OPERATION);

		ISysInitAuthorizationHandleService sysInitAuthorizationHandleService = moduleMap
				.get(modulePrefix);

		if (sysInitAuthorizationHandleService == null) {
			return null;
		}

		return sysInitAuthorizationHandleService.handle(modulePrefix);

	}

	private void deleteIgnoreConstraint(SysAuthRole role) throws Exception {
		// The first flush writes earlier pending changes before the delete. The second flush
		// forces the delete inside the try, where a constraint violation can be caught. A
		// ConstraintViolationException means the role is still referenced; it is only logged, and
		// the role stays.
		getBaseDao().getHibernateSession().flush();
		try {
			super.delete(role);
			getBaseDao().getHibernateSession().flush();
		} catch (ConstraintViolationException e) {
			logger.warn(new StringBuilder().append("删除角色：").append(role.getFdAlias()).append("(")
					.append(role.getFdModulePath()).append(")").append("失败，该角色已经被分配使用")
					.toString());
		}

	}

	/**
	 * Creates or refreshes one role per configured alias. Blank aliases and aliases the plugin
	 * marks FILTER are skipped. A stored role with the alias is removed from roles so it survives
	 * the final delete; otherwise a new role is made. Afterwards, aliases the plugin marks ADD go
	 * through the same steps without the filter check.
	 */
	private void update(SysCfgModule module, List<?> roles, String[] aliasArr, boolean isHierarchy,
			SysAuthorizationCallResult sysAuthorizationCallResult) throws Exception {
		SysAuthRole role;
		// 根据配置的模块更新原有的系统角色
		Set<String> filterRoles = null;
		if (sysAuthorizationCallResult != null) {
			filterRoles = sysAuthorizationCallResult
					.getByOperation(SysAuthorizationCallResult.Operation.FILTER);
		}

		for (int i = 0; i < aliasArr.length; i++) {
			boolean isCreate = false;// 创建
			// Aliases are trimmed here even though getRoleArr already strips whitespace around
			// separators; an item left empty, as from 'a,,b', is skipped.
			String alias = aliasArr[i].trim();
			if (alias.length() == 0) {
				continue;
			}

			if (filterRoles != null && filterRoles.contains(alias)) {
				// 配置了过滤的角色，不在模块的配置中读取角色
				continue;
			}

			role = null;
			int n = roles.size();
			int j = 0;
			for (; j < n; j++) {
				role = (SysAuthRole) roles.get(j);
				// getFdAlias is not null here, because roles come from a query that requires an
				// alias.
				if (role.getFdAlias().equals(alias)) {
					roles.remove(j);
					break;
				}
			}

			// When the loop ends without a break, j equals n, and the last role examined is
			// replaced by a new one: with two stored roles and no match, j reaches 2 and the role
			// is created.
			if (j >= n) {
				isCreate = true;
				role = new SysAuthRole();
				role.setFdAlias(alias);
			}

			doUpdate(module, isHierarchy, isCreate, alias, role);
		}

		if (sysAuthorizationCallResult == null) {
			return;
		}

		Set<String> addRoles = sysAuthorizationCallResult
				.getByOperation(SysAuthorizationCallResult.Operation.ADD);

		if (CollectionUtils.isEmpty(addRoles)) {
			return;
		}

		for (String roleName : addRoles) {
			// The iterator removes the matched role from roles so the delete pass in updateRoles
			// leaves it alone.
			Iterator<SysAuthRole> it = (Iterator<SysAuthRole>) roles.iterator();
			SysAuthRole sysAuthRole = null;
			while (it.hasNext()) {
				SysAuthRole candidate = it.next();
				if (candidate.getFdAlias().equals(roleName)) {
					sysAuthRole = candidate;
					it.remove();
					break;
				}
			}

			boolean isCreate = false;

			if (sysAuthRole == null) {
				role = new SysAuthRole();
				role.setFdAlias(roleName);
				isCreate = true;
			} else {
				role = sysAuthRole;
			}

			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder().append("通过扩展点添加权限：").append(roleName).toString());
			}

			doUpdate(module, isHierarchy, isCreate, roleName, role);

		}

	}

	private void doUpdate(SysCfgModule module, boolean isHierarchy, boolean isCreate, String alias,
			SysAuthRole role) throws Exception {
		// Name and description become message keys built from the bundle part of the module's
		// message key. 'b:k' gives the prefix 'b:', so alias a yields 'b:a.name' and
		// 'b:a.description', while a key without ':' gives 'a.name'. If the module has no message
		// key, update is not called, even for a new role.
		role.setFdModulePath(module.getUrlPrefix());
		String bundle = module.getMessageKey();
		if (StringUtil.isNull(bundle)) {
			return;
		}
		if (bundle.indexOf(':') == -1) {
			bundle = "";
		} else {
			bundle = bundle.substring(0, bundle.indexOf(':')) + ":";
		}
		role.setFdName(bundle + alias + ".name"); //$NON-NLS-1$
		role.setFdDescription(bundle + alias + ".description"); //$NON-NLS-1$

		// 根据模块层次结构确定是公共角色还是场所角色
		if (isHierarchy) {
			role.setFdType("1"); //$NON-NLS-1$
		} else {
			role.setFdType("0"); //$NON-NLS-1$
		}

		update(role);

		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append(isCreate ? "创建" : "更新")
					.append(isHierarchy ? "场所角色：" : "公共角色：").append(alias).append("(")
					.append(module.getUrlPrefix()).append(")").toString());
		}
	}

	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo)
			throws Exception {
		// A duplicate-name check. It returns one map with isDuplicate 'true' when a matching role
		// exists, otherwise an empty list; without fdName the list is always empty.
		List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
		String fdId = requestInfo.getParameter("fdId");
		String fdName = requestInfo.getParameter("fdName");
		String fdType = requestInfo.getParameter("fdType");
		String fdTemplate = requestInfo.getParameter("fdTemplate");

		if (StringUtil.isNotNull(fdName)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("count(sysAuthRole.fdId)");
			// The name is trimmed before matching. The role's own fdId is excluded, fdType
			// restricts when given, and templates ('1') are checked only against templates, while
			// other roles are checked only against roles with a null fdTemplate.
			StringBuffer where = new StringBuffer("sysAuthRole.fdName = :fdName");
			hqlInfo.setParameter("fdName", fdName.trim());
			if (StringUtil.isNotNull(fdId)) {
				where.append(" and sysAuthRole.fdId != :fdId");
				hqlInfo.setParameter("fdId", fdId);
			}
			if (StringUtil.isNotNull(fdType)) {
				where.append(" and sysAuthRole.fdType = :fdType");
				hqlInfo.setParameter("fdType", fdType);
			}
			if ("1".equals(fdTemplate)) {
				where.append(" and sysAuthRole.fdTemplate = :fdTemplate");
				hqlInfo.setParameter("fdTemplate", "1");
			} else {
				where.append(" and sysAuthRole.fdTemplate is null");
			}

			// For fdType '1', only roles with a URA in the current user's auth area count as
			// duplicates.
			if ("1".equals(fdType)) {
				hqlInfo.setJoinBlock("inner join sysAuthRole.authUra saa");
				where.append(" and saa.authArea.fdId = :areaId");
				hqlInfo.setParameter("areaId", UserUtil.getKMSSUser().getAuthAreaId());
			}
			hqlInfo.setWhereBlock(where.toString());
			List<?> result = findValue(hqlInfo);
			if (!result.isEmpty()) {
				// count returns a Long in the single result row, and any positive count marks a
				// duplicate.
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

		// The SysAuthRole cache is not cleared at once; the clear runs as a callback attached to
		// the transaction-commit event.
		multicaster.attatchEvent(new EventOfTransactionCommit(""),
				new IEventAsyncCallBack() {

					@Override
					public void execute(ApplicationEvent event) throws Throwable {
						new KmssCache(SysAuthRole.class).clear();
					}

				});

	}

	private String[] getRoleArr(String roleStr) {
		String[] roleArr = null;
		// After trimming, the string is split on commas or semicolons with any surrounding
		// whitespace: ' a , b;c ' gives [a, b, c]. Null or blank input gives null, which callers
		// treat as nothing configured.
		if (StringUtils.hasText(roleStr)) {
			roleArr = roleStr.trim().split("\\s*[,;]\\s*"); //$NON-NLS-1$
		}
		return roleArr;
	}

	// 添加日志
	public void addRoleModifyLog(SysAuthRole roleNew,SysAuthRole roleOld, RequestContext requestContext)
			throws Exception {
		// Writes one organization-log record for a role save: IP, request method, URL with query,
		// operator, target fdId and a details text. The details start with the operator's name,
		// followed by an add message with the role name or, for an existing role, a modify message
		// plus the labels of changed fields.
		SysLogOrganization log = new SysLogOrganization();
		log.setFdCreateTime(new Date());
		log.setFdIp(requestContext.getRemoteAddr());
		log.setFdMethod(requestContext.getMethod());
		SysOrgPerson operator = UserUtil.getUser();
		// With no user in context, the operator is the localized system label and the operator id
		// is an empty string.
		if (operator == null) {
			log.setFdOperator(ResourceUtil.getString("sysLogOaganization.system", "sys-log"));
			log.setFdOperatorId("");
		} else {
			log.setFdOperator(operator.getFdName());
			log.setFdOperatorId(operator.getFdId());
		}

		log.setFdParaMethod(requestContext.getParameter("method"));
		log.setFdTargetId(requestContext.getParameter("fdId"));
		log.setFdUrl(
				requestContext.getRequest().getRequestURI() + "?" + requestContext.getRequest().getQueryString());

		// 日志详细
		String details = log.getFdOperator();
		String roleNewFdName = roleNew.getFdName();
		// A name of the form 'bundle:key' is shown as its localized text: 'b:k.name' is looked up
		// as key 'k.name' in bundle 'b'. Plain names are used as stored.
		if(roleNewFdName!= null && roleNewFdName.contains(":")){
			String bundle = roleNewFdName.split(":")[0];
			String key = roleNewFdName.split(":")[1];
			roleNewFdName = ResourceUtil.getString(key, bundle);
		}
		String name = ResourceUtil.getString("table.sysAuthRole", "sys-authorization");
		// Template roles are labelled with the template name instead of the role table name.
		if("1".equals(roleNew.getFdTemplate())){
			name = ResourceUtil.getString("sysAuthTemplate.name", "sys-authorization");
		}
		if (roleOld == null) {
			details = details + ResourceUtil.getString("sysLogOaganization.operate.add", "sys-log")
			+ name + ":"
			+ roleNewFdName;
		} else {
			details = details
					+ ResourceUtil.getString("sysLogOaganization.operate.modify", "sys-log")
					+ "'" + roleNewFdName + "'"+ name+ ":";

			String text = compare(roleNew, roleOld, SysAuthRole.class.getName());

			// When compare finds no labelled difference, the localized 'none' text is appended in
			// place of a field list.
			if (StringUtil.isNull(text)) {
				details += ResourceUtil.getString("sysAuthArea.none", "sys-authorization");

			} else {
				details += text;
			}
		}
		log.setFdDetails(details);

		getSysLogOrganizationService().add(log);
	}

	public ISysLogOrganizationService getSysLogOrganizationService() {
		if (sysLogOrganizationService == null) {
			sysLogOrganizationService = (ISysLogOrganizationService) SpringBeanUtil
					.getBean("sysLogOrganizationService");
		}
		return sysLogOrganizationService;
	}

	private String compare(SysAuthRole roleNew,SysAuthRole roleOld,
			String clsName) throws Exception {
		// Returns the localized labels of fields whose values differ between old and new, joined
		// with ' 、'. Values are read as strings through BeanUtils, and docCreateTime is never
		// compared. A field is reported only if the data dictionary's model has a property for it
		// with a message key.
		String changesField = "";

		// 字段级别(对父一级的数据没进行比对)
		Field[] elementFields = ClassUtils.forName(clsName).getDeclaredFields();
		Field[] moreFields = ClassUtils.forName(clsName).getDeclaredFields();
		Field[] fields = (Field[]) ArrayUtils.addAll(elementFields, moreFields);
		for (int i = 0; i < fields.length; i++) {
			Field fld = fields[i];
			String fieldName = fld.getName();
			// 比较取出来的值是否相等
			if (!"docCreateTime".equals(fieldName)) {
				Object valOld = null;
				Object valNew = null;
				try {
					valOld = BeanUtils.getProperty(roleOld, fieldName);
					valNew = BeanUtils.getProperty(roleNew, fieldName);
				} catch (Exception e) {
					if (e instanceof NoSuchMethodException) {
						continue;
					}
				}

				if (!ObjectUtil.equals(valOld, valNew)) {
					// 获取字典
					SysDataDict dataDict = SysDataDict.getInstance();
					String newModelName = clsName;
					// A '$$' suffix is cut before the dictionary lookup: 'A$$x' becomes 'A', so
					// the plain model name is used.
					if (newModelName.contains("$$")) {
						newModelName = newModelName.substring(0, newModelName.indexOf("$$"));
					}
					SysDictModel dictModel = dataDict.getModel(newModelName);
					// 获取属性集合
					Map<String, SysDictCommonProperty> propertyMap = dictModel.getPropertyMap();
					SysDictCommonProperty commonProperty = propertyMap.get(fieldName);
					if (commonProperty != null) {
						String messageKey = commonProperty.getMessageKey();
						String[] bundleAndKey = null;
						if (messageKey != null) {
							// For template roles, fdName and authEditors are labelled with
							// template message keys instead of their dictionary keys.
							if("1".equals(roleNew.getFdTemplate())) {
								if("fdName".equals(fieldName)) {
									messageKey = "sys-authorization:sysAuthTemplate.fdName";
								}
								if("authEditors".equals(fieldName)) {
									messageKey = "sys-authorization:sysAuthTemplate.authEditors";
								}
							}
							// 'bundle:key' looks up the key in that bundle; a message key without
							// ':' is looked up with the single-argument form.
							bundleAndKey = messageKey.split(":");
							String appdField = bundleAndKey.length > 1
									? ResourceUtil.getString(bundleAndKey[1],
											bundleAndKey[0])
									: ResourceUtil.getString(bundleAndKey[0]);
							// A label is added only once; contains also matches when the label is
							// part of an entry already present.
							if (appdField != null && changesField.contains(appdField)) {
							} else {
								changesField = StringUtil.linkString(changesField, " 、",
										bundleAndKey.length > 1
												? ResourceUtil.getString(bundleAndKey[1],
														bundleAndKey[0])
												: ResourceUtil.getString(bundleAndKey[0]));
							}
						}

					}
				}
			}
		}
		return changesField;
	}

}
