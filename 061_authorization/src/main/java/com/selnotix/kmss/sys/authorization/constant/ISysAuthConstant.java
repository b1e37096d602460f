/*
 * Holds the shared constants for authorization: role type codes, admin role names, and the area
 * field and flag names. It also holds switches read from the kmss configuration. Those switches
 * are static finals, so they are computed once when the interface is initialized, and later
 * configuration changes are not seen until the next start.
 */
package com.selnotix.kmss.sys.authorization.constant;

import com.selnotix.kmss.sys.authorization.util.LicenseUtil;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.util.ResourceUtil;

public interface ISysAuthConstant {

	public final static String ROLE_COMMON = "0";

	public final static String ROLE_AREA = "1";

	public final static String ROLE_AREA_PUBLIC = "2";

	public final static String SYSROLE_ADMIN = "SYSROLE_ADMIN";

	public final static String ROLE_SYSAUTHROLE_ADMIN = "ROLE_SYSAUTHROLE_ADMIN";

	public final static String AREA_FIELD_NAME = "authArea";

	public final static String IS_VALIDATE_AREA = "is__validate__area";

	/**
	 * True only when all three hold: kmss.area.enabled reads as true, the area licence is -1 or
	 * positive, and tripartite admin mode is off. For example, a licence of 0 turns areas off even
	 * if the configuration enables them. Boolean.valueOf gives false for a missing value or any
	 * value other than "true", ignoring case. The same applies to the isolation switches below.
	 */
	public final static boolean IS_AREA_ENABLED = Boolean.valueOf(ResourceUtil
			.getKmssConfigString("kmss.area.enabled"))
			&& (LicenseUtil.getAreaLicence() == -1 || LicenseUtil
					.getAreaLicence() > 0)
			&& !TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN;

	/** 域隔离功能启用标识 */
	public final static boolean IS_ISOLATION_ENABLED = Boolean
			.valueOf(ResourceUtil
					.getKmssConfigString("kmss.area.isolation.enabled"));

	/** 域隔离类型-超级域 */
	public final static boolean ISOLATION_TYPE_SUPER = Boolean
			.valueOf(ResourceUtil
					.getKmssConfigString("kmss.area.isolation.type.super"));

	/** 域隔离类型-子域 */
	public final static boolean ISOLATION_TYPE_CHILD = Boolean
			.valueOf(ResourceUtil
					.getKmssConfigString("kmss.area.isolation.type.child"));

	/** 域隔离模块数据同步状态-手动 */
	public final static String OAS_SYNC_MANUAL = "0";

	/** 域隔离模块数据同步状态-自动 */
	public final static String OAS_SYNC_AUTO = "1";

	/** 域隔离模块数据同步状态-不支持 */
	public final static String OAS_SYNC_DISABLE = "2";

	/** 域隔离分类场景 */
	public final static String ISOLATION_SCENE_CATEGORY = "category";

	/** 域隔离单分类场景 */
	public final static String ISOLATION_SCENE_SIMPLE_CATEGORY = "simplecategory";

	// 角色模板
	public final static String ROLE_TEMPLATE = "1";
}
