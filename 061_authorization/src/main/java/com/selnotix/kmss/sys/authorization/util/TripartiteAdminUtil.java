/*
 * Resolves whether tripartite admin mode is on, which of the system admin, security or auditor
 * roles a login name holds, and which role names each of these roles is given or denied per
 * registered module. The on flag and the name lists are read once, when the class is initialized.
 * getUserType maps a login name to one bit-flag value, and the isX checks test that value.
 * getPermissions walks the registered modules and hands each module's role type to fillPermSet,
 * which collects the role strings chosen by a bit mask. isEnabled uses those collected sets to
 * decide whether a module is still usable.
 */
package com.selnotix.kmss.sys.authorization.util;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysCfgRoleType;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.StringUtils;

public abstract class TripartiteAdminUtil {

	// 启用三员管理调试模式
	public static final boolean IS_ENABLED_TRIPARTITE_ADMIN_DEBUG = "true".equalsIgnoreCase(ResourceUtil
            .getKmssConfigString("kmss.tripartite.admin.debug.enabled"));
		

	/**
	 * True only when the license entry equals "true" exactly and the config key equals "true" in
	 * any case; as a static final it cannot change until the class is loaded again.
	 */
	public static final boolean IS_ENABLED_TRIPARTITE_ADMIN ="true".equals(com.selnotix.kmss.sys.config.util.LicenseUtil
            .get("license-sanyuan"))
                    && "true".equalsIgnoreCase(ResourceUtil.getKmssConfigString("kmss.tripartite.admin.enabled"));
		
	/**
	 * Each list comes from its config key via getTripartiteAdminNames, so an absent key gives an
	 * empty list and nobody holds that role.
	 */
	public static final List<String> ADMIN_SYSTEM_NAMES = new ArrayList<String>(
            getTripartiteAdminNames("kmss.tripartite.sysadmin.names"));

	public static final List<String> ADMIN_SECURITY_NAMES = new ArrayList<String>(
            getTripartiteAdminNames("kmss.tripartite.security.names"));

	public static final List<String> ADMIN_AUDITOR_NAMES = new ArrayList<String>(
            getTripartiteAdminNames("kmss.tripartite.auditor.names"));

	public static final String ADMIN_SYSTEM_ROLE = "SYSROLE_SYSADMIN";

	public static final String ADMIN_SECURITY_ROLE = "SYSROLE_SECURITY";

	public static final String ADMIN_AUDITOR_ROLE = "SYSROLE_AUDITOR";

	/**
	 * 超级管理员，表示当三员管理未开启的情况
	 */
	public static final int USER_TYPE_SUPER_ADMIN = 0;

	/**
	 * 非管理员
	 */
	public static final int USER_TYPE_GENERAL_USER = 1;

	/**
	 * 系统管理员
	 */
	public static final int USER_TYPE_SYSTEM_ADMIN = 2;

	/**
	 * 安全员
	 */
	public static final int USER_TYPE_SECURITY_ADMIN = 4;

	/**
	 * 系统审计员/审计专员
	 */
	public static final int USER_TYPE_AUDITOR_ADMIN = 8;

	/**
	 * The permission types share the bit values of the user types, so 2, 4, 8 and 16 can be OR-ed
	 * into one mask for getPermissions and fillPermSet.
	 */
	public static final int PERM_TYPE_SYSTEM_ADMIN = USER_TYPE_SYSTEM_ADMIN;

	public static final int PERM_TYPE_SECURITY = 4;

	public static final int PERM_TYPE_AUDITOR = 8;

	// 三员均不可操作
	public static final int PERM_TYPE_USELESS = 16;

	/**
	 * Splits on commas or semicolons and the whitespace around them, so "a, b;c" becomes [a, b,
	 * c]; a blank or absent value gives an empty list.
	 */
	private static List<String> getTripartiteAdminNames(String key) {
		List<String> names = new ArrayList<String>();
		String value = ResourceUtil.getKmssConfigString(key);
		if (StringUtil.isNotNull(value)) {
			for (String name : value.split("\\s*[,;]\\s*")) {
				names.add(name.trim());
			}
			return names;
		}
		return names;
	}

