/*
 * Gathers property constants in one place: it inherits the type, display and parameter codes from
 * its three parent interfaces and adds codes for property kinds and for the filter types used to
 * search by a property.
 */
package com.selnotix.kmss.sys.property.constant;

public interface SysPropertyConstant extends ITypeConstant,
		IDisplayTypeConstant, IParamConstant {

	/**
	 * Package prefix shared by the fully qualified class names held elsewhere, such as
	 * TYPE_SYS_ORG_ELEMENT and PROP_PROPERTY_MODELNAME.
	 */
	public final static String MODEL_NAME_PREFIX = "com.selnotix.kmss";

	/**
	 * 扩展类型
	 */
	public final static String PROP_TYPE_DEFINE = "define";

	/**
	 * 系统类型
	 */
	public final static String PROP_TYPE_SYSTEM = "system";

	/**
	 * 枚举
	 */
	public final static String PROP_FILTER_TYPE_ENUM = "enum";

	/**
	 * 文本
	 */
	public final static String PROP_FILTER_TYPE_TEXT = "text";

	/**
	 * 分类树
	 */
	public final static String PROP_FILTER_TYPE_TREE = "tree";

	/**
	 * 日期范围
	 */
	public final static String PROP_FILTER_TYPE__RANGE = "_range";
	/**
	 * Differs from PROP_FILTER_TYPE__RANGE only by the leading underscore, so the two strings
	 * never compare equal.
	 */
	public final static String PROP_FILTER_TYPE_RANGE = "range";



	/**
	 * 简单分类
	 */
	public final static String PROP_FILTER_TYPE_SIMPLECATEGORY = "simpcate";

	/**
	 * 分类
	 */
	public final static String PROP_FILTER_TYPE_CATEGORY = "cate";

	/**
	 * 分类属性
	 */
	public final static String PROP_FILTER_TYPE_CATEGORYPROPERTY = "cateprop";

	/**
	 * 部门
	 */
	public final static String PROP_FILTER_TYPE_DEPT = "ORG_TYPE_DEPT";

	/**
	 * 岗位
	 */
	public final static String PROP_FILTER_TYPE_POST = "ORG_TYPE_POST";

	/**
	 * 机构或部门
	 */
	public final static String PROP_FILTER_TYPE_ORGORDEPT = "ORG_TYPE_ORGORDEPT";

	/**
	 * 仅机构或部门
	 */
	public final static String PROP_FILTER_TYPE_ORGORDEPT_ONLY = "ORG_TYPE_ORGORDEPT_ONLY";
	
	/**
	 * 个人
	 */
	public final static String PROP_FILTER_TYPE_PERSON_ONLY = "ORG_TYPE_PERSON_ONLY";


	public final static String PROP_PROPERTY_MODELNAME = "com.selnotix.kmss.sys.category.model.SysCategoryProperty";

}
