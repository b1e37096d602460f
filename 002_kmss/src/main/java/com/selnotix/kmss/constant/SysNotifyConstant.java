package com.selnotix.kmss.constant;

/**
 * 消息通知常量
 */
public interface SysNotifyConstant {
}
