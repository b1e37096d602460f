/*
 * Holds string codes for fields of the base finance module, grouped by prefix: account status,
 * cost-center type, exchange-rate type, payment status, standard-scheme target, open/closed
 * switches and supplier area. Values repeat across groups ("1" appears in many), so a code only
 * has meaning within its group. Comparisons are made on strings with equals.
 */
package com.selnotix.kmss.fssc.base.constant;

public class FsscBaseConstant {
    public final static String FSSC_BASE_ACCOUNT_STATUS_AVAILABLE = "1";//提取布尔类常量-账户状态启用
    public final static String FSSC_BASE_ACCOUNT_STATUS_FORBIDDEN = "2";//提取布尔类常量-账户状态停用
    public final static String FSSC_BASE_ACCOUNT_STATUS_INVALID = "3";//提取布尔类常量-账户状态作废
    public final static String FSSC_BASE_COST_CENTER_TYPE_CENTER = "1";//提取布尔类常量-成本中心类型-个人
    public final static String FSSC_BASE_COST_CENTER_TYPE_GROUP = "2";//提取布尔类常量-成本中心类型-组织
    public final static String FSSC_BASE_EXCHANGE_RATE_TYPE_COST = "1";//提取布尔类常量-汇率成本价
    public final static String FSSC_BASE_EXCHANGE_RATE_TYPE_CURRENT = "2";//提取布尔类常量-汇率即期计价
    public final static String FSSC_BASE_PAYMENT_STATUS_TOPAY = "1";//付款状态待付款
    /**
     * The refresh-payment validator compares a document's payment status against this value with
     * String.equals. A status stored as the number 2 still matches once String.valueOf has turned
     * it into a string.
     */
    public final static String FSSC_BASE_PAYMENT_STATUS_PAYED = "2";//付款状态已付款
    public final static String FSSC_BASE_STANDARD_SCHEME_TARGET_MONEY = "1"; //费用标准适用对象金额
    public final static String FSSC_BASE_STANDARD_SCHEME_TARGET_TRAVEL = "2"; //费用标准适用对象行程
    public final static String FSSC_BASE_U8 = "U8"; //U8系统
    public final static String FSSC_BASE_EAS = "EAS"; //EAS系统
    public final static String FSSC_BASE_K3 = "K3"; //K3系统
    public final static String FSSC_BASE_OPEN = "1"; //开启
    public final static String FSSC_BASE_CLOSE = "0"; //关闭
    public final static String FSSC_IS_CONTAIN_YES = "1"; //包含
    public final static String FSSC_IS_CONTAIN_NO = "0"; //不包含
    public final static String FSSC_FDKNOTS_YES = "1"; //重要级别是
    public final static String FSSC_FDKNOTS_NO = "0"; //重要级别否
    public final static String FSSC_BASE_PROJECT_1 = "1"; //单位启用
    public final static String FSSC_BASE_PROJECT_2 = "2"; //单位冻结
    /**
     * Supplier area codes used by business-type parameter control: "0" means outside the country
     * and "1" means inside it.
     */
    public final static String FSSC_BASE_SUPPLIER_AREA_0 = "0"; //业务类型参数控制-供应商地区-境外
    public final static String FSSC_BASE_SUPPLIER_AREA_1 = "1"; //业务类型参数控制-供应商地区-境内
}
