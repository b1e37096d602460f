package com.selnotix.kmss.sys.authentication.token.server.constant;

public class SysTokenConstant {



    /**
     * token定时检查任务 主题
     */
    public static final String CHECK_JOB_QUARTZ_SUBJECT             = "【Token机制】定时检查token任务";

    /**
     * token自动检查过期 任务方法名
     */
    public static final String CHECK_JOB_QUARTZ_JOB_METHOD_NAME    = "doTimerJob";

    /**
     * token自动检查过期 任务服务名
     */
    public static final String CHECK_JOB_QUARTZ_JOB_SERVICE_NAME   = "sysTokenConfigService";



    /** ----------redis相关---------------**/
    /**
     * redis中 根据token值 保存 sys_token_info表 info信息的key
     */
    public static final String REDIS_KEY_TOKEN_TO_INFO = "sysTokenAnonymous:";

    /**
     * redis中 根据token值 保存 被访问次数 信息的key
     */
    public static final String REDIS_KEY_VISIT_COUNT= "sysTokenAnonymous:visitCount:";

    /**
     * redis中 根据token值 频率限制 分钟内 信息的key
     */
    public static final String REDIS_KEY_FREQUENCY_TYPE_MINUTE= "sysTokenAnonymous:frequencyTypeMinute:";

    /**
     * redis中 根据token值 频率限制 小时内 信息的key
     */
    public static final String REDIS_KEY_FREQUENCY_TYPE_HOUR= "sysTokenAnonymous:frequencyTypeHour:";

    /**
     * redis中 根据token值 频率限制 天内 信息的key
     */
    public static final String REDIS_KEY_FREQUENCY_TYPE_DAY= "sysTokenAnonymous:frequencyTypeDay:";

    /**
     * redis key 过期时间 单位分钟
     */
    public static final int REDIS_KEY_EXPIRE_TIME_MINUTE = 60;

    /**
     * redis key 过期时间 单位小时
     */
    public static final int REDIS_KEY_EXPIRE_TIME_HOUR = 3600;

    /**
     * redis key 过期时间 单位天
     */
    public static final int REDIS_KEY_EXPIRE_TIME_DAY = 86400;



    /**
     * 验证token通过
     */
    public final static int VERIFY_TOKEN_TYPE_PASS = 0;

    /**
     * 验证token失败，token失效/不存在
     */
    public final static int VERIFY_TOKEN_TYPE_FAILURE = 1;

    /**
     * 验证token失败，超过最大可次访问次数
     */
    public final static int VERIFY_TOKEN_TYPE_FAILURE_COUNT = 2;

    /**
     * 验证token失败，超过访问有效时间
     */
    public final static int VERIFY_TOKEN_TYPE_FAILURE_TIME = 3;

    /**
     * 验证token失败，超出访问频率限制（分钟）
     */
    public final static int VERIFY_TOKEN_TYPE_FAILURE_FREQUENCY_MINUTE = 4;

    /**
     * 验证token失败，超出访问频率限制（小时）
     */
    public final static int VERIFY_TOKEN_TYPE_FAILURE_FREQUENCY_HOUR = 5;

    /**
     * 验证token失败，超出访问频率限制（天）
     */
    public final static int VERIFY_TOKEN_TYPE_FAILURE_FREQUENCY_DAY = 6;

    /**
     * fdFrequencyType：0 不限制频率
     */
    public final static String FREQUENCY_TYPE_OFF = "0";

    /**
     * fdFrequencyType：1 限制分钟
     */
    public final static String FREQUENCY_TYPE_MINUTE = "1";

    /**
     * fdFrequencyType：2 限制小时
     */
    public final static String FREQUENCY_TYPE_HOUR = "2";

    /**
     * fdFrequencyType：3 限制天
     */
    public final static String FREQUENCY_TYPE_DAY = "3";


    /**
     * 加密算法类型：MD5
     */
    public final static String ALGORITHM_TYPE_MD5 = "MD5";

    /**
     * 加密算法类型：SHA1
     */
    public final static String ALGORITHM_TYPE_SHA1 = "SHA1";

    /**
     * 加密算法类型：SHA256
     */
    public final static String ALGORITHM_TYPE_SHA256 = "SHA256";

    /**
     * 失效方式：0 开启
     */
    public final static String INVALIDATION_TYPE_ON = "0";

    /**
     * 失效方式：1 关闭
     */
    public final static String INVALIDATION_TYPE_OFF = "1";

}
