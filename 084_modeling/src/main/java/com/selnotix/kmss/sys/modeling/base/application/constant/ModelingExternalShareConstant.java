/*
 * Defines the text flags of the external share feature, each "0" for no and "1" for yes. It also
 * holds the cookie name prefix for the commit-count limit and the method and service names used
 * for the no-access message.
 */
package com.selnotix.kmss.sys.modeling.base.application.constant;

/**
 * 外部共享常量类
 *
 */
public class ModelingExternalShareConstant {

    /**
     * 是否启用
     */
    // 否
    public static final String IS_ENABLE_NO = "0";
    // 是
    public static final String IS_ENABLE_YES = "1";

    /**
     * 是否开启提交次数限制
     */
    public static final String IS_COMMIT_LIMIT_ENABLE_NO = "0";
    /**
     * Paired with IS_COMMIT_LIMIT_ENABLE_NO; ExternalShareFromConfig keeps isCommitLimitEnable as
     * a string, so it is compared with these texts, not with booleans.
     */
    public static final String IS_COMMIT_LIMIT_ENABLE_YES = "1";

    /**
     * 提交次数限制cookie前缀
     */
    public static final String COMMIT_LIMIT_COOKIE_NAME_PREFIX = "ModelingExternalShare_CommitCount_";

    // 无权访问的提示方法
    public static final String VISIT_FAIL_MSG_METHOD = "failMsg";

    // 无权访问的提示方法service
    public static final String VISIT_FAIL_MSG_SERVICE = "modelingExternalShareService";

    /**
     * 是否运行行为
     */
    // 否
    public static final String IS_RUN_BEHAVIOR_NO = "0";
    // 是
    public static final String IS_RUN_BEHAVIOR_YES = "1";
}
