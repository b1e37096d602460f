package com.selnotix.kmss.plugins.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;

/**
 * One condition shown in a search entry. The dialog script is inserted into the page at runtime,
 * and a default value may hold several values separated by half-width commas.
 */
public interface ISearchCondition {

	/**
	 * @return 条件的字段类型
	 */
	public String getType();

	/**
	 * @return 条件显示的名称，国际化的key
	 */
	public String getMessageKey();

	/**
	 * @return 条件的字段名
	 */
	public String getName();

	/**
	 * @param request
	 *            当前请求对象
	 * @param formName
	 *            当前表单名
	 * @param varName
	 *            JS变量名
	 * @return 弹窗选择框的JS脚本。在前端动态插入到页面脚本中
	 */
	public String getDialogJS(RequestContext request, String formName,
			String varName);

	/**
	 * @return 是否是树形结构的条件，如分类等
	 */
	public boolean isTreeModel();

	/**
	 * @return 条件字段的属性
	 */
	public SysDictCommonProperty getProperty();

	/**
	 * @return 条件默认值，用于条件显示其默认内容。多个以半角逗号分隔。
	 */
	public String getDefaultValue();

	/**
	 * @return 枚举值对应的枚举类型
	 */
	public String getEnumsType();

	/**
	 * @return 条件类的类名
	 */
	public String getConditionClassName();
}