	/**
	 * A null or empty name falls back to the current user's username, so the no-argument isX
	 * methods test the logged-in user.
	 */
	public static int getUserType(String loginName) {
		// 未启用三员管理情况下：三员及超级管理员统一映射为超级管理员
		if (StringUtil.isNull(loginName)) {
			loginName = UserUtil.getKMSSUser().getUsername();
		}

		// With the mode on, the lists are checked in the order system, security, auditor, so a
		// name listed twice gets the first match.
		if (IS_ENABLED_TRIPARTITE_ADMIN) {
			if (ADMIN_SYSTEM_NAMES.contains(loginName)) {
				return USER_TYPE_SYSTEM_ADMIN;
			} else if (ADMIN_SECURITY_NAMES.contains(loginName)) {
				return USER_TYPE_SECURITY_ADMIN;
			} else if (ADMIN_AUDITOR_NAMES.contains(loginName)) {
				return USER_TYPE_AUDITOR_ADMIN;
			} else {
				return USER_TYPE_GENERAL_USER;
			}

		} else if (ADMIN_SYSTEM_NAMES.contains(loginName)
                || ADMIN_SECURITY_NAMES.contains(loginName)
                || ADMIN_AUDITOR_NAMES.contains(loginName)
                || (loginName.equals(UserUtil.getKMSSUser().getUsername())
                        && UserUtil.checkRole("SYSROLE_ADMIN"))) { // NOSONAR
            // With the mode off, any listed name, or the current user holding SYSROLE_ADMIN,
            // counts as super admin; the role check applies only when loginName is the current
            // user's own name.
            return USER_TYPE_SUPER_ADMIN;
        } else {
            return USER_TYPE_GENERAL_USER;
		}

	}

	public static boolean isSysadmin() {
		return isSysadmin(null);
	}

	public static boolean isSysadmin(String loginName) {
		// The mode is off, so no one holds a tripartite role, super admins included.
		if (!IS_ENABLED_TRIPARTITE_ADMIN) {
			return false;
		}
		return (getUserType(loginName) & USER_TYPE_SYSTEM_ADMIN) == USER_TYPE_SYSTEM_ADMIN;
	}

	public static boolean isSecurity() {
		return isSecurity(null);
	}

	public static boolean isSecurity(String loginName) {
		if (!IS_ENABLED_TRIPARTITE_ADMIN) {
			return false;
		}
		return (getUserType(loginName) & USER_TYPE_SECURITY_ADMIN) == USER_TYPE_SECURITY_ADMIN;
	}

	public static boolean isAuditor() {
		return isAuditor(null);
	}

	public static boolean isAuditor(String loginName) {
		if (!IS_ENABLED_TRIPARTITE_ADMIN) {
			return false;
		}
		return (getUserType(loginName) & USER_TYPE_AUDITOR_ADMIN) == USER_TYPE_AUDITOR_ADMIN;
	}

	public static boolean isGeneralUser() {
		return isGeneralUser(null);
	}

	public static boolean isGeneralUser(String loginName) {
		// The mode is off, so everyone counts as a general user. When it is on, a super-admin
		// result of 0 never occurs, since getUserType returns 0 only when the mode is off.
		if (!IS_ENABLED_TRIPARTITE_ADMIN) {
			return true;
		}
		return (getUserType(loginName)
                & USER_TYPE_GENERAL_USER) == USER_TYPE_GENERAL_USER;
	}

	public static Set<String> getAuditorPermissions(String moduleUrlPrefix) {
		return getPermissions(PERM_TYPE_AUDITOR, moduleUrlPrefix);
	}

	public static Set<String> getSecurityPermissions(String moduleUrlPrefix) {
		return getPermissions(PERM_TYPE_SECURITY, moduleUrlPrefix);
	}

	public static Set<String> getSysadminPermissions(String moduleUrlPrefix) {
		return getPermissions(PERM_TYPE_SYSTEM_ADMIN, moduleUrlPrefix);
	}

	public static Set<String> getUselessPermissions(String moduleUrlPrefix) {
		return getPermissions(PERM_TYPE_USELESS, moduleUrlPrefix);
	}

	public static Set<String> getAllTripartiteAdminPermissions(
            String moduleUrlPrefix) {
		return getPermissions(TripartiteAdminUtil.sumAllTripartiteType(),
                moduleUrlPrefix);
	}

	/**
	 * 8 | 4 | 2 | 16 = 30, a mask that selects all four role-type fields.
	 */
	private static int sumAllTripartiteType() {
		return PERM_TYPE_AUDITOR
				| PERM_TYPE_SECURITY
				| PERM_TYPE_SYSTEM_ADMIN
				| PERM_TYPE_USELESS;
	}

