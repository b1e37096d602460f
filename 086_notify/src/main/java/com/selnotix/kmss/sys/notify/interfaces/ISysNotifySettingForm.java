/*
 * Settings form contract exposing its notify setting forms as an AutoHashMap.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.util.AutoHashMap;

/**
 * 系统通知设置接口
 * 
 */
public interface ISysNotifySettingForm {

	public AutoHashMap getNotifySettingForms();
}
