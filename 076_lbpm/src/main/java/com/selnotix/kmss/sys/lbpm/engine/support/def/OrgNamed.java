/*
 * Attribute names and split patterns for handler, privileger and branch-start settings in process
 * definitions; implementing it also inherits AttributeConstant's constants. The privilegerIds name
 * is the literal CopyOrgElementsToInstanceWorker matches to expand a role into persons. The
 * org-attribute split pattern breaks on commas or semicolons with surrounding whitespace, so "a ,
 * b;c" gives a, b and c.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.constant.AttributeConstant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface OrgNamed extends AttributeConstant{
	
	/**
	 * 管理员处理人属性
	 */
	public final static String ADMIN_ATTR_NAME = "privilegerIds";
	
	/**
	 * 管理员处理人属性名称
	 */
	public final static String ADMIN_ATTR_DISNAME = "privilegerNames";
	
	/**
	 * 管理员角色的factId
	 */
	public final static String ADMIN_FACT_VALUE = "00";
	
	/**
	 * 组织架构相关的扩展属性
	 */
	public final static String ORG_ATTRIBUTE_NAME = "orgAttributes";
	
	/**
	 * 组织架构相关的扩展属性（多个属性之间）
	 */
	public final static String ORG_ATTRIBUTE_SPLIT_KEY = "\\s*[,;]\\s*";
	
	/**
	 * Splits on a colon with optional surrounding spaces: "x1 : y" gives "x1" and "y".
	 */
	public final static String ORG_ID_NAME_SPLIT_KEY = "\\s*:\\s*";
	
	public final static String HANDLER_IDS_ATTRNAME = "handlerIds";
	
	public final static String HANDLER_NAMES_ATTRNAME = "handlerNames";
	
	public final static String HANDLER_SELECTTYPE_ATTRNAME = "handlerSelectType";
	
	public final static String NODE_PRIVILEGER_ATTRNAME="nodePrivilegeIds";
	
	public final static String NODE_PRIVILEGER_NAMES_ATTRNAME="nodePrivilegeNames";
	
	public final static String NODE_PRIVILEGE_SELECTTYPE_ATTRNAME="nodePrivilegeSelectType";

	public final static String HANDLER_OPTIDS_ATTRNAME = "optHandlerIds";
	
	public final static String HANDLER_OPTNAMES_ATTRNAME = "optHandlerNames";
	
	public final static String HANDLER_OPTSELECTTYPE_ATTRNAME = "optHandlerSelectType";

	public final static String START_BRANCH_HANDLER_ID_ATTRNAME = "startBranchHandlerId";
	
	public final static String START_BRANCH_HANDLER_NAME_ATTRNAME = "startBranchHandlerName";
	
	public final static String START_BRANCH_HANDLER_TYPE_ATTRNAME = "startBranchHandlerSelectType";
	/**
	 * 审批环节相关的处理人属性值
	 */
	public final static String HANDLER_SELECT_ORG = "org";
	
	/**
	 * Unmodifiable twelve-entry list, so adding or removing throws UnsupportedOperationException.
	 * It leaves out the admin, orgAttributes and "org" constants.
	 */
	public final static List<String> HANDLER_RELATION_ATTRIBUTES = Collections.unmodifiableList(Arrays.asList(HANDLER_IDS_ATTRNAME, 
			HANDLER_NAMES_ATTRNAME,HANDLER_SELECTTYPE_ATTRNAME,HANDLER_OPTIDS_ATTRNAME,HANDLER_OPTNAMES_ATTRNAME,
			HANDLER_OPTSELECTTYPE_ATTRNAME,NODE_PRIVILEGE_SELECTTYPE_ATTRNAME,NODE_PRIVILEGER_ATTRNAME,NODE_PRIVILEGER_NAMES_ATTRNAME,
			START_BRANCH_HANDLER_ID_ATTRNAME,START_BRANCH_HANDLER_NAME_ATTRNAME,START_BRANCH_HANDLER_TYPE_ATTRNAME ));
}
