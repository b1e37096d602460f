package com.selnotix.kmss.constant;

/**
 * 组织架构常量：the org types are bits, so a mask can name several (see SysOrgHQLUtil).
 */
public interface SysOrgConstant {

	int ORG_TYPE_ORG = 1;

	int ORG_TYPE_DEPT = 2;

	int ORG_TYPE_POST = 4;

	int ORG_TYPE_PERSON = 8;

	int ORG_TYPE_GROUP = 16;
}
