package com.selnotix.kmss.sys.modeling.base.application.constant;

/**
 * 外部查询常量类
 *
 */
public class ModelingExternalQueryConstant {


    // 是否启用：否
    public static final String IS_ENABLE_NO = "0";

    // 是否启用：是
    public static final String IS_ENABLE_YES = "1";

    // 全部满足
    public static final String DISPLAY_TYPE_ALL = "0";

    // 任一满足
    public static final String DISPLAY_TYPE_ANY = "1";


    // 无权访问的提示方法
    public static final String VISIT_FAIL_MSG_METHOD = "failMsg";

    // 无权访问的提示方法service
    public static final String VISIT_FAIL_MSG_SERVICE = "modelingExternalQueryService";
}
