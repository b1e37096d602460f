/*
 * Holds the string constants shared by the rule module: the two mapping states of a rule set with
 * their display labels, the form path prefix, the quote-info selection modes, the modes for
 * applying rules to a document, and the extension point ids with their element names.
 */
package com.selnotix.kmss.sys.rule.constant;

public class SysRuleConstant {
	
	public static final String TYPE1 = "AlreadyMap";
	
	public static final String TYPE2 = "NotMap";
	
	/**
	 * TYPES and TYPEVALUES are parallel arrays: TYPEVALUES[i] is the label for TYPES[i], so both
	 * must keep the same order and length.
	 */
	public static final String[] TYPES = {TYPE1, TYPE2};
	
	public static final String[] TYPEVALUES = {"已经映射的规则集", "未映射的规则集"};
	
	// 可以选择的 Form 路径
    public static final String DEFINE_FORM_PREFIX = "xform/define";
    // 模式-选择已存规则
    public static final String QUOTEINFO_MODE_RULE="rule";
    // 模式-选择规则集合
    public static final String QUOTEINFO_MODE_RULESET="ruleSet";
   
    //规则应用到文档的模式：第一个匹配规则
    public static final String DOC_MODE_FIRST = "first";
    //规则应用到文档的模式：所有匹配规则
    public static final String DOC_MODE_ALL = "all";
	
	//变量类型扩展点
	public static final String VARTYPE_EXTEND_POINT_ID = "com.selnotix.kmss.sys.rule.varType";
	
	//变量类型扩展点元素名称
	public static final String VARTYPE_EXTEND_POINT_ITEM = "varType";
	
	//变量扩展点
	public static final String VAR_EXTEND_POINT_ID = "com.selnotix.kmss.sys.rule.variable";
	
	//变量扩展点元素名称
	public static final String VAR_EXTEND_POINT_ITEM = "variable";

	//行为扩展点
	public static final String BEHAVIOR_EXTEND_POINT_ID = "com.selnotix.kmss.sys.rule.behavior";
	
	//结果行为扩展点元素名称
	public static final String RESULT_BEHAVIOR_EXTEND_POINT_ITEM = "resultBehavior";
}
