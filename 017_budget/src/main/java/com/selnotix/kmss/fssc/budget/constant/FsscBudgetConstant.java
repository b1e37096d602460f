package com.selnotix.kmss.fssc.budget.constant;

/**
 * 公共常量口
 */
public interface FsscBudgetConstant {

	/**
	 * 预算方案状态 - 启用
	 */
	public static final String FSSC_BUDGET_STATUS_ENABLE = "1";

	/**
	 * 预算方案状态 - 暂停
	 */
	public static final String FSSC_BUDGET_STATUS_PAUSE = "2";

	/**
	 * 预算方案状态 - 关闭
	 */
	public static final String FSSC_BUDGET_STATUS_CLOSE = "3";

	/**
	 * 预算类型 - 预算编制
	 */
	public static final String FSSC_BUDGET_EXECUTE_TYPE_INIT = "1";
	
	/**
	 * 预算类型 - 预算占用
	 */
	public static final String FSSC_BUDGET_EXECUTE_TYPE_OCCU = "2";
	
	/**
	 * 预算类型 - 预算实耗
	 */
	public static final String FSSC_BUDGET_EXECUTE_TYPE_INUSE = "3";
	
	/**
	 * 预算类型 - 预算调整
	 */
	public static final String FSSC_BUDGET_EXECUTE_TYPE_ADJUST = "4";
	
	/**
	 * 预算期间类型：年
	 */
	public static final String FSSC_BUDGET_PERIOD_TYPE_YEAR = "5";
	
	/**
	 * 预算期间类型：季
	 */
	public static final String FSSC_BUDGET_PERIOD_TYPE_QUARTER = "3";
	
	/**
	 * 预算期间类型：月
	 */
	public static final String FSSC_BUDGET_PERIOD_TYPE_MONTH = "1";
	
	/**
	 * 预算期间类型：累计
	 */
	public static final String FSSC_BUDGET_PERIOD_TYPE_ALL = "all";
	
	/**
	 * 预算调整：预算调整
	 */
	public static final String FSSC_BUDGET_ADJUST_TYPE_ADJUST = "1";
	
	/**
	 * 预算调整：预算追加
	 */
	public static final String FSSC_BUDGET_ADJUST_TYPE_APPEND = "2";

	/**
	 * 预算科目标识类型：不结转
	 */
	public static final String FSSC_BUDGET_TRANSFER_NO = "0";
	
	/**
	 * 预算科目标识类型：结转
	 */
	public static final String FSSC_BUDGET_TRANSFER_YES = "1";
	
	/**
	 * 预算控制规则：刚性控制
	 */
	public static final String FSSC_BUDGET_RULE_RIGID = "1";
	
	/**
	 * 预算控制规则：柔性控制
	 */
	public static final String FSSC_BUDGET_RULE_SOFT = "2";
	
	/**
	 * 结转方式：固定结转
	 */
	public static final String FSSC_BUDGET_RULE_FIXED = "1";
	
	/**
	 * 结转方式：滚动结转
	 */
	public static final String FSSC_BUDGET_RULE_ROLL = "2";
	
}
