/*
 * Contract for the property-definition service. It holds constant labels and a field prefix, plus
 * duplicate checks, random structure names, filter setup, lookup by name and access to the
 * category service. SysPorpertyDefineCheckService uses both isDuplicate overloads and
 * FIELD_PREFIX.
 */
package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;

public interface ISysPropertyDefineService extends IBaseService {

	/**
	 * Added in front of a submitted structure name before its duplicate check, so the input "abc"
	 * is checked as "att_abc".
	 */
	public final static String FIELD_PREFIX = "att_";

	public final static String DATE_TYPE_INPUT_DATE = "日期";

	public final static String DATE_TYPE_INPUT_TIME = "时间";

	public final static String DATE_TYPE_INPUT_DATETIME = "日期+时间";

	public final static String ORG_PERSON = "人员";

	public final static String ORG_DEPT = "机构/部门";

	public final static String ORG_POST = "岗位";

	/**
	 * 判断属性值是否重复
	 */
	public boolean isDuplicate(String propName, String propValue, String fdId) throws Exception;

	/**
	 * 获得随机名称
	 */
	public String createRandomStructureName();

	/**
	 * 增加空的过滤条件
	 */
	public void addFilterSetting(String fdId) throws Exception;

	/**
	 * 根据名称查找属性定义
	 */
	public SysPropertyDefine findByfdName(String fdName) throws Exception;

	/**
	 * 获取分类
	 */
	public IBaseService getSysPropertyCategoryService();

	/**
	 * 判断属性值是否重复
	 */
	boolean isDuplicate(String propName, String propValue, String fdId,
			String oldFdName, String method, String beFromId) throws Exception;

}
