/*
 * Manages authorization areas: saving and disabling them, checking edit requests before they are
 * saved, picking a user's login area, and listing the areas a set of organization ids may see,
 * manage or visit. Every save goes through update. It enforces that a disabled area has no
 * children, refreshes the organization visibility cache, and deletes default-area records whose
 * users are no longer visitors. Several queries share buildJoinAndWhereBlock, which keeps only
 * areas that have one of the given org ids as a visitor or an admin. Role aliases and person
 * lookups come from the injected role and org services, which must be set before any method runs.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthAreaDao;
import com.selnotix.kmss.sys.authorization.exception.ChildrenConstraintException;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthAreaInfo;
import com.selnotix.kmss.sys.authorization.model.SysAuthDefaultArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthDefaultAreaService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.authorization.util.OASConfig;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgConfig;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrganizationVisibleService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 区域服务
 */
public class SysAuthAreaServiceImp extends BaseServiceImp implements
		ISysAuthAreaService, IXMLDataBean {

	private static Logger logger = LoggerFactory
			.getLogger(SysAuthAreaServiceImp.class);

	/**
	 * Injected through the setters below. Role aliases are used for the admin checks and the
	 * area-to-role map, and the org service loads persons and elements.
	 */
	private ISysAuthRoleService sysAuthRoleService;
	private ISysOrgCoreService sysOrgCoreService;
	private ISysAuthDefaultAreaService sysAuthDefaultAreaService;

	public void setSysAuthRoleService(ISysAuthRoleService sysAuthRoleService) {
		this.sysAuthRoleService = sysAuthRoleService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setSysAuthDefaultAreaService(
			ISysAuthDefaultAreaService sysAuthDefaultAreaService) {
		this.sysAuthDefaultAreaService = sysAuthDefaultAreaService;
	}

	/**
	 * A disabled area must be a leaf: a disabled area with any child makes this throw
	 * ChildrenConstraintException, and one without children is detached from its parent. The cache
	 * refresh and default-area cleanup run on the in-memory area before super.update persists it.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysAuthArea sysAuthArea = (SysAuthArea) modelObj;
		if (sysAuthArea.getFdIsAvailable() == false) {
			if (sysAuthArea.getHbmChildren() != null
					&& sysAuthArea.getHbmChildren().size() > 0) {
				throw new ChildrenConstraintException();
			} else {
				sysAuthArea.setHbmParent(null);
			}
		}
		updateCache();
		// 保存修改后删除不再包含访问者的默认场所
		cleanDefaultArea(sysAuthArea);
		super.update(modelObj);
	}

	/**
	 * Goes through update rather than saving directly, so the child constraint, cache refresh and
	 * default-area cleanup also apply when disabling by id.
	 */
	@Override
	public void updateInvalidate(String id) throws Exception {
		SysAuthArea sysAuthArea = (SysAuthArea) findByPrimaryKey(id);
		sysAuthArea.setFdIsAvailable(false);
		update(sysAuthArea);
	}

	/**
	 * Returns a list with exactly one string: every warning from the checks below, joined with no
	 * separator. It is empty when all checks pass. For example, a disable request for an area with
	 * children, while OA sync is out of step, yields the OA message followed by the children
	 * message.
	 */
	@Override
	public List<String> getDataList(RequestContext requestInfo)
			throws Exception {
		List<String> rtnList = new ArrayList<>();
		StringBuffer infoBuilder = new StringBuffer();
		String fdId = requestInfo.getParameter("fdId");
		String fdIsAvailable = requestInfo.getParameter("fdIsAvailable");
		// The lookup may yield null, for example for an area not yet saved. checkAreaOrg is only
		// called for a non-null area, and checkAreaAvailable handles null itself.
		SysAuthArea sysAuthArea = (SysAuthArea) findByPrimaryKey(fdId,
				SysAuthArea.class, true);

		String info = null;
		// 校验OA是否同步
		info = checkOAState(requestInfo);
		if (StringUtil.isNotNull(info)) {
			infoBuilder.append(info);
		}
		// Only the literal "false" selects the child check. A missing or any other value runs the
		// org-range check instead.
		if ("false".equals(fdIsAvailable)) {// 如果要置为无效，需要判断是否有未停用的下级
			info = checkAreaAvailable(requestInfo, sysAuthArea);
			if (StringUtil.isNotNull(info)) {
				infoBuilder.append(info);
			}
		} else {// 否则检查
			if (sysAuthArea != null) {
				info = checkAreaOrg(requestInfo, sysAuthArea);
				if (StringUtil.isNotNull(info)) {
					infoBuilder.append(info);
				}
			}
		}
		rtnList.add(infoBuilder.toString());
		return rtnList;
	}

	/*
	 * 检查是否有下有应用场所
	 */
	private String checkAreaAvailable(RequestContext requestInfo,
			SysAuthArea sysAuthArea) {
		// Any child counts, whatever its own availability. Returns null for a null area or one
		// without children.
		String info = null;
		if (sysAuthArea != null) {
			List<SysAuthArea> children = sysAuthArea.getHbmChildren();
			if (children != null && children.size() > 0) {
				info = ResourceUtil
						.getString(
								"sys-authorization:exception.childrenConstraint",
								requestInfo.getLocale());
			}
		}
		return info;
	}

	/*
	 * 检查所有子区域的授权组织是否包含在父区域的授权组织范围内
	 */
	private String checkAreaOrg(RequestContext requestInfo,
			SysAuthArea sysAuthArea) throws Exception {
		// authAreaOrgIds is the semicolon-separated org list being submitted for the parent area.
		// A child area's org passes if it, or any ancestor reached through getFdParent, is in that
		// list. Matching uses List.contains, so it depends on SysOrgElement equality. Example:
		// parent orgs {D}; a child org E under D passes, while an org F outside D adds
		// "F(childAreaName)" to the message.
		String info = null;
		String authAreaOrgIds = requestInfo.getParameter("authAreaOrgIds");
		if (authAreaOrgIds == null) {
			authAreaOrgIds = "";
		}
		List<String> orgName = new ArrayList<String>();
		List<SysOrgElement> results = sysOrgCoreService
				.findByPrimaryKeys(authAreaOrgIds.split(";"));

		for (SysAuthArea childArea : sysAuthArea.getHbmChildren()) {
			List<SysOrgElement> childAreaOrgs = childArea.getAuthAreaOrg();
			for (SysOrgElement childAreaOrg : childAreaOrgs) {
				boolean include = false;
				if (results.contains(childAreaOrg)) {
					continue;
				} else {
					SysOrgElement par = childAreaOrg.getFdParent();
					while (par != null) {
						if (results.contains(par)) {
							include = true;
							break;
						}
						par = par.getFdParent();
					}
					if (!include) {
						String name = childAreaOrg.getFdName() + "("
								+ childArea.getFdName() + ")";
						orgName.add(name);
					}
				}
			}
		}
		if (!orgName.isEmpty()) {
			info = ResourceUtil.getString("exception.orgOutOfRange",
					"sys-authorization", requestInfo.getLocale(),
					StringUtils.collectionToDelimitedString(orgName, ", "));
		}
		return info;
	}

	/*
	 * 校验OA是否同步
	 */
	private String checkOAState(RequestContext requestInfo) throws Exception {
		// Runs only when OAS is enabled and the request's sync type is "1". The area's own fdId is
		// looked up as an org element. A failed lookup and an element that differs from the
		// request both produce the async warning.
		String info = null;
		String fdId = requestInfo.getParameter("fdId");
		String fdOasSyncType = requestInfo.getParameter("fdOasSyncType");
		if (OASConfig.getInstance().isOASEnabled && "1".equals(fdOasSyncType)) {
			SysOrgElement org = null;
			try {
				org = sysOrgCoreService.findByPrimaryKey(fdId);
				logger.debug("校验组织：" + org.getFdName());
			} catch (Exception e) {
				org = null;
			}
			if (org == null || !checkOAState(org, requestInfo)) {
				info = ResourceUtil.getString("sys-authorization:oas.async",
						requestInfo.getLocale());
			}
		}
		return info;
	}

	/**
	 * True only when all six fields match between the org element and the request. Name is
	 * URL-decoded as UTF-8. Parent matches when both are absent or have the same id. Admins always
	 * pass when admin sync is off, otherwise both must be empty or hold the same id set. The area
	 * org parameter must equal the element's own id exactly. Order matches when both are absent or
	 * parse to the same integer, for example "3" against 3. Availability is compared as a parsed
	 * boolean.
	 */
	private boolean checkOAState(SysOrgElement orgElement,
			RequestContext requestInfo) throws UnsupportedEncodingException {
		String fdParentId = requestInfo.getParameter("fdParentId");
		String fdName = requestInfo.getParameter("fdName");
		String authAreaAdminIds = requestInfo.getParameter("authAreaAdminIds");
		String authAreaOrgIds = requestInfo.getParameter("authAreaOrgIds");
		String fdOrder = requestInfo.getParameter("fdOrder");
		String fdIsAvailable = requestInfo.getParameter("fdIsAvailable");

		// 名称（请求中的值经过URL编码，需先用 UTF-8 解码）
		boolean nameSync = orgElement.getFdName().equals(
				URLDecoder.decode(fdName, "UTF-8"));
		// 上级
		boolean parentSync = (orgElement.getFdParent() == null
				&& !StringUtils.hasLength(fdParentId))
				|| (orgElement.getFdParent() != null && orgElement
						.getFdParent().getFdId().equals(fdParentId));

		// 管理员
		boolean adminSync = (!OASConfig.getInstance().isAdminSync)
				|| (CollectionUtils.isEmpty(orgElement.getAuthElementAdmins())
						&& !StringUtils.hasLength(authAreaAdminIds))
				|| (OASConfig.getInstance().isAdminSync
						&& !CollectionUtils.isEmpty(orgElement
								.getAuthElementAdmins()) && checkListSync(
						orgElement.getAuthElementAdmins(), authAreaAdminIds));

		// 授权范围
		boolean areaOrgSyc = StringUtils.hasText(authAreaOrgIds)
				&& orgElement.getFdId().equals(authAreaOrgIds);

		// 排序号
		boolean orderSync = (orgElement.getFdOrder() == null && !StringUtils
				.hasLength(fdOrder))
				|| (StringUtils.hasText(fdOrder) && new Integer(fdOrder)
						.equals(orgElement.getFdOrder()));

		// 有效
		boolean availableSync = orgElement.getFdIsAvailable().equals(
				Boolean.parseBoolean(fdIsAvailable));
		if (nameSync && parentSync && adminSync && orderSync && availableSync
				&& areaOrgSyc) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the ids of modelList with idStr split on commas or semicolons, testing containment
	 * both ways. Order and duplicates are therefore ignored: "a;b,a" matches models [b, a]. An
	 * empty list or an empty string gives false.
	 */
	private boolean checkListSync(List<?> modelList, String idStr) {
		boolean sync = false;
		if (!CollectionUtils.isEmpty(modelList)
				&& StringUtils.hasLength(idStr)) {
			String[] ids = idStr.split("[,;]");
			List<String> idList1 = Arrays.asList(ids);
			List<String> idList2 = new ArrayList<String>();
			for (Object obj : modelList) {
				IBaseModel model = (IBaseModel) obj;
				idList2.add(model.getFdId());
			}
			sync = idList1.containsAll(idList2)
					&& idList2.containsAll(idList1);
			return sync;
		}
		return sync;
	}

	/**
	 * 登录场所获取规则：
	 * 
	 * 1：如果是系统管理员或者是角色管理员，则取第一个有效的顶级场所
	 * 
	 * 2：否则按当前登录人被授权区域列表的fdHierarchyId长度排序
	 * 
	 * 3：沿登录人的上级组织由近及远，查找授权组织包含该组织的场所
	 * 
	 * 4：若找到，则返回该场所
	 * 
	 * 5：若找不到，则返回排序后的第一个（层级最高的）被授权场所
	 */
	@Override
	public SysAuthArea getLoginArea(SysOrgPerson person, List<String> orgIds)
			throws Exception {
		SysAuthArea authArea = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysAuthArea.fdIsAvailable = :fdIsAvailable");
		hqlInfo.setParameter("fdIsAvailable", true);
		// Aliases are fetched with a null area, and only the two admin aliases below are looked
		// for in them.
		List<String> aliases = sysAuthRoleService
				.getRoleAliasesByOrgIds(orgIds, null);
		boolean isAdmin = aliases
				.contains("SYSROLE_ADMIN");
		boolean isRoleAdmin = aliases
				.contains("ROLE_SYSAUTHROLE_ADMIN");
		// 非管理员或者非角色管理员走如下获取场所逻辑，反之，走默认的获取方式（即：取第一条的就的顶级场所）
		if (isAdmin || isRoleAdmin) {
			hqlInfo.setWhereBlock(hqlInfo.getWhereBlock()
					+ " and sysAuthArea.hbmParent is null");
			// No order is set on this query, so "first" is whatever order findValue returns among
			// available top-level areas.
			List<SysAuthArea> authAreaList = findValue(hqlInfo);
			if (!ArrayUtil.isEmpty(authAreaList)) {// 这里加个非空判断
				authArea = authAreaList.get(0);
			}
		} else {
			// Narrows the available areas to those where one of orgIds is a visitor or an admin.
			buildJoinAndWhereBlock(hqlInfo, orgIds);
			List<SysAuthArea> authAreaList = findValue(hqlInfo);
			if (!ArrayUtil.isEmpty(authAreaList)) {
				SysAuthArea[] areaArr = new SysAuthArea[authAreaList.size()];
				areaArr = authAreaList.toArray(areaArr);
				// Shallower areas sort first because their hierarchy ids are shorter, for example
				// a length of 4 before 8. Arrays.sort on objects is stable, so areas of equal
				// length keep the query's order.
				Arrays.sort(areaArr, new Comparator<SysAuthArea>() {
					@Override
                    public int compare(SysAuthArea s1, SysAuthArea s2) {
						String id1 = s1.getFdHierarchyId();
						String id2 = s2.getFdHierarchyId();
						return id1.length() - id2.length();
					}
				});
				authArea = assignedArea(person, areaArr);
			}
		}

		return authArea;
	}

	/**
	 * Walks the person's hierarchy id, split on "x", from the last segment toward the first,
	 * stopping before index 0. For each segment it tries the sorted areas from the end (deepest)
	 * to the start. The first area whose authAreaOrg contains that segment is returned. Example:
	 * segments [s0, s1, s2] and areas [A, B], where only A and B both hold s1: s2 finds nothing,
	 * then s1 checks B before A, so B is returned.
	 */
	private SysAuthArea getNearestAreaFromUser(SysOrgPerson person,
			SysAuthArea[] areaArr) {
		String hierarchyId = person.getFdHierarchyId();
		if (StringUtil.isNotNull(hierarchyId)) {
			String[] orgIds = hierarchyId.split("x");
			for (int i = orgIds.length - 1; i > 0; i--) {
				for (int j = areaArr.length - 1; j >= 0; j--) {
					SysAuthArea authArea = areaArr[j];
					List<SysOrgElement> orgList = authArea.getAuthAreaOrg();
					if (!ArrayUtil.isEmpty(orgList)) {// 管理的授权场所内
						for (SysOrgElement org : orgList) {
							if (org.getFdId().equals(orgIds[i])) {
								return authArea;
							}
						}
					}
				}
			}
		} else {
			return null;
		}

		return null;
	}

	/**
	 * 从已排序的被授权场所中指定默认场所
	 */
	private SysAuthArea assignedArea(SysOrgPerson person,
			SysAuthArea[] areaArr) {
		// areaArr must be non-empty, since areaArr[0] is the fallback; getLoginArea only calls
		// this with a non-empty list.
		SysAuthArea authArea = null;
		// 当登录人有上级组织时，获取距离登录人最近的上级被授权场所（若有）
		if (person.getFdParent() != null) {
			authArea = getNearestAreaFromUser(person, areaArr);
		}
		// 若不存在，则取排在第一的授权场所
		if (person.getFdParent() == null || authArea == null) {
			authArea = areaArr[0];
		}
		return authArea;
	}

	/**
	 * 返回当前人可以访问的区域，按区域的fdOrder字段排序，并返回用户管理的组织过滤的组织内容 区域id,区域name,父场所id,可管理区域
	 */
	@Override
	public List<Object[]> getAccessibleArea() throws Exception {
		// Uses the org ids of the user bound to the current session.
		List<String> orgIds = UserUtil.getKMSSUser().getUserAuthInfo()
				.getAuthOrgIds();
		return getAccessibleArea(orgIds);
	}

	/**
	 * Yields an empty list when userId is null or no such person exists.
	 */
	@Override
	public List<Object[]> getAccessibleArea(String userId) throws Exception {
		List<Object[]> rtnList = new ArrayList<Object[]>();
		if (StringUtil.isNotNull(userId)) {
			SysOrgPerson person = (SysOrgPerson) sysOrgCoreService
					.findByPrimaryKey(userId, SysOrgPerson.class, true);
			if (person != null) {
				UserAuthInfo authInfo = sysOrgCoreService
						.getOrgsUserAuthInfo(person);
				rtnList = getAccessibleArea(authInfo.getAuthOrgIds());
			}
		}
		return rtnList;
	}

	/**
	 * Each row is {area id, name, parent id, "true"/"false"}, ordered by fdOrder. The result is
	 * empty when orgIds is empty.
	 */
	@Override
	public List<Object[]> getAccessibleArea(List<String> orgIds)
			throws Exception {
		List<Object[]> rtnList = new ArrayList<>();
		List<Object[]> authList = new ArrayList<>();
		List<Object[]> allList = new ArrayList<>();
		if (!ArrayUtil.isEmpty(orgIds)) {// 非空
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setJoinBlock(" left join sysAuthArea.hbmParent hbmParent");
			hqlInfo.setSelectBlock(
					"sysAuthArea.fdId, sysAuthArea.fdName, hbmParent.fdId ,sysAuthArea.fdHierarchyId");
			hqlInfo.setDistinctType(1);
			hqlInfo.setWhereBlock("sysAuthArea.fdIsAvailable = :fdIsAvailable");
			hqlInfo.setParameter("fdIsAvailable", true);
			hqlInfo.setOrderBy("sysAuthArea.fdOrder");
			// This first run is over all available areas. The same hqlInfo is then narrowed and
			// queried again, so the order of these two steps matters.
			allList = findValue(hqlInfo);
			// The role check reads the current session user, not orgIds. For a role admin the
			// second query equals the first, so every area counts as managed.
			if (!UserUtil.checkRole("ROLE_SYSAUTHROLE_ADMIN")) {
				// 如果用户不具备角色管理员角色，仅取可管理的场所内容
				buildJoinAndWhereBlock(hqlInfo, orgIds);
			}

			authList = findValue(hqlInfo);
			HashSet<String> authFdIds = new HashSet<String>();
			for (Object[] authItem : authList) {
				// Collects every hierarchy segment after the first of each authorized area. An
				// area is returned only if its id is among these, which keeps the authorized areas
				// and the areas on their hierarchy paths.
				String[] authStr = authItem[3].toString().split("x");
				for (int i = 1; i < authStr.length; i++) {
					authFdIds.add(authStr[i]);
				}
			}
			for (Object[] allItem : allList) {
				// 区域id,区域name,父场所id,可管理场所
				Object[] rtnItem = { allItem[0], allItem[1], allItem[2],
						"false" };
				for (Object[] authItem : authList) {
					if ((allItem[0]).equals(authItem[0])) {
						rtnItem[3] = "true";
					}
				}
				// Example: an authorized area C whose hierarchy splits into [h0, A, C] keeps A
				// with "false" and C with "true". An available area with neither id in any such
				// path is dropped.
				if (authFdIds.contains(rtnItem[0])) {
					rtnList.add(rtnItem);
				}
			}

			return rtnList;
		}
		return rtnList;
	}

	@Override
	public int getAreaCount() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("count(sysAuthArea.fdId)");
		hqlInfo.setWhereBlock("sysAuthArea.fdIsAvailable = :fdIsAvailable");
		hqlInfo.setParameter("fdIsAvailable", true);

		// The count query returns one row. Its value is parsed through toString so any numeric
		// type works.
		Object rtnValue = getBaseDao().findValue(hqlInfo).get(0);
		return Integer.parseInt(rtnValue.toString());
	}

	@Override
	public List<SysAuthAreaInfo> findAllAreaInfo() throws Exception {
		// Assumes the base DAO bean implements ISysAuthAreaDao; the same cast is used in the
		// methods below.
		ISysAuthAreaDao dao = (ISysAuthAreaDao) getBaseDao();
		return dao.findAllAreaInfo();
	}

	@Override
	public String getAreaRoleInfoes(String userId) throws Exception {
		Map<String, List<String>> areaRoleMap = new HashMap<String, List<String>>();
		if (StringUtil.isNotNull(userId)) {
			SysOrgPerson person = (SysOrgPerson) sysOrgCoreService
					.findByPrimaryKey(userId, SysOrgPerson.class, true);
			if (person != null) {
				UserAuthInfo authInfo = sysOrgCoreService
						.getOrgsUserAuthInfo(person);

				List<Object> areaIdList = getVisibleArea(authInfo
						.getAuthOrgIds());
				for (Object obj : areaIdList) {
					// A null area id makes Spring's Assert throw IllegalArgumentException.
					Assert.notNull(obj, "场所ID不能为空");
					String areaId = obj.toString();
					// 获取在场所区域中
					List<String> roleAliases = sysAuthRoleService
							.getRoleAliasesByOrgIds(authInfo.getAuthOrgIds(),
									areaId);

					if (!ArrayUtil.isEmpty(roleAliases)) {
						areaRoleMap.put(areaId, roleAliases);
					}
				}
			}
		}
		return JSONObject.fromObject(areaRoleMap).toString();
	}

	/**
	 * Yields an empty list unless both the area and isolation switches are on and the user is not
	 * a system admin. So for system admins getAreaRoleInfoes returns "{}". Otherwise the DAO
	 * expands the {id, hierarchyId} rows of the user's visitor or admin areas by isolation.
	 */
	private List<Object> getVisibleArea(List<String> orgIds) throws Exception {
		List<Object> rtnList = new ArrayList<>();
		List<String> roleAliases = sysAuthRoleService
				.getRoleAliasesByOrgIds(orgIds, null);
		boolean isAdmin = roleAliases
				.contains("SYSROLE_ADMIN");
		// 只有开启多场所开关的情况下才有本值
		if (ISysAuthConstant.IS_AREA_ENABLED
				&& ISysAuthConstant.IS_ISOLATION_ENABLED && !isAdmin) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("sysAuthArea.fdId, sysAuthArea.fdHierarchyId");
			hqlInfo.setDistinctType(1);
			hqlInfo.setWhereBlock("sysAuthArea.fdIsAvailable = :fdIsAvailable");
			hqlInfo.setParameter("fdIsAvailable", true);
			buildJoinAndWhereBlock(hqlInfo, orgIds);

			List<Object[]> accessibleAreaList = findValue(hqlInfo);
			ISysAuthAreaDao dao = (ISysAuthAreaDao) getBaseDao();
			rtnList = dao.getAreaByIsolation(accessibleAreaList);
		}
		return rtnList;
	}

	@Override
	public List<Object> getAllVisibleArea(List<String> orgIds,
			String selectBlock) throws Exception {
		List<Object> rtnList = new ArrayList<>();
		sysAuthRoleService.getRoleAliasesByOrgIds(orgIds, null);
		// Expansion starts from the session user's current area only, and requires that an area id
		// is set on that user.
		if (ISysAuthConstant.IS_AREA_ENABLED
				&& ISysAuthConstant.IS_ISOLATION_ENABLED
				&& StringUtil.isNotNull(UserUtil.getKMSSUser().getAuthAreaId())) {
			Object[] obj = new Object[2];
			obj[0] = UserUtil.getKMSSUser().getAuthAreaId();
			obj[1] = UserUtil.getKMSSUser().getAuthAreaHierarchyId();

			List<Object[]> accessibleAreaList = new ArrayList<>();
			accessibleAreaList.add(obj);
			ISysAuthAreaDao dao = (ISysAuthAreaDao) getBaseDao();
			// selectBlock is passed through so the caller chooses the columns the DAO returns.
			rtnList = dao.getAreaByIsolation(accessibleAreaList, selectBlock);
		}

		return rtnList;
	}

	/**
	 * 清理无效的默认场所
	 * 
	 * @param sysAuthArea
	 * @throws Exception
	 */
	private void cleanDefaultArea(SysAuthArea sysAuthArea) throws Exception {
		// For each default-area record that points at this area, the record's login user is
		// reloaded and its auth org ids are compared with the area's visitor ids. The record is
		// deleted when the two share no id.
		List<String> visitorIds = SysAuthAreaHelper
				.getVisitorIds(sysAuthArea);
		if (sysAuthArea != null) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"sysAuthDefaultArea.authArea.fdId=:areaId");
			hqlInfo.setParameter("areaId", sysAuthArea.getFdId());
			List<SysAuthDefaultArea> authDefAreaList = sysAuthDefaultAreaService
					.findList(hqlInfo);
			if (!ArrayUtil.isEmpty(authDefAreaList)) {
				for (SysAuthDefaultArea authDefArea : authDefAreaList) {
					String userId = authDefArea.getLoginUser().getFdId();
					SysOrgElement person = sysOrgCoreService
							.findByPrimaryKey(userId);
					UserAuthInfo authInfo = sysOrgCoreService
							.getOrgsUserAuthInfo(person);
					boolean isVisitor = ArrayUtil.isListIntersect(visitorIds,
							authInfo.getAuthOrgIds());
					if (isVisitor) {
						// 不做处理，访问合法
					} else {// 当不是访问者时，删除默认
						sysAuthDefaultAreaService.delete(authDefArea);
					}
				}
			}
		}
	}

	private void buildJoinAndWhereBlock(HQLInfo hqlInfo, @SuppressWarnings("rawtypes") List orgIds) {
		// The same IN fragment, and so the same parameter names, is applied to both the visitor
		// join and the admin join. The parameter list is therefore set only once. Left joins over
		// two collections can repeat an area row, so callers use a distinct select or skip
		// repeats.
		HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(".fdId",
				"sysAuthArea0_", orgIds);
		// A fresh index gives the join aliases unique names. The joins are added to those the query
		// has and the org filter is ANDed onto any existing where block.
		long index = HQLUtil.getFieldIndex();
		String joinBlock = new StringBuffer().append("left join ")
				.append("sysAuthArea.authAreaVisitor ").append("sav_")
				.append(index).append(" ").append("left join ")
				.append("sysAuthArea.authAreaAdmin ").append("saa_")
				.append(index).toString();
		hqlInfo.setJoinBlock(StringUtil.linkString(hqlInfo.getJoinBlock(), " ", joinBlock));

		String whereBlock = new StringBuffer().append("(").append("sav_")
				.append(index).append(hqlWrapper.getHql()).append(" or ")
				.append("saa_").append(index).append(hqlWrapper.getHql())
				.append(")").toString();

		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ", whereBlock));
		hqlInfo.setParameter(hqlWrapper.getParameterList());
	}

	@SuppressWarnings("unchecked")
    @Override
	public List<SysAuthArea> getManageAreas() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		List<SysAuthArea> list = new ArrayList<SysAuthArea>();
		if (!UserUtil.getKMSSUser().isAdmin()) {
			hqlInfo.setAuthCheckType("SYS_READER");
			hqlInfo.setJoinBlock(" left join sysAuthArea.authAreaAdmin saa");
			hqlInfo.setWhereBlock(" saa.fdId = :userId ");
			hqlInfo.setOrderBy("sysAuthArea.fdOrder asc");
			hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
			List<SysAuthArea> roots = findList(hqlInfo);
			List<String> areaIds = new ArrayList<String>();
			for (SysAuthArea sysAuthArea : roots) {
				if (!areaIds.contains(sysAuthArea.getFdId())) {
					list.add(sysAuthArea);
					areaIds.add(sysAuthArea.getFdId());
				}
				putChildren(sysAuthArea, list, areaIds);
			}
			return list;
		} else {
			hqlInfo.setWhereBlock("sysAuthArea.fdIsAvailable = true");
			hqlInfo.setOrderBy("sysAuthArea.fdOrder asc");
			list = findList(hqlInfo);
			return list;
		}
	}

	/**
	 * Recursion continues into a child's subtree even when that child was already listed. Only the
	 * adding step is skipped, so nothing is listed twice.
	 */
	private void putChildren(SysAuthArea sysAuthArea, List<SysAuthArea> list,
			List<String> areaIds) {
		List<SysAuthArea> ls = sysAuthArea.getHbmChildren();
		for (SysAuthArea saa : ls) {
			if (!areaIds.contains(saa.getFdId())) {
				list.add(saa);
				areaIds.add(saa.getFdId());
			}
			putChildren(saa, list, areaIds);
		}
	}

	/**
	 * Applies the same change to each area in fdIds. "add" appends ids not yet present, so [a, b]
	 * plus [b, c] gives [a, b, c]. "reset" replaces the list with the given ids. "delete" removes
	 * matching ids. Any other type changes nothing. Each area is saved through update, so the
	 * child constraint, cache refresh and default-area cleanup run once per area.
	 */
	@Override
	public void updateAreaVisitor(String[] fdIds, String[] visitorIds,
			String type) throws Exception {
		for (int i = 0; i < fdIds.length; i++) {
			SysAuthArea area = (SysAuthArea) findByPrimaryKey(fdIds[i]);
			if ("add".equals(type)) {
				List<SysOrgElement> visitors = area.getAuthAreaVisitor();
				for (String id : visitorIds) {
					SysOrgElement org = visitorExist(visitors, id);
					if (org == null) {
						org = sysOrgCoreService
								.findByPrimaryKey(id);
						visitors.add(org);
					}
				}
				area.setAuthAreaVisitor(visitors);
				update(area);
			} else if ("reset".equals(type)) {
				List<SysOrgElement> visitors = new ArrayList<SysOrgElement>();
				for (String id : visitorIds) {
					SysOrgElement org = sysOrgCoreService
							.findByPrimaryKey(id);
					visitors.add(org);
				}
				area.setAuthAreaVisitor(visitors);
				update(area);
			} else if ("delete".equals(type)) {
				List<SysOrgElement> visitors = area.getAuthAreaVisitor();
				for (String id : visitorIds) {
					SysOrgElement org = visitorExist(visitors, id);
					if (org != null) {
						visitors.remove(org);
					}
				}
				area.setAuthAreaVisitor(visitors);
				update(area);
			}
		}
	}

	/**
	 * Linear search by id; returns null when no visitor has that id.
	 */
	private SysOrgElement visitorExist(List<SysOrgElement> visitors, String id) {
		for (SysOrgElement sysOrgElement : visitors) {
			if (id.equals(sysOrgElement.getFdId())) {
				return sysOrgElement;
			}
		}
		return null;
	}

	/**
	 * Asks the visibility service, looked up by bean name, to rebuild its whole cache from a new
	 * SysOrgConfig.
	 */
	private void updateCache() throws Exception {
		SysOrgConfig orgConfig = new SysOrgConfig();
		ISysOrganizationVisibleService sysOrganizationVisibleService = (ISysOrganizationVisibleService) SpringBeanUtil
				.getBean("sysOrganizationVisibleService");
		sysOrganizationVisibleService.updateCacheAll(orgConfig);
	}

}
