package com.selnotix.kmss.constant;

import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;

/**
 * 权限校验常量：the check types an HQLInfo carries (hqlInfo.setCheckParam(CheckType, value)) and
 * their values, and the area switches of the kmss settings.
 */
public interface SysAuthConstant {

	/**
	 * Area (multi-organisation) support, see ISysAuthConstant.
	 */
	boolean IS_AREA_ENABLED = ISysAuthConstant.IS_AREA_ENABLED;

	boolean IS_ISOLATION_ENABLED = ISysAuthConstant.IS_ISOLATION_ENABLED;

	boolean ISOLATION_TYPE_SUPER = ISysAuthConstant.ISOLATION_TYPE_SUPER;

	boolean ISOLATION_TYPE_CHILD = ISysAuthConstant.ISOLATION_TYPE_CHILD;

	/**
	 * The kinds of check a query can carry.
	 */
	enum CheckType {
		AllCheck, AuthCheck, AreaCheck, AreaIsolation, AreaSpecified, SoftDeleteCheck
	}

	/**
	 * AllCheck: NO switches every check of the query off.
	 */
	enum AllCheck {
		DEFAULT, NO
	}

	/**
	 * AuthCheck: the right the user must hold on the records.
	 */
	enum AuthCheck {
		SYS_READER, SYS_EDITOR, SYS_NONE
	}

	/**
	 * AreaCheck: whether records are limited to the user's area.
	 */
	enum AreaCheck {
		YES, NO
	}

	/**
	 * AreaIsolation: which areas besides the user's own may be seen (SELF: the user's own area
	 * alone).
	 */
	enum AreaIsolation {
		NONE, SELF, SUPER, CHILD, BRANCH
	}

	/**
	 * SoftDeleteCheck: YES leaves soft-deleted records out.
	 */
	enum SoftDeleteCheck {
		YES, NO
	}
}
