/*
 * Holds the text of every fault and warning message as string constants, some in Chinese and some
 * in English. Entries with %s are templates that take exactly one argument. Entries without one
 * read the same whatever value triggered them.
 */
package com.selnotix.kmss.kms.common.webservice.constant;

public abstract class ErrorMessage {

	public static final String APPLICATION_ERROR_FAULT_MSG = "系统内部错误";

	public static final String REQUEST_ELEMENT_REQUIRED_FAULT_MSG = "请求对象不能为空";

	public static final String USER_INVALID_FAULT_MSG = "用户访问被拒绝，请提供合法的用户编号";

	public static final String USER_NOT_AUTH_CATEGORY_FAULT_MSG = "用户无权限访问该类别";

	/**
	 * For example, String.format with "fdName" turns this into "fdName 字段在请求中缺失".
	 */
	public static final String REQUIERD_COLUMN_NULL_MSG_FAULT_MSG = "%s 字段在请求中缺失";

	public static final String USER_NOT_EXIST_FAULT_MSG = "此用户 %s 不存在请验证";

	public static final String USER_NO_PERMISSION_FAULT_MSG = "操作失败，请提供正确的秘钥和关联ID";

	public static final String USER_OPERATE_OBJ_NOT_EXIST = "关联的KMS的对象不存在或者已经被删除";

	public static final String REQUEST_COLUMN_INVALID_FORMAT = "字段:%s 字段为空或者格式不正确";

	public static final String COULNM_VALUE_DUPLICATE_FAULT_MSG = "字段 :%s 的值不允许重复或在数据库中已经存在";

	/**
	 * The English "has been existed" messages sit alongside the Chinese duplicate-value message at
	 * 44, which names the field rather than the value.
	 */
	public static final String REPEAT_DOCSUBJECT_VALUE_ERROR_MSG = "DocSubject value %s has been existed";

	public static final String PARAMETER_INVALID_FORMAT_FAULT_MSG = "%s must be an integer";

	public static final String ATTACHMENT_INVALID_FORMAT_FAULT_MSG = "Attachment value input invalid or size of more than the maximal value";

	public static final String USER_NOT_AUTH_MAINTAIN_DOC_FAULT_MSG = "This user has no permission to operate this document.";

	public static final String ACCURATE_SEARCH_DOC_FAULT_MSG = "fdId or fdTemplateId can't be all is empty if it is  accurate search";
	
	public static final String FUZZY_SWARCH_DOC_FAULT_MSG = "keywordJson field can't not be empty if it is fuzzy search";
	
	public static final String KEYWORD_JSON_INVALID_FORMAT_FAULT_MSG = "KeywordJson field is illegal json format";
	
	/**
	 * Both extend-property messages say the named properties will be dropped, not that the request
	 * fails.
	 */
	public static final String EXTEND_PROPERTY_NOT_TEMPLATE_FAULT_MSG = "Extend properties:%s 将会被丢弃，因为这个文档没有关联任何属性摸板";
	
	public static final String EXTEND_PROPERTY_NOT_EXIST_COLUMN_FAULT_MSG = "Extend properties:%s 在关联的属性摸板中没有找到，将会被丢弃";
	
	public static final String REPEAT_CATEGORY_VALUE_ERROR_MSG = "Category name %s has been existed";
	
	public static final String CATEGORY_NOT_EXIST_FAULT_MSG = "The category %s does not exist,please verfiy";
	
	/**
	 * These two plain labels have no placeholder, unlike the detailed duplicate and discard
	 * messages above.
	 */
	public static final String REPEAT_VALUE_SUBJECT_ERROR_MSG = "Duplicate values";
	
	public static final String DISCARD_VALUE_SUBJECT_ERROR_MSG = "Discard values";

}
