/*
 * Configuration contract exposing one boolean notify-type switch to callers.
 */
package com.selnotix.kmss.sys.notify.interfaces;

/**
 * 系统通知的配置接口
 * 
 */
public interface ISysNotifyConfigService {

	public boolean getNotifyType();
}