	/**
	 * A blank moduleUrlPrefix merges the role strings of every registered module. Otherwise only
	 * the first module whose prefix matches is used, and an unmatched prefix gives an empty set.
	 */
	private static Set<String> getPermissions(int permissionType,
            String moduleUrlPrefix) {
		// 获取已注册模块的信息
		SysConfigs configs = SysConfigs.getInstance();
		List<?> modules = configs.getModuleInfoList();
		Set<String> permSet = new HashSet<String>();

		for (int i = 0; i < modules.size(); i++) {
			SysCfgModuleInfo sysCfgModuleInfo = (SysCfgModuleInfo) modules
                    .get(i);
			String urlPrefix = sysCfgModuleInfo.getUrlPrefix();
			if (StringUtils.hasText(urlPrefix)) {
				SysCfgModule module = configs
                        .getModule(sysCfgModuleInfo.getUrlPrefix());
				if (module != null) {
					SysCfgRoleType roleType = module.getRoleType();
					if (StringUtils.hasText(moduleUrlPrefix)) {
						if (moduleUrlPrefix.equals(urlPrefix)) {
							fillPermSet(permSet, permissionType, roleType);
							// Stops at the first match, so a repeated prefix in the module list is
							// counted once.
							break;
						}
					} else {
						fillPermSet(permSet, permissionType, roleType);
					}
				}
			}

		}
		return permSet;
	}

	/**
	 * Each bit set in permissionType adds the matching role-type field. A mask of 6 adds the
	 * sysadmin and security strings, and 30 adds all four. A null role type adds nothing.
	 */
	private static void fillPermSet(Set<String> permSet, int permissionType,
            SysCfgRoleType roleType) {
		if (roleType == null) {
            return;
        }
		String[] sa_permArr;
		String[] se_permArr;
		String[] au_permArr;
		String[] useless_permArr;

		if ((PERM_TYPE_SYSTEM_ADMIN & permissionType) == PERM_TYPE_SYSTEM_ADMIN) {
			sa_permArr = getPermArr(roleType.getSysadmin());
			if (sa_permArr != null && sa_permArr.length > 0) {
				permSet.addAll(Arrays.asList(sa_permArr));
			}
		}

		if ((PERM_TYPE_SECURITY & permissionType) == PERM_TYPE_SECURITY) {
			se_permArr = getPermArr(roleType.getSecurity());
			if (se_permArr != null && se_permArr.length > 0) {
				permSet.addAll(Arrays.asList(se_permArr));
			}
		}

		if ((PERM_TYPE_AUDITOR & permissionType) == PERM_TYPE_AUDITOR) {
			au_permArr = getPermArr(roleType.getAuditor());
			if (au_permArr != null && au_permArr.length > 0) {
				permSet.addAll(Arrays.asList(au_permArr));
			}
		}

		if ((PERM_TYPE_USELESS & permissionType) == PERM_TYPE_USELESS) {
			useless_permArr = getPermArr(roleType.getUseless());
			if (useless_permArr != null && useless_permArr.length > 0) {
				permSet.addAll(Arrays.asList(useless_permArr));
			}
		}
	}

	/**
	 * Returns null for blank input rather than an empty array, so callers check for null. "a ; b"
	 * gives [a, b].
	 */
	public static String[] getPermArr(String permStr) {
		String[] roleArr = null;
		if (StringUtils.hasText(permStr)) {
			roleArr = permStr.trim().split("\\s*[,;]\\s*");
		}
		return roleArr;
	}

	/**
	 * Reports true when the mode is off, the prefix is blank, or the module denies no roles.
	 */
	public static boolean isEnabled(String moduleUrlPrefix) {
		if (!IS_ENABLED_TRIPARTITE_ADMIN) {
			return true;
		}
		if (StringUtil.isNull(moduleUrlPrefix)) {
			return true;
		}

		Set<String> uselessRoles = getUselessPermissions(moduleUrlPrefix);
		if (uselessRoles == null || uselessRoles.size() < 1) {
			return true;
		}

		SysConfigs configs = SysConfigs.getInstance();
		SysCfgModule module = configs.getModule(moduleUrlPrefix);
		// The module must be registered to read its role lists, so an unknown prefix counts as
		// disabled.
		if (module == null) {
			return false;
		}
		Set<String> allRoles = new HashSet<String>();
		String[] au_permArr;
		au_permArr = getPermArr(module.getAreaRoles());
		if (au_permArr != null && au_permArr.length > 0) {
			allRoles.addAll(Arrays.asList(au_permArr));
		}
		// 通用权限范围
		au_permArr = getPermArr(module.getRoles());
		if (au_permArr != null && au_permArr.length > 0) {
			allRoles.addAll(Arrays.asList(au_permArr));
		}

		// The module is disabled when ArrayUtil.isListSame reports that the denied roles equal the
		// union of its area roles and general roles, leaving no role that can use it.
		return !ArrayUtil.isListSame(Arrays.asList(uselessRoles.toArray()),
                Arrays.asList(allRoles.toArray()));
	}
}
