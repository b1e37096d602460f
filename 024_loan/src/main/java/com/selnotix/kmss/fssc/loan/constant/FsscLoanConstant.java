/*
 * Shared constants for the loan module. They include the execution detail type codes that the loan
 * list query uses to compute remaining balance, plus/minus multipliers for execution amounts,
 * two-value control flags, and voucher, bookkeeping and payment status codes. The last two entries
 * are a config key and field name for the overdue-to-credit setting.
 */
package com.selnotix.kmss.fssc.loan.constant;

/**
 * 借款常量类
 */
public interface FsscLoanConstant {

	//执行明细 type 1初始金额 2占用 3已使用
	public static final String FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_1 = "1";

	/**
	 * Bound to :occu in FsscLoanMainDataAction; the sum of its money is subtracted from the type 1
	 * total.
	 */
	public static final String FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_2 = "2";

	/**
	 * Bound to :used; its sum is also subtracted when deciding whether a loan has money left.
	 */
	public static final String FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_3 = "3";

	/**
	 * Non-numeric type keys, unlike the three numeric codes above.
	 */
	public static final String FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_CANUSE = "canUse";
	//移交金额
	public static final String FSSC_LOAN_EXECUTE_DETAIL_FD_TYPE_TRANSFER = "transfer";

	//执行明细 金额正向系数
	public static final double FSSC_LOAN_EXECUTE_DETAIL_FD_MULTIPLIER_1 = 1;
	//执行明细 金额反向系数
	public static final double FSSC_LOAN_EXECUTE_DETAIL_FD_MULTIPLIER_FU1 = -1;

	/**
	 * Two-value codes for the control's validity and forbid fields, stored as the strings "1" and
	 * "2".
	 */
	public static final String FSSC_LOAN_CONTROL_FD_VALIDITY_1 = "1";

	public static final String FSSC_LOAN_CONTROL_FD_VALIDITY_2 = "2";

	public static final String FSSC_LOAN_CONTROL_FD_FORBID_1 = "1";

	public static final String FSSC_LOAN_CONTROL_FD_FORBID_2 = "2";
	//凭证状态
	public static final String FSSC_LOAN_FD_VOUCHER_STATUS_10 = "10";

	public static final String FSSC_LOAN_FD_VOUCHER_STATUS_11 = "11";

	public static final String FSSC_LOAN_FD_VOUCHER_STATUS_20 = "20";

	public static final String FSSC_LOAN_FD_VOUCHER_STATUS_30 = "30";
	//记账状态
	public static final String FSSC_LOAN_FD_BOOKKEEPING_STATUS_10 = "10";

	public static final String FSSC_LOAN_FD_BOOKKEEPING_STATUS_11 = "11";

	public static final String FSSC_LOAN_FD_BOOKKEEPING_STATUS_20 = "20";

	public static final String FSSC_LOAN_FD_BOOKKEEPING_STATUS_30 = "30";
	//支付状态
	public static final String FSSC_LOAN_FD_PAYMENT_STATUS_10 = "10";

	public static final String FSSC_LOAN_FD_PAYMENT_STATUS_11 = "11";

	public static final String FSSC_LOAN_FD_PAYMENT_STATUS_20 = "20";

	public static final String FSSC_LOAN_FD_PAYMENT_STATUS_30 = "30";

	/**
	 * Full key under which the overdue-to-credit setting is stored; the field name below selects
	 * the value inside it.
	 */
	public static final String FSSC_LOAN_SYS_APP_CONFIG_FDKEY = "com.selnotix.kmss.fssc.loan.service.spring.FsscCommonLoanServiceImp.getLoanPastDayToCredit";

	//借款逾期计入信用的配置字段
	public static final String FSSC_LOAN_SYS_APP_CONFIG_FDFIELD = "getLoanPastDayToCreditTime";
}
