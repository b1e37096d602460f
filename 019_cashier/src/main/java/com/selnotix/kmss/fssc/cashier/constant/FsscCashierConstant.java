/*
 * Shared string codes and settings for the cashier module. Detail status codes are plain strings
 * compared with String.equals, as FsscCashierStatusAuthValidator does with
 * FSSC_CASHIER_FD_STATUS_30. Their values must therefore match the stored status text exactly,
 * including the two-character form.
 */
package com.selnotix.kmss.fssc.cashier.constant;

public interface FsscCashierConstant {

	// 付款单明细 状态  10待流入       30支付中    40已支付   50已取消
	public static final String FSSC_CASHIER_FD_STATUS_10  = "10";
	public static final String FSSC_CASHIER_FD_STATUS_11  = "11";//待推送
	public static final String FSSC_CASHIER_FD_STATUS_20   = "20";//已推送
	public static final String FSSC_CASHIER_FD_STATUS_30   = "30";
	public static final String FSSC_CASHIER_FD_STATUS_31   = "31";//部份支付
	public static final String FSSC_CASHIER_FD_STATUS_40   = "40";
	public static final String FSSC_CASHIER_FD_STATUS_41   = "41";
	public static final String FSSC_CASHIER_FD_STATUS_50   = "50";

	// 流程回调类型 初始发起   不处理 退回重提
	public static final String FSSC_CASHIER_FLAG_1 = "1";
	public static final String FSSC_CASHIER_FLAG_2 = "2";

	public static final int FSSC_ROW_SIZE = 13;

	public static final String CUST_NO = "fdCustomerNo"; //是否可以发送的字段好
	public static final String PAY_SUCCESS = "银行支付成功";
	public static final String PAY_PROCESS_OR_FAILURE = "银行支付成功";

}
