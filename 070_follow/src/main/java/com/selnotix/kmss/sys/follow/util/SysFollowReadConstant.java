/*
 * Holds the string codes that mark a followed document as unread ("0") or read ("1").
 */
package com.selnotix.kmss.sys.follow.util;

public interface SysFollowReadConstant {

    /**
     * 未读状态, 0表示未读
     */
    public static final String DOC_UN_READ = "0";

    /**
     * 已读状态, 1表示已读
     */
    public static final String DOC_READ = "1";
}
