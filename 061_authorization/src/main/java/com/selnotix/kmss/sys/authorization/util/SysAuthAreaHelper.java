/*
 * Static helpers that answer authorization-area questions for the logged-in user and restrict HQL
 * queries to areas. isAdmin and isVisitor load the area through the sysAuthAreaService bean and
 * compare its admin or visitor org ids with the current user. A holder of ROLE_SYSAUTHROLE_ADMIN
 * passes both checks without any lookup. queryWithArea is the entry point for data filtering: it
 * joins a condition onto the caller's HQL through getHqlPrefix and picks one of four create*Query
 * builders. The builders read the user's area id and hierarchy id from the KMSSUser and, for
 * upward scopes, the ancestor list from getUpperAreaId.
 */
package com.selnotix.kmss.sys.authorization.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthDefaultArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthDefaultAreaService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;
import org.springframework.util.StringUtils;

/**
 * 查询权限域帮助类
 * <p>主要提供与模块解耦的权限域接口
 *
 */
public class SysAuthAreaHelper {

    /**
     * 判断当前登录人员是否为其所在权限域的管理员
     * @return
     */
    public static boolean isAdmin() {
    	// Uses the area stored on the current KMSSUser, so it only works in a logged-in context.
    	return isAdmin(UserUtil.getKMSSUser().getAuthAreaId());
    }

    public static boolean isAdmin(String areaId) {
    	// Starts as true so a holder of the global area-admin role gets true without any lookup;
    	// otherwise the result comes from comparing the area's admin ids with the current user
    	// through UserUtil.checkUserIds, and any exception from the lookup or the check yields
    	// false.
    	boolean isAdmin = true;
    	if(!UserUtil.checkRole("ROLE_SYSAUTHROLE_ADMIN")) {
    		List<String> adminIds = new ArrayList<>();
    		try {
    			adminIds = getAdmin(areaId);
    			isAdmin = UserUtil.checkUserIds(adminIds);
    		} catch (Exception e) {
    			return false;
    		}
    	}
    	return isAdmin;
    }
    /**
     * 获取权限域的管理员
     * @return
     * @throws Exception
     */
	public static List<String> getAdmin(String areaId) throws Exception {
		// An area marked unavailable yields an empty list, so a disabled area reports no admins.
		List<String> adminIds = new ArrayList<>();
		ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil.getBean("sysAuthAreaService");
		SysAuthArea authArea = (SysAuthArea) sysAuthAreaService.findByPrimaryKey(areaId);
		if (authArea.getFdIsAvailable()) {
			List<SysOrgElement> admins = authArea.getAuthAreaAdmin();
			for (SysOrgElement admin : admins) {
				adminIds.add(admin.getFdId());
			}
			return adminIds;
		}
		return adminIds;
	}

	public static boolean isVisitor(String areaId) {
		// Defaults to false, so an empty visitor list or an exception (printed and swallowed)
		// denies access; only the global area-admin role grants it without a lookup.
		boolean flag = false;
        if (UserUtil.checkRole("ROLE_SYSAUTHROLE_ADMIN")) {
            flag = true;
        } else {
        	ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil.getBean("sysAuthAreaService");
        	try {
	        	SysAuthArea authArea = (SysAuthArea) sysAuthAreaService.findByPrimaryKey(areaId);
	        	List<String> visitorIds = getVisitorIds(authArea);
				if(!ArrayUtil.isEmpty(visitorIds)) {
					flag = UserUtil.checkUserIds(visitorIds);
				}
        	} catch (Exception ex) {
        	    ex.printStackTrace();
        	}
        }
        return flag;
	}

	public static List<String> getVisitorIds(SysAuthArea authArea) {
        // Admins are added before visitors, so area admins always count as visitors; a null or
        // unavailable area gives an empty list, and an org listed in both roles appears twice
        // because duplicates are kept.
        List<String> visitorIds = new ArrayList<>();
		if (authArea != null && authArea.getFdIsAvailable()) {
			List<SysOrgElement> admins = authArea.getAuthAreaAdmin();
			for (SysOrgElement admin : admins) {
				visitorIds.add(admin.getFdId());
			}
			List<SysOrgElement> visitors = authArea.getAuthAreaVisitor();
			for (SysOrgElement org : visitors) {
				visitorIds.add(org.getFdId());
			}
			return visitorIds;
		}
		return visitorIds;
	}

