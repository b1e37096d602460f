package com.selnotix.kmss.sys.print.util;

/**
 * 打印相关的常量接口类
 */
public interface SysPrintConstants {
    /**
     * 配置打印模式
     */
    public static final String FD_PRINT_MODE_DEFINE = "1";

    /**
     * word痕迹模式
     */
	public static final String FD_PRINT_MODE_WORD = "2";

	/**
	 * 打印日志类型主文档
	 */
	public static final Integer PRINT_LOG_TYPE_MAIN = 1;

	/**
	 * 打印日志类型附件
	 */
	public static final Integer PRINT_LOG_TYPE_ATTACHMENT = 2;
}
