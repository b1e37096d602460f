/*
 * Shared string constants for the REST layer: operation mode keys, Chinese prompt messages sent
 * back to callers, and template type codes, all implicitly public static final as interface
 * fields.
 */
package com.selnotix.kmss.kms.multidoc.restservice.util;

public interface KmsMutidocRestConstant {

	// 增加、删除、更新、查询
	public static final String REST_MODE_UPDATE = "update";
	public static final String REST_MODE_ADD = "add";
	public static final String REST_MODE_DELETE = "delete";
	public static final String REST_MODE_QUERY = "query";
	// 新建编辑
	public static final String REST_MODE_NEWEDIT = "newEdit";
	// 提示语句
	public static final String REST_PROMPT_NOT_FOUND = "未找到对应文档，请检查fdId是否正确";
	public static final String REST_PROMPT_DELETE_SUCC = "删除文档成功！";
	public static final String REST_PROMPT_PERSON_ERROR = "人员信息填写错误!";

	/**
	 * Template type codes are strings, so callers must compare them with equals rather than as
	 * numbers.
	 */
	public static final String REST_TEMPLATE_TYPE_DOC="1";
	public static final String REST_TEMPLATE_TYPE_WIKI="2";
	public static final String REST_TEMPLATE_TYPE_ALL="3";

	public static final String REST_PROMPT_RULE_ERROR="没有配置默认编号规则";
}
