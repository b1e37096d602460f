/*
 * Base model contract holding an untyped list of notify setting models, read and replaced through
 * a getter and setter.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

/**
 * 系统通知设置接口
 * 
 */
public interface ISysNotifySettingModel extends IBaseModel {

	public List getNotifySettingModels();

	public void setNotifySettingModels(List notifySettingModels);
}
