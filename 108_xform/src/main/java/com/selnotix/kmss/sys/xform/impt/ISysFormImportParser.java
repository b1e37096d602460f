package com.selnotix.kmss.sys.xform.impt;

/**
 * 解析用的，处理T对象
 * 
 * @param <T>
 *            解析结果类型
 */
public interface ISysFormImportParser<T> {
	/**
	 * 解析规则
	 */
	public static String PARSER_PATTERN = "#\\S+#";

	/**
	 * 标识
	 */
	public static String PARSER_SYNTAX = "#";

	/**
	 * 检查本Parser支持解析的语法
	 * 
	 * @param context
	 *            解析上下文，文本例如 #id,type#
	 */
	public boolean support(ISysFormImportParseContext context);

	/**
	 * 进行导入解析
	 */
	public T doParser(ISysFormImportParseContext context);

}