	/**
	 * 获取当前用户可访问的机构
     * @return  0.fdId 权限域ID ；1.fdName 权限域名称 ； 2.上级权限域ID ； 3.是否可选
     * @throws Exception
     */
    public static List<Object[]> getAccessibleArea() throws Exception{
		// Each row is [area id, name, parent area id, selectable flag], as the method comment
		// states; getAreaTreeData reads the rows by these indexes.
		ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil.getBean("sysAuthAreaService");
		return  sysAuthAreaService.getAccessibleArea();
    }

    /**
     * 获取上级的权限域id列表
     *
     * @param areaId 所使用的权限域id
     * @param includeMe 是否包含自身
     * @return
     */
    public static String[] getUpperAreaId(String areaId, boolean includeMe) throws Exception {
        // For the user's own area the hierarchy id cached on the KMSSUser is used and the service
        // is not called; other areas are loaded, and null is returned when the area is unknown or
        // has no hierarchy id.
        String hierarchyId = null;
        KMSSUser user = UserUtil.getKMSSUser();
        if (StringUtil.isNotNull(areaId) && areaId.equals(user.getAuthAreaId())) {
            hierarchyId = UserUtil.getKMSSUser().getAuthAreaHierarchyId();
        } else {
            ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil.getBean("sysAuthAreaService");
            SysAuthArea authArea = (SysAuthArea) sysAuthAreaService.findByPrimaryKey(areaId);
            if (authArea == null) {
                return null;
            }
            hierarchyId = authArea.getFdHierarchyId();
        }
        if (StringUtil.isNull(hierarchyId)) {
            return null;
        }

        String[] areaIds = hierarchyId.split("x");
        // 判断需要的id的长度
        int step = 2;
        if (includeMe) {
            step = 1;
        }
        // Copying starts at index 1 to skip the first split element, and step trims the tail: a
        // path "xAxBxC" splits into ["", "A", "B", "C"], so with includeMe the result has 4-1=3
        // ids (A, B, C), otherwise 4-2=2 (A, B), dropping the area itself at the end.
        String[] upperAreaIds = new String[areaIds.length - step];
        System.arraycopy(areaIds, 1, upperAreaIds, 0,
                areaIds.length - step);

        return upperAreaIds;
    }

    /**
     * 获取权限域名称
     * @return
     */
    public static String getDefaultAreaName(){
        // Stays empty when the user has no default area or when the lookup throws, since the
        // exception is only printed.
        String authDefAreaName = "";
        ISysAuthDefaultAreaService service = (ISysAuthDefaultAreaService) SpringBeanUtil.getBean("sysAuthDefaultAreaService");
        try {
            SysAuthDefaultArea authDefArea = service.findValue(UserUtil.getKMSSUser().getUserId());
            if (authDefArea != null)
                authDefAreaName = authDefArea.getAuthArea().getFdName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authDefAreaName;
    }

    /**
     * 引用权限域treeview数据
     * @param id 权限域ID
     * @return
     * @throws Exception
     */
    public static List<Map<String, String>> getAreaTreeData(String id) throws Exception {
        List<Map<String, String>> rtnList = new ArrayList<>();
        List<Object[]> authAreaInfoList = getAccessibleArea();
        List<Object[]> tmpList = new ArrayList<>();
        // With no id the roots (rows without a parent) are listed; with an id only the rows whose
        // parent equals that id, i.e. its direct children.
        if (StringUtil.isNull(id)) {
            for (Object[] info : authAreaInfoList) {
                // 判断是否为子权限域，如果没有上级权限域，即为最上级权限域
                if (info[2] == null) {
                    tmpList.add(info);
                    // 判断是否存在下级权限域
                    for (Object[] tmp : authAreaInfoList) {
                        if (info[0].equals(tmp[2])) {
                            // Overwrites the parent id column of the row returned by
                            // getAccessibleArea in place with the marker "true" once any row names
                            // this one as its parent; rows without children keep their parent id
                            // or null.
                            info[2] = "true";
                        }
                    }
                }
            }
        } else {
            for (Object[] info : authAreaInfoList) {
                if (id.equals(info[2])) {
                    tmpList.add(info);
                    for (Object[] tmp : authAreaInfoList) {
                        if (info[0].equals(tmp[2])) {
                            info[2] = "true";
                        }
                    }
                }
            }
        }

        // From here on only the selected rows are turned into nodes.
        authAreaInfoList = tmpList;

        for (Object[] info : authAreaInfoList) {
            Map<String,String> node = new HashMap<>();
            node.put("text", String.valueOf(info[1]));
            node.put("value", String.valueOf(info[0]));
            node.put("isAutoFetch", "true");
            // The selectable flag from column 3 passes through String.valueOf, so a null flag
            // becomes the text "null".
            node.put("isShowCheckBox", String.valueOf(info[3]));
            // Only the marker counts: for a parent P with child C listed under P, P's column 2 is
            // "true" and gets child=true, while C still holds "P" (unless it has children of its
            // own) and gets no child key.
            if (info[2] != null && "true".equals(String.valueOf(info[2]))) {
                node.put("child", "true");
            }
            rtnList.add(node);
        }

        return rtnList;
    }

    /**
     * 判断当前权限域是否可以创建角色
     *
     * @return
     */
    public static boolean canCreateRole() throws Exception{
        // Reads the fdCreateRole flag of the user's current area; false when no area is found for
        // that id.
        boolean crFlag = false;
        String authAreaId = UserUtil.getKMSSUser().getAuthAreaId();

        ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil.getBean("sysAuthAreaService");
        IBaseModel model = sysAuthAreaService.findByPrimaryKey(authAreaId);
        if (model != null) {
            SysAuthArea authArea = (SysAuthArea) model;
            crFlag = authArea.getFdCreateRole();
        }
        return crFlag;
    }

    /**
     * 权限域隔离之后，查询方法的重载（方法不分页）
     *
     * @param service
     *            服务类自身
     *
     * @param hql
     *            查询语句
     *
     * @param modelName
     *            Model的类的全名（例com.selnotix.kmss.km.plan.model.KmPlanPlan）
     *
     * @param aliasName
     *            需要进行分类的表的别名
     *
     * @param type
     *             SysAuthConstant.AreaIsolation枚举类型
     *
     * @return 返回一个Query
     * @throws Exception
     *             抛出异常
     */
    public static Query queryWithArea(IBaseService service, String hql,
                                      String modelName, String aliasName,
                                      SysAuthConstant.AreaIsolation type) throws Exception {
        // When area isolation is off for this model or globally, the HQL runs unchanged.
        Query query = null;
        // 判断权限域出库是否启用且总开关是否开启，两种情况只要有一种为false，表示不启用权限域;
        if (!SysAuthAreaUtils.isAreaEnabled(modelName)
                || !ISysAuthConstant.IS_ISOLATION_ENABLED) {
            query = service.getBaseDao().getHibernateSession()
                    .createQuery(hql);
            return query;
        }

        // 判断用户是否属于某个权限域，如果属于，则继续走过滤的流程;否则，将屏蔽所有权限域的数据。
        String areaId = UserUtil.getKMSSUser().getAuthAreaId();
        if (!StringUtils.hasText(areaId)) {
            // A user with no area gets the always-false condition 1=2, so the query returns no
            // rows rather than data from every area.
            hql = getHqlPrefix(hql).append("1=2").toString();
            query = service.getBaseDao().getHibernateSession()
                    .createQuery(hql);
        } else {
            // 根据传入的出库类型参数，获取对应的过滤后的数据
            switch (type) {
                // 查自己域的数据
                case SELF:
                    query = createTheAreaQuery(service, hql, aliasName);
                    break;
                // 查下级域的数据
                case CHILD:
                    query = createChildAreaQuery(service, hql, aliasName);
                    break;
                // 查上级域的数据
                case SUPER:
                    query = createSuperAreaQuery(service, hql, aliasName, areaId);
                    break;
                // 本域/上下域的数据
                case BRANCH:
                    query = createBranchAreaQuery(service, hql, aliasName, areaId);
                    break;
                // 不做任何过滤
                case NONE:
                    query = service.getBaseDao().getHibernateSession()
                            .createQuery(hql);
                    break;
                // Reached only for enum values outside the five cases above; the four flag
                // branches cover every true/false combination, so query is assigned here too.
                default:
                    // 如果传入的枚举类型不在以上五种范围内，则使用配置文件中的配置，探寻过滤条件;
                    // 如果上下域都能查，则取本域+上下域的数据
                    if (ISysAuthConstant.ISOLATION_TYPE_CHILD
                            && ISysAuthConstant.ISOLATION_TYPE_SUPER) {
                        query = createBranchAreaQuery(service, hql, aliasName, areaId);
                    } else if (ISysAuthConstant.ISOLATION_TYPE_CHILD) {
                        // 如果只查下级，则取本域+下级域的数据
                        query = createChildAreaQuery(service, hql, aliasName);
                    } else if (ISysAuthConstant.ISOLATION_TYPE_SUPER) {
                        // 如果只查上级，则只取上级域的数据
                        query = createSuperAreaQuery(service, hql, aliasName, areaId);
                    } else if (!ISysAuthConstant.ISOLATION_TYPE_CHILD
                            && !ISysAuthConstant.ISOLATION_TYPE_SUPER) {
                        // 如果上下域都不能查，则只取本域的数据
                        query = createTheAreaQuery(service, hql, aliasName);
                    }
                    break;
            }
        }
        // Null when the caller passed blank HQL, because each builder returns null in that case.
        return query;
    }

    /**
     * 创建自己权限域的查询对象
     *
     * @param service
     * @param hql
     * @throws Exception
     */
    private static Query createTheAreaQuery(IBaseService service,
                                            String hql, String aliasName) throws Exception {

        Query query = null;
        // Blank HQL yields null without opening a query; the bound id is the current user's own
        // area id.
        if (StringUtils.hasText(hql)) {
            StringBuffer sbf = getHqlPrefix(hql);
            hql = sbf.append(aliasName).append(".").append("authArea").append(".fdId = :id").toString();
            query = service.getBaseDao().getHibernateSession()
                    .createQuery(hql);
            query.setParameter("id", UserUtil.getKMSSUser().getAuthAreaId());
        }
        return query;
    }

    /**
     * 创建下级权限域及自己权限域的查询对象
     *
     * @param service
     * @param hql
     * @throws Exception
     */
    private static Query createChildAreaQuery(IBaseService service,
                                              String hql, String aliasName) throws Exception {
        Query query = null;
        if (StringUtils.hasText(hql)) {
            StringBuffer sbf = getHqlPrefix(hql);
            // The trailing % makes this a prefix match on the hierarchy id, so it matches the
            // user's own area and every area whose hierarchy id starts with it.
            hql = sbf.append(aliasName).append(".").append("authArea").append(".fdHierarchyId like :hId").toString();
            query = service.getBaseDao().getHibernateSession()
                    .createQuery(hql);
            // The pattern is built from the hierarchy id cached on the KMSSUser, not from a fresh
            // lookup.
            query.setParameter("hId",
                    UserUtil.getKMSSUser().getAuthAreaHierarchyId() + "%");
        }
        return query;
    }

    /**
     * 创建上级权限域的查询对象
     *
     * @param service
     * @param hql
     * @throws Exception
     */
    private static Query createSuperAreaQuery(IBaseService service,
                                              String hql, String aliasName, String areaId) throws Exception {
        Query query = null;
        if (StringUtils.hasText(hql)) {
            StringBuffer sbf = getHqlPrefix(hql);
            hql = sbf.append(aliasName).append(".").append("authArea").append(".fdId in (:areaIds)").toString();
            // includeMe is true, so the IN list holds the ancestor ids plus the user's own area.
            String[] upperAreaIds = getUpperAreaId(areaId, true);
            query = service.getBaseDao().getHibernateSession()
                    .createQuery(hql);
            query.setParameterList("areaIds", upperAreaIds);
        }
        return query;
    }

    /**
     * 创建上下级权限域的查询对象
     *
     * @param service
     * @param hql
     * @throws Exception
     */
    private static Query createBranchAreaQuery(IBaseService service,
                                               String hql, String aliasName, String areaId) throws Exception {
        Query query = null;
        if (StringUtils.hasText(hql)) {
            StringBuffer sbf = getHqlPrefix(hql);
            // The OR is wrapped in parentheses so it stays one condition after getHqlPrefix joins
            // it with and; the LIKE covers the area and those below it, the IN covers its
            // ancestors.
            hql = sbf.append("(").append(aliasName).append(".").append("authArea").append(".fdHierarchyId like :hId")
                    .append(" or ").append(aliasName).append(".").append("authArea").append(".fdId in (:areaIds)")
                    .append(")").toString();
            String[] upperAreaIds = getUpperAreaId(areaId, true);
            query = service.getBaseDao().getHibernateSession()
                    .createQuery(hql);
            query.setParameter("hId",
                    UserUtil.getKMSSUser().getAuthAreaHierarchyId() + "%");
            query.setParameterList("areaIds", upperAreaIds);
        }
        return query;
    }

    /**
     * 拼接hql语句头
     *
     * @param hql
     * @return
     */
    private static StringBuffer getHqlPrefix(String hql) {
        StringBuffer sbf = new StringBuffer();
        // A case-sensitive search: only a lowercase where found after the first character counts,
        // and any other string gets " where " appended.
        if (hql.indexOf("where") > 0) {
            sbf.append(hql).append(" and ");
        } else {
            sbf.append(hql).append(" where ");
        }
        return sbf;
    }
}
